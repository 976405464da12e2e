/*
 * Sends a byte body as an HTTP POST over one cached Apache client, trying the addresses of a
 * RequestPlan in turn, and returns an HttpResult whose code is 0 on success, the HTTP status for
 * other answers, or a negative error code. buildRequest turns a URL string into an HttpRequest,
 * execute times the call and turns any escaping Throwable into code -19, and executeWithRetries
 * runs the attempts. Each attempt builds its own URL, gets the shared client from createHttpClient
 * (timeouts picked from the network speed), follows redirects by hand, and posts a RequestReport.
 * isTimedOut and a few error codes cut the retries short.
 */
package app.network;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

public final class HttpRequestExecutor {
    /**
     * Built on first use and reused by every attempt and every later call on this executor, so its
     * scheme setup comes from the first request that creates it.
     */
    private org.apache.http.impl.client.DefaultHttpClient httpClient = null;

    public final HttpResponse execute(BaseRequest baseRequest) {
        HttpResult httpResponse;
        try {
            HttpRequest httpRequest = (HttpRequest) baseRequest;
            // Set before the attempts start, because executeWithRetries measures its
            // slow-threshold jump and each report's total time from this moment.
            httpRequest.startTime = System.currentTimeMillis();
            new StringBuilder("doRequest... key:").append(baseRequest.getKey());
            NetworkLogger.debug();
            HttpResult executeWithRetries = executeWithRetries(httpRequest);
            long currentTimeMillis = System.currentTimeMillis() - httpRequest.startTime;
            new StringBuilder("endRequest... key:").append(baseRequest.getKey()).append("costTime: ").append(currentTimeMillis);
            NetworkLogger.debug();
            httpResponse = executeWithRetries;
        } catch (Throwable th) {
            httpResponse = new HttpResult();
            // Any failure that escapes the attempt loop, such as the cast above on a request of
            // another type, becomes code -19 instead of an exception.
            httpResponse.code = -19;
        }
        return httpResponse;
    }

    /**
     * Throws RequestException when the normalized string is not a valid URL; a URL without an
     * explicit port gives a port of -1.
     */
    public static BaseRequest buildRequest(final String urlString, final byte[] body) throws RequestException {
        try {
            URL url = new URL(UrlUtils.normalizeUrl(urlString));
            HttpRequest httpRequest = new HttpRequest(url.getHost(), new int[]{url.getPort()});
            // The https check reads the raw string, not the normalized one; a null or empty string
            // stays plain http.
            if (!TextUtils.isEmpty(urlString) && urlString.toLowerCase().startsWith("https://")) {
                httpRequest.useHttps = true;
            }
            httpRequest.path = url.getFile();
            httpRequest.body = body;
            return httpRequest;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RequestException("url format error:" + urlString);
        }
    }

    /**
     * Returns the cached client after setting its timeouts and retry handler again for this call.
     */
    private org.apache.http.impl.client.DefaultHttpClient createHttpClient(final HttpRequest httpRequest) {
        if (this.httpClient == null) {
            org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
            // Redirects are turned off here because executeWithRetries follows 301, 302, 303 and
            // 307 itself, counting them and changing headers.
            org.apache.http.client.params.HttpClientParams.setRedirecting(httpParams, false);
            this.httpClient = new org.apache.http.impl.client.DefaultHttpClient(httpParams);
            if (httpRequest.useHttps) {
                try {
                    KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null input creates an empty key store, which is handed to
                    // KeyStoreSocketFactory with the request's host.
                    instance.load(null, null);
                    KeyStoreSocketFactory keyStoreSocketFactory = new KeyStoreSocketFactory(instance, httpRequest.host);
                    org.apache.http.conn.scheme.SchemeRegistry schemeRegistry = new org.apache.http.conn.scheme.SchemeRegistry();
                    schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("http", org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory(), 80));
                    schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https", keyStoreSocketFactory, 443));
                    // A thread-safe connection manager with both schemes replaces the plain client
                    // created just above.
                    this.httpClient = new org.apache.http.impl.client.DefaultHttpClient(new org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the https setup fails, the cached client is cleared, so the next
                    // call tries to build it again.
                    this.httpClient = null;
                }
            } else {
                this.httpClient = new org.apache.http.impl.client.DefaultHttpClient(httpParams);
            }
        }
        NetworkState.configureClient(this.httpClient);
        org.apache.http.client.HttpClient client = this.httpClient;
        int socketTimeout;
        int connectTimeout;
        // Timeouts in seconds by network speed: fast 5/5, medium 10/10, slow connect 15 and socket
        // 10, otherwise connect 10 and socket 20; a medium network, for example, gives 10000 ms
        // for each.
        if (NetworkState.isFastNetwork()) {
            connectTimeout = 5;
            socketTimeout = 5;
        } else if (NetworkState.isMediumNetwork()) {
            connectTimeout = 10;
            socketTimeout = 10;
        } else if (NetworkState.isSlowNetwork()) {
            socketTimeout = 10;
            connectTimeout = 15;
        } else {
            connectTimeout = 10;
            socketTimeout = 20;
        }
        client.getParams().setParameter("http.connection.timeout", Integer.valueOf(connectTimeout * 1000));
        client.getParams().setParameter("http.socket.timeout", Integer.valueOf(socketTimeout * 1000));
        // Zero retries is set first, so if RetryHandler cannot be created the client still does no
        // silent retries of its own.
        this.httpClient.setHttpRequestRetryHandler(new org.apache.http.impl.client.DefaultHttpRequestRetryHandler(0, false));
        try {
			this.httpClient.setHttpRequestRetryHandler(new RetryHandler());
		} catch (Throwable e) {

		}
        return this.httpClient;
    }

