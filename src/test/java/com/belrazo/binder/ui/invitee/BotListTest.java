package com.belrazo.binder.ui.invitee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The org's bots: listed from the server, a tapped one opens a chat with it, or, when bots are
 * being added to a chat, the picked ones go back as the invitees.
 */
@RunWith(RobolectricTestRunner.class)
public class BotListTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        // the bots belong to the user's org, whose id is empty here
        server = SignedIn.install(new ScriptedSdk()
                .answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"group_bot_users\":["
                        + "{\"id\":\"b1\"},{\"id\":\"b2\"}]}}")
                .property("", "b1", "user_id", "bot1").property("", "b2", "user_id", "bot2"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private FragmentActivity open(boolean chat) throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("key_chat_with_bot", chat);
        Intent intent = new Intent().putExtra("primary_fragment_clazz", BotListFragment.class.getName())
                .putExtra("primary_fragment_args", args);
        return SignedIn.start(MXStackActivity.class, intent).get();
    }

    private void tap(FragmentActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedBotOpensAChatWithIt() throws Exception {
        FragmentActivity activity = open(true);
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());

        tap(activity, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        assertEquals("[bot2]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.KEY)).getUserIds().toString());
    }

    @Test
    public void thePickedBotsAreReturnedAsInvitees() throws Exception {
        FragmentActivity activity = open(false);
        tap(activity, 0);
        tap(activity, 1);
        tap(activity, 0);
        activity.findViewById(R.id.btn_right_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        InviteesVO invitees = shadowOf(activity).getResultIntent().getParcelableExtra(InviteesVO.KEY);
        assertEquals("[bot2]", invitees.getUserIds().toString());
        assertTrue(activity.isFinishing());
    }
}
