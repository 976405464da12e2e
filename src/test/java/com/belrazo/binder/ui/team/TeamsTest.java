package com.belrazo.binder.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The teams screen, opened from the contacts: the user's teams are listed by name and filtered,
 * a tapped team opens its profile, and a new team is named and then gets its members invited.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {
    private ScriptedSdk server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .property("me", "t1", "name", "Sales").property("me", "t1", "type", 10)
                .property("me", "t2", "name", "Design").property("me", "t2", "type", 10)
                // not a team of the user's own (another kind of group)
                .property("me", "t3", "name", "Board").property("me", "t3", "type", 0));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private View screen() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack).getView();
    }

    private ListView teams() {
        return (ListView) screen().findViewById(android.R.id.list);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = teams();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    private void openTeams() throws Exception {
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();
        ListView contacts = (ListView) activity.findViewById(android.R.id.list);
        ViewGroup headers = (ViewGroup) contacts.getAdapter().getView(0, null, contacts);
        for (int i = 0; i < headers.getChildCount(); i++) {
            View header = headers.getChildAt(i);
            if ("My Teams".equals(((TextView) header.findViewById(R.id.tv_title)).getText().toString())) {
                header.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the teams come as the first answer to the list's subscription
        server.answer(server.last("RETRIEVE_LIST", "groups"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"groups\":["
                + "{\"id\":\"t1\"},{\"id\":\"t2\"},{\"id\":\"t3\"}]}}", false);
    }

    @Test
    public void theTeamsAreListedFilteredAndOpen() throws Exception {
        openTeams();
        assertEquals("[Design, Sales]", names().toString());

        ((TextView) screen().findViewById(R.id.search_query)).setText("sa");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Sales]", names().toString());

        ListView list = teams();
        int sales = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(sales, null, list), sales, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamDetailsFragment.class.getName(), profile.getStringExtra("primary_fragment_clazz"));
        Bundle args = profile.getBundleExtra("primary_fragment_args");
        assertEquals("t1", ((TitleSubtitle) Parcels.unwrap(args.getParcelable("vo"))).getSubtitle());
        assertEquals("Sales", args.getString("team_name"));
    }

    @Test
    public void aNewTeamIsNamedAndItsMembersInvited() throws Exception {
        openTeams();
        teams().getAdapter().getView(0, null, teams()).findViewById(R.id.add_team).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateTeamFragment.class.getName(), create.getStringExtra("primary_fragment_clazz"));

        activity = SignedIn.start(MXStackActivity.class, new Intent().putExtras(create)).get();
        View next = activity.findViewById(R.id.btn_right_text);
        assertEquals(View.GONE, next.getVisibility());
        ((EditText) activity.findViewById(R.id.et_topic)).setText("  Marketing ");
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        Bundle args = invite.getBundleExtra("primary_fragment_args");
        assertEquals(13, args.getInt("invite_type"));
        assertEquals("Marketing", args.getString("team_name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTeamsMembersAreListedAddedAndRemoved() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"contacts\":[{\"id\":\"c1\"}]}}")
                .property("me", "t1", "id", "t1").property("t1", "m1", "first_name", "Bea")
                .property("me", "c1", "first_name", "Adam").property("me", "c1", "user_id", "u1");
        activity = openDetails(true);
        // the members come as the first answer to the team's member list
        String body = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"group_users\":[{\"id\":\"m1\"}]}}";
        Request request = server.sent.get(server.types().lastIndexOf("RETRIEVE_LIST"));
        Field subscribers = ScriptedSdk.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((Map<String, SdkApi.DetailedResponseListener>) subscribers.get(server)).get(request.getRequestId())
                .onDetailedResponse(new JsonResponse(body), request.getRequestId());
        ListView members = (ListView) screen().findViewById(android.R.id.list);
        assertEquals(2, members.getAdapter().getCount());
        View bea = members.getAdapter().getView(1, null, members);
        assertEquals("Bea", ((TextView) bea.findViewById(R.id.tv_title)).getText().toString());

        // the owner adds a contact on the invite screen
        members.getAdapter().getView(0, null, members).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        FragmentActivity inviting = SignedIn.start(InviteActivity.class, invite).get();
        ListView contacts = (ListView) inviting.findViewById(android.R.id.list);
        int adam = contacts.getHeaderViewsCount();
        contacts.performItemClick(contacts.getAdapter().getView(adam, null, contacts), adam, 0);
        inviting.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject added = last("GROUP_ADD_MEMBER");
        assertEquals("t1", added.getString("object_id"));
        assertEquals("[\"u1\"]", added.getJSONObject("params").getJSONArray("user_ids").toString());

        // and removes a member through the member's menu
        MenuItem remove = new RoboMenuItem(R.string.Remove) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(bea, 1, 0);
            }
        };
        ((RoboMenuItem) remove).setGroupId(9);
        activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack).onContextItemSelected(remove);
        JSONObject removed = last("GROUP_REMOVE_MEMBER");
        assertEquals("t1", removed.getString("object_id"));
        assertEquals("m1", removed.getJSONObject("params").getString("member_id"));
    }

    @Test
    public void theOwnerRenamesTheTeam() throws Exception {
        server.property("me", "t1", "id", "t1");
        activity = openDetails(true);

        AlertDialog dialog = teamMenu(R.string.Change_Team_Name);
        EditText name = (EditText) dialog.findViewById(R.id.edit_text);
        assertEquals("Sales", name.getText().toString());
        name.setText(" Sales EU ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject renamed = last("UPDATE_TEAM");
        assertEquals("t1", renamed.getString("object_id"));
        assertEquals("Sales EU", renamed.getJSONObject("params").getString("name"));
    }

    @Test
    public void theOwnerDeletesTheTeamAndItLeavesTheList() throws Exception {
        server.property("me", "t1", "id", "t1").property("me", "t1", "is_owner", true)
                .property("me", "t1", "members_count", 1L);
        openTeams();
        assertEquals("[Design, Sales (Owner)]", names().toString());
        FragmentActivity contacts = activity;
        ListView list = teams();
        int sales = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(sales, null, list), sales, 0);
        activity = SignedIn.start(MXStackActivity.class,
                new Intent().putExtras(shadowOf(contacts).getNextStartedActivity())).get();

        teamMenu(R.string.Delete_this_team).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", last("DELETE_TEAM").getJSONObject("params").getString("object_id"));
        assertTrue(activity.isFinishing());

        // the server tells the teams list that the team is gone
        server.answer(server.last("RETRIEVE_LIST", "groups"), "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"groups\":["
                + "{\"id\":\"t1\",\"operation\":\"DELETE\"}]}}", true);
        activity = contacts;
        assertEquals("[Design]", names().toString());
    }

    @Test
    public void aTeamWithOtherMembersIsKeptAndARefusedDeleteIsTold() throws Exception {
        server.property("me", "t1", "id", "t1").property("me", "t1", "members_count", 2L);
        activity = openDetails(true);
        AlertDialog refused = teamMenu(R.string.Delete_this_team);
        assertEquals(activity.getString(R.string.Team_has_other_members),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(server.types().contains("DELETE_TEAM"));

        server.property("me", "t1", "members_count", 1L)
                .answer("DELETE_TEAM", "{\"code\":\"RESPONSE_ERROR_PERMISSION\"}");
        activity = openDetails(true);
        teamMenu(R.string.Delete_this_team).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.types().contains("DELETE_TEAM"));
        assertEquals(activity.getString(R.string.Failure), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMemberLeavesTheTeam() throws Exception {
        server.property("me", "t1", "id", "t1");
        activity = openDetails(false);

        teamMenu(R.string.Leave_this_team).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", last("LEAVE_TEAM").getJSONObject("params").getString("object_id"));
        assertTrue(activity.isFinishing());
    }

    /** The details of the team Sales (t1), as the teams list opens them. */
    private FragmentActivity openDetails(boolean owner) {
        TitleSubtitle team = new TitleSubtitle();
        team.setTitle("me");
        team.setSubtitle("t1");
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(team));
        args.putBoolean("is_team_owner", owner);
        args.putString("team_name", "Sales");
        return SignedIn.start(MXStackActivity.class, new Intent()
                .putExtra("primary_fragment_clazz", TeamDetailsFragment.class.getName())
                .putExtra("primary_fragment_args", args)).get();
    }

    /** Picks the item of the team's menu and gives the dialog it opens. */
    private AlertDialog teamMenu(int item) {
        activity.findViewById(R.id.btn_right_image).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject last(String type) {
        return server.sent.get(server.types().lastIndexOf(type)).toJson();
    }
}
