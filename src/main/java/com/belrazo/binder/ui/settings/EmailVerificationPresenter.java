package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for the email-verification screen. It attaches a SettingsView and takes no attach data
 * (Void).
 */
public interface EmailVerificationPresenter extends Presenter<SettingsView, Void> {

    /**
     * Resend email to the user to active the account
     */
    void resendVerificationEmail(boolean isInActionBar);

    /**
     * change account email
     *
     * @param email the new email address
     */
    void changeEmail(String email);
}
