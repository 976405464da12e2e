package com.belrazo.binder.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.BaseApplication;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The broadcasts that the screens send within the app reach the receivers that the application
 * registers as it starts, which open the screen or tell the user what the broadcast asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBroadcastsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The broadcast manager is one for the process, made with the first application; each test
     * has an application of its own, which registers its receivers on a manager of its own.
     */
    @Before
    public void registerOnThisApplication() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Method initApp = BaseApplication.class.getDeclaredMethod("initApp");
        initApp.setAccessible(true);
        initApp.invoke(app);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent binder(String action) {
        BinderItemVo vo = new BinderItemVo();
        vo.loadFrom(new UserBoard("me", "ub1"));
        return new Intent(action).putExtra("UserBinderVO", Parcels.wrap(vo));
    }

    private Intent opened() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aChatAskedForOpensAtItsMessage() {
        NoteItemVo feed = new NoteItemVo();
        send(binder(IntentActions.ACTION_OPEN_CHAT).putExtra("BinderFeedVO", Parcels.wrap(feed))
                .putExtra("arg_open_todo_detail", false));
        Intent chat = opened();
        assertEquals(BinderActivity.class.getName(), chat.getComponent().getClassName());
        BinderItemVo vo = Parcels.unwrap(chat.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", vo.toEntity().getId());
        assertFalse(chat.getBooleanExtra("arg_open_todo_detail", true));
        assertEquals(feed.getClass(), Parcels.unwrap(chat.getParcelableExtra("BinderFeedVO")).getClass());
    }

    @Test
    public void aBinderAskedForOpens() {
        send(binder(IntentActions.ACTION_OPEN_BINDER));
        Intent opened = opened();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        BinderItemVo vo = Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", vo.toEntity().getId());
        // without a binder nothing opens
        send(new Intent(IntentActions.ACTION_OPEN_BINDER));
        assertNull(opened());
    }

    @Test
    public void aMeetInvitingPeopleOpensTheInvitationScreen() {
        send(new Intent(IntentActions.ACTION_INVITE_PEOPLE).putExtra("invite_type", 5));
        Intent invite = opened();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(5, invite.getBundleExtra("primary_fragment_args").getInt("invite_type"));
    }

    @Test
    public void aMissedCallIsNotifiedAndOpensTheCallLog() {
        send(new Intent(IntentActions.ACTION_MISS_CALL).putExtra("content_text", "Missed call from Ann"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Missed call from Ann", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.mx_missed_call), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent log = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FragmentTypes.createCallHistoryIntent(app).getStringExtra("primary_fragment_clazz"),
                log.getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void theEndOfASigningIsTold() {
        send(new Intent(IntentActions.ACTION_COMPLETE_SIGN));
        assertEquals(app.getString(R.string.mx_sign_completed), ShadowToast.getTextOfLatestToast());
        send(new Intent(IntentActions.ACTION_DECLINE_SIGN));
        assertEquals(app.getString(R.string.mx_sign_declined), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingARecordedMeetTellsWhereTheRecordingWillBe() {
        send(new Intent(IntentActions.ACTION_QUIT_MEET).putExtra("key_is_recording", false));
        assertEquals(0, ShadowToast.shownToastCount());
        send(new Intent(IntentActions.ACTION_QUIT_MEET).putExtra("key_is_recording", true));
        assertEquals(app.getString(R.string.mx_recording_will_be_ready), ShadowToast.getTextOfLatestToast());
    }
}
