/*
 * Callbacks the join presenter uses: a redirect to email verification and a signal that the
 * request has ended.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.ProgressView;

public interface JoinBusinessOrgView extends ProgressView {

    public void showEmailVerification();

    public void onJoinDone();
}
