/*
 * Callbacks the presenter uses to give the fragment candidates, the save outcome and the
 * sign-by-order result, plus progress.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface SignersView extends ProgressView {
    void showSigners(List<Member> signers);

    void onSignersSaved();

    void onSignersError();

    void onSignatureResult(boolean success);
}
