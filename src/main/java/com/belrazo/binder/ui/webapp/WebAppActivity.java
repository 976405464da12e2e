/*
 * Hosts up to three web pages in R.id.webapp_content, chosen by the int "type" extra that one of
 * the three start methods puts into the intent along with url, title and from. handleIntent checks
 * the extras, reuses or creates the fragment for that type, and binds a WebAppConfigImpl built
 * from the extras and a subscription service. It then adds or shows that fragment, hiding the one
 * on top, or reloads it if it was already on top. After the activity is recreated, fragments are
 * found again by tag and their back listeners are set again, because listeners are only assigned
 * in code. The web and tab pages close the activity on back, while the portal page goes back to
 * the tab page when one exists.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.core.subscription.ServiceBase;
import com.belrazo.core.subscription.SubscriptionRepository;
import com.belrazo.util.Log;

public class WebAppActivity extends BaseActivity {

    private static final String TAG = "WebAppActivity";
    private static final String TAG_WEB = "webapp_web";
    private static final String TAG_TAB = "webapp_tab";
    private static final String TAG_PORTAL = "webapp_portal";

    private WebAppPageFragment webFragment;
    private WebAppPageFragment tabFragment;
    private WebAppPageFragment portalFragment;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows callers to pass a non-Activity context. The same flag applies
     * to the other two starters.
     */
    public static void start(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", WebAppContract.Params.TYPE_WEB_APP_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The portal page gets an empty from and the type that handleIntent pairs with backListener.
     */
    public static void startPortal(Context context, String url, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", "");
        intent.putExtra("type", WebAppContract.Params.TYPE_RENAMED_APP_FRAGMENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startTab(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", WebAppContract.Params.TYPE_WEB_APP_TAB_FRAGMENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webapp);
        Log.d(TAG, "onCreate(savedInstanceState={}, intent={})...", savedInstanceState, getIntent());
        // On a restore, the fragment manager has already re-added the fragments, so the intent is
        // not handled again; only the fields and listeners are restored.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            FragmentManager fm = getSupportFragmentManager();
            webFragment = (WebAppPageFragment) fm.findFragmentByTag(TAG_WEB);
            tabFragment = (WebAppPageFragment) fm.findFragmentByTag(TAG_TAB);
            portalFragment = (WebAppPageFragment) fm.findFragmentByTag(TAG_PORTAL);
            if (webFragment != null) {
                webFragment.setOnBackListener(closeListener);
            }

            if (tabFragment != null) {
                tabFragment.setOnBackListener(closeListener);
            }

            if (portalFragment != null) {
                portalFragment.setOnBackListener(backListener);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent...");
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private final WebAppPageFragment.OnBackListener closeListener = new WebAppPageFragment.OnBackListener() {
        @Override
        public void onBack() {
            finish();
        }
    };

    /**
     * The portal fragment is removed but stays in its field, so the next portal intent finds
     * isAdded false and adds the same instance again.
     */
    private final WebAppPageFragment.OnBackListener backListener = new WebAppPageFragment.OnBackListener() {
        @Override
        public void onBack() {
            FragmentManager fm = getSupportFragmentManager();
            if (tabFragment == null) {
                finish();
            } else {
                fm.beginTransaction().remove(portalFragment).show(tabFragment).commit();
            }
        }
    };

    /**
     * Finishes the activity if the intent is null or its url or title is empty. A missing type
     * defaults to the web page type.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "handleIntent failed: no intent!");
            finish();
            return;
        }

        String url   = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String from = intent.getStringExtra("from");
        int type = intent.getIntExtra("type", WebAppContract.Params.TYPE_WEB_APP_ACTIVITY);

        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "handleIntent failed: invalid url({})", url);
            finish();
            return;
        }

        if (TextUtils.isEmpty(title)) {
            Log.e(TAG, "handleIntent failed: invalid title({})", title);
            finish();
            return;
        }

        WebAppPageFragment target;
        String tag;
        ServiceBase service;
        boolean showActionBar;
        FragmentManager fm = getSupportFragmentManager();

        // Each type chooses its fragment, tag, service and action-bar flag. The tab type alone
        // creates a WebAppTabFragment, and only the web page uses the feature-check service and
        // hides the action bar.
        switch (type) {
            case WebAppContract.Params.TYPE_WEB_APP_ACTIVITY:
                if (webFragment == null) {
                    webFragment = new WebAppPageFragment();
                    webFragment.setOnBackListener(closeListener);
                }
                target = webFragment;
                tag = TAG_WEB;
                service = SubscriptionRepository.getInstance().getFeatureCheck();
                showActionBar = false;
                break;

            case WebAppContract.Params.TYPE_WEB_APP_TAB_FRAGMENT:
                if (tabFragment == null) {
                    tabFragment = new WebAppTabFragment();
                    tabFragment.setOnBackListener(closeListener);
                }
                target = tabFragment;
                tag = TAG_TAB;
                service = SubscriptionRepository.getInstance().getSubscriptionList();
                showActionBar = true;
                break;

            case WebAppContract.Params.TYPE_RENAMED_APP_FRAGMENT:
                if (portalFragment == null) {
                    portalFragment = new WebAppPageFragment();
                    portalFragment.setOnBackListener(backListener);
                }
                target = portalFragment;
                tag = TAG_PORTAL;
                service = SubscriptionRepository.getInstance().getSubscriptionList();
                showActionBar = true;
                break;

            default:
                Log.e(TAG, "handleIntent failed: invalid type({})", type);
                finish();
                return;
        }

        Log.d(TAG, "handleIntent(url={}, title={}, from={})...", url, title, from);

        // showActionBar goes into the Params embedded slot.
        WebAppContract.Params params   = new WebAppContract.Params(showActionBar, url, title, from);
        WebAppConfigImpl      config   = new WebAppConfigImpl(params, service);
        // A new config is bound for every intent, even when the fragment instance is reused.
        config.bind(target);

        //Fragment previous
        WebAppPageFragment attachedFragment = (WebAppPageFragment) fm.findFragmentById(R.id.webapp_content);

        //Start to transaction
        FragmentTransaction ft = fm.beginTransaction();
        // Adding an already-added fragment would throw, so a reused instance is only shown.
        if (!target.isAdded()) {
            ft.add(R.id.webapp_content, target, tag);
        }

        // If the target is already on top, it reloads with the new config. If another page is on
        // top, that page is hidden and the target shown. If the container is empty, the add alone
        // displays it.
        if (attachedFragment == target) {
            target.reload();
        } else if (attachedFragment != null) {
            ft.hide(attachedFragment).show(target);
        }

        ft.commit();
    }
}
