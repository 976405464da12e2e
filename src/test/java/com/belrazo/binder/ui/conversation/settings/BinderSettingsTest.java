package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A group binder's settings, opened as the conversation opens them: its members are listed, an
 * admin's tap on a member who is not read-only offers the role menu, an admin's Close closes them,
 * a member leaves the binder, and its owner deletes it, each once the confirmation is accepted; a
 * conversation of two is left from its own settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSettingsTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("me", "ub1", "board_id", "B1")
                .property("B1", "", "self_member", "m1").property("B1", "", "owner", "m2"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @SuppressWarnings("unchecked")
    private FragmentActivity open() throws Exception {
        return open(BinderSettingsFragment.class);
    }

    private FragmentActivity open(Class<?> screen) throws Exception {
        Activity conversation = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        NavigationUtils.startStackActivity(conversation, FragmentTypes.getActivityClass(8),
                screen.getName(), ConversationArgs.createArguments(new UserBoard("me", "ub1")),
                "binder_settings");
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the delete-or-leave button, whose label is returned, and accepts the confirmation. */
    private String deleteOrLeave(FragmentActivity activity) {
        return deleteOrLeave(activity, "delete_binder_confirm");
    }

    private String deleteOrLeave(FragmentActivity activity, String confirmTag) {
        TextView button = activity.findViewById(R.id.btn_delete_or_leave);
        String label = button.getText().toString();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment confirm = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(confirmTag);
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (confirm == null) {
                confirm = (AlertDialogFragment) screen.getChildFragmentManager().findFragmentByTag(confirmTag);
            }
        }
        ((android.support.v7.app.AlertDialog) confirm.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return label;
    }

    private Request last() {
        return server.sent.get(server.sent.size() - 1);
    }

    @Test
    public void theMembersAreListed() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"m1\"},{\"id\":\"m2\"}]}}")
                .property("B1", "m1", "first_name", "Ann").property("B1", "m2", "first_name", "Bob");
        FragmentActivity activity = open();
        assertEquals(activity.getString(R.string.Members_x, 2),
                ((TextView) activity.findViewById(R.id.tv_members_count)).getText().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(R.id.layout_members), texts);
        assertTrue(texts.toString(), texts.toString().contains("Ann") && texts.toString().contains("Bob"));
    }

    @Test
    public void anAdminGetsTheRoleMenuOfAViewerWhoIsNotReadOnly() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"users\":[{\"id\":\"m1\"},{\"id\":\"m2\"}]}}")
                .property("B1", "m2", "first_name", "Bob").property("B1", "m2", "access_type", 200)
                .property("me", "ub1", "access_type", 200);
        FragmentActivity activity = open();
        View row = SignedIn.withText(activity.findViewById(R.id.layout_members), "Bob");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        SignedIn.tap(row);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void theNotificationsRowOpensTheBindersNotificationSettings() throws Exception {
        FragmentActivity activity = open();
        ViewGroup table = activity.findViewById(R.id.tableView);
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(table.getChildAt(i), texts);
            if (texts.contains(activity.getString(R.string.Notifications))) {
                table.getChildAt(i).performClick();
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        BinderItemVo binder = Parcels.unwrap(shown.getArguments().getParcelable("binder"));
        assertEquals("ub1", binder.toEntity().getId());
    }

    @Test
    public void anAdminsCloseClosesTheSettings() throws Exception {
        server.property("me", "ub1", "access_type", 200);
        FragmentActivity activity = open();
        SignedIn.tap(activity.findViewById(R.id.btn_right_text));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberLeavesTheBinder() throws Exception {
        FragmentActivity activity = open();
        assertEquals(activity.getString(R.string.Leave), deleteOrLeave(activity));
        assertEquals("BOARD_EXPEL_USER", last().getType());
        assertEquals("B1", last().toJson().getString("target_id"));
        assertEquals("m1", last().toJson().getJSONObject("params").getString("user_id"));
    }

    @Test
    public void aConversationOfTwoIsLeft() throws Exception {
        server.property("me", "ub1", "isconversation", true).property("me", "ub1", "total_members", 2L);
        FragmentActivity activity = open(ConversationSettingsFragment.class);
        assertEquals(activity.getString(R.string.chat_leave), deleteOrLeave(activity, "leave_conversation_confirm"));
        assertEquals("BOARD_EXPEL_USER", last().getType());
        assertEquals("m1", last().toJson().getJSONObject("params").getString("user_id"));
    }

    @Test
    public void theOwnerDeletesTheBinder() throws Exception {
        server.property("B1", "m2", "is_myself", true);
        FragmentActivity activity = open();
        assertEquals(activity.getString(R.string.Delete), deleteOrLeave(activity));
        assertEquals("DELETE_BOARD", last().getType());
        assertTrue(last().toJson().toString(), last().toJson().toString().contains("\"B1\""));
    }

    @Test
    public void aCategoryThatTheServerRefusesToCreateInThePickerIsToldToTheUser() throws Exception {
        server.answer("CREATE_CATEGORY",
                "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":409,\"description\":\"Category exists\"}}");
        FragmentActivity activity = open();
        ViewGroup table = activity.findViewById(R.id.tableView);
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(table.getChildAt(i), texts);
            if (texts.contains(activity.getString(R.string.Category))) {
                SignedIn.tap(table.getChildAt(i));
            }
        }
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        SignedIn.tap(activity.findViewById(R.id.btn_right_image));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Office");
        SignedIn.tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals("Office", server.last("CREATE_CATEGORY", "").toJson().getJSONObject("params").getString("category_name"));
        assertEquals("Category exists", ShadowToast.getTextOfLatestToast());
    }
}
