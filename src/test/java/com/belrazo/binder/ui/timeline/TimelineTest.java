package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.core.subscription.SubscriptionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the signed-in user's binders are listed from the server's timeline, newest
 * first, and a tapped binder opens; the subscriptions row, invitations, the filter and a row's
 * menu act on them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private static final String BOARDS = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":["
            + "{\"id\":\"ub1\",\"board_id\":\"B1\",\"real_board_id\":\"B1\",\"is_meet\":false,\"last_feed_timestamp\":1000},"
            + "{\"id\":\"ub2\",\"board_id\":\"B2\",\"real_board_id\":\"B2\",\"is_meet\":false,\"last_feed_timestamp\":2000}]}}";
    private ScriptedSdk server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answer("RETRIEVE_TIMELINE_V1", BOARDS)
                .property("me", "ub1", "name", "Launch plan")
                .property("me", "ub2", "name", "Budget"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private ListView timeline() {
        return (ListView) activity.findViewById(R.id.left_fragment).findViewById(android.R.id.list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = timeline();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.text2)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theBindersAreListedAndATappedOneOpens() throws Exception {
        activity = SignedIn.start(MainActivity.class, new Intent()).get();

        assertEquals("[Budget, Launch plan]", titles().toString());
        ListView list = timeline();
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        BinderItemVo binder = Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"));
        assertEquals("ub1", binder.toEntity().getId());
    }

    private TimelineFragment timelineFragment() {
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            if (home instanceof com.belrazo.binder.ui.home.TimelineFragment) {
                for (Fragment child : home.getChildFragmentManager().getFragments()) {
                    if (child instanceof TimelineFragment) {
                        return (TimelineFragment) child;
                    }
                }
            }
        }
        throw new AssertionError("no timeline");
    }

    @Test
    public void theSubscriptionsRowOpensTheSubscribedList() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"subscriptions\":["
                + "{\"id\":\"s1\",\"name\":\"News\",\"title\":\"News\",\"is_favorite\":true,\"updated_time\":3000},"
                + "{\"id\":\"s2\",\"name\":\"Sports\",\"title\":\"Sports\",\"is_favorite\":false,\"updated_time\":1000}]}}");
        activity = SignedIn.start(MainActivity.class, new Intent()).get();

        // the row sorts by the newest subscription's activity, here before the binders
        ListView list = timeline();
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Subscriptions", ((TextView) header.findViewById(R.id.subscriptions_title)).getText().toString());
        assertEquals("News, Sports", ((TextView) header.findViewById(R.id.info)).getText().toString());
        list.performItemClick(header, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView subscribed = activity.findViewById(R.id.left_fragment).findViewById(R.id.subscription_list);
        assertEquals(1, subscribed.getAdapter().getCount());
        assertEquals("s1", ((SubscriptionItem) subscribed.getAdapter().getItem(0)).getId());
    }

    /** The picture that a cover shows once it has loaded; the default thumbnail stands in until then. */
    private static Drawable loadedCover(View row) throws InterruptedException {
        ImageView cover = (ImageView) row.findViewById(R.id.iv_thumbnail);
        for (int i = 0; i < 50 && shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.home_default_thumb_image; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cover.getDrawable();
    }

    @Test
    public void subscriptionsWithoutACoverShowTheDefaultCover() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"subscriptions\":["
                + "{\"id\":\"s1\",\"name\":\"News\",\"title\":\"News\",\"is_favorite\":true,\"updated_time\":3000}]}}");
        activity = SignedIn.start(MainActivity.class, new Intent()).get();

        View header = SignedIn.shownRow(timeline(), 0);
        // the default thumbnail is also the picture shown when the cover cannot be loaded
        assertNotEquals(R.drawable.home_default_thumb_image, shadowOf(loadedCover(header)).getCreatedFromResId());
        SignedIn.tap(header);
        ListView subscribed = activity.findViewById(R.id.left_fragment).findViewById(R.id.subscription_list);
        assertNotEquals(R.drawable.home_default_thumb_image,
                shadowOf(loadedCover(SignedIn.shownRow(subscribed, 0))).getCreatedFromResId());
    }

    @Test
    public void anInvitationIsAcceptedAndOpensOrIsDeclined() throws Exception {
        server.property("me", "ub1", "status", 10).property("me", "ub1", "board_id", "B1");
        activity = SignedIn.start(MainActivity.class, new Intent()).get();
        ListView list = timeline();
        // invitations come first
        declineFirstInvitation(list);
        assertEquals("DECLINE_BOARD", server.sent.get(server.sent.size() - 1).getType());
        SignedIn.tap(SignedIn.shownRow(list, 0).findViewById(R.id.btn_accept));

        assertEquals("ACCEPT_BOARD", server.sent.get(server.sent.size() - 1).getType());
        assertEquals("B1", server.sent.get(server.sent.size() - 1).toJson().getJSONObject("params").getString("id"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Taps Decline on the first invitation: the row is taller than the list, so its buttons are scrolled up to. */
    private static void declineFirstInvitation(ListView list) {
        View row = SignedIn.shownRow(list, 0);
        list.scrollListBy(Math.max(0, row.getBottom() - list.getHeight()));
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tap(list.getChildAt(0).findViewById(R.id.btn_reject));
    }

    @Test
    public void aMeetsInvitationIsDeclinedAndOffersAChatWithItsHost() throws Exception {
        // an invitation to a meet that ends in an hour, hosted by the user u7
        server.answer("RETRIEVE_TIMELINE_V1", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"boards\":["
                + "{\"id\":\"ub3\",\"board_id\":\"MB3\",\"real_board_id\":\"MB3\",\"is_meet\":true,\"last_feed_timestamp\":3000}]}}")
                .property("me", "ub3", "status", 10).property("me", "ub3", "board_id", "MB3")
                .property("me", "ub3", "inner_board_id", "MB3").property("me", "ub3", "meet_topic", "Review")
                .property("me", "ub3", "scheduled_end_time", System.currentTimeMillis() + 3600000L)
                .property("MB3", "", "owner", "h1").property("MB3", "h1", "user_id", "u7");
        activity = SignedIn.start(MainActivity.class, new Intent()).get();
        ListView list = timeline();
        declineFirstInvitation(list);
        assertEquals("DECLINE_BOARD", server.sent.get(server.sent.size() - 1).getType());

        // the offer to leave the host a message: Yes starts a chat with the host
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.do_you_want_to_leave_a_message_for_the_host),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        SignedIn.tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        assertEquals("[u7]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.KEY)).getUserIds().toString());
    }

    @Test
    public void theFavoritesFilterShowsOnlyTheFavorites() throws Exception {
        server.property("me", "ub1", "is_favorite", true);
        activity = SignedIn.start(MainActivity.class, new Intent()).get();

        activity.findViewById(R.id.binder_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filters = activity.findViewById(R.id.filter_list);
        assertTrue(filters.isShown());
        filters.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Launch plan]", titles().toString());
        assertEquals("Favorites", ((TextView) activity.findViewById(R.id.binder_filter)).getText().toString());
    }

    private void chooseFromRowMenu(int position, int item) {
        final AdapterContextMenuInfo info =
                new AdapterContextMenuInfo(null, position, 0);
        RoboMenuItem menuItem = new RoboMenuItem(item) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        menuItem.setGroupId(16);
        timelineFragment().onContextItemSelected(menuItem);
    }

    @Test
    public void aRowsMenuFavoritesMutesAndMarksItRead() throws Exception {
        activity = SignedIn.start(MainActivity.class, new Intent()).get();
        server.sent.clear();

        chooseFromRowMenu(1, 5);
        chooseFromRowMenu(1, 6);
        chooseFromRowMenu(1, 3);

        assertEquals("[FAVORITE_BOARD, UPDATE_NOTIFICATION_LEVEL, USER_CLEAR_USERBOARD_UNREAD_BADGE]", server.types().toString());
        assertEquals("ub1", server.sent.get(0).toJson().getString("object_id"));
    }
}
