package com.belrazo.binder.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.BinderItemVo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import id.thread.login.LoginActivity;

/**
 * A push message of a binder is shown on the app's channel, one notification a binder; tapped,
 * it starts the app, which opens the binder once the user is in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ScriptedSdk server;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (server != null) {
            server.uninstall();
        }
    }

    private ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification push(String binderId, String from) {
        Intent data = new Intent().putExtra("belrazo", "1").putExtra("action_loc_key", "BIA")
                .putExtra("arg1", from).putExtra("board_id", binderId);
        NotificationHandler.handleMessage(app, data, true);
        List<Notification> shown = manager().getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    @Test
    public void aTappedNotificationOpensItsBinder() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answer("USER_QUERY_USERBOARD_BY_BOARD_ID",
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"id\":\"ub1\"}}"));
        Intent tap = shadowOf(push("nb1", "Ann").contentIntent).getSavedIntent();

        // the tap starts the first screen, which hands the intent on to the timeline as the user is in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        main = SignedIn.start(MainActivity.class, shadowOf(login).getNextStartedActivity());

        assertEquals("nb1", server.sent.get(server.types().indexOf("USER_QUERY_USERBOARD_BY_BOARD_ID")).toJson()
                .getJSONObject("params").getString("id"));
        // the timeline, the one task of its kind, is handed the binder to open
        Intent binderIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), binderIntent.getComponent().getClassName());
        main.newIntent(binderIntent);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        BinderItemVo binder = Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", binder.toEntity().getId());
        assertEquals(0, manager().size());
    }

    @Test
    public void aReplyTypedOnTheNotificationIsSentToItsBinder() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        Notification.Action reply = push("nb1", "Ann").actions[0];
        Intent sent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence("key_text_reply", "On my way");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), sent, typed);
        DirectReplyActivity activity = Robolectric.buildActivity(DirectReplyActivity.class, sent).setup().get();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");

        JSONObject comment = server.sent.get(server.types().indexOf("CREATE_COMMENT")).toJson();
        assertEquals("nb1", comment.getString("object_id"));
        assertEquals("On my way", comment.getJSONObject("data").getString("text"));
        assertEquals(0, manager().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachBinderHasOneNotificationOnTheAppsChannel() {
        Notification first = push("nb1", "Ann");
        assertEquals(SdkDelegate.getInstance().getNotificationChannelId(), first.getChannelId());
        assertEquals(first.getChannelId(), ((NotificationChannel) manager().getNotificationChannels().get(0)).getId());

        push("nb1", "Bob");
        assertEquals(1, manager().size());
        push("nb2", "Ann");
        assertEquals(2, manager().size());
        assertNotEquals(NotificationIds.getNotificationId(app, "nb1"), NotificationIds.getNotificationId(app, "nb2"));
    }
}
