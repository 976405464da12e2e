package com.belrazo.binder.ui.flow.filedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.ChecklistFragment;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.flow.todo.AttachmentFragment;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.pageview.SignDocumentFragment;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file's flow, opened from the binder: it takes comments on the file, a tap on the file opens
 * its pages, and, while the flow is a to-do, its attachments and checklist open and its switch
 * makes it no to-do.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFlowTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answerAtOnce("SUBSCRIBE_BOARD_FLOW").property("B1", "F1", "base_object_type", 20)
                .property("B1", "F1", "base_object", "P1").property("B1", "F1", "board_id", "B1")
                .property("B1", "P1", "name", "Floor plan.pdf").property("B1", "", "access_type", 200)
                // the flow is a to-do that holds a file
                .property("B1", "F1", "flow_is_todo", true).property("B1", "F1", "references", new ArrayList<>(Arrays.asList("R1")))
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"reference_files\":[{\"id\":\"D1\",\"type\":\"FILE\"}]}}"));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theFileIsCommentedOnOpenedAndItsToDoActs() throws Exception {
        FragmentActivity activity = SignedIn.openFlowFromChat(server, "B1", "F1", FileDetailFragment.class);
        server.sent.clear();
        // the page's name shows in the file's info
        TextView name = activity.findViewById(R.id.layout_file_info).findViewById(R.id.tv_title);
        assertTrue(name.isShown());
        assertEquals("Floor plan.pdf", name.getText().toString());

        // the to-do's rows end below the list's bottom: they are scrolled up to
        scroll(activity, 1000);
        SignedIn.tap(activity.findViewById(R.id.layout_attachment));
        assertTrue(currentFragment(activity) instanceof AttachmentFragment);
        activity.onBackPressed();
        scroll(activity, 1000);
        SignedIn.tap(activity.findViewById(R.id.layout_add_checklist));
        assertTrue(currentFragment(activity) instanceof ChecklistFragment);
        activity.onBackPressed();
        scroll(activity, -1000);

        ((EditText) activity.findViewById(R.id.et_flow_input)).setText("Looks right");
        activity.findViewById(R.id.btn_flow_send).performClick();
        Request comment = server.sent.get(server.sent.size() - 1);
        assertEquals("CREATE_PAGE_COMMENT", comment.getType());
        assertEquals("P1", comment.toJson().getString("item_id"));
        assertEquals("Looks right", comment.toJson().getJSONObject("params").getString("text"));

        SignedIn.tap(activity.findViewById(R.id.iv_pic_src));
        Intent pages = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignDocumentFragment.class.getName(), pages.getStringExtra("primary_fragment_clazz"));
        assertEquals("B1", pages.getBundleExtra("primary_fragment_args").getString("binderId"));

        // the switch makes the flow no to-do, and the to-do's rows go
        SignedIn.tap(activity.findViewById(R.id.btn_todo_switch));
        Request todo = server.sent.get(server.sent.size() - 1);
        assertEquals("BASIC_FLOW_REQUEST_SET_TODO", todo.getType());
        assertFalse(todo.toJson().getJSONObject("params").getBoolean("is_todo"));
        assertFalse(activity.findViewById(R.id.layout_add_checklist).isShown());
    }

    @Test
    public void theToDoShowsItsName() throws Exception {
        server.property("B1", "F1", "name", "Check the sizes");
        FragmentActivity activity = SignedIn.openFlowFromChat(server, "B1", "F1", FileDetailFragment.class);

        TextView title = activity.findViewById(R.id.tv_todo_title);
        assertTrue(title.isShown());
        assertEquals("Check the sizes", title.getText().toString());
    }

    /** Scrolls the flow's list by dy, as a user does. */
    private static void scroll(FragmentActivity activity, int dy) {
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).scrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment currentFragment(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }
}
