package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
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
 * it are listed under "Read by", the others under "Unread".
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
                .property("B1", "m1", "first_name", "Ann").property("B1", "m2", "first_name", "Bob"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theReadersAndTheOthersAreListedApart() throws Exception {
        NoteItemVo message = new NoteItemVo();
        message.setBinderId("B1");
        message.setText("F1");
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(message));
        Activity chat = Robolectric.buildActivity(Activity.class).create().get();
        FragmentTypes.registerActivityClass(FragmentTypes.STACK, MXStackActivity.class);
        NavigationUtils.startStackActivity(chat, FragmentTypes.getType(8), ReadStatusFragment.class.getName(), args);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        FragmentActivity activity = (FragmentActivity) SignedIn.start(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        server.answerSubscription("SUBSCRIBE_BOARD", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"state\":\"BOARD_STATE_UPTODATE\"}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("F1", server.last("FEED_GET_READ_STATUS", "B1").toJson().getString("object_id"));
        RecyclerView list = activity.findViewById(R.id.read_receipts_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        String shown = texts.toString();
        assertEquals(shown, activity.getString(R.string.Read_by), texts.get(0));
        int ann = shown.indexOf("Ann");
        int unread = shown.indexOf(activity.getString(R.string.Unread));
        int bob = shown.indexOf("Bob");
        assertTrue(shown, ann > 0 && ann < unread && unread < bob);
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
