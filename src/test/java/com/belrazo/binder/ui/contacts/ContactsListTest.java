package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.CallManager;
import com.belrazo.binder.ui.call.impl.AudioCallTest;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.team.RootTeamListFragment;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.TitleSubtitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts screen: the signed-in user's contacts come from the server's list, sorted by name
 * under their index letters, and the search box filters them; the business directory's members are
 * called from their rows, and a contact called without VoIP is invited to a meet.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    private static final String CONTACTS = "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"contacts\":["
            + "{\"id\":\"c1\"},{\"id\":\"c2\"},{\"id\":\"c3\"}]}}";
    private ScriptedSdk server;
    private ContactsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answer("RETRIEVE_LIST", CONTACTS)
                .property("me", "c1", "first_name", "Zoe").property("me", "c1", "user_id", "u1")
                .property("me", "c2", "first_name", "Adam").property("me", "c2", "user_id", "u2")
                .property("me", "c3", "first_name", "Anna").property("me", "c3", "user_id", "u3"));
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private List<String> rows() {
        return rows((ListView) activity.findViewById(android.R.id.list));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView catalog = (TextView) row.findViewById(R.id.catalog);
            String index = "";
            rows.add(index + ((TextView) row.findViewById(R.id.tv_title)).getText());
        }
        return rows;
    }

    /** The list's filter runs on a worker thread and publishes on the main one. */
    static void filtered() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theContactsAreListedByIndexAndFiltered() throws Exception {
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        assertEquals("[Adam, Anna, Zoe]", rows().toString());

        ((TextView) activity.findViewById(R.id.search_query)).setText("an");
        filtered();
        assertEquals("[Anna]", rows().toString());
    }

    @Test
    public void eachIndexLetterHeadsItsFirstContactAndTheIndexBarScrollsToIt() throws Exception {
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> headers = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            TextView catalog = SignedIn.shownRow(list, i).findViewById(R.id.catalog);
            headers.add(catalog.isShown() ? catalog.getText().toString() : "-");
        }
        assertEquals("[A, -, Z]", headers.toString());

        // the index bar lists A to Z and #: with Zoe last shown, a touch on its A takes the list back to Adam
        View index = activity.findViewById(R.id.fast_scroll_section_view);
        assertTrue(index.isShown());
        float a = index.getHeight() * 0.5f / 27;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, a, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, index.getWidth() / 2f, a, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Adam", ((TextView) list.getSelectedView().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aContactsGroupAndTitleAreShownUnderTheName() throws Exception {
        server.property("me", "c2", "group_id", "o2").property("me", "c2", "group_name", "Sales")
                .property("me", "c2", "title", "Manager");
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View adam = SignedIn.shownRow(list, list.getHeaderViewsCount());
        assertEquals("Adam", ((TextView) adam.findViewById(R.id.tv_title)).getText().toString());
        TextView subtitle = adam.findViewById(R.id.tv_subtitle);
        assertTrue(subtitle.isShown());
        assertEquals("Sales | Manager", subtitle.getText().toString());
    }

    @Test
    public void contactsWithoutAUserIdAreAllListed() throws Exception {
        // two contacts that have no user id
        server.answer("RETRIEVE_LIST", CONTACTS.replace("]}}", ",{\"id\":\"c4\"},{\"id\":\"c5\"}]}}"))
                .property("me", "c4", "first_name", "Bea").property("me", "c5", "first_name", "Carl");
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        assertEquals("[Adam, Anna, Bea, Carl, Zoe]", rows().toString());
    }

    @Test
    public void aContactWithoutEmailIsFoundByPhoneNumber() throws Exception {
        server.property("me", "c3", "phone_number", "5550123");
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        ((TextView) activity.findViewById(R.id.search_query)).setText("555");
        filtered();
        assertEquals("[Anna]", rows().toString());
    }

    @Test
    public void anOrgMembersSearchAlsoFindsTheDirectory() throws Exception {
        server.property("me", "", "org_id", "o1")
                .answer("SEARCH_ORG_MEMBER", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"group_users\":[{\"id\":\"d1\"}]}}")
                .property("o1", "d1", "first_name", "Andy").property("o1", "d1", "user_id", "u9");
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        ((TextView) activity.findViewById(R.id.search_query)).setText("an");
        filtered();
        assertEquals("[Anna, Andy]", rows().toString());
    }

    @Test
    public void anOrgMembersSearchFindsAContactByPhoneNumber() throws Exception {
        // Anna has a phone number and no email; the contacts that calls look up are loaded from this server
        server.property("me", "", "org_id", "o1").property("me", "c3", "phone_number", "5550123");
        CallManager.getInstance().stopObserving();
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        ((TextView) activity.findViewById(R.id.search_query)).setText("555");
        filtered();
        assertEquals("[Anna]", rows().toString());
    }

    @Test
    public void anEmailTypedInTheSearchIsAddedAndAChatStarts() throws Exception {
        server.answer("ADD_CONTACT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"c9\"}}")
                .property("me", "c9", "email", "eve@example.com");
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        ((TextView) activity.findViewById(R.id.search_query)).setText("eve@example");
        filtered();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        TextView invite = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.invite_text);
        // not yet an email: it cannot be invited
        assertFalse(invite.isEnabled());
        ((TextView) activity.findViewById(R.id.search_query)).setText("eve@example.com");
        filtered();
        assertTrue(invite.isEnabled());
        invite.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("eve@example.com", server.sent.get(server.types().lastIndexOf("ADD_CONTACT"))
                .toJson().getJSONObject("params").getString("email"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        assertEquals("[eve@example.com]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.KEY)).getEmails().toString());
    }

    @Test
    public void aPickedContactStartsADirectChat() throws Exception {
        Intent intent = new Intent().putExtra("start_direct_message", true);
        activity = SignedIn.start(ContactsActivity.class, intent).get();

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int adam = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(adam, null, list), adam, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        InviteesVO invitees = chat.getParcelableExtra(InviteesVO.KEY);
        assertEquals("[u2]", invitees.getUserIds().toString());

        // the home screen, brought to the front, starts the chat with the contact and opens it
        server.answer("CREATE_CONVERSATION", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"id\":\"ub9\"}}");
        ActivityController<MainActivity> home = SignedIn.start(MainActivity.class, new Intent());
        home.newIntent(chat);
        assertEquals("[\"u2\",\"me\"]", server.sent.get(server.types().lastIndexOf("CREATE_CONVERSATION")).toJson()
                .getJSONObject("params").getJSONArray("user_ids").toString());
        home.newIntent(shadowOf(home.get()).getNextStartedActivity());
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ub9", ((BinderItemVo) Parcels.unwrap(opened.getParcelableExtra("UserBinderVO"))).toEntity().getId());
    }

    /** The home screen's Contacts tab, opened by a tap on the tab: its list. */
    private static ListView openContactsTab(MainActivity home) {
        TabLayout tabs = home.findViewById(R.id.bottom_bar);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Contacts".contentEquals(tabs.getTabAt(i).getText())) {
                SignedIn.tap(tabs.getTabAt(i).view);
            }
        }
        // the pager slides to the tab's page, frame by frame as the screen is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = home.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView contacts = null;
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ContactsTabFragment) {
                contacts = tab.getView().findViewById(android.R.id.list);
            }
        }
        return contacts;
    }

    @Test
    public void theContactsTabOpensMyTeamsAndMobileContacts() throws Exception {
        MainActivity home = SignedIn.start(MainActivity.class, new Intent()).get();
        ListView contacts = openContactsTab(home);
        ViewGroup headers = (ViewGroup) contacts.getAdapter().getView(0, null, contacts);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < headers.getChildCount(); i++) {
            TextView title = headers.getChildAt(i).findViewById(R.id.tv_title);
            if ("My Teams".contentEquals(title.getText()) || "Mobile Contacts".contentEquals(title.getText())) {
                headers.getChildAt(i).performClick();
                opened.add(shadowOf(home).getNextStartedActivity().getStringExtra("primary_fragment_clazz"));
            }
        }
        assertEquals("[" + RootTeamListFragment.class.getName() + ", " + ContactPickerFragment.class.getName() + "]",
                opened.toString());
    }

    @Test
    public void theContactsTabsFilterShowsMyTeamsOrAllContacts() throws Exception {
        // the server lists my contacts and my team
        server.answer("RETRIEVE_LIST", CONTACTS.replace("]}}", "],\"groups\":[{\"id\":\"t1\"}]}}"))
                .property("me", "t1", "id", "t1").property("me", "t1", "name", "Sales").property("me", "t1", "type", 10);
        MainActivity home = SignedIn.start(MainActivity.class, new Intent()).get();
        ListView contacts = openContactsTab(home);
        View tab = (View) contacts.getParent();

        SignedIn.tap(tab.findViewById(R.id.binder_filter));
        SignedIn.tap(tab.findViewById(R.id.filtertype_team));
        filtered();
        assertEquals("[Sales]", rows(contacts).toString());

        SignedIn.tap(tab.findViewById(R.id.binder_filter));
        SignedIn.tap(tab.findViewById(R.id.filtertype_all));
        filtered();
        assertEquals("[Sales, Adam, Anna, Zoe]", rows(contacts).toString());
    }

    @Test
    public void theDirectorysCallButtonCallsTheMember() throws Exception {
        // a member of the org Acme, whose directory lists Andy
        AudioCallTest.answerCalls(server).property("me", "", "org_id", "o1").property("me", "", "member_type", 3)
                .property("me", "", "org_name", "Acme")
                .answer("SEARCH_ORG_MEMBER", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"group_users\":[{\"id\":\"d1\"}]}}")
                .property("o1", "d1", "first_name", "Andy").property("o1", "d1", "user_id", "u9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity home = SignedIn.start(MainActivity.class, new Intent()).get();
        ViewGroup headers = (ViewGroup) SignedIn.shownRow(openContactsTab(home), 0);
        View directory = null;
        for (int i = 0; i < headers.getChildCount(); i++) {
            TextView title = headers.getChildAt(i).findViewById(R.id.tv_title);
            directory = title != null && "Acme".contentEquals(title.getText()) ? headers.getChildAt(i) : directory;
        }
        SignedIn.tap(directory);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactsListFragment.class.getName(), opened.getStringExtra("primary_fragment_clazz"));
        Activity business = SignedIn.start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).get();

        ListView members = (ListView) business.findViewById(android.R.id.list);
        View andy = SignedIn.shownRow(members, 0);
        assertEquals("Andy", ((TextView) andy.findViewById(R.id.tv_title)).getText().toString());
        SignedIn.tap(andy.findViewById(R.id.btn_call));
        // a meet flagged as a call, to which Andy is invited, and the call screen
        assertEquals("API_MXCallFlag", server.last("START_MEET", "").toJson().getJSONObject("params")
                .getJSONArray("tags").getJSONObject(0).getString("key"));
        assertEquals("u9", server.last("MEET_INVITE_IN_MEET", "").toJson().getJSONObject("params")
                .getJSONArray("user_ids").getString(0));
        assertEquals(LiveMeetActivity.class.getName(), shadowOf(business).getNextStartedActivity().getComponent().getClassName());
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedContactOpensItsProfile() throws Exception {
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();

        // a tap on the row, beside its call button
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        SignedIn.tap(SignedIn.shownRow(list, list.getHeaderViewsCount()));

        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactProfileFragment.class.getName(), profile.getStringExtra("primary_fragment_clazz"));
        Bundle args = profile.getBundleExtra("primary_fragment_args");
        TitleSubtitle contact = Parcels.unwrap(args.getParcelable("vo"));
        assertEquals("me/c2", contact.getTitle() + "/" + contact.getSubtitle());
        assertTrue(args.getBoolean("show_remove_from_contacts"));
    }

    @Test
    public void aCallWithoutVoIPStartsAMeetAndOpensTheInviteScreenWithTheContacts() throws Exception {
        // a meet, with calls over the internet turned off for the org
        AudioCallTest.answerCalls(server).property("me", "", "org_tags", "{\"B_Allow_Meet_Voip\":false}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = SignedIn.start(ContactsActivity.class, new Intent()).get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        View adam = SignedIn.shownRow(list, list.getHeaderViewsCount());
        assertEquals("Adam", ((TextView) adam.findViewById(R.id.tv_title)).getText().toString());
        SignedIn.tap(adam.findViewById(R.id.btn_call));
        shadowOf(Looper.getMainLooper()).idle();

        // the meet starts, Adam is invited to it, and the invite screen opens to invite more
        assertTrue(server.last("MEET_INVITE_IN_MEET", "").toJson().getJSONObject("params").toString().contains("\"u2\""));
        Intent invite = shadowOf(activity).getNextStartedActivity();
        Activity screen = SignedIn.start(Class.forName(invite.getComponent().getClassName()).asSubclass(Activity.class), invite).get();
        ListView contacts = (ListView) screen.findViewById(android.R.id.list);
        assertTrue(SignedIn.withText(SignedIn.shownRow(contacts, contacts.getHeaderViewsCount()), "Adam").isShown());
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
