/*
 * View callback that receives the image reference the presenter just submitted.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.ProgressView;

public interface EmailChangeView extends ProgressView {
    void onEmailChanged(String largeUrl);
}
