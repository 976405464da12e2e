/*
 * Callbacks a SignaturePresenter uses to drive the signing screen, besides the progress calls
 * inherited from ProgressView.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.base.ProgressView;

public interface SignatureInitialsView extends ProgressView {
    public void onFileDeleted(String név);
    public void onSignFinished();
    public void onSignError();
    public void showSignature(String location);
}
