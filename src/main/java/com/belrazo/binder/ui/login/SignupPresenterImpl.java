/*
 * Drives the signup screen by passing requests to an AccountService and turning each asynchronous
 * callback into a call on the SignupView. The order of use is attachData, which creates the
 * service, then attachView, then the request methods. release clears both references. Every
 * request method checks the service first, so calls made before attachData or after release do
 * nothing. Each callback checks the view again, because it may arrive after release. Password
 * rules arrive as a ResponseData and are turned into ItemVo objects for the view.
 */
package com.belrazo.binder.ui.login;

import com.belrazo.binder.model.service.AccountService;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.ItemVo;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SignupPresenterImpl implements SignupPresenter {

    private static final String TAG = "k";

    private SignupView view;
    private AccountService accountService;

    @Override
    public void login(String email, String password, boolean clean) {
        Log.d(TAG, "login()");
        if (view != null) {
            view.showProgress();
        }
        if (accountService != null) {
            accountService.loginWithEmail(email, password,
                    new ApiCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            // The service's result is cast to Void, here and in the other
                            // callbacks, so a successful call must pass null as its response.
                            onLoginCompleted((Void) response);
                        }

                        public void onLoginCompleted(Void aVoid) {
                            Log.i(TAG, "onCompleted()");
                            if (view != null) {
                                view.hideProgress();
                                view.onLoginSuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // Login failures reach the view as the error code alone; the message
                            // text is only logged.
                            Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, error);
                            if (view != null) {
                                view.hideProgress();
                                view.showLoginError(errorCode);
                            }
                        }
                    });
        }
    }

    @Override
    public void signUp(String email,
            String firstName,
            String lastName,
            String org,
            String message) {
        // Signs up without a password by passing null to signUpWithTimeZone, which still sends the
        // time zone.
        signUpWithTimeZone(email, null, firstName, lastName, org, message);
    }

    /**
     * Package-visible factory that attachData uses, so a subclass overriding it swaps in another
     * AccountService.
     */
    AccountService createAccountService() {
        return new LoginService();
    }

    @Override
    public void attachData(Void param) {
        accountService = createAccountService();
    }

    @Override
    public void attachView(LoginView view) {
        // The cast needs a SignupView; any other LoginView throws ClassCastException here.
        this.view = (SignupView) view;
    }

    @Override
    public void release() {
        // After this, pending callbacks find a null view and skip their UI calls.
        view = null;
        if (accountService != null) {
            accountService = null;
        }
    }

    @Override
    public void loadPasswordRules() {
        if (accountService != null) {
            accountService.getPasswordRule(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    onPasswordRulesLoaded((ResponseData) response);
                }

                // Builds the rules in a fixed order (character, lowercase, uppercase, digit,
                // special) and drops any with a count of 0 or less; for example {"character": 8,
                // "digit": 0} yields only the character rule.
                public void onPasswordRulesLoaded(ResponseData responseData) {
                    if (responseData != null) {
                        List<ItemVo> mPasswordRules = new ArrayList<>();
                        if (responseData.has("character")) {
                            ItemVo item = new ItemVo("character",
                                    responseData.getInt("character"));
                            if (item.getRequiredCount() > 0) {
                                mPasswordRules.add(item);
                            }
                        }

                        if (responseData.has("lowercase")) {
                            ItemVo item = new ItemVo("lowercase",
                                    responseData.getInt("lowercase"));
                            if (item.getRequiredCount() > 0) {
                                mPasswordRules.add(item);
                            }
                        }

                        if (responseData.has("uppercase")) {
                            ItemVo item = new ItemVo("uppercase",
                                    responseData.getInt("uppercase"));
                            if (item.getRequiredCount() > 0) {
                                mPasswordRules.add(item);
                            }
                        }

                        if (responseData.has("digit")) {
                            ItemVo item = new ItemVo("digit",
                                    responseData.getInt("digit"));
                            if (item.getRequiredCount() > 0) {
                                mPasswordRules.add(item);
                            }
                        }

                        // A special rule also needs a non-empty special_characters value, since
                        // that set becomes the character class PasswordRuleAdapter matches
                        // against.
                        if (responseData.has("special")
                                && responseData.has("special_characters") && !StringUtils.isEmpty(responseData.getString("special_characters"))) {
                            ItemVo item = new ItemVo("special", responseData.getInt("special"), responseData.getString("special_characters"));
                            if (item.getRequiredCount() > 0) {
                                mPasswordRules.add(item);
                            }
                        }

                        // The view gets the list even when it is empty, while a null response
                        // sends nothing.
                        if (view != null) {
                            view.showPasswordRules(mPasswordRules);
                        }
                    }
                }

                // Errors are not passed on, so in that case the view gets no showPasswordRules
                // call.
                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void requestPasswordReset(String email, final boolean isSilent) {
        if (accountService != null) {
            accountService.verifyEmail(email,
                    new ApiCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            onResetRequestSent((Void) response);
                        }

                        public void onResetRequestSent(Void aVoid) {
                            if (view != null && !isSilent) {
                                view.onResetPasswordEmailSent();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (view != null && !isSilent) {
                                view.showResetPasswordError(i, s);
                            }
                        }
                    });
        }
    }

    @Override
    public void changePassword(String email, String password) {
        // The email and the new password go to verifyEmailCode. Success calls onPasswordChanged,
        // and failure passes only the code to showPasswordChangeError.
        if (accountService != null) {
            accountService.verifyEmailCode(email,
                    password,
                    new ApiCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            onPasswordChangeCompleted((Void) response);
                        }

                        public void onPasswordChangeCompleted(Void aVoid) {
                            if (view != null) {
                                view.onPasswordChanged();
                            }

                        }

                        @Override
                        public void onError(int code, String message) {
                            if (view != null) {
                                view.showPasswordChangeError(code);
                            }
                        }
                    });

        }
    }

    @Override
    public void signUpWithTimeZone(final String email,
            final String password,
            final String firstName,
            final String lastName,
            final String org,
            final String message) {
        Log.d(TAG, "signUp()");

        if (accountService != null) {
            if (view != null) {
                view.showProgress();
            }
            // The default zone's ID, such as "America/New_York", is sent with the registration; it
            // stays null only if getDefault returns null.
            String timeZoneId = null;
            TimeZone current = TimeZone.getDefault();
            if (current != null) {
                timeZoneId = current.getID();
            }

            accountService.register(email,
                    password,
                    firstName,
                    lastName,
                    org,
                    timeZoneId,
                    new ApiCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object response) {
                            onSignUpResult((Void) response);
                        }

                        public void onSignUpResult(Void aVoid) {
                            // After a successful signup, a non-empty message is used as a format
                            // string with the profile's group name as its one argument, so
                            // "Welcome to %s" with the group "Design" becomes "Welcome to Design"
                            // and goes to createBinder. Without settings or a group name, no
                            // binder is created.
                            if (!com.belrazo.isdk.util.StringUtils.isEmpty(message)
                                    && MyProfileInteractorImpl.getInstance().getSettings() != null
                                    && !StringUtils.isEmpty(
                                    MyProfileInteractorImpl.getInstance()
                                            .getSettings()
                                            .getGroupName())) {
                                MyProfileInteractorImpl.getInstance()
                                        .createBinder(null, String.format(message,
                                                MyProfileInteractorImpl.getInstance()
                                                        .getSettings()
                                                        .getGroupName()));
                            }
                            if (view != null) {
                                view.hideProgress();
                                view.onSignUpCompleted(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // Unlike login, signup failures show the message text rather than the
                            // code.
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, error);
                            if (view != null) {
                                view.hideProgress();
                                view.showSignUpError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing; only release drops the view.
     */
    @Override
    public void detachView() {
    }

}
