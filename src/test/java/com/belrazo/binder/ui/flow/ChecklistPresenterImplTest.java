package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.EntityItem;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A flow's checklist: a new one is created with its tasks, one request each, and its name and
 * tasks are kept as a template for later checklists.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistPresenterImplTest {
    private final List<String> calls = new ArrayList<>();
    private ScriptedSdk server;
    private ChecklistPresenterImpl presenter;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().property("B1", "F1", "board_id", "B1").install();
        BinderFlow flow = new BinderFlow();
        flow.setObjectId("B1");
        flow.setId("F1");
        presenter = new ChecklistPresenterImpl();
        presenter.attachData(flow);
        presenter.attachView(ScriptedSdk.recorder(ChecklistView.class, calls));
        server.sent.clear();
        calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        presenter.release();
        server.uninstall();
    }

    private static EntityItem task(String name) {
        EntityItem item = new EntityItem(1);
        item.setText(name);
        return item;
    }

    private List<Request> sent(String type) {
        List<Request> found = new ArrayList<>();
        for (Request request : server.sent) {
            if (request.getType().equals(type)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void aNewChecklistIsCreatedWithItsTasksAndKeptAsATemplate() throws Exception {
        server.answer("CREATE_FLOW_CHECKLIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"C1\"}}");

        presenter.createChecklist("Launch", Collections.<String>emptyList(),
                Arrays.asList(task("Book the room"), task("Send the invites")));

        assertEquals("F1", sent("CREATE_FLOW_CHECKLIST").get(0).toJson().getString("item_id"));
        List<Request> tasks = sent("CREATE_FLOW_CHECKLIST_TASK");
        assertEquals(2, tasks.size());
        assertEquals("C1", tasks.get(0).toJson().getString("item_id"));
        assertEquals("Book the room", tasks.get(0).toJson().getJSONObject("params").getString("name"));
        assertEquals("Send the invites", tasks.get(1).toJson().getJSONObject("params").getString("name"));
        Request template = sent("CREATE_CHECKLIST_TEMPLATE").get(0);
        assertEquals("Launch", template.toJson().getJSONObject("params").getString("name"));
        assertEquals(2, template.toJson().getJSONObject("params").getJSONArray("subtasks").length());
        // the page leaves its form once the last task is in
        assertTrue(calls.toString(), calls.contains("showEmpty()"));
    }

    @Test
    public void aRefusedTaskEndsTheSaveWithAnError() throws Exception {
        server.answer("CREATE_FLOW_CHECKLIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"C1\"}}")
                .answer("CREATE_FLOW_CHECKLIST_TASK", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":403,\"description\":\"not allowed\"}}");

        presenter.createChecklist("Launch", null, Collections.singletonList(task("Book the room")));

        assertTrue(calls.toString(), calls.contains("showError(not allowed)"));
        assertTrue(calls.toString(), calls.contains("showError()"));
        assertTrue(calls.toString(), !calls.contains("showEmpty()"));
    }
}
