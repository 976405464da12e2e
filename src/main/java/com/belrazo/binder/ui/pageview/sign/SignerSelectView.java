/*
 * Declares a contract that extends Presenter, bound to a SignersView and a Binder. It adds calls
 * to show a signer list, show a signature file and set whether signing goes in order.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface SignerSelectView extends Presenter<SignersView, Binder> {

    void showSigners(List<Member> signers);

    void showSignature(SignatureFile signatureFile);

    void setSignByOrder(boolean signByOrder);
}
