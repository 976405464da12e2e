package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home presenter lets go of the users still waiting in the user's meet room once they have
 * waited ten minutes, leaves the invitation of a link alone once the home screen has gone, and
 * shows the app's newest version from the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theWaitingUsersAreLetGoOnTheMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        HomePresenter presenter = new HomePresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(MainView.class, calls));
        presenter.roomUsers.add(new SessionRoster(BinderSdk.getSdk(), "MR1", "R1"));
        calls.clear();

        // the cleanup fires on its timer's own thread
        Thread timer = new Thread(presenter.new RoomUsersCleanupTask());
        timer.start();
        timer.join();
        // the list and the view are left to the main thread, which the room's events also use
        assertEquals(1, presenter.roomUsers.size());
        assertEquals("[]", calls.toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, presenter.roomUsers.size());
        assertEquals("[showMembers([])]", calls.toString());
        presenter.detachView();
    }

    /** The home presenter on a recorded view, as the home screen attaches it. */
    private static HomePresenter attached(List<String> calls) {
        HomePresenter presenter = new HomePresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(MainView.class, calls));
        return presenter;
    }

    @Test
    public void anInvitationFoundGoneAfterTheHomeScreenClosedIsLeftAlone() throws Exception {
        // the server fails at first, and finds the invitation gone when it is asked again
        server.answer("QUERY_INVITE_INFO_BY_TOKEN", "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"detail_code\":500}}");
        List<String> calls = new ArrayList<>();
        HomePresenter presenter = attached(calls);
        DeepLinkHandler.openJoinBinder(new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?action=join&token=T7")));
        presenter.detachView();
        int asked = Collections.frequency(server.types(), "QUERY_INVITE_INFO_BY_TOKEN");

        server.answer("QUERY_INVITE_INFO_BY_TOKEN", "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"detail_code\":404}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Collections.frequency(server.types(), "QUERY_INVITE_INFO_BY_TOKEN") > asked);
        assertFalse(calls.contains("onDeleted()"));
    }

    @Test
    public void aBinderStillMissingAfterTheHomeScreenClosedIsLeftAlone() throws Exception {
        // the invitation is the user's, but its binder is not found, however often it is asked for
        server.property("me", "", "email", "ann@example.com")
                .answer("decode_invitation_token", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"decoded_data\":"
                        + "{\"email\":\"ann@example.com\",\"boardid\":\"B1\"}}}");
        List<String> calls = new ArrayList<>();
        HomePresenter presenter = attached(calls);
        DeepLinkHandler.openJoinBinder(new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://open?action=join&token=T7")));
        presenter.detachView();
        int asked = Collections.frequency(server.types(), "USER_QUERY_USERBOARD_BY_BOARD_ID");

        // asked five times more, a second apart, the retries are used up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(Collections.frequency(server.types(), "USER_QUERY_USERBOARD_BY_BOARD_ID") >= asked + 5);
        assertFalse(calls.contains("openBinder(null)"));
    }

    @Test
    public void theNewestVersionIsShownOnTheMainThread() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        host.createContext("/client/android/version.txt", exchange -> {
            byte[] body = "{\"version\":\"9.9\",\"name\":\"app.apk\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        HomePresenter presenter = attached(calls);
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();

        presenter.showText("http://localhost:" + host.getAddress().getPort());
        // the version arrives on the HTTP client's own thread
        for (int i = 0; i < 50 && calls.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        host.stop(0);
        assertEquals("[]", calls.toString());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[showMessage(9.9, app.apk)]", calls.toString());
        presenter.detachView();
    }
}
