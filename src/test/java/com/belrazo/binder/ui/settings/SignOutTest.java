package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.list.CellItem;
import com.belrazo.isdk.SdkApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import id.thread.login.LoginActivity;

/**
 * The More tab: signing out, where the server ends the session and the first screen comes back;
 * the banner that asks to confirm the email.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private ScriptedSdk server;
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** Starts the home screen and opens its More tab, whose list it returns. */
    private ListView openMoreTab() throws Exception {
        activity = SignedIn.start(MainActivity.class, new Intent()).get();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.tabContent);
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MoreFragment) {
                list = (ListView) tab.getView().findViewById(android.R.id.list);
            }
        }
        return list;
    }

    @Test
    public void theEmailBannerGoesOnceTheServerConfirmsTheEmail() throws Exception {
        server = SignedIn.install(new ScriptedSdk().property("me", "", "email", "ann@example.com"));
        // the user's profile subscribes afresh, as at a sign-in, for the server to tell of the email
        MyProfileInteractorImpl.getInstance().startUpgrade();
        ListView list = openMoreTab();
        assertNotNull(list.findViewById(R.id.btn_resend_confirmation));

        server.push("SUBSCRIBE_USER", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"event\":"
                + "[{\"name\":\"EMAIL_VERIFY_CHANGED\",\"is_verified\":true}]}}");
        assertNull(list.findViewById(R.id.btn_resend_confirmation));
    }

    @Test
    public void signingOutEndsTheSessionAndBringsBackTheFirstScreen() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        ListView list = openMoreTab();
        int logOut = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CellItem && ((CellItem) row).getItemType() == 5) {
                logOut = i;
            }
        }
        // the rows are drawn, and the list is scrolled down to Log Out, which is tapped
        for (int position : new int[] {0, logOut}) {
            list.setSelection(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
        }
        View row = list.getChildAt(logOut - list.getFirstVisiblePosition());
        assertEquals("Log Out", ((TextView) row.findViewById(R.id.tv_row_label)).getText().toString());
        list.performItemClick(row, logOut, logOut);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.types().contains("LOGOUT"));

        // the server tells that the session has ended
        SdkDelegate.getInstance().onSyncStateChanged(SdkApi.DataState.NONE, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
