/*
 * Presenter contract for the signature screen, attached with a Boolean that selects initials mode;
 * delete methods report through callbacks, update methods do not.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.Presenter;

public interface SignaturePresenter extends Presenter<SignatureDisplay, Boolean> {
    void deleteSignature(AsyncCallbacks.Callback<Void> callback);

    void updateUserSignature(String signFilePath);

    void deleteInitials(AsyncCallbacks.Callback<Void> callback);

    void updateUserInitials(String signFilePath);
}
