package com.belrazo.binder.ui.flow.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A transaction, opened from its flow: the step that waits for me shows its actions' buttons, and
 * its attachments open.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionFlowTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void myStepShowsItsButtonsAndItsAttachmentsOpen() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answerAtOnce("SUBSCRIBE_BOARD_FLOW")
                // its step, and the file that it holds
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"steps\":[{\"id\":\"ST1\"}],"
                        + "\"reference_files\":[{\"id\":\"D1\",\"type\":\"FILE\"}]}}")
                .property("B1", "W1", "transaction_references", new ArrayList<>(Arrays.asList("R1")))
                .property("B1", "F1", "base_object_type", 80).property("B1", "F1", "base_object", "W1")
                .property("B1", "F1", "board_id", "B1").property("B1", "", "access_type", 200)
                .property("B1", "W1", "status", 10).property("B1", "ST1", "assignee", "M1")
                .property("B1", "M1", "is_myself", true)
                .property("B1", "ST1", "actions", "[{\"text\":\"Approve\"},{\"text\":\"Reject\"}]"));
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        FragmentActivity activity = SignedIn.openFlowFromChat(server, "B1", "F1", TransactionDetailsFragment.class);

        TextView approve = activity.findViewById(R.id.btn_action_1);
        TextView reject = activity.findViewById(R.id.btn_action_2);
        assertTrue(approve.isShown() && reject.isShown());
        assertEquals("Approve", approve.getText().toString());
        assertEquals("Reject", reject.getText().toString());
        // the transaction is no to-do: the to-do's rows stay hidden; its attachments open
        assertFalse(activity.findViewById(R.id.layout_add_checklist).isShown());
        SignedIn.tap(activity.findViewById(R.id.layout_transaction_attachment));
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        assertTrue(fragments.get(fragments.size() - 1) instanceof TransactionAttachmentsFragment);
    }
}
