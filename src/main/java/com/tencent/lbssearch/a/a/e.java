/*
 * Declares callbacks taking a status code, an HttpResponse, or status, headers, body bytes and a
 * Throwable.
 */
package com.tencent.lbssearch.a.a;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface e {
    void a(int statusCode);

    void a(HttpResponse response) throws IOException;

    boolean a();

    void b(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error);

    void c();

    void d();
}
