package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The requests of HttpRequestExecutor against a real HTTP server on this machine, in the app as
 * it starts (its package name keys the reports).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestExecutorTest {
    /** What the server got: "METHOD path?query [X-Custom] body" per request, and each one's tag header. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> tags = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> logged = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private Logger appLogger;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/echo", exchange -> answer(exchange, 200, "pong:{body}"));
        server.createContext("/busy", exchange -> answer(exchange, 503, "busy"));
        server.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", url("/echo"));
            answer(exchange, 302, "");
        });
        server.createContext("/four", exchange -> answer(exchange, 200, "abcd"));
        server.start();
        appLogger = Log.getLogger();
        Log.setLogger(ScriptedSdk.recorder(Logger.class, logged));
        Log.setLogLevel(Log.VERBOSE);
    }

    @After
    public void stopServer() {
        Log.setLogger(appLogger);
        server.stop(0);
    }

    private String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** Answers with the status and body, "{body}" in it standing for the request's body. */
    private void answer(HttpExchange exchange, int status, String reply) throws IOException {
        String body = read(exchange);
        tags.add(exchange.getRequestHeaders().getFirst("Halley-sdk"));
        String custom = exchange.getRequestHeaders().getFirst("X-Custom");
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (custom != null ? " " + custom : "")
                + " " + body);
        byte[] bytes = reply.replace("{body}", body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static HttpRequest request(String url, String body) throws RequestException {
        return (HttpRequest) HttpRequestExecutor.buildRequest(url, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    /** The reports written so far, once the report queue has written them. */
    private List<String> reports() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        ReportQueue.getInstance().post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        List<String> reports = new ArrayList<>();
        synchronized (logged) {
            for (String line : logged) {
                if (line.contains("ReportTask")) {
                    reports.add(line);
                }
            }
        }
        return reports;
    }

    @Test
    public void postsTheBodyWithItsHeadersAndReadsTheAnswer() throws Exception {
        HttpRequest request = request(url("/echo?x=1"), "ping");
        request.addHeader("X-Custom", "yes");

        HttpResponse response = new HttpRequestExecutor().execute(request);

        assertEquals(0, response.code);
        assertArrayEquals("pong:ping".getBytes(StandardCharsets.UTF_8), response.data);
        assertEquals(Collections.singletonList("POST /echo?x=1 yes ping"), received);
        assertEquals(Collections.singletonList("sdk:" + DeviceInfo.getSdkVersion() + " key:" + request.requestKey + "-0"), tags);
        List<String> reports = reports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("tag=" + request.requestKey + "-0")
                && reports.get(0).contains("code=0") && reports.get(0).contains("failed=0"));
    }

    @Test
    public void aFailingAnswerIsTriedAgainUntilTheRetriesAreSpentAndThenReportedFailed() throws Exception {
        HttpRequest request = request(url("/busy"), "x");

        HttpResponse response = new HttpRequestExecutor().execute(request);

        assertEquals(503, response.code);
        assertEquals(3, received.size());
        String key = " key:" + request.requestKey + "-";
        assertTrue(tags.get(0).endsWith(key + "0") && tags.get(1).endsWith(key + "1") && tags.get(2).endsWith(key + "2"));
        List<String> reports = reports();
        assertEquals(3, reports.size());
        // the host's own addresses first, its name last
        String byName = "url=" + url("/busy") + ",";
        assertTrue(reports.get(0), !reports.get(0).contains(byName));
        assertTrue(reports.toString(), reports.get(1).contains(byName) || reports.get(2).contains(byName));
        assertTrue(reports.get(1), reports.get(1).contains("code=503") && reports.get(1).contains("failed=0"));
        assertTrue(reports.get(2), reports.get(2).startsWith("w(ReportTask, request failed")
                && reports.get(2).contains("tag=" + request.requestKey + "-2") && reports.get(2).contains("failed=1"));
    }

    @Test
    public void aRedirectIsFollowedUnlessTheRequestRefusesIt() throws Exception {
        HttpResponse followed = new HttpRequestExecutor().execute(request(url("/old"), "a"));
        assertEquals(0, followed.code);
        assertArrayEquals("pong:a".getBytes(StandardCharsets.UTF_8), followed.data);
        assertEquals(Arrays.asList("POST /old a", "POST /echo a"), received);

        received.clear();
        HttpRequest refusing = request(url("/old"), "b");
        refusing.followRedirect = false;
        assertEquals(-7, new HttpRequestExecutor().execute(refusing).code);
        assertEquals(Collections.singletonList("POST /old b"), received);
    }

    @Test
    public void anAnswerThatFillsTheBufferIsTooLong() throws Exception {
        HttpRequest exact = request(url("/four"), null);
        exact.maxBodySize = 4;
        exact.maxRetries = 0;
        assertEquals(-1, new HttpRequestExecutor().execute(exact).code);

        HttpRequest roomier = request(url("/four"), null);
        roomier.maxBodySize = 5;
        HttpResponse response = new HttpRequestExecutor().execute(roomier);
        assertEquals(0, response.code);
        assertArrayEquals("abcd".getBytes(StandardCharsets.UTF_8), response.data);
    }

    @Test
    public void aServerThatIsGoneFailsTheRequest() throws Exception {
        String gone = url("/echo");
        server.stop(0);
        HttpRequest request = request(gone, "x");
        request.maxRetries = 0;
        // the client of the build gives the refusal as a plain ConnectException, a socket error
        assertEquals(-12, new HttpRequestExecutor().execute(request).code);
        String report = reports().get(0);
        assertTrue(report, report.contains("error=ConnectException") && report.contains("failed=1"));
    }

    @Test
    public void aPlainRequestAfterAnHttpsOneIsAnswered() throws Exception {
        HttpRequestExecutor executor = new HttpRequestExecutor();
        HttpRequest secure = request("https://localhost/echo", "x");
        secure.maxRetries = 0;
        executor.execute(secure);

        HttpResponse response = executor.execute(request(url("/echo"), "ping"));

        assertEquals(0, response.code);
        assertArrayEquals("pong:ping".getBytes(StandardCharsets.UTF_8), response.data);
    }

    @Test
    public void aRequestIsBuiltFromAUrlWithItsSchemePortAndPath() throws Exception {
        HttpRequest https = request("HTTPS://example.com/a/b?c=d", null);
        assertTrue(https.useHttps);
        assertEquals("example.com", https.host);
        assertEquals(-1, https.ports[0]);
        assertEquals("/a/b?c=d", https.path);
        try {
            HttpRequestExecutor.buildRequest("nope://example.com", null);
            fail();
        } catch (RequestException e) {
            assertEquals("url format error:nope://example.com", e.getMessage());
        }
    }
}
