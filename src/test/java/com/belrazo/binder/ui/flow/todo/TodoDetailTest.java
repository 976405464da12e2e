package com.belrazo.binder.ui.flow.todo;

import static com.belrazo.binder.ui.flow.SignedIn.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.ChecklistFragment;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.FileItemVo;
import com.belrazo.isdk.response.Request;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A to-do's details, opened from its flow: its action menu shows, it is completed and reopened,
 * assigned, given a due date, commented on, and its attachments and checklist open; an edited
 * checklist offers its Delete, and with no checklist yet the page offers Create.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("B1", "F1", "base_object_type", 40)
                .property("B1", "F1", "base_object", "T1").property("B1", "F1", "flow_is_todo", true)
                .property("B1", "T1", "name", "Order the banners").property("B1", "T1", "binder_id", "B1")
                .property("B1", "", "access_type", 200));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private FragmentActivity open() throws Exception {
        BinderFlow flow = new BinderFlow();
        flow.setObjectId("B1");
        flow.setId("F1");
        Activity binder = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, com.belrazo.binder.ui.common.MXStackActivity.class);
        FragmentTypes.openFlowDetail(binder, flow, false);
        Intent intent = shadowOf(binder).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        server.sent.clear();
        return activity;
    }

    private Request last() {
        return server.sent.get(server.sent.size() - 1);
    }

    @Test
    public void theFlowShowsItsActionMenu() throws Exception {
        FragmentActivity activity = open();
        assertTrue(activity.findViewById(R.id.btn_more).isShown());
    }

    @Test
    public void aToDoIsCompletedAndReopened() throws Exception {
        FragmentActivity activity = open();

        tap(activity.findViewById(R.id.chk_task_completed));
        Request complete = last();
        tap(activity.findViewById(R.id.chk_task_completed));

        assertEquals("UPDATE_TODO", complete.getType());
        assertEquals("T1", complete.toJson().getString("item_id"));
        assertTrue(complete.toJson().getJSONObject("data").getBoolean("is_complete"));
        assertFalse(last().toJson().getJSONObject("data").getBoolean("is_complete"));
    }

    @Test
    public void aToDoIsAssignedToTheMemberPicked() throws Exception {
        FragmentActivity activity = open();
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"u2\"}]}}")
                .property("B1", "u2", "first_name", "Ann");

        tap(activity.findViewById(R.id.layout_assign));
        Intent assign = shadowOf(activity).getNextStartedActivityForResult().intent;
        FragmentActivity picker = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(assign.getComponent().getClassName()), assign).get();
        ListView members = picker.findViewById(android.R.id.list);
        // the first row assigns no one
        members.performItemClick(null, 1, 1);
        currentFragment(activity).onActivityResult(100, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals("ASSIGN_TODO", last().getType());
        assertEquals("T1", last().toJson().getString("item_id"));
        assertEquals("u2", last().toJson().getJSONObject("data").getString("assignee_item_id"));
    }

    @Test
    public void aTeamWithNoGroupIsListedToAssignTo() throws Exception {
        FragmentActivity activity = open();
        // u2 is a team's entry, whose group the server has not given
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"u2\"}]}}")
                .property("B1", "u2", "member_type", 1).property("B1", "u2", "team_name", "Design");

        tap(activity.findViewById(R.id.layout_assign));
        Intent assign = shadowOf(activity).getNextStartedActivityForResult().intent;
        FragmentActivity picker = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(assign.getComponent().getClassName()), assign).get();
        ListView members = picker.findViewById(android.R.id.list);

        TextView team = members.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("Design", team.getText().toString());
    }

    @Test
    public void aDueDatePickedIsSet() throws Exception {
        FragmentActivity activity = open();

        tap(activity.findViewById(R.id.layout_due_date));
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("FLOW_DUE_DATE_DLG");
        picker.onDayOfMonthSelected(2030, Calendar.JANUARY, 15);
        tap(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));

        assertEquals("UPDATE_TODO", last().getType());
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(last().toJson().getJSONObject("data").getLong("due_time"));
        assertEquals(2030, due.get(Calendar.YEAR));
        assertEquals(15, due.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aCommentIsPostedAndTheAttachmentsOpen() throws Exception {
        // the to-do holds a file, so its attachments row shows
        server.property("B1", "T1", "todo_references", new ArrayList<>(Arrays.asList("R1")))
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"reference_files\":[{\"id\":\"D1\",\"type\":\"FILE\"}]}}");
        FragmentActivity activity = open();

        ((EditText) activity.findViewById(R.id.et_flow_input)).setText("Printed on Monday");
        tap(activity.findViewById(R.id.btn_flow_send));
        assertEquals("CREATE_TODO_COMMENT", last().getType());
        assertEquals("Printed on Monday", last().toJson().getJSONObject("data").getString("text"));

        tap(activity.findViewById(R.id.layout_attachment));
        assertTrue(currentFragment(activity) instanceof AttachmentFragment);
    }

    @Test
    public void theChecklistOpensForTheToDosFlow() throws Exception {
        FragmentActivity activity = open();

        tap(activity.findViewById(R.id.layout_add_checklist));

        Fragment checklist = currentFragment(activity);
        assertTrue(checklist instanceof ChecklistFragment);
        FileItemVo flow = Parcels.unwrap(checklist.getArguments().getParcelable("BinderFlowVO"));
        assertEquals("F1", flow.toEntity().getId());

        // the flow's checklist C1, with no tasks: Edit shows its Delete, which asks to delete it
        server.answer(server.last("RETRIEVE_LIST", "\"checklists\""), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"checklists\":[{\"id\":\"C1\"}]}}", false);
        server.answerSubscription("RETRIEVE_LIST", ScriptedSdk.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        tap(activity.findViewById(R.id.btn_right_text));
        tap(activity.findViewById(R.id.layout_delete));
        assertTrue(checklist.getFragmentManager().findFragmentByTag("delete_checklist_confirm") != null);
    }

    @Test
    public void aToDoWithNoChecklistOffersToCreateOne() throws Exception {
        FragmentActivity activity = open();

        tap(activity.findViewById(R.id.layout_add_checklist));
        // the server answers that the flow has no checklist
        server.answer(server.last("RETRIEVE_LIST", "\"checklists\""), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"checklists\":[]}}", false);
        shadowOf(Looper.getMainLooper()).idle();

        TextView create = activity.findViewById(R.id.btn_right_text);
        assertTrue(create.isShown());
        assertEquals(activity.getString(R.string.Create), create.getText().toString());
    }

    private static Fragment currentFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
