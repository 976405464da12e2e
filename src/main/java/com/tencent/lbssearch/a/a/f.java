/*
 * Turns byte-body callbacks into string ones. Both overrides decode the body with the charset name
 * returned by b() and forward the text to the matching abstract string variant that subclasses
 * implement. The constructor passes "UTF-8" to the inherited a(String).
 */
package com.tencent.lbssearch.a.a;

import java.io.UnsupportedEncodingException;

public abstract class f extends c_2 {
    public f() {
        this("UTF-8");
    }

    private f(String encoding) {
        this.a(encoding);
    }

    // Decodes the bytes and strips a leading byte order mark.
    private static String a(byte[] bytes, String charset) {
        try {
            String text = bytes == null?null:new String(bytes, charset);
            // A UTF-8 byte order mark decodes to U+FEFF and would otherwise stay at the front of
            // the text.
            if(text != null && text.startsWith("\ufeff")) {
                text = text.substring(1);
            }

            return text;
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name gives null instead of an exception, as a null body does, so
            // subclasses may receive a null string.
            return null;
        }
    }

    public abstract void a(int statusCode, org.apache.http.Header[] headers, String responseString);

    public abstract void a(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable error);

    @Override
    public final void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
        this.a(statusCode, headers, a(responseBody, this.b()));
    }

    @Override
    public void a(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
        this.a(statusCode, headers, a(responseBody, this.b()), error);
    }
}
