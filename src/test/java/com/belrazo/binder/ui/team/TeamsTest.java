package com.belrazo.binder.ui.team;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.ContactsActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.profile2.TeamDetailsFragment;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"groups\":["
                        + "{\"id\":\"t1\"},{\"id\":\"t2\"},{\"id\":\"t3\"}]}}")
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
}
