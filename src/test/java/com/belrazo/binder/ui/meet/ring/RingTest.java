package com.belrazo.binder.ui.meet.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.FCMService;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.room.MeetRoomFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk2.meet.model.Call;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * A meet that Bob calls me into (my binder ub1 of meet 123456789) rings as its push arrives: I join it
 * or decline. A call into another meet rings neither while one rings nor during a meet.
 */
@RunWith(RobolectricTestRunner.class)
public class RingTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        // the phone plays the ringtone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // nothing rings yet: ring screens of earlier tests, never destroyed here, are gone
        RingManager.getInstance().setLastRingCall(null);
        CallManager.getInstance().setLastRingCall((Call) null);
        server = SignedIn.install(new ScriptedSdk()
                .answer("JOIN_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"123456789\"}}")
                .answer("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}")
                .property("mb1", "", "myself_roster", "r1").property("mb1", "r1", "id", "r1")
                .property("mb1", "r1", "is_myself", true)
                .property("mb1", "", "audio_conf_server_url", "https://audio.example")
                .answer("USER_QUERY_USERBOARD_BY_MEET_KEY", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"id\":\"ub1\"}}")
                .property("me", "ub1", "is_meet", true).property("me", "ub1", "meet_session_key", "123456789"));
    }

    @After
    public void tearDown() throws Exception {
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    private ActivityController<MXStackActivity> ring() {
        // Bob calls me into the meet
        call("Bob", "123456789");
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RingFragment.class.getName(), shown.getStringExtra("primary_fragment_clazz"));
        return SignedIn.start(MXStackActivity.class, shown);
    }

    /** The push of a call into the meet of the key reaches the app's messaging service. */
    private static void call(String caller, String meetKey) {
        Map<String, String> push = new HashMap<>();
        push.put("belrazo", "1");
        push.put("action_loc_key", "MIA");
        push.put("arg1", caller);
        push.put("session_key", meetKey);
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage(push));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void joiningARingingMeetJoinsItAndOpensItsScreen() throws Exception {
        ActivityController<MXStackActivity> screen = ring();
        screen.get().findViewById(R.id.btn_ring_join).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("JOIN_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertTrue(MeetManager.isMeetInProgress());
        assertTrue(screen.get().isFinishing());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void joiningARingingRoomThatNobodyIsInKnocksAndOpensItsWaitingRoom() throws Exception {
        server.property("me", "ub1", "inner_board_id", "room1").property("room1", "", "is_personal_room", true)
                .answer("SUBSCRIBE_PERSONAL_MEET_ROOM", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"room1\"}}");
        ActivityController<MXStackActivity> screen = ring();
        screen.get().findViewById(R.id.btn_ring_join).performClick();
        ShadowLooper.idleMainLooper();
        // nobody waits in the room yet
        server.answer(server.last("RETRIEVE_LIST", "waiting_users"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"waiting_users\":[]}}", false);
        ShadowLooper.idleMainLooper();
        assertEquals("room1", server.last("CREATE_WAITING_USER", "").toJson().getString("target_id"));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetRoomFragment.class.getName(), room.getStringExtra("primary_fragment_clazz"));
        assertEquals("123456789", room.getBundleExtra("primary_fragment_args").getString("sessioncode"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aDeclinedCallIsToldToTheServer() throws Exception {
        server.property("me", "ub1", "is_uc_binder", true);
        ActivityController<MXStackActivity> screen = ring();
        screen.get().findViewById(R.id.btn_ring_decline).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(server.last("DECLINE_BOARD", "") != null);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aCallIntoAnotherMeetRingsNeitherDuringARingNorDuringAMeetWhereATipTellsOfIt() throws Exception {
        ActivityController<MXStackActivity> screen = ring();
        // while Bob's meet rings, Cid's call into his meet 987654321 rings no second time
        call("Cid", "987654321");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        SignedIn.tap(screen.get().findViewById(R.id.btn_ring_join));
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Cid calls me again while I am in Bob's meet
        server.property("me", "ub1", "inner_board_id", "mb2").property("mb2", "", "owner", "m2")
                .property("mb2", "m2", "name", "Cid");
        call("Cid", "987654321");
        Intent tip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), tip.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Concurrent_Meet_Tip, "Cid"),
                tip.getStringExtra("@alert_dialog_param_message@"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
