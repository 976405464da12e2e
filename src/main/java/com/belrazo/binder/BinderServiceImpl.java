package com.belrazo.binder;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.contract.BinderServiceContract;

/**
 * The app's own services that the screens ask AppManager for: the store page where the user
 * reviews the app.
 */
public class BinderServiceImpl implements BinderServiceContract {

    /**
     * @return an intent that opens this app's page in the app store
     */
    @Override
    public Intent getReviewIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SdkDelegate.getPackageName()));
    }
}
