package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.meet.MeetFlowFragment;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The calendar: a meet scheduled on its form reaches the server with its time and repeat rule.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        // the stack activity that the app's screens open in (other tests register their own)
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private static Intent stack(String fragment, Bundle args) {
        Intent intent = new Intent();
        intent.putExtra("primary_fragment_clazz", fragment);
        intent.putExtra("primary_fragment_args", args);
        return intent;
    }

    @Test
    public void aMeetIsScheduledWithItsTimeAndRepeat() throws Exception {
        // tomorrow at 10:00
        Calendar start = Calendar.getInstance();
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH) + 1, 10, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        Bundle args = new Bundle();
        args.putLong("schedule_time", start.getTimeInMillis());
        FragmentActivity activity = (FragmentActivity) SignedIn.start((Class<Activity>) FragmentTypes.getActivityClass(FragmentTypes.STACK),
                stack(ScheduleMeetFragment.class.getName(), args)).get();
        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Review");

        // Starts: the day after, at the time the picker offers
        SignedIn.tap(activity.findViewById(R.id.layout_start_time));
        start.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        SignedIn.tap(date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
        DialogFragment time = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        SignedIn.tap(time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
        assertEquals(DateUtils.formatDateTime(activity, start.getTimeInMillis(), 65617),
                ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());

        SignedIn.tap(activity.findViewById(R.id.layout_repeat));
        Intent repeat = shadowOf(activity).getNextStartedActivityForResult().intent;
        FragmentActivity options = (FragmentActivity) SignedIn.start((Class<Activity>) FragmentTypes.getActivityClass(FragmentTypes.STACK), repeat).get();
        SignedIn.tap(options.findViewById(R.id.weekly_layout));
        // every other week, on Mondays
        ((EditText) options.findViewById(R.id.et_interval)).setText("2");
        SignedIn.tap(((ViewGroup) options.findViewById(R.id.weekdays_layout)).getChildAt(1));
        SignedIn.tap(options.findViewById(R.id.btn_right_text));
        shadowOf(activity).receiveResult(repeat, Activity.RESULT_OK, shadowOf(options).getResultIntent());
        assertEquals("Every 2 weeks on Monday", ((TextView) activity.findViewById(R.id.tv_repeat)).getText().toString());
        SignedIn.tap(activity.findViewById(R.id.btn_right_text));

        Request request = server.sent.get(server.sent.size() - 1);
        assertEquals("SCHEDULE_MEET", request.getType());
        JSONObject data = request.toJson().getJSONObject("data");
        assertEquals("Review", data.getString("topic"));
        assertEquals(start.getTimeInMillis(), data.getLong("scheduled_start_time"));
        assertEquals("FREQ=WEEKLY;WKST=SU;INTERVAL=2;BYDAY=MO", data.getString("rrule"));
    }

    /** The meet editor as the meet's screens open it, for a meet of the user's that starts tomorrow. */
    private FragmentActivity editor(long start) throws Exception {
        server.property("me", "m1", "board_id", "MB1").property("me", "m1", "inner_board_id", "MB1").property("me", "m1", "is_owner", true)
                .property("me", "m1", "is_meet", true).property("me", "m1", "meet_topic", "Review")
                .property("me", "m1", "scheduled_start_time", start)
                .property("me", "m1", "scheduled_end_time", start + 3600000L)
                .property("MB1", "", "access_type", 200).property("MB1", "", "small_thumbnail", "t1");
        UserBoard meet = new UserBoard();
        meet.setObjectId("me");
        meet.setId("m1");
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        Navigator.navigateToMeetEditor(home, meet);
        Intent intent = shadowOf(home).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aScheduledMeetIsRenamedAndDeleted() throws Exception {
        long start = System.currentTimeMillis() + 24L * 3600 * 1000;
        FragmentActivity activity = editor(start);
        server.sent.clear();

        ((EditText) activity.findViewById(R.id.et_meet_title)).setText("Design review");
        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Request update = server.sent.get(server.sent.size() - 1);
        assertEquals("UPDATE_MEET", update.getType());
        assertEquals("MB1", update.toJson().getString("target_id"));
        assertEquals("Design review", update.toJson().getJSONObject("data").getString("topic"));

        activity = editor(start);
        activity.findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Request delete = server.sent.get(server.sent.size() - 1);
        assertEquals("DELETE_USERBOARD", delete.getType());
        assertEquals("m1", delete.toJson().getJSONObject("data").getString("userboard_id"));
    }

    @Test
    public void aLaterMeetOfASeriesMovedPastTheAttendeeLimitLeavesTheSeriesWhole() throws Exception {
        long start = System.currentTimeMillis() + 24L * 3600 * 1000;
        // m1 is a later meet of a weekly series that began a week before; three attend, and the plan allows two
        server.property("me", "m1", "is_recurring_meet", true).property("me", "m1", "rrule", "FREQ=WEEKLY;WKST=SU")
                .property("me", "m1", "meet_original_board_id", "MB1").property("me", "m1", "original_recurrent_meet_userboard", "m0")
                .property("me", "m0", "is_recurring_meet", true).property("me", "m0", "board_id", "MB1")
                .property("me", "m0", "scheduled_start_time", start - 7 * 24L * 3600 * 1000)
                .answer("RETRIEVE_LIST", "users", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"u1\"},{\"id\":\"u2\"},{\"id\":\"u3\"}]}}")
                .answer("GET_USER_CAP", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"user_cap\":{\"session_users_max\":2}}}");
        Field caps = UserCapManager.class.getDeclaredField("instance");
        caps.setAccessible(true);
        caps.set(null, null);
        UserCapManager.getInstance().fetchUserCap2(null);
        try {
            FragmentActivity activity = editor(start);
            server.sent.clear();

            // the meet moves to the day after
            SignedIn.tap(activity.findViewById(R.id.layout_start_time));
            Calendar moved = Calendar.getInstance();
            moved.setTimeInMillis(start + 24L * 3600 * 1000);
            DatePickerDialog date = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
            date.onDayOfMonthSelected(moved.get(Calendar.YEAR), moved.get(Calendar.MONTH), moved.get(Calendar.DAY_OF_MONTH));
            SignedIn.tap(date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
            DialogFragment time = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
            SignedIn.tap(time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
            SignedIn.tap(activity.findViewById(R.id.btn_right_text));
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // no new meet is scheduled, so the series keeps its later meets
            assertFalse(server.types().contains("SCHEDULE_MEET"));
            assertFalse(server.types().contains("UPDATE_MEET"));
        } finally {
            // the plan's limits go with this test
            caps.set(null, null);
        }
    }

    /** The calendar, opened with the user's meet m1 among the meets that it loads. */
    public static ActivityController<Activity> openCalendar(ScriptedSdk server) {
        server.answer("USER_LOAD_DURATION_MEETINGS", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"meets\":[{\"id\":\"m1\"}]}}");
        return SignedIn.start((Class<Activity>) Navigator.getActivityClass(105), new Intent());
    }

    /** The calendar's row of its meet, beside the row of a day without meets. */
    public static View meetRow(Activity calendar) {
        RecyclerView list = calendar.findViewById(R.id.list_meet);
        return list.getChildAt(list.getChildAt(0).findViewById(R.id.tv_meet_topic) != null ? 0 : 1);
    }

    @Test
    public void theDaysMeetsAreListedAndATappedOneOpens() throws Exception {
        long start = System.currentTimeMillis() + 60000L;
        server.property("me", "m1", "is_meet", true).property("me", "m1", "meet_topic", "Standup")
                .property("me", "m1", "scheduled_start_time", start)
                .property("me", "m1", "scheduled_end_time", start + 1800000L);
        ActivityController<Activity> calendar = openCalendar(server);
        Activity activity = calendar.get();

        View row = meetRow(activity);
        assertEquals("Standup", ((TextView) row.findViewById(R.id.tv_meet_topic)).getText().toString());
        SignedIn.tap(row.findViewById(R.id.meet_list_item_root_layout));

        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the closed calendar leaves the bus and the server
        calendar.pause().stop().destroy();
        assertEquals(MeetFlowFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
        BinderItemVo meet = Parcels.unwrap(opened.getBundleExtra("primary_fragment_args").getParcelable("arg_meet_from_calendar"));
        assertEquals("m1", meet.toEntity().getId());
    }

    /** The form that the meets' menu item opens, tapped as a user does: the menu's button, then the item. */
    private static FragmentActivity openFromMeetsMenu(Activity meets, int item) {
        SignedIn.tap(meets.findViewById(R.id.navigation_bar).findViewById(R.id.btn_right_image));
        SignedIn.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
        return (FragmentActivity) SignedIn.start((Class<Activity>) FragmentTypes.getActivityClass(FragmentTypes.STACK),
                shadowOf(meets).getNextStartedActivity()).get();
    }

    @Test
    public void theMeetFormsSwitchesReadTheirWords() throws Exception {
        ActivityController<Activity> calendar = openCalendar(server);
        FragmentActivity join = openFromMeetsMenu(calendar.get(), R.id.item_join_meet);
        assertSwitch(join, R.id.switch_video_on, "Video");
        assertSwitch(join, R.id.switch_audio_on, "Audio");

        FragmentActivity schedule = openFromMeetsMenu(calendar.get(), R.id.item_schedule_meet);
        // the closed calendar leaves the bus and the server
        calendar.pause().stop().destroy();
        assertSwitch(schedule, R.id.switch_add_to_calendar, "Add to Calendar");
        assertSwitch(schedule, R.id.switch_auto_record, "Record Automatically");
    }

    private static void assertSwitch(Activity form, int id, String word) {
        TextView view = form.findViewById(id);
        assertTrue(view.isShown());
        assertEquals(word, view.getText().toString());
    }
}
