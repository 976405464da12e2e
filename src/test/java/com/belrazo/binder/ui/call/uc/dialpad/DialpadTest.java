package com.belrazo.binder.ui.call.uc.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.impl.AudioCallTest;
import com.belrazo.binder.ui.call.uc.CallFragment;
import com.belrazo.binder.ui.call.uc.logs.CallLogTest;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.contacts.PhoneContactsTest;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.SdkApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A number dialled on the dial pad, or picked from the contacts in Recents, is called: a call meet
 * starts and the call screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {
    /** The phone's address book: Dana, with one number. */
    public static class PhoneBook extends PhoneContactsTest.AddressBook {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"7", "Dana", 1, "55502"});
            return cursor;
        }
    }

    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(AudioCallTest.answerCalls(new ScriptedSdk())
                .answer("USER_CREATE_CALL_LOG", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_log_id\":\"cl1\"}}"));
        // the SDK reports the signed-in user online, and the app starts following the calls
        SdkDelegate.getInstance().onSyncStateChanged(SdkApi.DataState.ONLINE, 0);
    }

    @After
    public void tearDown() throws Exception {
        MeetManager.getInstance().leaveOrForceEndMeet(true, null);
        ShadowLooper.idleMainLooper();
        server.uninstall();
    }

    @Test
    public void aContactPickedInRecentsIsOnTheDialPadAndCalled() throws Exception {
        // no calls yet, and the contact Carl, with a phone number
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[],\"contacts\":[{\"id\":\"c2\"}]}}")
                .property("me", "c2", "first_name", "Carl").property("me", "c2", "user_id", "u2")
                .property("me", "c2", "phone_number", "55501");
        MXStackActivity recents = CallLogTest.openRecents(server);
        SignedIn.tap(recents.findViewById(R.id.pickAnContact));
        Intent pick = shadowOf(recents).getNextStartedActivityForResult().intent;
        Activity picker = SignedIn.start(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).get();
        ListView contacts = picker.findViewById(android.R.id.list);
        SignedIn.tap(SignedIn.shownRow(contacts, contacts.getHeaderViewsCount()));
        shadowOf(recents).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // the dial pad shows Carl's number, and Call calls it
        MXStackActivity dialpad = SignedIn.start(MXStackActivity.class, shadowOf(recents).getNextStartedActivity()).get();
        assertEquals("55501", ((EditText) dialpad.findViewById(R.id.digits)).getText().toString());
        SignedIn.tap(dialpad.findViewById(R.id.dialpad_floating_action_button));
        JSONObject log = server.last("USER_CREATE_CALL_LOG", "").toJson().getJSONObject("params");
        assertTrue(log.getString("peer_sip_address"), log.getString("peer_sip_address").startsWith("<sip:55501@"));
        assertEquals(LiveMeetActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aContactPickedInThePhonesContactsGivesItsNumber() throws Exception {
        server.answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"call_logs\":[]}}");
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MXStackActivity recents = CallLogTest.openRecents(server);
        SignedIn.tap(recents.findViewById(R.id.navigation_bar).findViewById(R.id.btn_left_image));
        Intent pick = shadowOf(recents).getNextStartedActivityForResult().intent;
        Activity picker = SignedIn.start(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).get();
        ListView contacts = picker.findViewById(android.R.id.list);
        // the address book is read by a loader on a worker thread
        for (int i = 0; i < 100 && contacts.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        SignedIn.tap(SignedIn.shownRow(contacts, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("55502", shadowOf(picker).getResultIntent().getStringExtra("selected_contact_number"));
    }

    @Test
    public void aDialledNumberIsCalled() throws Exception {
        Navigator.navigateToDialpad(RuntimeEnvironment.getApplication(), null);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MXStackActivity screen = SignedIn.start(MXStackActivity.class, shown).get();
        for (int key : new int[]{R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one}) {
            screen.findViewById(key).performClick();
        }
        assertEquals("55501", ((EditText) screen.findViewById(R.id.digits)).getText().toString());
        screen.findViewById(R.id.dialpad_floating_action_button).performClick();
        ShadowLooper.idleMainLooper();

        // a call is a meet flagged as one, whose audio joins at once, and a call log to the number
        JSONObject meet = server.last("START_MEET", "").toJson().getJSONObject("params");
        assertTrue(meet.getBoolean("iscall"));
        assertEquals("API_MXCallFlag", meet.getJSONArray("tags").getJSONObject(0).getString("key"));
        JSONObject log = server.last("USER_CREATE_CALL_LOG", "").toJson().getJSONObject("params");
        assertEquals("k1", log.getString("session_key"));
        assertTrue(log.getString("peer_sip_address"), log.getString("peer_sip_address").startsWith("<sip:55501@"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("call_type", -1));
        assertEquals("55501", call.getStringExtra("call_peer_number"));
        LiveMeetActivity callScreen = SignedIn.start(LiveMeetActivity.class, call).get();
        assertTrue(callScreen.getSupportFragmentManager().findFragmentById(R.id.MX_RootView) instanceof CallFragment);

        // hung up (End, confirmed), the call ends and its screen closes
        callScreen.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(server.last("END_MEET", "") != null);
        assertFalse(MeetManager.getInstance().hasActiveCall());
        assertTrue(callScreen.isFinishing());
    }
}
