package com.belrazo.binder.ui.flow.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.CalendarTest;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.BinderItemVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * A meet's flow, opened from the calendar: it shows the meet, an invitation is accepted there, and
 * the host's meet is started (handed back to the calendar to start) or opened for editing. Opened
 * from a chat, it shows the meet's creator, attendees and recording, and hands Start or Join back
 * to the chat, which starts or joins the meet and opens the meet screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetFlowTest {
    private ScriptedSdk server;
    private ActivityController<BinderActivity> chat;
    private Intent details;

    @Before
    public void setUp() throws Exception {
        long start = System.currentTimeMillis() + 24L * 3600 * 1000;
        server = SignedIn.install(new ScriptedSdk().property("me", "m1", "board_id", "MB1")
                .property("me", "m1", "inner_board_id", "MB1").property("me", "m1", "is_meet", true)
                .property("me", "m1", "meet_topic", "Review").property("me", "m1", "scheduled_start_time", start)
                .property("me", "m1", "scheduled_end_time", start + 3600000L));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        if (chat != null) {
            closeChat();
        }
        // a meet started here ends, and one joined is left
        MeetManager.getInstance().leaveOrEndMeet(null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    /** The meet's details, opened as a user opens them: by a tap on the meet's row in the calendar. */
    private FragmentActivity open() throws Exception {
        ActivityController<Activity> calendar = CalendarTest.openCalendar(server);
        SignedIn.tap(CalendarTest.meetRow(calendar.get()).findViewById(R.id.meet_list_item_root_layout));
        Intent intent = shadowOf(calendar.get()).getNextStartedActivity();
        // the closed calendar leaves the bus and the server
        calendar.pause().stop().destroy();
        assertEquals(MeetFlowFragment.class.getName(), intent.getStringExtra("primary_fragment_clazz"));
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.sent.clear();
        return activity;
    }

    @Test
    public void anInvitationIsAccepted() throws Exception {
        server.property("me", "m1", "status", 10);
        FragmentActivity activity = open();

        assertEquals("Review", ((TextView) activity.findViewById(R.id.tv_meet_title)).getText().toString());
        // the meet has no agenda and is no to-do: neither shows
        assertFalse(activity.findViewById(R.id.tv_meet_des).isShown());
        assertFalse(activity.findViewById(R.id.layout_add_checklist).isShown());
        SignedIn.tap(activity.findViewById(R.id.btn_action_2));

        // (the accepted meet is shown again, which reads its attendees again)
        assertEquals("MB1", server.last("ACCEPT_BOARD", "").toJson().getJSONObject("data").getString("id"));
    }

    @Test
    public void theHostsMeetIsStartedOrEdited() throws Exception {
        server.property("me", "m1", "is_owner", true).property("MB1", "", "small_thumbnail", "t1");
        FragmentActivity activity = open();

        SignedIn.tap(activity.findViewById(R.id.btn_action_1));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetEditFragment.class.getName(), editor.getStringExtra("primary_fragment_clazz"));
        SignedIn.tap(activity.findViewById(R.id.btn_action_2));

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("join_meer_flag", false));
        BinderItemVo meet = Parcels.unwrap(result.getParcelableExtra("arg_meet_from_calendar"));
        assertEquals("m1", meet.toEntity().getId());
    }

    /**
     * The meet's details, opened from a tap on the meet's row in a chat, which stays open (chat) for the details'
     * result (details, the intent that started them).
     */
    private FragmentActivity openFromChat() throws Exception {
        server.answerAtOnce("SUBSCRIBE_BOARD_FLOW").property("B1", "F1", "base_object_type", 60)
                .property("B1", "F1", "base_object", "m1").property("B1", "F1", "board_id", "B1")
                .property("B1", "", "access_type", 200);
        chat = SignedIn.tapFlowInChat(server, "B1", "F1");
        // the details hand Start or Join back to the chat: they are started for its result
        details = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        return SignedIn.startFlowDetails(server, details, FlowCaptureFragment.class);
    }

    /** The next screen that the chat (from) opened is the meet screen, which shows the meet's ID (id). */
    public static void assertMeetShown(Activity from, String id) {
        Intent shown = shadowOf(from).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), shown.getComponent().getClassName());
        TextView header = SignedIn.start(LiveMeetActivity.class, shown).get().findViewById(R.id.tv_call_id);
        assertEquals(id, header.getText().toString());
    }

    /** The chat, once closed, leaves the bus and the server. */
    private void closeChat() {
        chat.pause().stop().destroy();
        chat = null;
    }

    @Test
    public void aMeetInAChatShowsItsCreatorAttendeesAndRecording() throws Exception {
        server.property("MB1", "", "owner", "u1").property("MB1", "u1", "first_name", "Ann")
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"u1\"},{\"id\":\"u2\"}]}}");
        FragmentActivity activity = openFromChat();
        closeChat();

        assertEquals("Review", ((TextView) activity.findViewById(R.id.tv_meet_title)).getText().toString());
        assertEquals("by Ann", ((TextView) activity.findViewById(R.id.tv_actor_name)).getText().toString());
        ViewGroup attendees = activity.findViewById(R.id.layout_flow_avatar);
        assertEquals(2, attendees.getChildCount());
        // no recording yet
        assertFalse(activity.findViewById(R.id.layout_record).isShown());
        SignedIn.tap(attendees);
        Intent participants = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetParticipantsFragment.class.getName(), participants.getStringExtra("primary_fragment_clazz"));

        // the meet ends, and its recording comes
        File recording = new File(activity.getCacheDir(), "Review.mp4");
        recording.createNewFile();
        server.property("me", "m1", "is_meet_ended", true).property("MB1", "", "meet_record_resource", "R1")
                .property("MB1", "R1", "name", "Review.mp4").property("MB1", "R1", "url", recording.getPath());
        server.push("SUBSCRIBE_BOARD_FLOW", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":[{\"name\":\"FLOW_UPDATED\"}]}}");
        ShadowLooper.idleMainLooper();
        TextView record = activity.findViewById(R.id.tv_record_info);
        assertTrue(record.isShown());
        assertEquals("Review.mp4", record.getText().toString());
        SignedIn.tap(activity.findViewById(R.id.iv_play));
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertTrue(played.getData().toString().endsWith("Review.mp4"));
    }

    @Test
    public void aMeetInAChatIsStartedOrJoinedThere() throws Exception {
        server.property("me", "m1", "is_owner", true).property("me", "m1", "meet_session_key", "123456789");
        // the service answers the start and the join with the meet's board and key
        String meet = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"board_id\":\"MB1\",\"meet_key\":\"123456789\"}}";
        server.answer("START_MEET", meet).answer("JOIN_MEET", meet);
        FragmentActivity activity = openFromChat();
        assertEquals(activity.getString(R.string.Start_Meet), ((TextView) activity.findViewById(R.id.btn_action_2)).getText().toString());
        // the host's other button, shown disabled, reads Edit Meet
        assertEquals(activity.getString(R.string.Edit_meet), ((TextView) activity.findViewById(R.id.btn_action_1)).getText().toString());
        SignedIn.tap(activity.findViewById(R.id.btn_action_2));
        shadowOf(chat.get()).receiveResult(details, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // the chat starts the meet once the meet's board is loaded, and its session comes up
        server.answer("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"MEET_STATE_UPTODATE\"}}");
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("START_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertMeetShown(chat.get(), "123 456 789");
        closeChat();
        // I end it
        MeetManager.getInstance().leaveOrEndMeet(null);
        ShadowLooper.idleMainLooper();

        // a meet that its host has started is joined
        server.property("me", "m1", "is_owner", false).property("me", "m1", "is_meet_started", true);
        activity = openFromChat();
        assertEquals(activity.getString(R.string.Join_Meet), ((TextView) activity.findViewById(R.id.btn_action_2)).getText().toString());
        SignedIn.tap(activity.findViewById(R.id.btn_action_2));
        shadowOf(chat.get()).receiveResult(details, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("123456789", server.last("JOIN_MEET", "").toJson().getJSONObject("params").getString("meet_key"));
        assertMeetShown(chat.get(), "123 456 789");
    }
}
