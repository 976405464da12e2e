package com.belrazo.binder.ui.profile;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        server = new ScriptedSdk().install();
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
    public void aChatAndACallGoToTheMemberByUserIdAndElseByEmail() {
        server.property("o1", "m1", "user_id", "u1").property("o2", "m2", "email", "b@c.example");
        ProfilePresenterImpl withId = open(new Member("o1", "m1"));
        withId.onChatRequested();
        withId.onCallConfirmed(true);
        InviteesVO invitees = (InviteesVO) received.get(received.size() - 2)[0];
        assertEquals("[u1]", invitees.getUserIds().toString());
        assertEquals("makeCall", calls.get(calls.size() - 1).substring(0, 8));

        ProfilePresenterImpl byEmail = open(new Member("o2", "m2"));
        byEmail.onChatRequested();
        byEmail.onCallConfirmed(true);
        invitees = (InviteesVO) received.get(received.size() - 2)[0];
        assertEquals("[b@c.example]", invitees.getEmails().toString());
        assertEquals("showCallError()", calls.get(calls.size() - 1));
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
