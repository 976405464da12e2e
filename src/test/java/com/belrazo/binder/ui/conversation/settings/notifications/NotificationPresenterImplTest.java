package com.belrazo.binder.ui.conversation.settings.notifications;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's notification setting: the screen shows the binder's level, and a new level goes to
 * the server for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPresenterImplTest {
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
    public void theBindersLevelIsShownAndANewOneIsSent() {
        server.property("me", "ub1", "push_notification_level", 10);
        UserBoard board = new UserBoard("me", "ub1");
        List<String> calls = new ArrayList<>();
        NotificationPresenterImpl presenter = new NotificationPresenterImpl();
        presenter.attachData(board);
        presenter.attachView(ScriptedSdk.recorder(NotificationView.class, calls));
        assertEquals("[setNotificationLevel(10, false)]", calls.toString());

        presenter.updateNotificationLevel(20);
        Request request = server.sent.get(server.sent.size() - 1);
        assertEquals("UPDATE_NOTIFICATION_LEVEL", request.getType());
        JSONObject json = request.toJson();
        assertEquals("ub1", json.optString("object_id"));
        assertEquals("me", json.optString("target_id"));
        assertEquals(20, json.optJSONObject("params").optInt("push_notification_level"));
        presenter.release();
    }
}
