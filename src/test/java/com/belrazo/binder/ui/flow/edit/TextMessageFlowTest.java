package com.belrazo.binder.ui.flow.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A text message's flow, opened from the chat's feed: its to-do switch makes the message no to-do,
 * and its flag marks the to-do and leaves its name and note as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class TextMessageFlowTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** The message "Call the client", a to-do, opened from the chat with what the server holds. */
    private FragmentActivity openTheMessagesToDo(ScriptedSdk sdk) throws Exception {
        server = SignedIn.install(sdk.answerAtOnce("SUBSCRIBE_BOARD_FLOW").property("B1", "F1", "base_object_type", 10)
                .property("B1", "F1", "base_object", "C1").property("B1", "F1", "board_id", "B1")
                .property("B1", "C1", "text", "Call the client").property("B1", "", "access_type", 200)
                .property("B1", "F1", "flow_is_todo", true));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        FragmentActivity activity = SignedIn.openFlowFromChat(server, "B1", "F1", TextMessageFragment.class);
        server.sent.clear();
        return activity;
    }

    @Test
    public void theSwitchMakesTheMessageNoToDo() throws Exception {
        FragmentActivity activity = openTheMessagesToDo(new ScriptedSdk());

        SignedIn.tap(activity.findViewById(R.id.btn_todo_switch));
        Request todo = server.sent.get(server.sent.size() - 1);
        assertEquals("BASIC_FLOW_REQUEST_SET_TODO", todo.getType());
        assertFalse(todo.toJson().getJSONObject("params").getBoolean("is_todo"));
    }

    @Test
    public void flaggingTheToDoKeepsItsNameAndNote() throws Exception {
        FragmentActivity activity = openTheMessagesToDo(new ScriptedSdk().property("B1", "F1", "name", "Call the client")
                .property("B1", "F1", "note", "Before noon"));

        SignedIn.tap(activity.findViewById(R.id.layout_priority));
        Request flag = server.sent.get(server.sent.size() - 1);
        assertEquals("FLOW_REQUEST_UPDATE_FLOW_INFO", flag.getType());
        assertTrue(flag.toJson().getJSONObject("params").getBoolean("is_marked"));
        // only the flag changes: no new name and no new note are sent
        assertFalse(flag.toJson().getJSONObject("params").has("name"));
        assertFalse(flag.toJson().getJSONObject("params").has("note"));
    }
}
