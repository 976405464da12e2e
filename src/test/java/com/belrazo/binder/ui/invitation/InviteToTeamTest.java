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
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
