package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.audio.AudioController;
import com.belrazo.binder.R;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.LiveSessionInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.meet.participant.ParticipantFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleSelectFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.receiver.InvitePeopleReceiver;
import com.belrazo.isdk.response.Request;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.ChatSession;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.session.ActivityTracker;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.mxvideo.AVProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Meets of the signed-in user ("me", roster r1): started or joined, their screen, end and leave,
 * audio and video, participants, chat, sharing and the floating window.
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
                .property("mb1", "r2", "id", "r2").property("mb1", "r2", "name", "Bob")
                .property("mb1", "", "audio_conf_server_url", "https://audio.example")
                .property("mb1", "", "video_conf_server_url", "https://video.example"));
    }

    /** I start a meet, which the server makes board mb1 with key k1, and where Bob (r2) is too. */
    private void start() throws Exception {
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
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rosters\":[{\"id\":\"r1\"},{\"id\":\"r2\"}]}}", false);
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
        start();
        JSONObject sent = server.last("START_MEET", "").toJson();
        assertEquals("Standup", sent.getJSONObject("params").getString("topic"));
        assertEquals("[k1]", started.toString());
        assertTrue(MeetManager.isMeetInProgress());

        FragmentTypes.startMeet(RuntimeEnvironment.getApplication(), null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class, shown).get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView)
                instanceof MeetControlFragment);
    }

    @Test
    public void aStartedMeetHandsTheKeyOfTheServersAnswerToItsCallback() {
        LiveSessionInteractorImpl meet = new LiveSessionInteractorImpl();
        List<String> events = new ArrayList<>();
        meet.startSession(BinderSdk.getSdk(), ScriptedSdk.recorder(BinderService.MeetEventListener.class, events),
                ScriptedSdk.recorder(BinderService.BinderListener.class, events));
        List<String> keys = new ArrayList<>();
        meet.createMeet(new SessionHandle.SessionConfig(), ScriptedSdk.recorder(ApiCallbacks.Callback.class, keys));
        meet.disconnect();
        assertEquals("[onCompleted(k1)]", keys.toString());
    }

    @Test
    public void aJoinedMeetHandsTheKeyOfTheServersAnswerToItsCallback() {
        server.answer("JOIN_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"k1\"}}");
        LiveSessionInteractorImpl meet = new LiveSessionInteractorImpl();
        List<String> events = new ArrayList<>();
        meet.startSession(BinderSdk.getSdk(), ScriptedSdk.recorder(BinderService.MeetEventListener.class, events),
                ScriptedSdk.recorder(BinderService.BinderListener.class, events));
        List<String> keys = new ArrayList<>();
        meet.requestProperty("k1", "Ann", ScriptedSdk.recorder(ApiCallbacks.Callback.class, keys));
        meet.disconnect();
        assertEquals("[onCompleted(k1)]", keys.toString());
    }

    @Test
    public void aChatJoinedAgainAfterItsCleanupFailsAsAnInvalidComponent() {
        List<String> calls = new ArrayList<>();
        ChatProviderImpl chat = new ChatProviderImpl(BinderSdk.getSdk(), ScriptedSdk.recorder(BinderService.class, calls));
        chat.cleanup();
        List<String> joined = new ArrayList<>();
        chat.setChatEventListener(ScriptedSdk.recorder(ChatSession.Listener.class, calls), recordInto(joined, "joined"));
        assertEquals("[failed 260]", joined.toString());
    }

    @Test
    public void aSecondMeetIsRefusedWhileOneIsInProgress() throws Exception {
        start();
        start();
        assertEquals("[k1, failed 258]", started.toString());
        assertEquals(1, Collections.frequency(server.types(), "START_MEET"));
    }

    @Test
    public void theHostEndsTheMeetForAll() throws Exception {
        start();
        List<String> ended = new ArrayList<>();
        MeetManager.getInstance().leaveOrEndMeet(recordInto(ended, "ended"));
        ShadowLooper.idleMainLooper();
        assertEquals("k1", server.last("END_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertEquals("[ended]", ended.toString());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void theAudioButtonMutesAndUnmutesMeAndTheVideoButtonTurnsMyCameraOnAndOff() throws Exception {
        start();
        // the audio joined with the meet; the server gives my roster the engine's ssrc
        AudioController audio = MeetManager.getInstance().getAudioController();
        server.property("mb1", "r1", "ssrc", audio.getSSRC());
        server.answer(server.last("RETRIEVE_LIST", "rosters"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rosters\":[{\"id\":\"r1\",\"operation\":\"UPDATE\"}]}}", true);
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        assertEquals(AudioController.AudioStatus.Unmuted, audio.getAudioStatusBySSRC(audio.getSSRC()));

        screen.findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioController.AudioStatus.Muted, audio.getAudioStatusBySSRC(audio.getSSRC()));
        assertTrue(MeetManager.getInstance().getMyRoster().isMuted());
        screen.findViewById(R.id.btn_voice).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioController.AudioStatus.Unmuted, audio.getAudioStatusBySSRC(audio.getSSRC()));

        // the phone has a front camera, which the user lets the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btn_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MeetManager.getInstance().isMyVideoOn());
        assertEquals(0, AVProvider.getInstance(null, null).getCameraId());

        // with the meet's video on, the button offers to stop mine
        server.property("mb1", null, "session_video_status", 10L);
        screen.findViewById(R.id.btn_video).performClick();
        ShadowLooper.idleMainLooper();
        SignedIn.withText(screen.findViewById(android.R.id.content), screen.getString(R.string.stop_my_video)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(MeetManager.getInstance().isMyVideoOn());
        assertEquals(-1, AVProvider.getInstance(null, null).getCameraId());
    }

    @Test
    public void aMeetIsJoinedByItsKeyOnTheMeetTabAndLeft() throws Exception {
        // a meet that Bob hosts; a key that is no personal room's and that no meet has is refused
        server.property("mb1", "r1", "is_host", false).property("mb1", "r2", "is_host", true);
        server.answer("CHECK_PERSONAL_ROOM", "{\"code\":\"RESPONSE_FAILED\"}")
                .answer("JOIN_MEET", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":404}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity meets = SignedIn.start((Class<Activity>) Navigator.getActivityClass(105), new Intent()).get();
        SignedIn.tap(meets.findViewById(R.id.navigation_bar).findViewById(R.id.btn_right_image));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_join_meet).performClick();
        MXStackActivity join = SignedIn.start(MXStackActivity.class, shadowOf(meets).getNextStartedActivity()).get();
        // joining shows no personal meet: neither its switch nor its URL
        assertFalse(join.findViewById(R.id.switch_personal_meet_on).isShown() || join.findViewById(R.id.tv_personal_meet_url).isShown());
        assertEquals("Join", ((TextView) join.findViewById(R.id.btn_join)).getText().toString());
        ((TextView) join.findViewById(R.id.et_meet_number)).setText("123456780");
        SignedIn.tap(join.findViewById(R.id.btn_join));
        ShadowLooper.idleMainLooper();
        Intent refused = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(join.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                refused.getStringExtra("@alert_dialog_param_message@"));
        assertFalse(MeetManager.isMeetInProgress());

        server.answer("JOIN_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"123456789\"}}");
        ((TextView) join.findViewById(R.id.et_meet_number)).setText("123456789");
        SignedIn.tap(join.findViewById(R.id.btn_join));
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("JOIN_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertTrue(MeetManager.isMeetInProgress());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), shown.getComponent().getClassName());

        // I leave it, and it goes on for the others
        MeetManager.getInstance().leaveOrEndMeet(null);
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("LEAVE_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertNull(server.last("END_MEET", ""));
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void theParticipantsListShowsEachRoster() throws Exception {
        start();
        View rows = participants();
        List<String> texts = new ArrayList<>();
        texts(rows, texts);
        assertTrue(texts.toString(), texts.contains("Ann(Me)") && texts.contains("Bob"));
    }

    @Test
    public void aParticipantsMenuOpensOnTheirRowAndMakesThemHost() throws Exception {
        server.property("mb1", "r2", "isonline", true);
        start();
        View rows = participants();
        View bob = SignedIn.withText(rows, "Bob");
        while (bob.getParent() != rows) {
            bob = (View) bob.getParent();
        }
        SignedIn.tap(bob);
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(rows.getContext().getString(R.string.make_host), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("r2", server.last("SET_HOST", "").toJson().getJSONObject("params").getString("roster_id"));
    }

    @Test
    public void theHostAdmitsAGuestWhoKnocks() throws Exception {
        start();
        // Cid (w1) waits to be let in
        server.property("mb1", "w1", "id", "w1").property("mb1", "w1", "name", "Cid")
                .property("mb1", "w1", "user_id", "u3").property("mb1", "w1", "waiting_room_status", 1);
        View rows = participants();
        server.answer(server.last("RETRIEVE_LIST", "waiting_users"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"waiting_users\":[{\"id\":\"w1\"}]}}", false);
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        texts(rows, texts);
        assertTrue(texts.toString(), texts.contains("Cid"));
        SignedIn.tap(rows.findViewById(R.id.iv_participant_participant_approve));
        JSONObject admitted = server.last("UPDATE_WAITING_USER", "").toJson();
        assertEquals("w1", admitted.getString("object_id"));
        assertEquals("approved", admitted.getJSONObject("params").getString("waiting_user_status"));
    }

    @Test
    public void theParticipantsInviteMorePeopleIntoTheMeet() throws Exception {
        start();
        // the broadcast manager is the process's, made with the first test's application: the
        // invitation receiver that the application registers goes on one of this application
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        Object previous = manager.get(null);
        manager.set(null, null);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new InvitePeopleReceiver(), new IntentFilter(IntentActions.ACTION_INVITE_PEOPLE));
        participants().getRootView().findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        manager.set(null, previous);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), shown.getComponent().getClassName());
        InviteActivity invite = SignedIn.start(InviteActivity.class, shown).get();
        ((TextView) invite.findViewById(R.id.search_query)).setText("eve@example.com");
        ShadowLooper.idleMainLooper();
        invite.findViewById(R.id.invite_text).performClick();
        ShadowLooper.idleMainLooper();
        invite.findViewById(R.id.btn_right_text).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject sent = server.last("MEET_INVITE_IN_MEET", "").toJson();
        assertEquals("mb1", sent.getString("target_id"));
        assertEquals("[\"eve@example.com\"]", sent.getJSONObject("params").getJSONArray("emails").toString());
    }

    /** Opens the participants from the meet screen's more options; their list. */
    private View participants() throws Exception {
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        moreOption(screen, 1);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParticipantFragment.class.getName(), shown.getStringExtra("primary_fragment_clazz"));
        return SignedIn.start(MXStackActivity.class, shown).get().findViewById(R.id.participant_list);
    }

    @Test
    public void aChatMessageGoesToTheMeetAndShowsInItsChat() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        // the chat opens from its button
        SignedIn.tap(screen.findViewById(R.id.btn_livechat));
        ((TextView) screen.findViewById(R.id.et_comments)).setText("hi all");
        SignedIn.tap(screen.findViewById(R.id.btn_send));
        JSONObject sent = server.last("CREATE_COMMENT", "").toJson();
        assertEquals("mb1", sent.getString("object_id"));
        assertEquals("hi all", sent.getJSONObject("data").getString("text"));

        server.property("mb1", "c1", "text", "hi all");
        server.answer(server.last("RETRIEVE_LIST", "\"data\":{\"property\":\"comments\"}"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"comments\":[{\"id\":\"c1\",\"operation\":\"ADD\"}]}}", true);
        ShadowLooper.idleMainLooper();
        ListView list = screen.findViewById(R.id.livechat_container).findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(SignedIn.withText(list.getAdapter().getView(0, null, list), "hi all") != null);
    }

    @Test
    public void aChatMessageThatTheServerSendsAgainShowsOnce() throws Exception {
        start();
        ActivityController<LiveMeetActivity> screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2));
        SignedIn.tap(screen.get().findViewById(R.id.btn_livechat));
        server.property("mb1", "c1", "text", "hi all");
        Request comments = server.last("RETRIEVE_LIST", "\"data\":{\"property\":\"comments\"}");
        String sent = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"comments\":[{\"id\":\"c1\",\"operation\":\"ADD\"}]}}";
        server.answer(comments, sent, false);
        server.answer(comments, sent, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, chatRows(screen.get()));

        // the meet screen, opened again, shows the chat's messages afresh
        screen.pause().stop().destroy();
        screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2));
        SignedIn.tap(screen.get().findViewById(R.id.btn_livechat));
        assertEquals(1, chatRows(screen.get()));
    }

    private static int chatRows(LiveMeetActivity screen) {
        ListView list = screen.findViewById(R.id.livechat_container).findViewById(android.R.id.list);
        assertTrue(list.isShown());
        return list.getAdapter().getCount();
    }

    @Test
    public void theMeetScreenBecomesAFloatingWindowAndBack() throws Exception {
        start();
        // the tracker follows the activities of this test's application
        Field tracked = ActivityTracker.class.getDeclaredField("application");
        tracked.setAccessible(true);
        tracked.set(ActivityTracker.getInstance(), null);
        ActivityTracker.getInstance().initialize(RuntimeEnvironment.getApplication());
        ActivityController<LiveMeetActivity> screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2));
        assertFalse(FloatingMeetManager.getInstance().isFloating());
        screen.get().findViewById(R.id.btn_switch_to_floating).performClick();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.get().isFinishing());
        assertTrue(FloatingMeetManager.getInstance().isFloating());

        // a tap on the bubble brings the meet screen back
        Field floating = FloatingMeetManager.class.getDeclaredField("floatView");
        floating.setAccessible(true);
        View bubble = (View) floating.get(FloatingMeetManager.getInstance());
        assertTrue(bubble.isAttachedToWindow());
        SignedIn.tap(bubble.findViewById(R.id.layout_mask));
        assertFalse(FloatingMeetManager.getInstance().isFloating());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(2, shown.getIntExtra("call_type", -1));
    }

    @Test
    public void aPageThatAnotherSharesShowsOnTheSharingPanel() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        ViewFlipper panels = screen.findViewById(R.id.flipper);
        assertFalse(MeetManager.getInstance().isSharingStarted());

        sharePage();
        assertTrue(MeetManager.getInstance().isFileSharingStarted());
        assertEquals("p1", MeetManager.getInstance().getSharingPage().getId());
        // the flipper's third page is the sharing panel
        assertEquals(2, panels.getDisplayedChild());

        LiveSharingActionPanel panel = screen.findViewById(R.id.MX_PageDetail_ActionPanel);
        // its annotate control shows the tools, and the picked pen shows Done
        SignedIn.tap(panel.findViewById(R.id.page_annotation));
        SignedIn.tap(panel.findViewById(R.id.annotation_draw));
        assertTrue(panel.findViewById(R.id.page_annotation_done).isShown());
    }

    @Test
    public void aWhiteboardWhosePagesComeLaterIsSwitchedToOnceAndARefusalIsReported() throws Exception {
        start();
        List<String> shared = new ArrayList<>();
        // the server makes whiteboard W1, whose pages w1 and w2 come later in two batches, and
        // refuses to switch the meet to them
        server.answer("CREATE_FILE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"file_id\":\"[{\\\"item_id\\\":\\\"W1\\\"}]\"}}")
                .answer("SWITCH_PAGE", "{\"code\":\"RESPONSE_FAILED\"}");
        MeetManager.getInstance().startShareWhiteBoard("Board", recordInto(shared, "shared"));
        ShadowLooper.idleMainLooper();
        server.property("mb1", "W1", "first_page", "w1").property("mb1", "w1", "file", "W1").property("mb1", "w2", "file", "W1");
        for (String page : new String[]{"w1", "w2"}) {
            server.answer(server.last("RETRIEVE_LIST", "is_load_pages"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"files\":"
                    + "[{\"id\":\"W1\",\"operation\":\"PAGE_CREATE\",\"page_id\":\"" + page + "\"}]}}", true);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("[failed 773]", shared.toString());
        assertEquals(1, Collections.frequency(server.types(), "SWITCH_PAGE"));
    }

    /** A callback that adds its outcome to results: done, or "failed" with the error's code. */
    private static AsyncCallback<Void> recordInto(final List<String> results, final String done) {
        return new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                results.add(done);
            }

            @Override
            public void onFailed(MeetError error) {
                results.add("failed " + error.getCode());
            }
        };
    }

    /** The server has Bob share page p1, of the meet's file D1. */
    private void sharePage() {
        server.property("mb1", "p1", "page_type", 10).property("mb1", "p1", "width", 600L).property("mb1", "p1", "height", 800L);
        server.answer(server.last("RETRIEVE_LIST", "is_load_pages"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"files\":[{\"id\":\"D1\",\"pages\":[{\"id\":\"p1\"}]}]}}", false);
        server.property("mb1", null, "page_share_is_started", true).property("mb1", null, "page_share_sharing_page", "p1");
        server.answer(subscription("SUBSCRIBE_BOARD"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":[{\"name\":\"MEET_PAGE_SHARING_SWITCHED\"}]}}", true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHeaderShowsTheMeetsId() throws Exception {
        server.answer("START_MEET", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"mb1\",\"meet_key\":\"123456789\"}}");
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        TextView id = screen.findViewById(R.id.tv_call_id);
        assertTrue(id.isShown());
        assertEquals("123 456 789", id.getText().toString());
    }

    @Test
    public void tapsOnTheSharedPageHideAndShowTheMeetsBars() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        sharePage();
        View header = screen.findViewById(R.id.action_bar_header);
        View footer = screen.findViewById(R.id.action_bar_footer);
        assertTrue(header.isShown() && footer.isShown());
        View page = screen.findViewById(R.id.fl_pager_holder);
        touch(page);
        assertFalse(header.isShown() || footer.isShown());
        touch(page);
        assertTrue(header.isShown() && footer.isShown());
    }

    @Test
    public void theBubbleToolsTapOnTheSharedPageOpensTheBubblePicker() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        sharePage();
        // Speech Bubbles, the tools' seventh row
        pickTool(screen, 6, R.id.annotation_bubble);
        touch(screen.findViewById(R.id.annotation_view));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(BubbleSelectFragment.class.getName(), picker.getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void theSharedPageKeepsItsToolsWhenItsViewIsRebuilt() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        sharePage();
        // the shared page is taken off and put back, as a back stack does: its view is rebuilt
        FragmentManager meet = screen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView).getChildFragmentManager();
        Fragment page = meet.findFragmentById(R.id.fl_pager_holder);
        meet.beginTransaction().detach(page).commitNow();
        meet.beginTransaction().attach(page).commitNow();
        ShadowLooper.idleMainLooper();
        pickTool(screen, 6, R.id.annotation_bubble);
        touch(screen.findViewById(R.id.annotation_view));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(BubbleSelectFragment.class.getName(), picker.getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void theImageToolsTapOnTheSharedPageAddsThePickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        sharePage();
        // Image, the tools' eighth row
        pickTool(screen, 7, R.id.annotation_picture);
        AnnotationView page = screen.findViewById(R.id.annotation_view);
        touch(page);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertFalse(page.hasElements());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        assertTrue(page.hasElements());
    }

    @Test
    public void theSelectToolsTapOnTheSharedPageShowsTheMeetsMenuWhoseDeleteAndEditAct() throws Exception {
        // the shared page holds a rectangle and my signature, which the app keeps as I saved it
        ConfigPrefs.putString("KEY_SIGNATURE_PATH", File.createTempFile("signature", ".png").getPath());
        server.property("mb1", "E1", "svg_tag", "<rect x=\"100\" y=\"100\" width=\"200\" height=\"100\"/>")
                .property("mb1", "E2", "svg_tag", "<image x=\"100\" y=\"400\" width=\"200\" height=\"100\" href=\"old.png\" data-kind=\"signature\"/>");
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        sharePage();
        server.answer(server.last("RETRIEVE_LIST", "\"elements\""),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"E1\"},{\"id\":\"E2\"}]}}", false);
        ShadowLooper.idleMainLooper();
        // Select Tool, the tools' eleventh row
        pickTool(screen, 10, R.id.annotation_selecttool);
        AnnotationView page = screen.findViewById(R.id.annotation_view);

        // the signature's menu offers Edit and Bring to Front; the rectangle's no Edit
        touchAt(page, 200, 450);
        View menu = selectionMenu(R.id.btnEdit, R.id.btnBringToFront, R.id.btnDelete);
        touchAt(page, 200, 150);
        assertEquals(menu, selectionMenu(R.id.btnBringToFront, R.id.btnDelete));
        assertFalse(menu.findViewById(R.id.btnEdit).isShown());
        // its Delete removes the rectangle from the page
        SignedIn.tap(menu.findViewById(R.id.btnDelete));
        assertEquals("[\"E1\"]", server.last("DELETE_PAGE_ELEMENT", "").toJson().getJSONObject("params").getJSONArray("elements").toString());
        assertFalse(menu.isShown());
        touchAt(page, 200, 150);
        assertFalse(page.hasElements());
        assertFalse(menu.isShown());

        // the signature's Edit opens the signature screen, where I sign; Done puts the signature
        // drawn in place of the old one
        touchAt(page, 200, 450);
        SignedIn.tap(selectionMenu(R.id.btnEdit).findViewById(R.id.btnEdit));
        assertFalse(menu.isShown());
        Intent signing = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignatureFragment.class.getName(), signing.getStringExtra("primary_fragment_clazz"));
        String drawn = SignedIn.signOnThePad(screen, signing);
        SignedIn.tap(screen.findViewById(R.id.page_annotation_done));
        Request saved = server.last("UPDATE_PAGE_ELEMENT", "svg_tag");
        assertEquals("E2", saved.toJson().getString("item_id"));
        String tag = saved.toJson().getJSONObject("params").getString("svg_tag");
        assertTrue(tag, tag.startsWith("<image x=\"100\" y=\"400\"") && tag.contains("href=\"" + drawn + "\"")
                && tag.contains("data-kind=\"signature\""));
        assertFalse(server.types().contains("CREATE_PAGE_ELEMENT"));
    }

    /** The menu of the page's selection, shown with each of the buttons of the ids, each with its size. */
    private static View selectionMenu(int... buttons) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        for (int id : buttons) {
            View button = menu.getContentView().findViewById(id);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }
        return menu.getContentView();
    }

    @Test
    public void aSecondTapOnASignatureOnTheSharedPageOpensThePadAndPlacesTheSignatureDrawn() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        // Bob's page holds a signature across its middle
        server.property("mb1", "S1", "svg_tag", "<image x=\"200\" y=\"360\" width=\"200\" height=\"80\" href=\"old.png\" data-kind=\"signature\"/>")
                .property("mb1", "S1", "svg_tag_type", 0L);
        sharePage();
        server.answer(server.last("RETRIEVE_LIST", "\"elements\""),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"elements\":[{\"id\":\"S1\"}]}}", false);
        // Select, the tools' eleventh row: a tap selects the signature, a second one edits it
        pickTool(screen, 10, R.id.annotation_selecttool);
        AnnotationView page = screen.findViewById(R.id.annotation_view);
        touch(page);
        touch(page);
        Intent signing = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignatureFragment.class.getName(), signing.getStringExtra("primary_fragment_clazz"));

        // the signature drawn on the pad and saved with Done goes onto the page
        String drawn = SignedIn.signOnThePad(screen, signing);
        SignedIn.tap(screen.findViewById(R.id.page_annotation_done));
        Request placed = server.last("CREATE_PAGE_ELEMENT", drawn);
        assertNotNull(placed);
        assertTrue(placed.toJson().getJSONObject("params").getString("svg_tag").startsWith("<image"));
    }

    /**
     * Switches on the tool of the row in the annotation tools, which the sharing panel's More
     * opens, and picks it by its button on the panel.
     */
    private static void pickTool(LiveMeetActivity screen, int row, int button) {
        LiveSharingActionPanel panel = screen.findViewById(R.id.MX_PageDetail_ActionPanel);
        SignedIn.tap(panel.findViewById(R.id.page_annotation));
        SignedIn.tap(panel.findViewById(R.id.annotation_draw));
        SignedIn.tap(panel.findViewById(R.id.annotation_more));
        Activity tools = SignedIn.start(MXStackActivity.class, shadowOf(screen).getNextStartedActivity()).get();
        SignedIn.tap(SignedIn.shownRow((ListView) tools.findViewById(android.R.id.list), row));
        SignedIn.tap(tools.findViewById(R.id.btn_right_text));
        SignedIn.tap(panel.findViewById(R.id.page_annotation_done));
        SignedIn.tap(panel.findViewById(R.id.page_annotation));
        SignedIn.tap(panel.findViewById(button));
    }

    @Test
    public void collapsedOrMinimisedThumbnailsComeBackByATap() throws Exception {
        View video = videoPanel();
        // the thumbnails' overlay, with its collapse and minimise icons
        View thumbs = (View) shown(video, R.id.iv_video_collapse).getParent();
        SignedIn.tap(shown(video, R.id.iv_video_collapse));
        assertFalse(thumbs.isShown());
        SignedIn.tap(shown(video, R.id.iv_video_expand));
        assertTrue(thumbs.isShown());
        SignedIn.tap(shown(video, R.id.iv_video_minimize));
        assertFalse(thumbs.isShown());
        SignedIn.tap(shown(video, R.id.iv_video_expand));
        assertTrue(thumbs.isShown());
    }

    @Test
    public void theHostsUnlockClearsTheSpotlightForEveryone() throws Exception {
        View video = videoPanel();
        // the video engine puts my video in the spotlight for everyone; I host, so I may unlock it
        AVProvider.getInstance(null, null).setSpotlight("r1", null);
        ShadowLooper.idleMainLooper();
        View unlock = SignedIn.withText(video, video.getContext().getString(R.string.Unlock));
        SignedIn.tap(unlock);
        assertNull(AVProvider.getInstance(null, null).getSpotlightRosterId());
        assertFalse(unlock.isShown());
    }

    /**
     * I present a meet whose video is on, with my camera on from the screen's video button; the
     * meet screen shows the video: its window.
     */
    private View videoPanel() throws Exception {
        server.property("mb1", "r1", "is_presenter", true);
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        // the phone has a front camera, which the user lets the app use
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SignedIn.tap(screen.findViewById(R.id.btn_video));
        server.property("mb1", null, "session_video_status", 10L);
        return screen.findViewById(R.id.fl_video_container);
    }

    @Test
    public void myVideoShowsTheVideoPanelWhereATapShowsTheControlsAndStoppingItGoesBack() throws Exception {
        View video = videoPanel();
        View screen = video.getRootView();
        View header = screen.findViewById(R.id.action_bar_header);
        assertTrue(video.isShown());
        assertFalse(header.isShown());
        touch(video);
        assertTrue(header.isShown() && screen.findViewById(R.id.action_bar_footer).isShown());

        // I stop my camera, and the server tells that the meet's video is off
        SignedIn.tap(screen.findViewById(R.id.btn_video));
        SignedIn.tap(SignedIn.withText(screen, video.getContext().getString(R.string.stop_my_video)));
        server.property("mb1", null, "session_video_status", 0L);
        server.answer(server.last("RETRIEVE_LIST", "rosters"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rosters\":[{\"id\":\"r1\",\"operation\":\"UPDATE\"}]}}", true);
        ShadowLooper.idleMainLooper();
        assertFalse(video.isShown());
    }

    @Test
    public void theHostRecordsTheMeetAndItsEndTellsOfTheRecording() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        final List<Intent> quits = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                quits.add(intent);
            }
        }, new IntentFilter(IntentActions.ACTION_QUIT_MEET));
        moreOption(screen, 5);
        JSONObject sent = server.last("SET_RECORDING_STATE", "").toJson();
        assertEquals("mb1", sent.getString("target_id"));
        assertEquals(10, sent.getJSONObject("params").getInt("state"));

        // the server tells that the recording started, then I stop it
        server.property("mb1", null, "recording_status", 10);
        server.answer(subscription("SUBSCRIBE_BOARD"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":"
                + "[{\"name\":\"MEET_RECORDING_UPDATE\",\"status\":10}]}}", true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_rec_indication).getVisibility());
        moreOption(screen, 6);
        assertEquals(0, server.last("SET_RECORDING_STATE", "").toJson().getJSONObject("params").getInt("state"));

        MeetManager.getInstance().leaveOrEndMeet(null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, quits.size());
        assertTrue(quits.get(0).getBooleanExtra("key_is_recording", false));
    }

    @Test
    public void endAndSaveCopiesTheMeetsFilesToThePickedChatAndEndsTheMeet() throws Exception {
        // I made the meet (its binder's owner), which holds the file D1; my chat b2 is one to save into
        server.property("mb1", "", "owner", "m1").property("mb1", "m1", "is_myself", true)
                .answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":[{\"id\":\"ub2\",\"real_board_id\":\"b2\"}]}}")
                .property("me", "ub2", "board_id", "b2").property("me", "ub2", "access_type", 200).property("me", "ub2", "name", "Second");
        start();
        server.answer(server.last("RETRIEVE_LIST", "is_load_pages"),
                "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"files\":[{\"id\":\"D1\"}]}}", false);
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        // the server refuses the first copy, which leaves the meet going; it takes the second
        server.answer("BOARD_COPY_FILE", "{\"code\":\"RESPONSE_FAILED\"}");
        for (String shown : new String[]{"Failed", "Saved successfully"}) {
            SignedIn.tap(screen.findViewById(R.id.btn_end_meet));
            AlertDialog ending = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("End and Save", ending.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            SignedIn.tap(ending.getButton(DialogInterface.BUTTON_POSITIVE));
            // the chats to save to, where I pick the second chat and save into its top folder
            MXStackActivity picker = SignedIn.start(MXStackActivity.class, shadowOf(screen).getNextStartedActivity()).get();
            SignedIn.tap(SignedIn.shownRow((ListView) picker.findViewById(android.R.id.list), 0));
            SignedIn.tap(picker.findViewById(R.id.btn_action));
            JSONObject copy = server.last("BOARD_COPY_FILE", "").toJson();
            assertEquals("mb1 b2 [\"D1\"]", copy.getString("target_id") + " " + copy.getJSONObject("params").getString("to_board_id")
                    + " " + copy.getJSONObject("params").getJSONArray("files"));
            assertEquals(shown, ShadowToast.getTextOfLatestToast());
            assertEquals(shown.equals("Failed"), MeetManager.isMeetInProgress());
            server.answer("BOARD_COPY_FILE", ScriptedSdk.SUCCESS);
        }
        assertEquals("k1", server.last("END_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
    }

    @Test
    public void onlyTheHostIsOfferedToRecord() throws Exception {
        server.property("mb1", "r1", "is_host", false).property("mb1", "r2", "is_host", true);
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        screen.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            assertTrue(options.getAdapter().getItemId(i) != 5);
        }
        assertTrue(options.getCount() > 0);
    }

    @Test
    public void theDialInScreenShowsTheMeetsFirstNumberAndMyParticipantNumber() throws Exception {
        start();
        server.property("mb1", null, "telephone_numbers", "[[\"Paris\",\"London\"],[\"+33 100\",\"+44 200\"]]")
                .property("mb1", "r1", "participant_number", 42L);
        SignedIn.start(LiveMeetActivity.class, LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2));
        // Dial in, picked in the participants' menu
        MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialInFragment.class.getName(), shown.getStringExtra("primary_fragment_clazz"));
        MXStackActivity dialIn = SignedIn.start(MXStackActivity.class, shown).get();
        List<String> texts = new ArrayList<>();
        texts(dialIn.findViewById(android.R.id.content), texts);
        assertTrue(texts.toString(), texts.contains("Paris") && texts.contains("+33 100") && texts.contains("42"));

        // a tap on the number, confirmed, has the phone call it and key in the meet and my number
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialIn.findViewById(R.id.tv_number).performClick();
        SignedIn.start(MXAlertDialog.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+33 100,,,k1%23,,42%23", call.getDataString());
    }

    @Test
    public void theDialInScreenStillDialsTheMeetsNumberAfterILeaveTheMeet() throws Exception {
        start();
        server.property("mb1", null, "telephone_numbers", "[[\"Paris\"],[\"+33 100\"]]");
        SignedIn.start(LiveMeetActivity.class, LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2));
        MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
        ShadowLooper.idleMainLooper();
        MXStackActivity dialIn = SignedIn.start(MXStackActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        MeetManager.getInstance().leaveOrEndMeet(null);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // the screen stays open: its number, confirmed, is called without a meet or participant number
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SignedIn.tap(dialIn.findViewById(R.id.tv_number));
        SignedIn.start(MXAlertDialog.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:+33 100,,,%23,,%23", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharingMyScreenAsksMyConsentAndStartsTheShareEngine() throws Exception {
        start();
        LiveMeetActivity screen = SignedIn.start(LiveMeetActivity.class,
                LiveMeetActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)).get();
        screen.findViewById(R.id.btn_sharing).performClick();
        ShadowLooper.idleMainLooper();
        SignedIn.withText(screen.findViewById(android.R.id.content), screen.getString(R.string.Share_Screen)).performClick();
        ShadowLooper.idleMainLooper();
        Intent consent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        // the share engine, stood in, cannot reach its server: the start fails and frees the share
        assertEquals("ScreenShare engine error 1", ShadowToast.getTextOfLatestToast());
        assertNull(MeetManager.getInstance().getScreenShareProvider());
    }

    /**
     * A finger's tap on the middle of the view, as the screen's window gets it; then the wait that
     * tells a single tap from a double one, and the slide of what the tap shows or hides.
     */
    private static void touch(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A finger's tap on the page's point, in the page's own coordinates, where the page shows it. */
    private static void touchAt(AnnotationView page, float pageX, float pageY) {
        float[] point = {pageX, pageY};
        page.mapPoints(point, true);
        touch(page, point[0], point[1]);
    }

    /** A finger's tap on the point of the view, as the screen's window gets it. */
    private static void touch(View view, float viewX, float viewY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + viewX;
        float y = at[1] + viewY;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout(), TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Picks the option of the id in the meet's more options. */
    private static void moreOption(LiveMeetActivity screen, int id) {
        screen.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        boolean found = false;
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getAdapter().getItemId(i) == id) {
                options.performItemClick(null, i, id);
                found = true;
            }
        }
        assertTrue("no option " + id, found);
        ShadowLooper.idleMainLooper();
    }

    /** The first subscription of the type, e.g. the meet's events. */
    private Request subscription(String type) {
        Request found = null;
        for (Request request : server.sent) {
            found = found == null && request.getType().equals(type) ? request : found;
        }
        return found;
    }

    /** The view of the id that the screen shows, of those under the view. */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
