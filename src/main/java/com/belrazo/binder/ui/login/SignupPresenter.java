/*
 * Declares what the signup screen asks of its presenter beyond login: loading password rules,
 * resetting and changing a password, and registering an account with or without a password.
 */
package com.belrazo.binder.ui.login;

public interface SignupPresenter extends LoginPresenter {

    void loadPasswordRules();

    void changePassword(String email, String password);

    void requestPasswordReset(String email, boolean isSilent);

    void signUpWithTimeZone(final String email,
            final String password,
            final String firstName,
            final String lastName,
            final String org,
            final String welcomeMessage);

    void signUp(final String email,
            final String firstName,
            final String lastName,
            final String org,
            final String welcomeMessage);
}
