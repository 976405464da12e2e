/*
 * Drives a five-page sign-up flow held in a ViewFlipper: an entry page, email entry, emailed-code
 * verification, password choice and name entry. Clicks and text changes go to the presenter. The
 * presenter's SignupView callbacks come back here to show errors, open the terms dialog or advance
 * the flipper. showNextPage resets the inputs of each page as it is entered and refreshes the
 * title. A Handler delays the step that follows a code check, and it re-enables the resend button
 * thirty seconds after a send. An optional chat-screen extension from AppManager receives the same
 * presenter and is forwarded the fragment's lifecycle callbacks.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.ChatScreenProvider;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.base.BaseBrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.contract.LoginNavigationContract;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.ItemVo;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's SignupView and as the listener for clicks, editor actions and text
 * changes. The presenter is created in onCreate but gets this view only in onViewCreated.
 */
public class SignupFragment extends PresenterFragment<SignupPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, MXEditText.OnTextChangedListener, SignupView {
    private static final String TAG = SignupFragment.class.getSimpleName();
    private BaseBrandingButton signUpWithEmailButton;

    private BrandingTextView toLogInText;
    private TextView emailErrorText;
    private BaseBrandingButton emailContinueButton;

    private BrandingTextView openEmailAppButton;
    private BrandingButtonWithBorder resendCodeButton;

    private BaseBrandingButton passwordContinueButton;

    private BaseBrandingButton startCollaboratingButton;
    private MXEditText firstNameEdit;
    private MXEditText lastNameEdit;
    private MXEditText emailEdit;
    private MXEditText passwordEdit;
    private MXVerifyCodeView verifyCodeView;
    private TextView verifyResultText;

    private ViewFlipper signupViewFlipper;

    /**
     * Holds the code that the code view last reported as finished. submitSignup sends it with the
     * email, names and password, so it must be set by the verify page before the name page is
     * submitted.
     */
    private String verificationCode;

    private LinearLayout backButtonLayout;
    private BrandingImageView leftIcon;
    private TextView leftText;

    private MXListView passwordRulesList;
    private PasswordRuleAdapter passwordRulesAdapter;

    /**
     * Holds the activities that accept a mailto SENDTO intent and is rebuilt on each openEmailApp
     * call. Context menu item ids are indexes into this list, so onContextItemSelected depends on
     * it staying the same between showing the menu and picking an item.
     */
    private List<ResolveInfo> emailApps = new ArrayList<>();

    /**
     * Stays null when AppManager has no chat screen provider, and every lifecycle forward checks
     * for that.
     */
    private LoginNavigationContract uiExtension;

    private TextView titleText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created with no data here, and it is given this view only after the
        // views exist, in onViewCreated.
        presenter = new SignupPresenterImpl();
        presenter.attachData(null);

        ChatScreenProvider chatScreenProvider = AppManager.getInstance().getChatScreenProvider();
        if (chatScreenProvider != null) {
            uiExtension = chatScreenProvider.getChatScreen();
            // The extension is bound to the same presenter before its own onCreate runs.
            uiExtension.bindPresenter(presenter);
            uiExtension.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_layout, container, false);

        if (uiExtension != null) {
            uiExtension.onViewCreated(this, view, savedInstanceState);
        }

        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.attachView(this);

        // initActionBar also looks up signupViewFlipper, which goBack, showNextPage and
        // updateTitle read; the other init methods only look up views and wire listeners.
        initActionBar(view);

        initSignUpViews(view);

        initEmailViews(view);

        initVerifyViews(view);

        initPasswordViews(view);

