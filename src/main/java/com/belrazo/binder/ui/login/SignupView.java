/*
 * Callbacks the signup presenter uses to report results to the screen: the reset-email and
 * password-change outcomes, the loaded password rules, and signup success or failure with a
 * message.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.ui.vo.ItemVo;

import java.util.List;

public interface SignupView extends LoginView {

    /**
     * called when sending reset-password email succeed.
     */
    void onResetPasswordEmailSent();

    void showResetPasswordError(int errorCode, String message);

    /**
     * called when updating password succeed.
     */
    void onPasswordChanged();

    void showPasswordChangeError(int errorCode);

    void showPasswordRules(List<ItemVo> rules);

    void onSignUpCompleted(boolean successful);

    void showSignUpError(String message);

}
