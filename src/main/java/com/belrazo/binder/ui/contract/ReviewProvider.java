package com.belrazo.binder.ui.contract;

import android.content.Intent;

/**
 * Opens the app's page in the app store, for the user to review it.
 */
public interface ReviewProvider {
    /**
     * @return the intent to start, or null when the app has no store page.
     */
    Intent getReviewIntent();
}
