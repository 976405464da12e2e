package com.tencent.lbssearch.a.a;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * The search library's base response handler: it reads an HTTP response's status, headers and
 * body, and hands them to the success callback, or to the failure callback for an error status.
 * The body is decoded by subclasses in the charset that a(String) sets.
 */
public abstract class c_2 implements e {
    private String charset = "UTF-8";
    private int retries;
    private boolean started;
    private boolean finished;

    /**
     * Sets the charset that the body is decoded in; null keeps UTF-8.
     */
    public void a(String charset) {
        this.charset = charset;
    }

    public String b() {
        return charset == null ? "UTF-8" : charset;
    }

    /**
     * Success: a status below 300 with the body read whole.
     */
    public abstract void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody);

    /**
     * Failure: an error status, or no response at all (status 0), with what body there was.
     */
    public abstract void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error);

    /**
     * Counts a retry of the request.
     */
    @Override
    public void a(int statusCode) {
        retries++;
    }

    @Override
    public void a(HttpResponse response) throws IOException {
        if (finished) {
            return;
        }
        StatusLine status = response.getStatusLine();
        HttpEntity entity = response.getEntity();
        byte[] body = entity != null ? EntityUtils.toByteArray(entity) : null;
        if (status.getStatusCode() >= 300) {
            b(status.getStatusCode(), response.getAllHeaders(), body,
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else {
            a(status.getStatusCode(), response.getAllHeaders(), body);
        }
    }

    /**
     * Whether the request was started and has not finished yet.
     */
    @Override
    public boolean a() {
        return started && !finished;
    }

    @Override
    public void b(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
        a(statusCode, headers, responseBody, error);
    }

    @Override
    public void c() {
        started = true;
        finished = false;
    }

    @Override
    public void d() {
        finished = true;
    }
}
