package com.belrazo.binder.ui.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription's web app: tapped in the timeline's subscriptions, its page opens, and the apps
 * that the page asks for open on a page of their own, whose own requests load in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    private ScriptedSdk server;

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    private static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.webapp_webview);
    }

    /** The page's script asks the app to open another web app. */
    private static void openApp(Activity activity, String url, String title) {
        ((WebAppBridge) shadowOf(page(activity)).getJavascriptInterface("android_object_postMessageListener"))
                .onMessagePosted("{\"action\":\"openApp\",\"data\":{\"url\":\"" + url + "\",\"title\":\"" + title + "\"}}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the subscription "News" in the timeline's subscriptions and opens its web app. */
    private ActivityController<WebAppActivity> openSubscription() throws Exception {
        server = SignedIn.install(new ScriptedSdk().answer("RETRIEVE_LIST", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"subscriptions\":["
                + "{\"id\":\"s1\",\"name\":\"News\",\"title\":\"News\",\"is_favorite\":true,\"updated_time\":3000}]}}")
                .property("me", "", "current_user_token", "t1"));
        MainActivity main = SignedIn.start(MainActivity.class, new Intent()).get();
        ListView timeline = (ListView) main.findViewById(R.id.left_fragment).findViewById(android.R.id.list);
        View header = timeline.getAdapter().getView(0, null, timeline);
        timeline.performItemClick(header, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView subscribed = main.findViewById(R.id.left_fragment).findViewById(R.id.subscription_list);
        subscribed.performItemClick(null, 0, 0);
        return SignedIn.start(WebAppActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aSubscriptionsPageOpensTheAppsThatItAsksFor() throws Exception {
        Activity webApp = openSubscription().get();
        assertEquals(SdkDelegate.getInstance().getSubscriptionUrl("s1"), shadowOf(page(webApp)).getLastLoadedUrl());
        openApp(webApp, "https://apps.example/board", "Board");

        Activity portal = SignedIn.start(WebAppActivity.class, shadowOf(webApp).getNextStartedActivity()).get();
        assertEquals("https://apps.example/board", shadowOf(page(portal)).getLastLoadedUrl());
        openApp(portal, "https://apps.example/tasks", "Tasks");
        assertEquals("https://apps.example/tasks", shadowOf(page(portal)).getLastLoadedUrl());
        assertEquals("Tasks", ((ActionBarView) portal.findViewById(R.id.webapp_action_bar)).getTitle().toString());
    }

    @Test
    public void anAppThatAPortalAsksForFromItsScriptLoadsInItsPlace() throws Exception {
        Activity webApp = openSubscription().get();
        openApp(webApp, "https://apps.example/board", "Board");
        Activity portal = SignedIn.start(WebAppActivity.class, shadowOf(webApp).getNextStartedActivity()).get();

        // the page's script calls the bridge on a thread of the web view's own, not on the UI thread
        Thread bridge = new Thread(() -> ((WebAppBridge) shadowOf(page(portal)).getJavascriptInterface("android_object_postMessageListener"))
                .onMessagePosted("{\"action\":\"openApp\",\"data\":{\"url\":\"https://apps.example/tasks\",\"title\":\"Tasks\"}}"));
        List<Throwable> thrown = new ArrayList<>();
        bridge.setUncaughtExceptionHandler((thread, failure) -> thrown.add(failure));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", thrown.toString());
        assertEquals("https://apps.example/tasks", shadowOf(page(portal)).getLastLoadedUrl());
        assertEquals("Tasks", ((ActionBarView) portal.findViewById(R.id.webapp_action_bar)).getTitle().toString());
    }

    @Test
    public void aSubscriptionsPageIsSignedInAsTheUser() throws Exception {
        openSubscription();
        String cookies = CookieManager.getInstance().getCookie(SdkDelegate.getInstance().getSubscriptionUrl("s1"));
        assertTrue(cookies, cookies.contains("c_user=me") && cookies.contains("token=t1"));
    }

    @Test
    public void aTurnedSubscriptionsPageStillClosesFromItsBackButton() throws Exception {
        ActivityController<WebAppActivity> webApp = openSubscription();
        webApp.recreate();
        View back = webApp.get().findViewById(R.id.btn_left_text);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(webApp.get().isFinishing());
    }
}
