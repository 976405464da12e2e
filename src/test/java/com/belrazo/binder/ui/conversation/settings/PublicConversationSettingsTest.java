package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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
import com.belrazo.isdk.response.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An org's public conversation's settings, opened as the timeline opens them: its email address
 * is added to the contacts, its owner edits its description, and a follower unsubscribes from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicConversationSettingsTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("me", "ub1", "board_id", "B1")
                .property("B1", "", "email_address", "roadmap@chats.example"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @SuppressWarnings("unchecked")
    private FragmentActivity open() throws Exception {
        Activity timeline = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        NavigationUtils.startStackActivity(timeline, FragmentTypes.getActivityClass(8),
                PublicConversationSettingsFragment.class.getName(),
                ConversationArgs.createArguments(new UserBoard("me", "ub1")), "org_binder_settings");
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theEmailAddressIsAddedToTheContacts() throws Exception {
        FragmentActivity activity = open();
        activity.findViewById(R.id.layout_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("roadmap@chats.example", ((TextView) activity.findViewById(R.id.tv_binder_email)).getText().toString());

        activity.findViewById(R.id.btn_add_to_contacts).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("roadmap@chats.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void theOwnerEditsTheDescription() throws Exception {
        server.property("me", "ub1", "is_board_owner", true).property("B1", "", "description", "Plans");
        FragmentActivity activity = open();
        activity.findViewById(R.id.layout_binder_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        activity.findViewById(R.id.layout_description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText description = activity.findViewById(R.id.et_des);
        assertEquals("Plans", description.getText().toString());

        description.setText("Plans for the spring");
        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Request update = server.last("UPDATE_BOARD", "spring");
        assertEquals("B1", update.toJson().getString("target_id"));
        assertEquals("Plans for the spring", update.toJson().getJSONObject("params").getString("description"));
    }

    @Test
    public void aFollowerUnsubscribes() throws Exception {
        FragmentActivity activity = open();
        activity.findViewById(R.id.tv_unsubscribe_binder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment confirm = null;
        for (Fragment screen : activity.getSupportFragmentManager().getFragments()) {
            if (screen instanceof PublicConversationSettingsFragment) {
                confirm = (AlertDialogFragment) screen.getChildFragmentManager().findFragmentByTag("unsubscribe_dlg");
            }
        }
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Request unfollow = server.sent.get(server.sent.size() - 1);
        assertEquals("UNFOLLOW_ORG_PUBLIC_BOARD", unfollow.getType());
        assertEquals("ub1", unfollow.toJson().getString("object_id"));
        assertTrue(activity.isFinishing());
    }
}
