/*
 * Sends external VIEW intents into the binder picker. openUriInBinder stores the intent's URI as
 * the pending URI in SdkDelegate and starts BinderListFragment for a result under the caller's
 * request code. Intents in the appScheme scheme or the fixed SSO-login scheme are skipped.
 */
package com.belrazo.binder.ui.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.util.Arrays;

public class UriIntentHelper {
    private static final String logTag = "";

    /**
     * Changing this value changes which links isExternalViewIntent treats as the app's own.
     */
    public static String appScheme = "belrazo";

    private UriIntentHelper() {
    }

    /**
     * Opens the binder list for a VIEW intent whose scheme is not the app's own.
     */
    public static void openUriInBinder(Activity activity, int requestCode, Intent intent) {
        if (!isExternalViewIntent(intent)) {
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            SdkDelegate.getInstance().setPendingUris(Arrays.asList(new Uri[]{uri}));
            NavigationUtils.startStackActivityForResult(activity, requestCode,
                    FragmentTypes.getActivityClass(8), BinderListFragment.class.getName(), null);
        }
    }

    /**
     * A URI with no scheme, or no data at all, still counts as external when the action is
     * ACTION_VIEW.
     */
    private static boolean isExternalViewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (appScheme.equals(scheme) || scheme.equals("belrazo-sso-login")))
                return false;
        }
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
    }
}
