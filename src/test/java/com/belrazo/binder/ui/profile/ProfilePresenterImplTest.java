package com.belrazo.binder.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.impl.AudioCallTest;
import com.belrazo.binder.ui.call.impl.CallFragment;
import com.belrazo.binder.ui.contacts.ContactsActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilePresenterImplTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> received = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private ProfilePresenterImpl open(Member member) {
        ProfilePresenterImpl presenter = new ProfilePresenterImpl();
        presenter.attachData(member);
        presenter.attachView(ScriptedSdk.recorder(ProfileView.class, calls, received));
        return presenter;
    }

    @Test
    public void theProfileShowsTheMemberTheUnitsAndTheChatsBothAreIn() {
        server.property("o1", "m1", "user_id", "u1")
                .property("o1", "m1", "user_all_units", new ArrayList<>(Arrays.asList("Sales", "East")))
                .property("me", "b2", "is_meet", true)
                .answer("RETRIEVE_SHARED_BOARDS", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":"
                        + "[{\"id\":\"b1\"},{\"id\":\"b2\"}]}}");
        open(new Member("o1", "m1"));
        assertEquals("[RETRIEVE_SHARED_BOARDS]", server.types().toString());
        assertEquals("bindUser", calls.get(0).substring(0, calls.get(0).indexOf('(')));
        assertEquals("showUnits(Sales, East)", calls.get(1));
        List<?> shared = (List<?>) received.get(2)[0];
        assertEquals(1, shared.size());
        assertEquals("b1", ((UserBoard) shared.get(0)).getId());
    }

    @Test
    public void aMemberWhoSharesNoChatsShowsNoSharedChats() {
        server.property("o1", "m1", "user_id", "u1");
        open(new Member("o1", "m1"));
        assertEquals("setSharedBinders([])", calls.get(calls.size() - 1));
    }

    @Test
    public void aChatGoesToTheMemberByUserIdAndElseByEmailAndACallNeedsAUserId() {
        server.property("o1", "m1", "user_id", "u1").property("o2", "m2", "email", "b@c.example");
        ProfilePresenterImpl withId = open(new Member("o1", "m1"));
        withId.onChatRequested();
        InviteesVO invitees = (InviteesVO) received.get(received.size() - 1)[0];
        assertEquals("[u1]", invitees.getUserIds().toString());

        ProfilePresenterImpl byEmail = open(new Member("o2", "m2"));
        byEmail.onChatRequested();
        byEmail.onCallConfirmed(true);
        invitees = (InviteesVO) received.get(received.size() - 2)[0];
        assertEquals("[b@c.example]", invitees.getEmails().toString());
        assertEquals("showCallError()", calls.get(calls.size() - 1));
    }

    /** A contact's profile, opened by a tap on the contact in the contacts list. */
    private Activity openContactsProfile() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"contacts\":[{\"id\":\"c2\"}]}}")
                .property("me", "c2", "first_name", "Adam").property("me", "c2", "user_id", "u2");
        ContactsActivity contacts = SignedIn.start(ContactsActivity.class, new Intent()).get();
        ListView list = (ListView) contacts.findViewById(android.R.id.list);
        SignedIn.tap(SignedIn.shownRow(list, list.getHeaderViewsCount()));
        Intent profile = shadowOf(contacts).getNextStartedActivity();
        return SignedIn.start(Class.forName(profile.getComponent().getClassName()).asSubclass(Activity.class), profile).get();
    }

    @Test
    public void theProfilesCallStartsTheCallThenShowsItOrTheError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioCallTest.answerCalls(server);
        Activity profile = openContactsProfile();

        // the call starts, a meet flagged as a call that invites the contact, and then its screen opens
        SignedIn.tap(profile.findViewById(R.id.btn_call));
        assertEquals("API_MXCallFlag", server.last("START_MEET", "").toJson().getJSONObject("params")
                .getJSONArray("tags").getJSONObject(0).getString("key"));
        assertEquals("u2", server.last("MEET_INVITE_IN_MEET", "").toJson().getJSONObject("params")
                .getJSONArray("user_ids").getString(0));
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), call.getComponent().getClassName());
        LiveMeetActivity callScreen = SignedIn.start(LiveMeetActivity.class, call).get();
        assertTrue(callScreen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView) instanceof CallFragment);
        TextView callee = callScreen.findViewById(R.id.tv_callee_name);
        assertTrue(callee.isShown());
        assertEquals("Adam", callee.getText().toString());
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();

        // a call that cannot start shows the error
        server.answer("START_MEET", "{\"code\":\"RESPONSE_FAILED\",\"message\":\"no\"}");
        profile = openContactsProfile();
        SignedIn.tap(profile.findViewById(R.id.btn_call));
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MXAlertDialog.class.getName(), error.getComponent().getClassName());
        assertEquals(profile.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                error.getStringExtra("@alert_dialog_param_message@"));
    }

    @Test
    public void removingTheContactLeavesTheProfileOnlyWhenTheServerAgrees() {
        ProfilePresenterImpl presenter = open(new Member("o1", "m1"));
        calls.clear();
        presenter.onRemoveContactConfirmed();
        server.answer("DELETE_CONTACT", "{\"code\":\"RESPONSE_FAILED\",\"message\":\"no\"}");
        presenter.onRemoveContactConfirmed();
        assertEquals("[showProgress(), hideProgress(), onBackRequested(), showProgress(), hideProgress(), "
                + "showError(null)]", calls.toString());
    }
}
