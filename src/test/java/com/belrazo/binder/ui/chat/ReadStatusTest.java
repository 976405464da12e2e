package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.NoteItemVo;
import com.belrazo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The read status of a message, opened as a chat row's read icon opens it: the members who read
 * it are listed under "Read by", the others under "Unread", and a member who reads it while the
 * screen shows joins the readers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadStatusTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("FEED_GET_READ_STATUS", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"members\":["
                        + "{\"boarduser_id\":\"m1\",\"timestamp\":\"1700000000000\",\"is_exact_time\":true},"
                        + "{\"boarduser_id\":\"m2\",\"timestamp\":\"0\",\"is_exact_time\":false}]}}")
                .property("B1", "m1", "first_name", "Ann").property("B1", "m1", "user_id", "u1")
                .property("B1", "m2", "first_name", "Bob").property("B1", "m2", "user_id", "u2"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private FragmentActivity open() throws Exception {
        NoteItemVo message = new NoteItemVo();
        message.setBinderId("B1");
        message.setFeedId("F1");
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(message));
        Activity chat = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        NavigationUtils.startStackActivity(chat, FragmentTypes.getActivityClass(8), ReadStatusFragment.class.getName(), args);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts that the list shows, from top to bottom. */
    private static List<String> shown(FragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.read_receipts_list);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        return texts;
    }

    @Test
    public void theReadersAndTheOthersAreListedApart() throws Exception {
        FragmentActivity activity = open();
        assertEquals("F1", server.last("FEED_GET_READ_STATUS", "B1").toJson().getString("object_id"));
        List<String> texts = shown(activity);
        String shown = texts.toString();
        assertEquals(shown, activity.getString(R.string.Read_by), texts.get(0));
        int ann = texts.indexOf("Ann");
        int unread = texts.indexOf(activity.getString(R.string.Unread));
        int bob = texts.indexOf("Bob");
        assertTrue(shown, ann > 0 && ann < unread && unread < bob);
    }

    @Test
    public void aMemberWhoReadsItMeanwhileJoinsTheReaders() throws Exception {
        FragmentActivity activity = open();
        server.push("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":[{\"name\":"
                + "\"BOARD_USER_ENTER_BOARD\",\"boarduser_id\":\"m2\",\"timestamp\":1700000100000}]}}");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = shown(activity);
        assertEquals(texts.toString(), activity.getString(R.string.Read_by), texts.get(0));
        assertTrue(texts.toString(), texts.contains("Ann") && texts.contains("Bob"));
        assertFalse(texts.toString(), texts.contains(activity.getString(R.string.Unread)));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
