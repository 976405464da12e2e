package com.belrazo.binder.ui.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal tab of the main screen shows its page, and the links tapped on it open in the tab. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void aLinkTappedOnThePortalOpensInTheTab() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
        MainActivity main = SignedIn.start(MainActivity.class, new Intent()).get();
        // the portal builds its page once its tab is shown
        ViewPager tabs = (ViewPager) main.findViewById(R.id.tabContent);
        WebView page = null;
        for (int i = 0; page == null; i++) {
            tabs.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof PortalFragment && tab.getUserVisibleHint()) {
                    page = (WebView) tab.getView().findViewById(R.id.webview);
                }
            }
        }
        String home = shadowOf(page).getLastLoadedUrl();

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/today"));
        assertEquals("http://news.example/today", shadowOf(page).getLastLoadedUrl());
        assertTrue(home != null && !home.equals("http://news.example/today"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
