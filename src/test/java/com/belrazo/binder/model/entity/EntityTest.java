package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.api.ParticipantUtils;
import com.belrazo.binder.model.factory.TodoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {
    private final FakeSdk sdk = new FakeSdk();

    @Before
    public void setUp() throws Exception {
        sdk.install();
    }

    @After
    public void tearDown() throws Exception {
        sdk.uninstall();
    }

    private static <T extends Entity> T of(T entity, String objectId, String id) {
        entity.setObjectId(objectId);
        entity.setId(id);
        return entity;
    }

    @Test
    public void aMemberIsNamedFromItsStoredParts() {
        sdk.put("B1", "U1", "first_name", "Ann");
        sdk.put("B1", "U1", "last_name", "Lee");
        sdk.put("B1", "U2", "email", "bob@example.com");

        assertEquals("Ann Lee", of(new BoardMember(), "B1", "U1").getFullName());
        assertEquals("bob@example.com", of(new BoardMember(), "B1", "U2").getFullName());
    }

    @Test
    public void aMeetParticipantIsNamedAndAdmittedFromTheRoster() {
        sdk.put("S1", "R1", "first_name", "\u4f1f");
        sdk.put("S1", "R1", "last_name", "\u5f20");
        sdk.put("S1", "R1", "waiting_room_status", 1);
        SessionRoster roster = new SessionRoster(null, "S1", "R1");

        assertEquals("\u5f20\u4f1f", roster.getFullName());
        assertEquals(ParticipantEnums.ApprovalState.pending, roster.getWaitingRoomStatus());
        assertEquals(ParticipantEnums.ApprovalState.none, ParticipantEnums.ApprovalState.fromValue(7));
    }

    @Test
    public void aContactInviteeKeepsTheNameAndEmailGivenToIt() {
        Member contact = new Member();
        contact.setName("Carol");
        contact.setEmail("carol@example.com");

        assertEquals("Carol", contact.getFullName());
        assertEquals("carol@example.com", contact.getEmail());
    }

    @Test
    public void propertyCallbacksHearWhatTheEntityRetrieves() {
        sdk.response = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"properties\":{\"picture\":\"/avatars/u1.png\"}}}";
        Member member = of(new Member(), "B1", "U1");
        final List<String> heard = new ArrayList<>();
        Entity.PropertyCallback listener = new Entity.PropertyCallback() {
            @Override
            public void onIntPropertyChanged(String property, int value, String appData) {
            }

            @Override
            public void onLongPropertyChanged(String property, long value, long sequence) {
            }

            @Override
            public void onStringPropertyChanged(String property, String value) {
                heard.add(value);
            }
        };
        member.addPropertyCallback(listener);
        member.addPropertyCallback(listener);

        member.uploadPicture(null);
        assertEquals(Arrays.asList("/avatars/u1.png"), heard);

        member.setPropertyCallback(null);
        member.uploadPicture(null);
        assertEquals(1, heard.size());
    }

    @Test
    public void aTodoIsMadeForItsType() {
        sdk.put("B1", "T1", "todo_type", "pure_flow_todo");

        assertTrue(TodoFactory.create("old_todo") instanceof BinderTodo);
        assertTrue(TodoFactory.create(null) instanceof BinderTodo);
        AbsTodo flowTodo = of(TodoFactory.create("pure_flow_todo"), "B1", "T1");
        assertTrue(flowTodo instanceof BinderFlow);
        assertTrue(((BinderFlow) flowTodo).isPureFlowTodo());
    }

    @Test
    public void pendingMembersAreNotParticipants() {
        sdk.put("B1", "U2", "status", 10);
        BoardMember joined = of(new BoardMember(), "B1", "U1");
        BoardMember pending = of(new BoardMember(), "B1", "U2");

        List<BoardMember> participants =
                ParticipantUtils.filterParticipants(Arrays.asList(joined, null, pending));

        assertEquals(Arrays.asList(joined), participants);
        assertNull(ParticipantUtils.toBoardMemberList(null));
    }

    @Test
    public void aDocumentWhosePagesAreLockedNeedsAPassword() {
        sdk.put("B1", "D1", "name", "report.final.pdf");
        sdk.put("B1", "D1", "first_page", "P1");
        sdk.put("B1", "P1", "page_type", 80);
        BinderFile document = of(new BinderFile(), "B1", "D1");

        assertEquals("pdf", document.getExtension());
        assertTrue(document.isPasswordProtected());
        assertFalse(of(new BinderFile(), "B1", "D2").isPasswordProtected());
    }
}
