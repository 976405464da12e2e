package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.isdk.response.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts, opened from the contacts screen: each address book email is listed, and
 * inviting one adds it to the user's contacts and starts a chat with it; opened in an invite by
 * email, their Skip closes the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    /** The phone's address book: one person with an email. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Eve", "eve@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk()
                .answer("ADD_CONTACT", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"item_id\":\"c9\"}}")
                .property("me", "c9", "email", "eve@example.com"));
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void anInvitedPhoneContactIsAddedAndAChatStarts() throws Exception {
        ContactsActivity activity = SignedIn.start(ContactsActivity.class, new Intent()).get();
        View header = SignedIn.withText(activity.findViewById(android.R.id.list), "Mobile Contacts");
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        SignedIn.tap(header);

        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack).getView().findViewById(android.R.id.list);
        // the address book is read by a loader on a worker thread
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View row = SignedIn.shownRow(list, 0);
        assertEquals("Eve", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        SignedIn.tap(row.findViewById(R.id.invite_text));

        JSONObject added = server.sent.get(server.types().lastIndexOf("ADD_CONTACT")).toJson();
        assertEquals("eve@example.com", added.getJSONObject("params").getString("email"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belrazo.action.CREATE_PRIVATE_CHAT", chat.getAction());
        InviteesVO invitees = chat.getParcelableExtra(InviteesVO.KEY);
        assertEquals("[eve@example.com]", invitees.getEmails().toString());
    }

    @Test
    public void skipOnThePhoneContactsOfAnInviteByEmailClosesTheInvite() throws Exception {
        Bundle args = new Bundle();
        args.putInt("invite_type", 11);
        InviteActivity activity = SignedIn.start(InviteActivity.class,
                new Intent().putExtra("primary_fragment_args", args)).get();
        View header = SignedIn.withText(activity.findViewById(android.R.id.list), "Mobile Contacts");
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        SignedIn.tap(header);

        TextView skip = (TextView) activity.findViewById(R.id.btn_left_text);
        assertEquals(activity.getString(R.string.Skip), skip.getText().toString());
        SignedIn.tap(skip);
        assertTrue(activity.isFinishing());
    }
}
