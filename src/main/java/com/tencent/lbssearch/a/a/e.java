package com.tencent.lbssearch.a.a;

import java.io.IOException;

import org.apache.b.q;

/**
 * Status, headers, body and any error arrive through these callbacks.
 */
public interface e {
    void a(int statusCode);

    void a(q response) throws IOException;

    boolean a();

    void b(int statusCode, org.apache.b.c_2[] headers, byte[] responseBody, Throwable error);

    void c();

    void d();
}
