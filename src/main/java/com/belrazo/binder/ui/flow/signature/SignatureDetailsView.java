package com.belrazo.binder.ui.flow.signature;

import com.belrazo.binder.ui.flow.FeedView;

/**
 * View callbacks for signature details: decline errors and refreshing after a file update.
 */
public interface SignatureDetailsView extends FeedView {

    void showFileDeletedError();

    void showGenericError();

    void refreshDetails();
}
