package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The organization's public conversations: the screen lists them newest first, and following one
 * asks the server to add the user to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicConversationPresenterImplTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> received = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("me", "", "user_id", "me")
                .property("me", "", "org_id", "org1").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theOrgsPublicConversationsAreListedNewestFirstAndOneCanBeFollowed() {
        server.property("org1", "p1", "created_time", 100L).property("org1", "p2", "created_time", 300L)
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"org_public_boards\":"
                        + "[{\"id\":\"p1\",\"board_id\":\"b1\"},{\"id\":\"p2\",\"board_id\":\"b2\"}]}}");
        PublicConversationPresenterImpl presenter = new PublicConversationPresenterImpl();
        presenter.attachView(ScriptedSdk.recorder(PublicConversationView.class, calls, received));
        presenter.attachData(null);

        Collection<?> shown = (Collection<?>) received.get(received.size() - 1)[0];
        List<String> ids = new ArrayList<>();
        for (Object board : shown) {
            ids.add(((PublicBoard) board).getId());
        }
        assertEquals("[p2, p1]", ids.toString());

        presenter.subscribe((PublicBoard) shown.iterator().next());
        Request follow = server.sent.get(server.sent.size() - 1);
        assertEquals("FOLLOW_ORG_PUBLIC_BOARD", follow.getType());
        assertEquals("p2", follow.toJson().optString("object_id"));
        assertEquals("org1", follow.toJson().optString("target_id"));
        assertEquals("showProgress()", calls.get(calls.size() - 2));
        assertEquals("hideProgress()", calls.get(calls.size() - 1));
        presenter.release();
    }
}
