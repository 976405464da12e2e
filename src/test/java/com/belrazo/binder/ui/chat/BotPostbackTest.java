package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A bot's postback from a chat message: the chat's presenter posts the tapped button's text and
 * payload, with the user and the binder, to the message's callback on the bot's server (here a
 * server on this machine), in the user's session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class BotPostbackTest {
    private ScriptedSdk server;
    private HttpServer bot;
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(1);

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "u1").property("me", "", "first_name", "Ann")
                .property("B1", "F1", "view_tokens_token", "vt").property("B1", "F1", "board_id", "B1")
                .property("B1", "F1", "feed_sequence", 42L).property("B1", "F1", "current_user_id", "u1")
                .property("B1", "F1", "current_user_token", "tok").install();
        bot = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bot.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Cookie"),
                    body.toString(StandardCharsets.UTF_8.name())});
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        bot.start();
    }

    @After
    public void tearDown() throws Exception {
        bot.stop(0);
        server.uninstall();
    }

    @Test
    public void aPostbackReachesTheBot() throws Exception {
        Feed message = new Feed();
        message.setObjectId("B1");
        message.setId("F1");
        new BinderFeedPresenter().startExportTask(message, "Approve", "{\"vote\":1}", "client1",
                "http://localhost:" + bot.getAddress().getPort());
        String[] request = null;
        for (int i = 0; i < 50 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = received.poll(100, TimeUnit.MILLISECONDS);
        }

        assertEquals("/board/B1/callback/42", request[0]);
        assertTrue(request[1], request[1].contains("c_user=u1") && request[1].contains("token=tok"));
        JSONObject posted = new JSONObject(request[2]);
        assertEquals("bot_postback", posted.getString("message_type"));
        assertEquals("B1", posted.getString("binder_id"));
        assertEquals("client1", posted.getString("client_id"));
        JSONObject event = posted.getJSONObject("event");
        assertEquals("u1", event.getJSONObject("user").getString("id"));
        assertEquals("Approve", event.getJSONObject("postback").getString("text"));
        assertEquals("{\"vote\":1}", event.getJSONObject("postback").getString("payload"));
        assertEquals("B1", event.getJSONObject("target").getString("id"));
    }
}
