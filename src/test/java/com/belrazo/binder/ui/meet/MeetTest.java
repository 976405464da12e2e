package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.audio.AudioController;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A meet started by the signed-in user ("me", roster r1): its start, screen, end, audio and video.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetTest {
    private ScriptedSdk server;
    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("START_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"k1\"}}")
                .answer("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}")
                .property("mb1", "", "myself_roster", "r1").property("mb1", "r1", "id", "r1").property("mb1", "r1", "is_myself", true)
                .property("mb1", "r1", "is_host", true).property("mb1", "r1", "name", "Ann")
                .property("mb1", "", "audio_conf_server_url", "https://audio.example")
                .property("mb1", "", "video_conf_server_url", "https://video.example"));
        MeetManager.getInstance().startMeet("Standup", null, new MeetManager.StartCallback() {
            @Override
            public void onStartFailed(int errorCode, String errorMessage) {
                started.add("failed " + errorCode);
            }

            @Override
            public void onStarted(String meetId) {
                started.add(meetId);
            }
        });
        ShadowLooper.idleMainLooper();
        server.answer(server.last("RETRIEVE_LIST", "rosters"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rosters\":[{\"id\":\"r1\"}]}}", false);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    @Test
    public void anInstantMeetStartsAndItsScreenOpens() throws Exception {
        JSONObject sent = server.last("START_MEET", "").toJson();
        assertEquals("Standup", sent.getJSONObject("params").getString("topic"));
        assertEquals("[k1]", started.toString());
        assertTrue(MeetManager.isMeetInProgress());

        FragmentTypes.startMeet(RuntimeEnvironment.getApplication(), null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class, shown).get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(com.belrazo.binder.R.id.MX_RootView)
                instanceof MeetControlFragment);
    }

    @Test
    public void theHostEndsTheMeetForAll() throws Exception {
        final List<String> ended = new ArrayList<>();
        MeetManager.getInstance().leaveOrEndMeet(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ended.add("ended");
            }

            @Override
            public void onFailed(MeetError error) {
                ended.add("failed " + error.getCode());
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("k1", server.last("END_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertEquals("[ended]", ended.toString());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void theAudioButtonMutesAndUnmutesMeAndTheVideoButtonStartsMyCamera() throws Exception {
        // the audio joined with the meet; the server gives my roster the engine's ssrc
        AudioController audio = MeetManager.getInstance().getAudioController();
        server.property("mb1", "r1", "ssrc", audio.getSSRC());
        server.answer(server.last("RETRIEVE_LIST", "rosters"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rosters\":[{\"id\":\"r1\",\"operation\":\"UPDATE\"}]}}", true);
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        assertEquals(AudioController.AudioStatus.Unmuted, audio.getAudioStatusBySSRC(audio.getSSRC()));

        screen.findViewById(com.belrazo.binder.R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioController.AudioStatus.Muted, audio.getAudioStatusBySSRC(audio.getSSRC()));
        assertTrue(MeetManager.getInstance().getMyRoster().isMuted());
        screen.findViewById(com.belrazo.binder.R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioController.AudioStatus.Unmuted, audio.getAudioStatusBySSRC(audio.getSSRC()));

        // the phone has a front camera, which the user lets the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(com.belrazo.binder.R.id.btn_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MeetManager.getInstance().isMyVideoOn());
        assertEquals(0, AVProvider.getInstance(null, null).getCameraId());

        // with the meet's video on, the button offers to stop mine
        server.property("mb1", null, "session_video_status", 10L);
        screen.findViewById(com.belrazo.binder.R.id.btn_video).performClick();
        ShadowLooper.idleMainLooper();
        withText(screen.findViewById(android.R.id.content), screen.getString(com.belrazo.binder.R.string.stop_my_video)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MeetManager.getInstance().isMyVideoOn());
        assertEquals(-1, AVProvider.getInstance(null, null).getCameraId());
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