	/**
	 * Runs the attempts for one request and returns the result of the last one; success, a refused
	 * redirect or an early stop return sooner.
	 */
	private HttpResult executeWithRetries(final HttpRequest httpRequest) {
        HttpResult httpResult = new HttpResult();
        RequestPlan requestPlan = new RequestPlan(httpRequest);
        List addresses = requestPlan.addresses;
        String cacheKey = requestPlan.cacheKey;
        // With an empty address list the modulo below divides by zero, and the ArithmeticException
        // is caught and turned into an error code.
        int lastIndex = addresses.size() - 1;
        int addressCount = addresses.size();
        // Time already spent before the first attempt, recorded as the starting total of each
        // report.
        int elapsedBeforeLoop = (int) (System.currentTimeMillis() - httpRequest.startTime);
        String redirectLocation = "";
        String contentType = "";
        boolean jumpedToLast = false;
        boolean followingRedirect = false;
        int redirectCount = 0;
        int attempt = 0;
        // At most maxRetries + 1 counted attempts; redirect hops do not advance the counter, so
        // the loop body can run more often than that.
        while (attempt <= httpRequest.maxRetries && !jumpedToLast) {
            long attemptStart = System.currentTimeMillis();
            boolean pendingDelete = httpRequest.pendingDelete;
            httpResult = new HttpResult();
            RequestReport requestReport = new RequestReport();
            requestReport.cacheKey = cacheKey;
            requestReport.totalTime = elapsedBeforeLoop;
            requestReport.ip = requestPlan.ip;
            // Marks the report as finished; a 200 answer also sets it, whatever the attempt
            // number.
            boolean isLastAttempt = attempt == httpRequest.maxRetries;
            org.apache.http.impl.client.DefaultHttpClient client = null;
            // The request of this attempt, whose connection is given back when its answer is not used.
            org.apache.http.client.methods.HttpUriRequest attemptRequest = null;
            // Step number written into the error message, telling where an exception came from.
            int stage = 2;
            try {
                // Attempts cycle through the addresses: with 3 addresses and maxRetries 4,
                // attempts 0 to 4 use indexes 0, 1, 2, 0, 1.
                int index = attempt % addressCount;
                // For every address but the last, the report's isLast flag is set and the original
                // host is added as Host and x-tx-host headers.
                if (index < lastIndex) {
                    requestReport.isLast = true;
                    httpRequest.addHeader("Host", httpRequest.host);
                    httpRequest.addHeader("x-tx-host", httpRequest.host);
                }
                HostAddress hostAddress = (HostAddress) addresses.get(index);
                requestReport.hostAddress = hostAddress;
                requestReport.networkType = httpRequest.networkType;
                requestReport.useHttps = httpRequest.useHttps;
                requestReport.maxRetries = httpRequest.maxRetries;
                // Too slow so far: go straight to the last address and stop after this attempt.
                if (System.currentTimeMillis() - httpRequest.startTime > httpRequest.slowThresholdMs) {
                    hostAddress = (HostAddress) addresses.get(addresses.size() - 1);
                    jumpedToLast = true;
                    requestReport.jumped = true;
                }
                String url;
                // A pending redirect target is used once and cleared, so the attempt after it goes
                // back to the address list.
                if (!TextUtils.isEmpty(redirectLocation)) {
                    requestReport.redirectUrl = redirectLocation;
                    url = redirectLocation;
                    redirectLocation = null;
                } else {
                    if (httpRequest.useHttps) {
                        if (hostAddress.port == -1) {
                            url = "https://" + hostAddress.address;
                        } else {
                            url = "https://" + hostAddress.address + ":443";
                        }
                    } else if (hostAddress.port != -1) {
                        url = "http://" + hostAddress.address + ":" + hostAddress.port;
                    } else {
                        url = "http://" + hostAddress.address;
                    }
                    String path = httpRequest.path;
                    if (!TextUtils.isEmpty(path)) {
                        if (path.startsWith("/")) {
                            url = url + path;
                        } else {
                            url = url + "/" + path;
                        }
                    }
                    requestReport.url = url;
                }
                stage = 3;
                new StringBuilder("retry:").append(attempt).append(",url:").append(url).append(",isJump:").append(followingRedirect).append(",accessIP:").append(hostAddress);
                NetworkLogger.verbose();
                // Every request is a POST, also after a redirect.
                org.apache.http.client.methods.HttpUriRequest apacheRequest = new org.apache.http.client.methods.HttpPost(url);
                attemptRequest = apacheRequest;
                Map headers = new HashMap();
                headers.putAll(httpRequest.headers);
                // Before any redirect, the copied headers are added only when there are some;
                // X-Online-Host then carries the original host.
                if (headers.size() > 0 && !followingRedirect) {
                    for (String name : (Set<String>) headers.keySet()) {
                        apacheRequest.addHeader(name, (String) headers.get(name));
                    }
                    if (NetworkState.useOnlineHost) {
                        apacheRequest.addHeader("X-Online-Host", httpRequest.host);
                    }
                }
                // The attempt number in this header tells the attempts of one request apart, e.g.
                // "key-2" for the third.
                apacheRequest.addHeader("Halley-sdk", "sdk:" + DeviceInfo.getSdkVersion() + " key:" + httpRequest.requestKey + "-" + attempt);
                // Once a redirect has been seen this stays true for all later attempts, and
                // X-Online-Host then names the host of the URL actually sent to.
                if (followingRedirect) {
                    for (String name : (Set<String>) headers.keySet()) {
                        apacheRequest.addHeader(name, (String) headers.get(name));
                    }
                    if (NetworkState.useOnlineHost) {
                        apacheRequest.addHeader("X-Online-Host", UrlUtils.getHost(url));
                    }
                }
                byte[] body = httpRequest.body;
                if (body != null && body.length > 0) {
                    ((org.apache.http.client.methods.HttpPost) apacheRequest).setEntity(new org.apache.http.entity.ByteArrayEntity(body));
                }
                stage = 4;
                client = createHttpClient(httpRequest);
                stage = 5;
                requestReport.sendCost = (int) (System.currentTimeMillis() - attemptStart);
                long executeStart = System.currentTimeMillis();
                // Redirects are off on the client, so 3xx answers come back here and are handled
                // below.
                org.apache.http.HttpResponse response = client.execute(apacheRequest);
                httpResult.connectTime = (int) (System.currentTimeMillis() - executeStart);
                stage = 6;
                new StringBuilder("connectTime:").append(httpResult.connectTime);
                NetworkLogger.verbose();
                int statusCode = response.getStatusLine().getStatusCode();
                httpResult.response = response;
                if (response != null) {
                    if (response.getFirstHeader("Content-Type") != null) {
                        contentType = response.getFirstHeader("Content-Type").getValue();
                    }
                }
                requestReport.connectCost = httpResult.connectTime;
                stage = 7;
                if (statusCode == 200) {
                    InputStream stream = response.getEntity().getContent();
                    stage = 8;
                    // A 200 answer marks the report as finished, even if reading the body fails
                    // below.
                    isLastAttempt = true;
                    // With readToBuffer the body is read into memory up to maxBodySize; otherwise
                    // the open response is left in httpResult.response for the caller, and the
                    // abort below is skipped because the code is 0.
                    if (httpRequest.readToBuffer) {
                        int bufferSize = httpRequest.maxBodySize;
                        byte[] buffer;
                        try {
                            // The full maxBodySize is allocated before reading, whatever the
                            // body's real length.
                            buffer = new byte[bufferSize];
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            try {
                                stream.close();
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            httpResult.code = -8;
                            requestReport.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                            requestReport.responseSize = bufferSize;
                            // Returning here still runs the finally block, which reports the
                            // attempt and aborts the request because the code is not 0.
                            return httpResult;
                        }
                        long readStart = System.currentTimeMillis();
                        int total = 0;
                        // read may return fewer bytes than asked, so it loops until the buffer is
                        // full or the stream ends.
                        while (total < bufferSize) {
                            int read = stream.read(buffer, total, bufferSize - total);
                            if (read == -1) {
                                break;
                            }
                            total += read;
                        }
                        stage = 9;
                        httpResult.readTime = (int) (System.currentTimeMillis() - readStart);
                        requestReport.readCost = httpResult.readTime;
                        requestReport.responseSize = total;
                        // A body shorter than the buffer is copied into an array of its exact
                        // length; with maxBodySize 1024 and a 300-byte body, data has 300 bytes,
                        // while a body of exactly 1024 bytes gets code -1.
                        if (total < bufferSize) {
                            try {
                                httpResult.data = new byte[total];
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                                try {
                                    stream.close();
                                } catch (Exception closeError) {
                                    closeError.printStackTrace();
                                }
                                httpResult.code = -8;
                                requestReport.errorMessage = "OutOfMemory buffSize:" + bufferSize;
                                return httpResult;
                            }
                            System.arraycopy(buffer, 0, httpResult.data, 0, total);
                            httpResult.code = 0;
                        } else {
                            // The body filled the whole buffer, so it may have been cut off.
                            requestReport.errorMessage = "Response data too long,size:" + total;
                            httpResult.code = -1;
                        }
                        try {
                            stream.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    } else {
                        NetworkLogger.debug();
                        httpResult.code = 0;
                    }
                    // Only code 0 returns here; code -1 falls through to the finally block and the
                    // next attempt.
                    if (httpResult.code == 0) {
                        boolean pendingOnSuccess = httpRequest.pendingDelete;
                        requestReport.failed = 0;
                        return httpResult;
                    }
                } else if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                    httpResult.code = -21;
                    stage = 10;
                    org.apache.http.Header locationHeader = response.getFirstHeader("location");
                    if (locationHeader != null) {
                        // The header lookup ignores case in the Apache client, so "Location" is
                        // found as well.
                        redirectLocation = locationHeader.getValue();
                        NetworkLogger.debug();
                    }
                    followingRedirect = true;
                    requestReport.isRedirect = true;
                    // A redirect the request does not allow ends the whole call with -7 and leaves
                    // the location for the caller's report.
                    if (!TextUtils.isEmpty(redirectLocation)) {
                        if (!httpRequest.followRedirect) {
                            NetworkLogger.debug();
                            httpResult.code = -7;
                            boolean pendingOnRedirect = httpRequest.pendingDelete;
                            return httpResult;
                        }
                    } else {
                        redirectLocation = null;
                        // A redirect without a location counts as a failed attempt with -6, and
                        // the loop moves to the next address.
                        httpResult.code = -6;
                    }
                } else {
                    // Any other status, e.g. 404 or 500, is returned as the code itself and
                    // retried.
                    httpResult.code = statusCode;
                }
            } catch (Exception e) {
                NetworkLogger.warn();
                requestReport.errorType = e.getClass().getSimpleName();
                requestReport.errorMessage = stage + " " + UrlUtils.getErrorDescription(e);
                // Error codes are chosen by exception type only when the network is up; otherwise
                // -4, which ends the call in the finally block.
                if (NetworkState.isNetworkAvailable()) {
                    if (e instanceof org.apache.http.conn.ConnectTimeoutException) {
                        httpResult.code = -10;
                    } else if (e instanceof SocketTimeoutException) {
                        httpResult.code = -11;
                    } else if (e instanceof org.apache.http.NoHttpResponseException) {
                        httpResult.code = -13;
                    } else if (e instanceof UnknownHostException) {
                        httpResult.code = -14;
                    } else if (e instanceof org.apache.http.conn.HttpHostConnectException) {
                        // HttpHostConnectException is a SocketException in the Apache client, so
                        // it has to be checked before the SocketException case to keep its own
                        // code.
                        httpResult.code = -15;
                    } else if (e instanceof IllegalArgumentException) {
                        httpResult.code = -16;
                    } else if (e instanceof IllegalStateException) {
                        httpResult.code = -22;
                    } else if (e instanceof SocketException) {
                        httpResult.code = -12;
                    } else if (e instanceof SSLHandshakeException) {
                        httpResult.code = -24;
                    } else {
                        httpResult.code = -3;
                    }
                } else {
                    httpResult.code = -4;
                }
                // A message mentioning Permission overrides the code with -18; errorMessage always
                // starts with the stage number, so it is never null here.
                if (requestReport.errorMessage.contains("Permission")) {
                    httpResult.code = -18;
                }
            } catch (Throwable th) {
                // Errors end this attempt without an error code; it is still reported below.
            } finally {
                // Runs after every attempt, also after the returns inside the try block.
                requestReport.requestTag = httpRequest.requestKey + "-" + attempt;
                requestReport.retryIndex = attempt;
                // No pending redirect: count the attempt and reset the hop count; with one
                // pending, up to 6 hops stay in the same attempt, and the 7th counts the attempt
                // with -5.
                if (TextUtils.isEmpty(redirectLocation)) {
                    attempt++;
                    redirectCount = 0;
                } else if (++redirectCount > 6) {
                    attempt++;
                    httpResult.code = -5;
                    redirectCount = 0;
                }
                // Reports are sent only when an app key is set, and never for a redirect hop still
                // in progress.
                if (!TextUtils.isEmpty(DeviceInfo.getAppKey()) && httpResult.code != -21) {
                    httpResult.totalTime = (int) (System.currentTimeMillis() - httpRequest.startTime);
                    requestReport.errorCode = httpResult.code;
                    requestReport.contentType = contentType;
                    requestReport.totalCost = httpResult.totalTime;
                    requestReport.requestCost = (int) (System.currentTimeMillis() - attemptStart);
                    requestReport.redirectUrl = redirectLocation;
                    requestReport.bodySize = httpRequest.body != null ? httpRequest.body.length : 0L;
                    requestReport.finished = isLastAttempt;
                    // failed is set only on the finishing attempt; earlier failed attempts are
                    // sent with the default.
                    if (isLastAttempt && requestReport.errorCode != 0) {
                        requestReport.failed = 1;
                    }
                    requestReport.binderId = httpRequest.binderId;
                    // A failing report queue or callback is printed and swallowed so it cannot
                    // change the result.
                    try {
                        ReportQueue.getInstance().post(new ReportTask(requestReport));
                        httpRequest.onReport(requestReport);
                        requestReport.toString();
                        requestReport.toString();
                        NetworkLogger.debug();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                if (client != null) {
                    boolean pendingAfterAttempt = httpRequest.pendingDelete;
                    // An answer that was not read to the end (an error, a redirect, a failed read)
                    // still holds the client's one connection: drop it, so the next attempt can go.
                    if (httpResult.code != 0 && attemptRequest != null) {
                        attemptRequest.abort();
                    }
                }
                // No network, code -17 or a slow attempt stops the retries; a return in finally
                // also replaces any return from the try block.
                if (httpResult.code == -4 || httpResult.code == -17 || isTimedOut(attemptStart)) {
                    return httpResult;
                }
            }
        }
        // Reached when the retries run out or after the jump to the last address; the result is
        // that of the last attempt.
        boolean pendingDelete = httpRequest.pendingDelete;
        return httpResult;
    }

    /**
     * Checks one attempt's time, not the whole call's: over 6000 ms on a fast network, over 10000
     * ms otherwise; e.g. an attempt of 7 s stops retrying only on a fast network.
     */
    private static boolean isTimedOut(long startTime) {
        if (NetworkState.isFastNetwork()) {
            return System.currentTimeMillis() - startTime > 6000;
        }
        if (NetworkState.isMediumNetwork()) {
            return System.currentTimeMillis() - startTime > 10000;
        }
        return System.currentTimeMillis() - startTime > 10000;
    }
}
