package com.belrazo.sdk.common;

import android.view.View;

/**
 * Set by the host app on a controller to take over a user action. The view is the one the user
 * acted on, or null when the action did not come from a view.
 *
 * @param <T> the type of the action's parameter
 */
public interface ActionListener<T> {

    void onAction(View view, T param);
}
