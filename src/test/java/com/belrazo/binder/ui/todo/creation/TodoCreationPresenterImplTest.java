package com.belrazo.binder.ui.todo.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The to-do bar of a binder: a to-do typed there is created in the binder with the members it
 * mentions, and a refused one tells the user why.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoCreationPresenterImplTest {
    private final List<String> calls = new ArrayList<>();
    private ScriptedSdk server;
    private TodoCreationPresenterImpl presenter;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().install();
        UserBoard board = new UserBoard();
        board.setInnerBoardId("B1");
        presenter = new TodoCreationPresenterImpl();
        presenter.attachData(board);
        presenter.attachView(ScriptedSdk.recorder(TodoCreationView.class, calls));
        server.sent.clear();
    }

    @After
    public void tearDown() throws Exception {
        presenter.release();
        server.uninstall();
    }

    @Test
    public void aToDoIsCreatedInTheBinderWithItsMentions() throws Exception {
        presenter.addTodo("Order the banners", Collections.singletonList("u2"));

        Request request = server.sent.get(server.sent.size() - 1);
        assertEquals("CREATE_TODO", request.getType());
        JSONObject json = request.toJson();
        assertEquals("B1", json.getString("object_id"));
        assertEquals("Order the banners", json.getJSONObject("params").getString("name"));
        assertEquals("u2", json.getJSONObject("params").getJSONArray("mentioned_user_ids").getString(0));
    }

    @Test
    public void aRefusedToDoShowsTheReason() {
        server.answer("CREATE_TODO", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":403,\"description\":\"read only\"}}");

        presenter.addTodo("Order the banners", null);

        assertTrue(calls.toString(), calls.contains("showError(read only)"));
    }
}
