/*
 * Runs the email and password login screen and hands the actual login to a LoginPresenter.
 * onCreate makes and primes the presenter, and onCreateView inflates and wires the views before
 * attaching this fragment as the presenter's view, so LoginView callbacks find the widgets ready.
 * Text changes in either MXEditText enable the login button only while both fields are non-empty.
 * The button or the keyboard Done action runs attemptLogin, which checks the network and email
 * format before calling the presenter. Other controls go back, open other login options or open
 * the reset-password page.
 */
package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.base.BaseBrandingButton;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.util.Log;

public class LoginFragment extends PresenterFragment<LoginPresenter> implements View.OnClickListener,
        TextView.OnEditorActionListener, MXEditText.OnTextChangedListener, LoginView {

    private static final String TAG = "LoginFragment";

    private TextView actionBarTitle;

    private MXEditText emailInput;

    private MXEditText passwordInput;

    private TextView forgetPasswordView;

    private BaseBrandingButton loginButton;

    private BrandingButtonWithBorder othersButton;

    private TextView errorMessageView;

    private LinearLayout leftButtonLayout;

    private BrandingImageView leftIcon;

    private TextView leftText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before any view exists and is primed with null data; it is
        // attached to this view only at the end of initViews.
        presenter = new LoginPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        leftButtonLayout = (LinearLayout) view.findViewById(R.id.left_button_layout);
        leftButtonLayout.setOnClickListener(this);

        actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(SdkDelegate.getLocalizedString(R.string.Log_In));

        leftIcon = (BrandingImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);

        leftText = (BrandingTextView) view.findViewById(R.id.left_text);
        leftText.setText(SdkDelegate.getLocalizedString(R.string.Back));

        errorMessageView = (TextView) view.findViewById(R.id.text_error_msg);

        emailInput = (MXEditText) view.findViewById(R.id.login_email);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.setOnEditorActionListener(this);

        emailInput.setOnTextChangedListener(this);
        passwordInput = (MXEditText) view.findViewById(R.id.login_password);
        passwordInput.setOnTextChangedListener(this);


        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        forgetPasswordView = (BrandingTextView) view.findViewById(R.id.text_forget_password);
        forgetPasswordView.setOnClickListener(this);

        loginButton = (BaseBrandingButton) view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        othersButton = (BrandingButtonWithBorder) view.findViewById(R.id.login_others);
        othersButton.setOnClickListener(this);

        // Attaching last means every field used by the LoginView callbacks is already assigned.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatch by view id; clicks from any other id do nothing.
        if (id == R.id.left_button_layout) {
            navigateBack();
        } else if (id == R.id.login_button) {
            attemptLogin();
        } else if (id == R.id.login_others) {
            // Opens LoginOptionsFragment in a new MXStackActivity using the SDK context, without
            // waiting for a result.
            NavigationUtils.startStackActivityWithFragment(SdkDelegate.getContext(), MXStackActivity.class, LoginOptionsFragment.class, null);
        } else if (id == R.id.text_forget_password) {
            openForgotPassword();
        }
    }

    private void openForgotPassword() {
        // Started for a result with request code 10001, inside the activity class FragmentTypes
        // returns for type 8.
        NavigationUtils.startFragmentForResult(getActivity(),
                this,
                10001,
                FragmentTypes.getActivityClass(8),
                ForgotPasswordFragment.class.getName(),
                null);
    }

    @Override
    public void showAccountNotVerified() {
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        // The error text becomes visible on the first error and stays visible; later errors only
        // replace its text.
        if (errorMessageView.getVisibility() == View.INVISIBLE) {
            errorMessageView.setVisibility(View.VISIBLE);
        }
        // Codes 3000, 2010 and 2080 each get their own message; 1234 is raised by attemptLogin for
        // a malformed email and puts the typed email into the message; any other code shows the
        // generic incorrect email or password text.
        if (errorCode == 3000) {
            errorMessageView.setText(getResources().getString(R.string.Err_User_Not_Online));
        } else if (errorCode == 2010) {
            errorMessageView.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorMessageView.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 1234) {
            errorMessageView.setText(getString(R.string.Invalid_email_address, emailInput.getText()));
        } else {
            errorMessageView.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
        }
    }

    @Override
    public void onLoginSuccess() {
        // The current intent is forwarded to the timeline before this activity closes, so its
        // extras carry over.
        Navigator.navigateToTimeline(getActivity(),getActivity().getIntent());
        getActivity().finish();
    }

    private void navigateBack() {
        // The flipper is looked up in the host activity, not in this fragment's view; if it is
        // absent nothing happens.
        ViewFlipper mLoginFlipper = (ViewFlipper) super.getActivity().findViewById(R.id.flipper);
        //If there is more than one child view of ViewFlipper, show the previous screen.
        if (mLoginFlipper != null && mLoginFlipper.getChildCount() > 1) {
            AppUtils.hideKeyboard(getActivity(), mLoginFlipper);
            // With two or more children, child 0 is shown, so a flipper with 3 children jumps
            // straight to the first rather than one step back.
            mLoginFlipper.setDisplayedChild(0);
        } else if (mLoginFlipper != null) {  //If there is only one child view of ViewFlipper, finish the activity.
            getActivity().finish();
        }
    }

    @Override
    public void onTextChanged(MXEditText editText, String s) {
        //check email and password status
        if (TextUtils.isEmpty(emailInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
            if (loginButton.isEnabled()) {
                loginButton.setEnabled(false);
            }
        } else {
            if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }

        }

    }

    private void attemptLogin() {
        // Without network nothing else runs, and the keyboard stays open.
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }
        AppUtils.hideKeyboard(getActivity(), getView());
        String email = emailInput.getText();
        if (!TextUtils.isEmpty(email))
            email = email.replaceAll(" ", "");
        // An invalid email is reported as code 1234 and the presenter is not called.
        if (!StringUtils.isValidEmail(email)) {
            showLoginError(1234);
            return;
        }

        if (presenter != null) {
            presenter.login(email, passwordInput.getText(), true);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Next from the email field reveals the password field's edit panel; Done runs the login
        // attempt.
        if (i == EditorInfo.IME_ACTION_NEXT) {
            if (passwordInput != null) {
                passwordInput.showContent();
            }
        } else if (i == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }

        // Returning false leaves the default IME handling in place, so Next can still move focus
        // as usual.
        return false;
    }
}
