/*
 * Sets the application up at start-up, after the base class's onCreate. It calls
 * SdkDelegate.readUserIdFromLocal with the application as context, gives the delegate a
 * UiProvider, a location callback holder and an app key, and installs a home-screen provider and
 * the page view factories. Only then does it call the base initApp. After that it maps
 * LoginActivity to navigator id 104, fills the cover picker's table from raw resources and logs
 * how long all of this took.
 */
package com.jaltator.thread;

import android.content.Context;

import com.belrazo.binder.BaseApplication;
import com.belrazo.binder.PageFactory;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.HomeScreenProvider;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.contract.FragmentPageSource;
import com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.location.tencent.map.TencentLocationProvider;
import com.belrazo.binder.ui.page.PageViewFactory;
import com.belrazo.binder.ui.timeline.cover.CoverPickerFragment;
import com.belrazo.util.Log;

import id.thread.login.LoginActivity;

/**
 * The application class.
 */
public class BelrazoApplication extends BaseApplication {
    private static final String TAG = "BelrazoApplication";

    // raw resource names registered with the timeline's cover picker by their resource identifier
    private static final String[] rawResourceNames = {
            "rocket", "sell", "analyze", "vision", "collaborate", "video_marketing", "develop", "technology", "investment",
            "strategy", "business_plan", "contract", "big_business", "business_chat", "mission", "challenge", "news",
            "company", "help", "impact", "team", "revenue", "time_management", "management", "research", "objectives",
            "references", "success", "innovation", "promote", "business_model", "account_planning", "strategy_dynamics",
            "create_profit", "on_the_go"
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Start time in milliseconds, so the logged cost covers every step after super.onCreate().
        long ctm = System.currentTimeMillis();
        SdkDelegate.readUserIdFromLocal((Context) this);
        SdkDelegate.getInstance().setMeetSdkDelegate(new UiProvider());
        SdkDelegate.getInstance().setCallbackHolder(new TencentLocationProvider());

        SdkDelegate.getInstance().setAppKey("Example Support");
        AppManager.getInstance().setHomeScreenProvider(new HomeScreenProvider() {

            private volatile FragmentPageSource pageSource;

            @Override
            public FragmentPageSource getHomeScreen() {
                // Double-checked locking: the unlocked check skips the lock once the tabs exist,
                // the locked re-check stops two threads from each building a HomeTabs, and
                // volatile makes the fully built instance visible to other threads.
                if (pageSource == null) {
                    synchronized (HomeTabs.class) {
                        if (pageSource == null) {
                            pageSource = new HomeTabs();
                        }
                    }
                }
                return pageSource;
            }
        });

        PageViewFactory.getInstance().setContainerFactory(new PageContainerFactoryImpl());
        // The page types of the base factory; PageFactory is abstract and has no other subclass.
        PageViewFactory.getInstance().setPageFactory(new PageFactory() { });
        // Runs after the delegates, the home-screen provider and the page factories above are set,
        // so they are already in place when the base initialisation runs.
        super.initApp();
        Navigator.registerActivityClass(104, LoginActivity.class);
        registerRawResources();
        long dtm = System.currentTimeMillis() - ctm;
        Log.i(TAG, String.format("initialization cost %d ms", dtm));
    }

    private void registerRawResources() {
        for (int i = 0; i < rawResourceNames.length; i++) {
            // getIdentifier returns 0 when no raw resource has that name, so a missing file is
            // still stored under its name, with id 0.
            CoverPickerFragment.COVERS.put(rawResourceNames[i], getResources().getIdentifier(rawResourceNames[i], "raw", getPackageName()));
        }
    }
}