        initNameViews(view);
    }

    public void onResume() {
        super.onResume();

        // The extension is told on every resume, not just on the first one.
        if (uiExtension != null)
            uiExtension.onAttach(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (uiExtension != null)
            uiExtension.onActivityResult(this, requestCode, resultCode, data);
    }

    private void initActionBar(View view) {
        backButtonLayout = (LinearLayout) view.findViewById(R.id.left_button_layout);
        backButtonLayout.setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.actionbar_title);
        titleText.setText(SdkDelegate.getString(R.string.Sign_Up));

        leftIcon = (BrandingImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);

        leftText = (BrandingTextView) view.findViewById(R.id.left_text);
        leftText.setText(SdkDelegate.getString(R.string.Back));

        signupViewFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);
    }

    private void initSignUpViews(View view) {
        signUpWithEmailButton = (BaseBrandingButton) view.findViewById(R.id.sign_up_with_email_button);
        signUpWithEmailButton.setOnClickListener(this);

        toLogInText = (BrandingTextView) view.findViewById(R.id.to_log_in);
        toLogInText.setOnClickListener(this);
    }

    private void initEmailViews(View view) {
        emailEdit = (MXEditText) view.findViewById(R.id.email_edit);
        emailEdit.setOnTextChangedListener(this);
        emailContinueButton = (BaseBrandingButton) view.findViewById(R.id.email_continue);
        emailContinueButton.setOnClickListener(this);
        emailErrorText = (TextView) view.findViewById(R.id.email_error);

        view.findViewById(R.id.to_log_in_2).setOnClickListener(this);
    }

    private void initVerifyViews(View view) {
        verifyCodeView = (MXVerifyCodeView) view.findViewById(R.id.verify_email_code);
        // When the code view reports a finished code, the code is stored and the code view, resend
        // and open-mail controls are locked. The code then goes to the presenter's changePassword
        // together with the typed email. onPasswordChanged or showPasswordChangeError later
        // advances the page or unlocks it.
        verifyCodeView.setOnCodeFinishListener(new MXVerifyCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                verificationCode = code;
                showProgress();
                verifyCodeView.setEnabled(false);
                setResendEnabled(false);
                if (presenter != null)
                    presenter.changePassword(emailEdit.getText(), code);

            }
        });
        verifyResultText = (TextView) view.findViewById(R.id.verify_code_result);
        openEmailAppButton = (BrandingTextView) view.findViewById(R.id.open_email_app);
        openEmailAppButton.setOnClickListener(this);
        resendCodeButton = (BrandingButtonWithBorder) view.findViewById(R.id.resend_code_button);
        resendCodeButton.setOnClickListener(this);
    }

    private void initPasswordViews(View view) {
        passwordEdit = (MXEditText) view.findViewById(R.id.sign_up_password_edittext);
        passwordEdit.setOnTextChangedListener(this);
        passwordRulesList = (MXListView) view.findViewById(R.id.password_rules);
        // Rules arrive later through showPasswordRules; resumeSignup is what asks the presenter to
        // load them.
        passwordRulesAdapter = new PasswordRuleAdapter(SdkDelegate.getContext());
        passwordRulesList.setAdapter(passwordRulesAdapter);
        passwordContinueButton = (BaseBrandingButton) view.findViewById(R.id.password_continue);
        passwordContinueButton.setOnClickListener(this);

    }

    private void initNameViews(View view) {
        firstNameEdit = (MXEditText) view.findViewById(R.id.first_name);
        // NEXT on the first name moves focus to the last name, and DONE on the last name submits;
        // both are handled in onEditorAction.
        firstNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstNameEdit.setOnEditorActionListener(this);
        firstNameEdit.setOnTextChangedListener(this);

        lastNameEdit = (MXEditText) view.findViewById(R.id.last_name);
        lastNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameEdit.setOnEditorActionListener(this);
        lastNameEdit.setOnTextChangedListener(this);
        startCollaboratingButton = (BaseBrandingButton) view.findViewById(R.id.start_collaborating);
        startCollaboratingButton.setOnClickListener(this);

    }

    /**
     * Dispatches on the view id. Whatever branch runs, the action-bar title is then refreshed from
     * the flipper's current page.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.sign_up_with_email_button) {
            showNextPage();
            emailEdit.requestInputFocus();
        } else if (v.getId() == R.id.email_continue) {
            // The back button is shown here. It is hidden again when the verify page advances and
            // when leaving the password page, so the password and name pages show no back button.
            backButtonLayout.setVisibility(View.VISIBLE);
            if (presenter != null) {
                // The presenter answers with onResetPasswordEmailSent, which opens the terms
                // dialog, or with showResetPasswordError, which shows the email error.
                presenter.requestPasswordReset(emailEdit.getText(), false);
            }
        } else if (v.getId() == R.id.resend_code_button) {
            resendCode();
        } else if (v.getId() == R.id.password_continue) {
            showNextPage();
            firstNameEdit.requestInputFocus();
            backButtonLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.open_email_app) {
            openEmailApp();
        } else if (v.getId() == R.id.to_log_in || v.getId() == R.id.to_log_in_2) {
            // Index 1 of the activity's outer flipper is shown when it has more than one child. If
            // it has only one child the activity is finished, and if there is no such flipper
            // nothing happens.
            ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
            if (flipper != null && flipper.getChildCount() > 1) {
                AppUtils.hideKeyboard(getActivity(), flipper);
                flipper.setDisplayedChild(1);
            } else if (flipper != null) {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.left_button_layout) {
            goBack();
        } else if (v.getId() == R.id.start_collaborating) {
            submitSignup();
        }

        updateTitle();
    }

    /**
     * Pages 0, 1 and 3 share the Sign Up title, page 2 shows the verify title and page 4 the
     * profile title. Any other index sets an empty title.
     */
    private void updateTitle() {
        if (signupViewFlipper != null) {
            String title = "";
            switch (signupViewFlipper.getDisplayedChild()) {
                case 0:
                case 1:
                case 3:
                    title = SdkDelegate.getString(R.string.Sign_Up);
                    break;
                case 2:
                    title = SdkDelegate.getString(R.string.Verify_Email);
                    break;
                case 4:
                    title = SdkDelegate.getString(R.string.Create_Profile);
                    break;
                default:
                    break;
            }

            titleText.setText(title);
        }
    }

    /**
     * Makes the same presenter call as the email page, but with true as the second argument. The
     * resend button is re-enabled by the RESEND_CODE message after 30 000 ms. Nothing happens when
     * there is no presenter.
     */
    private void resendCode() {
        if (presenter != null) {
            presenter.requestPasswordReset(emailEdit.getText(), true);
            resendCodeButton.setEnabled(false);
            messageHandler.sendEmptyMessageDelayed(RESEND_CODE, RESEND_CODE_DELAY);
        }
    }

    /**
     * On page 0, index 0 of the outer flipper is shown, or the activity is finished when that
     * flipper has a single child. On pages 1 and 2 the flipper steps back one page. Later pages
     * ignore back, which matches the back button being hidden there.
     */
    private void goBack() {
        if (signupViewFlipper != null) {
            switch (signupViewFlipper.getDisplayedChild()) {
                case 0:
                    ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
                    if (flipper != null && flipper.getChildCount() > 1) {
                        AppUtils.hideKeyboard(getActivity(), flipper);
                        flipper.setDisplayedChild(0);
                    } else if (flipper != null) {
                        getActivity().finish();
                    }
                    break;
                case 1:
                case 2:
                    NavigationUtils.hideKeyboard(getActivity());
                    signupViewFlipper.showPrevious();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTextChanged(MXEditText editText, String newText) {
        // Any edit clears the email error state. Continue is enabled only while StringUtils
        // accepts the current text as an email.
        if (editText.getId() == R.id.email_edit) {
            emailEdit.setBorderColor(SdkDelegate.getColor(R.color.mxColorPrimary));
            if (emailErrorText != null) {
                emailErrorText.setVisibility(View.GONE);
            }

            if (emailContinueButton != null) {
                emailContinueButton.setEnabled(StringUtils.isValidEmail(newText));
            }
        } else if (editText.getId() == R.id.sign_up_password_edittext) {
            if (passwordRulesAdapter != null) {
                // On every keystroke, Continue and the right indicator follow the adapter's check.
                // The border color is changed only when the password passes.
                boolean isPasswordValid = passwordRulesAdapter.validatePassword(newText);
                if (isPasswordValid) {
                    passwordContinueButton.setEnabled(true);
                    passwordEdit.setRightIndicatorVisible(true);
                    passwordEdit.setBorderColor(SdkDelegate.getColor(R.color.password_rule_right));
                } else {
                    passwordContinueButton.setEnabled(false);
                    passwordEdit.setRightIndicatorVisible(false);
                }
            }
        } else if (editText.getId() == R.id.last_name || editText.getId() == R.id.first_name) {
            // Start Collaborating needs both names to be non-empty. TextUtils.isEmpty only tests
            // for null or zero length, so a name of spaces counts as filled.
            if (!TextUtils.isEmpty(firstNameEdit.getText()) && !TextUtils.isEmpty(lastNameEdit.getText())) {
                startCollaboratingButton.setEnabled(true);
            } else {
                startCollaboratingButton.setEnabled(false);
            }
        }
    }

    /**
     * Opened once the code email has been sent. The tag "terms_of_service" routes its buttons in
     * onClickPositive and onClickNegative.
     */
    private void showTermsDialog() {
        NavigationUtils.hideKeyboard(getActivity());

        AlertDialogFragment dialog = new AlertDialogFragment.Builder(getActivity())
                .setTitle(R.string.Terms_of_Service)
                .setMessage(R.string.Before_you_can_complete_registration_you_will_need_to_agree_to_our_terms_of_service_privacy_policy)
                .setNegativeButton(R.string.View_terms_policies, this)
                .setPositiveButton(getString(R.string.I_agree).toUpperCase(), this)
                .build();
        super.showDialog(dialog, "terms_of_service");
    }

    /**
     * The dialog cannot be cancelled, so the user must choose between resending and changing the
     * email. Its buttons are routed by the tag "code_expired".
     */
    private void showCodeExpiredDialog() {
        NavigationUtils.hideKeyboard(getActivity());

        AlertDialogFragment dialog = new AlertDialogFragment.Builder(getActivity())
                .setTitle(R.string.Code_Expired)
                .setMessage(R.string.For_security_reasons_we_disabled_your_verification_code)
                .setNegativeButton(R.string.Change_Email, this)
                .setPositiveButton(R.string.Resend_Code, this)
                .build();
        dialog.setCancelable(false);
        super.showDialog(dialog, "code_expired");
    }

    public void onClickPositive(AlertDialogFragment dialogFragment) {
        super.onClickPositive(dialogFragment);

        if ("terms_of_service".equals(dialogFragment.getTag())) {
            // Agreeing moves from the email page to the verify page, where showNextPage clears the
            // code and starts the resend lock.
            showNextPage();
        } else if ("code_expired".equals(dialogFragment.getTag())) {
            // The code view is unlocked and cleared before a new code is requested.
            resetVerifyCode();
            resendCode();
        }
    }

    public void onClickNegative(AlertDialogFragment dialogFragment) {
        super.onClickNegative(dialogFragment);

        if ("terms_of_service".equals(dialogFragment.getTag())) {
            // Opens the terms URL when one is configured and does not advance the flipper.
            URL termsUrl = SdkDelegate.getInstance().getTermsAndPrivacyUrl();
            if (termsUrl != null)
                NavigationUtils.openUrl(getActivity(), termsUrl);
        } else if ("code_expired".equals(dialogFragment.getTag())) {
            if (verifyCodeView != null) {
                verifyCodeView.clearCode();
            }

            if (signupViewFlipper != null) {
                // Changing the email returns from the verify page to the email page, with the
                // entered code cleared.
                signupViewFlipper.showPrevious();
            }

        }
    }

    private void showEmailError(int errorCode, String msg) {
        if (emailErrorText != null) {
            emailErrorText.setVisibility(View.VISIBLE);
            // Status 409 is shown as the email being already in use; any other code shows the
            // message passed in as is.
            if (errorCode == 409) {
                emailErrorText.setText(getString(R.string.Email_is_already_in_use));
            } else {
                emailErrorText.setText(msg);
            }
        }

        if (emailEdit != null) {
            emailEdit.resetErrorColor();
        }

        // Continue stays disabled until the next edit runs the email check again in onTextChanged.
        if (emailContinueButton != null) {
            emailContinueButton.setEnabled(false);
        }
    }

    /**
     * Shows the check result with a matching color and icon. After SHOW_VERIFY_RESULT_DELAY (1500
     * ms) the handler either moves on to the password page or clears and unlocks the code view.
     */
    private void showVerifyResult(boolean success) {
        hideProgress();
        if (verifyResultText != null) {
            verifyResultText.setVisibility(View.VISIBLE);
            verifyResultText.setTextColor(SdkDelegate.getColor(success ? R.color.password_rule_right : R.color.password_rule_error));
            verifyResultText.setText(SdkDelegate.getString(success ? R.string.Completed : R.string.Invalid_Code));
            if (success) {
                verifyResultText.setCompoundDrawablesWithIntrinsicBounds(null, SdkDelegate.getDrawable(R.drawable.checkmark), null, null);
            } else {
                verifyResultText.setCompoundDrawablesWithIntrinsicBounds(null, SdkDelegate.getDrawable(R.drawable.email_error), null, null);
            }
        }

        if (success) {
            messageHandler.sendEmptyMessageDelayed(SHOW_NEXT, SHOW_VERIFY_RESULT_DELAY);
        } else {
            messageHandler.sendEmptyMessageDelayed(CLEAR_VERIFY_AND_ENABLE, SHOW_VERIFY_RESULT_DELAY);
        }
    }

    private void setResendEnabled(boolean enable) {
        if (openEmailAppButton != null)
            openEmailAppButton.setEnabled(enable);

        if (resendCodeButton != null)
            resendCodeButton.setEnabled(enable);
    }


    private static final int SHOW_NEXT = 0;

    private static final int CLEAR_VERIFY_AND_ENABLE = 1;

    private static final int RESEND_CODE = 2;

    /**
     * 30 * 1000 gives 30 000 ms, the wait before Resend can be pressed again.
     */
    private static final long RESEND_CODE_DELAY = 30 * 1000l;

    private static final long SHOW_VERIFY_RESULT_DELAY = 1500l;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the fragment. The `what` values select a step, and the delayed sends above decide
     * when it runs.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent only after a successful check. It moves from the verify page to the
                // password page, focuses it and hides back.
                case SHOW_NEXT:
                    showNextPage();
                    passwordEdit.requestInputFocus();
                    backButtonLayout.setVisibility(View.GONE);

                    break;
                case CLEAR_VERIFY_AND_ENABLE:
                    // Has the same effect on the verify page as resetVerifyCode.
                    verifyCodeView.setEnabled(true);
                    verifyCodeView.clearCode();
                    setResendEnabled(true);

                    if (verifyResultText != null) {
                        verifyResultText.setVisibility(View.GONE);
                    }
                    break;
                case RESEND_CODE:
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void showLoginError(int statusCode) {

    }

    @Override
    public void onLoginSuccess() {
        // Both tip keys are marked as shown before the timeline is opened and this activity
        // finishes.
        PreferenceUtils.setTipShown(SdkDelegate.getContext(), "start_the_conversation_tips");
        PreferenceUtils.setTipShown(SdkDelegate.getContext(), "sharing_content_tips");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onSignUpCompleted(boolean meetProvisioning) {
        PreferenceUtils.setTipShown(SdkDelegate.getContext(), "start_the_conversation_tips");
        PreferenceUtils.setTipShown(SdkDelegate.getContext(), "sharing_content_tips");
        // The timeline opens the new account's email verification once, when it resumes.
        SdkDelegate.setMainPaused(true);
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void showAccountNotVerified() {

    }

    @Override
    public void showSignUpError(String error) {

    }

    @Override
    public void showPasswordRules(List<ItemVo> list) {
        // Replaces the adapter's rules and redraws the list. Password edits are checked against
        // these rules in onTextChanged.
        if (passwordRulesAdapter != null) {
            passwordRulesAdapter.setRules(list);
            passwordRulesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResetPasswordEmailSent() {
        // A successful code email leads to the terms dialog first, not straight to the verify
        // page.
        showTermsDialog();
    }

    @Override
    public void showResetPasswordError(int errorCode, String msg) {
        showEmailError(errorCode, msg);
    }

    @Override
    public void onPasswordChanged() {
        showVerifyResult(true);
    }

    @Override
    public void showPasswordChangeError(int errorCode) {
        hideProgress();
        // 400 is treated as a wrong code and 2070 as an expired code. Any other code unlocks the
        // verify page for another try.
        if (errorCode == 400) {
            showVerifyResult(false);
        } else if (errorCode == 2070) {
            showCodeExpiredDialog();
        } else {
            // Unlocks the code view and the resend and open-mail controls that onCodeFinish
            // locked.
            resetVerifyCode();
        }
    }

    private void submitSignup() {
        if (presenter != null) {
            // Sends everything gathered across the pages, along with the localized
            // x_personal_meet_room string. verificationCode is the code that was accepted on page
            // 2.
            presenter.signUpWithTimeZone(emailEdit.getText(), verificationCode, firstNameEdit.getText(), lastNameEdit.getText(), passwordEdit.getText(), SdkDelegate.getString(R.string.x_personal_meet_room));
        }
    }

    /**
     * Asks the presenter for the password rules, which come back through showPasswordRules.
     */
    public void resumeSignup() {
        if (presenter != null) {
            presenter.loadPasswordRules();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (lastNameEdit != null)
                lastNameEdit.requestInputFocus();
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSignup();
        }
        // Returning false leaves the editor action unconsumed.
        return false;
    }

    public void onDestroy() {
        super.onDestroy();

        if (uiExtension != null) {
            uiExtension.onDestroy(this);
        }
    }

    /**
     * Advances one page and resets the inputs of the page just entered. Page 1 clears the email,
     * page 2 resets the code view and starts a 30 s resend lock, page 3 drops the pending resend
     * and clears the password, and page 4 clears both names. Example: agreeing to the terms on
     * page 1 lands on page 2, disables Resend and posts RESEND_CODE for 30 000 ms.
     */
    private void showNextPage() {
        if (signupViewFlipper != null) {
            signupViewFlipper.showNext();
            switch (signupViewFlipper.getDisplayedChild()) {
                case 1:
                    if (emailEdit != null) {
                        emailEdit.clearText();
                    }
                    break;
                case 2:
                    resetVerifyCode();
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(false);
                        messageHandler.sendEmptyMessageDelayed(RESEND_CODE, RESEND_CODE_DELAY);
                    }
                    break;
                case 3:
                    // Drops the pending resend enable because the verify page has been left.
                    messageHandler.removeMessages(RESEND_CODE);
                    if (passwordEdit != null) {
                        passwordEdit.clearText();
                    }
                    break;
                case 4:
                    if (firstNameEdit != null) {
                        firstNameEdit.clearText();
                    }
                    if (lastNameEdit != null) {
                        lastNameEdit.clearText();
                    }
                    break;
                default:
                    break;
            }

            updateTitle();
        }
    }

    /**
     * Returns the verify page to fresh input: the code view enabled and empty, resend and
     * open-mail enabled, and the result hidden.
     */
    private void resetVerifyCode() {
        if (verifyCodeView != null) {
            verifyCodeView.setEnabled(true);
            verifyCodeView.clearCode();
        }

        setResendEnabled(true);

        if (verifyResultText != null) {
            verifyResultText.setVisibility(View.GONE);
        }
    }

    private void openEmailApp() {
        try {
            // A SENDTO intent for the typed address serves only to find the installed mail
            // handlers.
            Uri uri = Uri.parse("mailto:" + emailEdit.getText());

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
            PackageManager pm = getActivity().getPackageManager();
            emailApps = pm.queryIntentActivities(emailIntent, 0);

            // With one handler, that app's launch intent is started. With several, a context menu
            // listing them opens on the open-mail button. With none, only a log line is written.
            if (emailApps.size() == 1) {
                try {
                    Intent i;
                    i = pm.getLaunchIntentForPackage(emailApps.get(0).activityInfo.packageName);
                    if (i == null) {
                        Log.i(TAG, "APP not found!");
                    }
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (emailApps.size() > 1) {
                openEmailAppButton.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        if (emailApps.size() > 0) {
                            // Each menu item's id and order equal its index in emailApps.
                            for (int i = 0; i < emailApps.size(); i++)
                                menu.add(1, i, i, emailApps.get(i).activityInfo.loadLabel(getActivity().getPackageManager()));
                        }
                    }
                });

                openEmailAppButton.showContextMenu();
            } else {
                Log.i(TAG, "No Email APP Installed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            PackageManager pm = getActivity().getPackageManager();

            Intent i = new Intent();
            // The item id is used as an index into emailApps, as that list was built by
            // openEmailApp.
            i = pm.getLaunchIntentForPackage(emailApps.get(item.getItemId()).activityInfo.packageName);
            if (i == null) {
                Log.i(TAG, "APP not found!");
            }
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The superclass result is returned whether or not a launch was attempted.
        return super.onContextItemSelected(item);
    }
}
