package com.jaltator.thread;

import android.content.Context;

import com.belrazo.b.a.c.d;
import com.belrazo.binder.ui.app.p;
import com.belrazo.binder.ui.app.q;
import com.belrazo.binder.ui.app.x;
import com.belrazo.binder.ui.page.f_2;
import com.belrazo.binder.ui.contract.h;
import com.belrazo.util.Log;

import id.thread.login.LoginActivity;

/**
 * The application class.
 */
public class BelrazoApplication extends com.belrazo.binder.a_2 {
    /**
     * Appears only in the start-up timing log below.
     */
    private static final String TAG = "BelrazoApplication";

    // raw resource names registered with the timeline by their resource identifier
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
        // Timing covers only the set-up between this line and the log, not super.onCreate().
        long ctm = System.currentTimeMillis();
        com.belrazo.binder.ui.app.b_2.a((Context) this);
        com.belrazo.binder.ui.app.b_2.c().a(new UiProvider());
        com.belrazo.binder.ui.app.b_2.c().a(new com.belrazo.b.a.c.b_2());

        com.belrazo.binder.ui.app.b_2.c().f("Example Support");
        x.a().a(new q() {

            private h pageSource;

            @Override
            public h a() {
                // The page source is built on the first request and then reused; the second null
                // check inside the lock stops two threads from each creating a HomeTabs.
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

        f_2.a(new d());
        super.a();
        p.a(104, LoginActivity.class);
        registerRawResources();
        long dtm = System.currentTimeMillis() - ctm;
        Log.i(TAG, String.format("initialization cost %d ms", dtm));
    }

    private void registerRawResources() {
        // getIdentifier returns 0 when no raw resource has that name, and that 0 is stored under
        // the name as is.
        for (int i = 0; i < rawResourceNames.length; i++) {
            com.belrazo.binder.ui.timeline.a.a_2.a.put(rawResourceNames[i], getResources().getIdentifier(rawResourceNames[i], "raw", getPackageName()));
        }
    }
}
