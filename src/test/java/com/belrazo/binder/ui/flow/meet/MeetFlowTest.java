package com.belrazo.binder.ui.flow.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.CalendarTest;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.BinderItemVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A meet's flow, opened from the calendar: it shows the meet, an invitation is accepted there, and
 * the host's meet is started (handed back to the calendar to start) or opened for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetFlowTest {
    private ScriptedSdk server;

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

        assertEquals("ACCEPT_BOARD", server.sent.get(server.sent.size() - 1).getType());
        assertEquals("MB1", server.sent.get(server.sent.size() - 1).toJson().getJSONObject("data").getString("id"));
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
}
