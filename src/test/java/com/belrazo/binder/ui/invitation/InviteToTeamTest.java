package com.belrazo.binder.ui.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.isdk.response.Request;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The invite screen of a new team: the contacts picked from the list and an email typed in the
 * search box are invited once the team is created, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteToTeamTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"contacts\":[{\"id\":\"c1\"}]}}")
                .answer("CREATE_TEAM", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"team_id\":\"t1\"}}")
                .property("me", "c1", "first_name", "Adam").property("me", "c1", "user_id", "u1")
                .property("me", "t1", "id", "t1"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private Request last(String type) {
        Request found = null;
        for (Request request : server.sent) {
            if (request.getType().equals(type)) {
                found = request;
            }
        }
        return found;
    }

    @Test
    public void thePickedContactAndTypedEmailAreInvitedToTheNewTeam() throws Exception {
        Bundle args = new Bundle();
        args.putInt("invite_type", 13);
        args.putString("team_name", "Sales");
        InviteActivity activity = SignedIn.start(InviteActivity.class,
                new Intent().putExtra("primary_fragment_args", args)).get();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int adam = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(adam, null, list), adam, 0);
        ((TextView) activity.findViewById(R.id.search_query)).setText("eve@example.com");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.invite_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sales", last("CREATE_TEAM").toJson().getJSONObject("params").getString("name"));
        JSONObject invite = last("GROUP_ADD_MEMBER").toJson();
        assertEquals("t1", invite.getString("object_id"));
        assertEquals("[\"eve@example.com\"]", invite.getJSONObject("params").getJSONArray("emails").toString());
        assertEquals("[\"u1\"]", invite.getJSONObject("params").getJSONArray("user_ids").toString());
        assertTrue(activity.isFinishing());
    }

    private InviteActivity createTeam() throws Exception {
        Bundle args = new Bundle();
        args.putInt("invite_type", 13);
        args.putString("team_name", "Sales");
        InviteActivity activity = SignedIn.start(InviteActivity.class,
                new Intent().putExtra("primary_fragment_args", args)).get();
        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aTeamWithNoOnePickedIsCreatedAndTheScreenCloses() throws Exception {
        InviteActivity activity = createTeam();
        assertTrue(server.types().contains("CREATE_TEAM"));
        assertEquals(-1, server.types().indexOf("GROUP_ADD_MEMBER"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedTeamIsToldAndTheScreenStays() throws Exception {
        server.answer("CREATE_TEAM", "{\"code\":\"RESPONSE_ERROR\"}");
        InviteActivity activity = createTeam();
        assertEquals(activity.getString(R.string.Created_team_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, server.types().indexOf("GROUP_ADD_MEMBER"));
        assertFalse(activity.isFinishing());
    }

    /** Hears what the invite screen hands on to the screen that opened it. */
    public static class Opener {
        final List<IndexedItem<?>> invitees = new ArrayList<>();

        @Subscribe
        @SuppressWarnings("unchecked")
        public void on(BusEvent event) {
            if (event.getType() == 138) {
                invitees.addAll((List<IndexedItem<?>>) event.getData());
            }
        }
    }

    @Test
    public void theMembersAlreadyPickedForANewOrgComeBackAsThemselves() throws Exception {
        server.property("me", "c1", "email", "adam@example.com");
        TitleSubtitle adam = new TitleSubtitle();
        adam.setTitle("me");
        adam.setSubtitle("c1");
        Bundle args = new Bundle();
        args.putInt("invite_type", 15);
        args.putParcelable("extra_invited_members", Parcels.wrap(new ArrayList<Object>(Arrays.asList(adam))));
        InviteActivity activity = SignedIn.start(InviteActivity.class,
                new Intent().putExtra("primary_fragment_args", args)).get();
        Opener opener = new Opener();
        BusProvider.getBus().register(opener);
        try {
            activity.findViewById(R.id.btn_right_text).performClick();
        } finally {
            BusProvider.getBus().unregister(opener);
        }

        assertEquals(1, opener.invitees.size());
        assertEquals("adam@example.com", opener.invitees.get(0).getSubtitle());
        assertEquals("Adam", opener.invitees.get(0).getName());
    }

    @Test
    public void anUncheckedMemberAlreadyPickedLeavesTheOthersPicked() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"contacts\":["
                + "{\"id\":\"c1\"},{\"id\":\"c2\"},{\"id\":\"c3\"}]}}")
                .property("me", "c2", "first_name", "Bea").property("me", "c2", "user_id", "u2")
                .property("me", "c3", "first_name", "Cid").property("me", "c3", "user_id", "u3");
        TitleSubtitle adam = new TitleSubtitle();
        adam.setTitle("me");
        adam.setSubtitle("c1");
        Bundle args = new Bundle();
        args.putInt("invite_type", 15);
        args.putParcelable("extra_invited_members", Parcels.wrap(new ArrayList<Object>(Arrays.asList(adam))));
        InviteActivity activity = SignedIn.start(InviteActivity.class,
                new Intent().putExtra("primary_fragment_args", args)).get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Adam, Bea, Cid: Bea and Cid are picked, then Adam unchecked
        for (int row : new int[]{1, 2, 0}) {
            int position = list.getHeaderViewsCount() + row;
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        }
        Opener opener = new Opener();
        BusProvider.getBus().register(opener);
        try {
            activity.findViewById(R.id.btn_right_text).performClick();
        } finally {
            BusProvider.getBus().unregister(opener);
        }

        List<String> names = new ArrayList<>();
        for (IndexedItem<?> invitee : opener.invitees) {
            names.add(invitee.getName());
        }
        assertEquals("[Bea, Cid]", names.toString());
    }
}
