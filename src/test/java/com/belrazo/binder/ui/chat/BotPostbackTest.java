package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.DataProvider;
import com.belrazo.binder.ui.app.ProviderOwner;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A bot's postback from a chat message: a tap on the message's button posts the button's text and
 * payload, with the user and the binder, to the message's callback on the bot's server (here a
 * server on this machine), in the user's session cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class BotPostbackTest {
    private ScriptedSdk server;
    private HttpServer bot;
    private final BlockingQueue<String[]> received = new ArrayBlockingQueue<>(1);
    private ProviderOwner servers;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "u1").property("me", "", "first_name", "Ann")
                .property("me", "ub1", "board_id", "B1").property("B1", "F1", "type", 102).property("B1", "F1", "board_comment", "C1")
                .property("B1", "C1", "rich_text", "Vote: [button=bot_postback|{\"vote\":1}|client1]Approve[/button]")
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
        // the app's server, whose bots' callbacks the postbacks go to, is the bot's server here
        servers = SdkDelegate.getInstance().getProfileHolder();
        final DataProvider provider = servers.getProvider();
        final DataProvider here = (DataProvider) Proxy.newProxyInstance(DataProvider.class.getClassLoader(),
                new Class<?>[]{DataProvider.class}, (proxy, method, args) -> method.getName().equals("getBaseUrl")
                        ? "http://localhost:" + bot.getAddress().getPort() : method.invoke(provider, args));
        SdkDelegate.getInstance().setProfileHolder(() -> here);
    }

    @After
    public void tearDown() throws Exception {
        SdkDelegate.getInstance().setProfileHolder(servers);
        bot.stop(0);
        server.uninstall();
    }

    @Test
    public void aPostbackButtonOfAMessagePostsToTheBot() throws Exception {
        ActivityController<BinderActivity> screen = SendMessageTest.openChat(server);
        server.push("RETRIEVE_BOARD_FEEDS_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"feeds\":[{\"id\":\"F1\",\"operation\":\"ADD\"}]}}");
        ShadowLooper.idleMainLooper();
        SignedIn.tapText((TextView) SignedIn.shownRow((ListView) screen.get().findViewById(R.id.chat_list), 0)
                .findViewById(R.id.tv_talk_content_flex), "Approve");
        String[] request = null;
        for (int i = 0; i < 50 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = received.poll(100, TimeUnit.MILLISECONDS);
        }
        screen.pause().stop().destroy();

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
