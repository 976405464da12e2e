package com.belrazo.binder.ui.call.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.MeetManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A phone call that rings me: the call log that the server adds for it opens the ringing screen,
 * where I accept (the call's meet is joined) or decline (the server hears so).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        // the phone plays the ringtone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server = SignedIn.install(new ScriptedSdk()
                .answer("JOIN_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"123456789\"}}")
                .answer("USER_QUERY_USERBOARD_BY_MEET_KEY", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"id\":\"ub1\"}}")
                .answer("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}")
                .property("mb1", "", "myself_roster", "r1").property("mb1", "r1", "id", "r1")
                .property("mb1", "r1", "is_myself", true)
                .property("mb1", "", "audio_conf_server_url", "https://audio.example"));
    }

    @After
    public void tearDown() throws Exception {
        CallManager.getInstance().unregisterCallListener();
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    /** The server adds call log cl1: Bob calls me on meet 123456789. */
    private void call() {
        String me = MyProfileInteractorImpl.getInstance().getSettings().getObjectId();
        server.property(me, "cl1", "type", 20).property(me, "cl1", "status", 100)
                .property(me, "cl1", "session_key", "123456789");
        CallManager.getInstance().registerCallListener();
        server.answer(server.last("RETRIEVE_LIST", "call_logs"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[{\"id\":\"cl1\",\"operation\":\"ADD\"}]}}", true);
        ShadowLooper.idleMainLooper();
    }

    private ActivityController<IncomingCallActivity> ring() throws Exception {
        String me = MyProfileInteractorImpl.getInstance().getSettings().getObjectId();
        call();
        JSONObject ringing = server.last("USER_UPDATE_CALL_LOG", "").toJson();
        assertEquals("cl1", ringing.getString("item_id"));
        assertEquals(110, ringing.getJSONObject("params").getInt("call_status"));
        server.property(me, "cl1", "status", 110);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), shown.getComponent().getClassName());
        return SignedIn.start(IncomingCallActivity.class, shown);
    }

    @Test
    public void aCallDoesNotRingWhileIAmInAMeet() throws Exception {
        MeetManager.getInstance().joinMeet("123456789", null, null);
        ShadowLooper.idleMainLooper();
        assertTrue(MeetManager.isMeetInProgress());
        call();
        assertNull(server.last("USER_UPDATE_CALL_LOG", ""));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeclinedCallIsToldToTheServer() throws Exception {
        ActivityController<IncomingCallActivity> screen = ring();
        screen.get().findViewById(R.id.dialpad_floating_action_button).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject declined = server.last("USER_UPDATE_CALL_LOG", "").toJson();
        assertEquals(220, declined.getJSONObject("params").getInt("call_status"));
    }

    @Test
    public void anAcceptedCallJoinsItsMeetAndOpensTheCallScreen() throws Exception {
        ActivityController<IncomingCallActivity> screen = ring();
        screen.get().findViewById(R.id.dialpad_floating_action_button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("JOIN_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertTrue(MeetManager.isMeetInProgress());
        assertTrue(screen.get().isFinishing());
        assertTrue(CallManager.getInstance().getMeetSession() != null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(shown.toString(), shown.hasExtra("call_item"));
    }

    @Test
    public void aCallRingsWhenTheServerAddsItAfterAnEndedOne() throws Exception {
        String me = MyProfileInteractorImpl.getInstance().getSettings().getObjectId();
        server.property(me, "cl0", "type", 20).property(me, "cl0", "status", 230)
                .property(me, "cl1", "type", 20).property(me, "cl1", "status", 100)
                .property(me, "cl1", "session_key", "123456789");
        CallManager.getInstance().registerCallListener();
        server.answer(server.last("RETRIEVE_LIST", "call_logs"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":"
                + "[{\"id\":\"cl0\",\"operation\":\"ADD\"},{\"id\":\"cl1\",\"operation\":\"ADD\"}]}}", true);
        ShadowLooper.idleMainLooper();
        assertEquals("cl1", server.last("USER_UPDATE_CALL_LOG", "").toJson().getString("item_id"));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void aRingingCallRingsOnWhenAnotherCallEnds() throws Exception {
        String me = MyProfileInteractorImpl.getInstance().getSettings().getObjectId();
        server.property(me, "cl1", "call_id", "call1");
        ActivityController<IncomingCallActivity> screen = ring();
        // another call of mine, on another meet, is listed and then ends meanwhile
        server.property(me, "cl2", "type", 20).property(me, "cl2", "status", 130)
                .property(me, "cl2", "session_key", "987654321").property(me, "cl2", "call_id", "call2");
        server.answer(server.last("RETRIEVE_LIST", "call_logs"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[{\"id\":\"cl2\",\"operation\":\"ADD\"}]}}", true);
        ShadowLooper.idleMainLooper();
        server.property(me, "cl2", "status", 230);
        server.answer(server.last("RETRIEVE_LIST", "call_logs"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[{\"id\":\"cl2\",\"operation\":\"UPDATE\"}]}}", true);
        ShadowLooper.idleMainLooper();
        assertFalse(screen.get().isFinishing());
    }
}
