/*
 * View contract: progress display plus a callback with the path to show.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.ProgressView;

public interface SignatureDisplay extends ProgressView {
    void onSignatureLoaded(String signatureUri);
}
