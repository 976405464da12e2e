/*
 * Contract for the signing screen's presenter: it binds the signature file and the binder, loads
 * and saves the signature, and supplies the name the view prefills.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;

public interface SignaturePresenter extends Presenter<SignatureInitialsView, SignatureFile> {
    public void bindBinderObject(final Binder binder);
    public void saveSignature(String name, boolean anonymous);
    public String getSignatureId();
    public void loadSignature();
}
