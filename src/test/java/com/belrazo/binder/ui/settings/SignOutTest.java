package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.belrazo.binder.R;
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

/** Signing out from the More tab: the server ends the session and the first screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void signingOutEndsTheSessionAndBringsBackTheFirstScreen() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        MainActivity activity = SignedIn.start(MainActivity.class, new Intent()).get();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.tabContent);
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof MoreFragment) {
                list = (ListView) tab.getView().findViewById(android.R.id.list);
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof CellItem && ((CellItem) row).getType() == 5) {
                list.performItemClick(null, i, i);
            }
        }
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
