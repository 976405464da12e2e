/*
 * Runs the email-and-password login form shown inside LoginActivity's flipper. onCreate makes a
 * LoginPresenterImpl, and onViewCreated binds the fields and buttons before attaching the fragment
 * as the presenter's view, so presenter results arrive through the LoginView methods only once the
 * views exist. submitLogin checks both fields and calls presenter.login. When the presenter
 * reports showAccountNotVerified, connectionHandler polls the SDK's connection state once a second
 * and retries the login when connected, or shows error 3000 when its countdown runs out. The back
 * and signup buttons move the activity's flipper directly, and both SSO buttons open the SDK's SSO
 * login URL.
 */
package id.thread.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.login.ForgotPasswordFragment;
import com.belrazo.binder.ui.login.LoginPresenter;
import com.belrazo.binder.ui.login.LoginPresenterImpl;
import com.belrazo.binder.ui.login.LoginView;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.isdk.SdkApi.ConnectionState;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.URL;

/**
 * Registers itself as text watcher, editor action listener and click listener for its own views,
 * so all field and button events are handled in the methods below.
 */
public class LoginFragment extends PresenterFragment<LoginPresenter>
        implements TextWatcher, View.OnClickListener,TextView.OnEditorActionListener,
        LoginView {
    private static final String logTag = "LoginFragment";

    private EditText emailField;
    private EditText passwordField;
    private TextView logMessageView;
    private TextView haveAccountView;

    private Button loginButton;
    private Button signupButton;
    private Button ssoButton;

    /**
     * Remaining one-second retries while waiting for a connection. It is decremented by the
     * handler and restored to 10 when a wait ends.
     */
    private int countdownSeconds = 10; // 10s


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created here but attached to the view only in onViewCreated, after
        // every field it may read has been bound.
        presenter = new LoginPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface typemedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-UI-Text-Medium.otf");
        Typeface typeregular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-UI-Text-Regular.otf");
        Typeface typelight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SF-UI-Text-Light.otf");

        emailField = (EditText) view.findViewById(R.id.edt_email);
        emailField.setTypeface(typelight);
        emailField.addTextChangedListener(this);


        passwordField = (EditText) view.findViewById(com.belrazo.binder.R.id.edt_password);
        passwordField.setTypeface(typelight);
        passwordField.addTextChangedListener(this);

        emailField.setOnEditorActionListener(this);
        emailField.setFocusable(true);
        emailField.requestFocus();
        // Posting defers showing the keyboard until the queued layout work has run, after the
        // field has taken focus above.
        emailField.post(new Runnable() {
            @Override
            public void run() {
                if (emailField != null) {
                    AppUtils.showKeyboard(getActivity(), emailField);
                }
            }
        });
        passwordField.setOnEditorActionListener(this);

        logMessageView = (TextView) view.findViewById(com.belrazo.binder.R.id.tv_log_message);
        logMessageView.setTypeface(typemedium);

        haveAccountView = (TextView) view.findViewById(com.belrazo.binder.R.id.tv_have_a_account);
        haveAccountView.setTypeface(typeregular);

        loginButton = (Button) view.findViewById(R.id.button_login);
        loginButton.setOnClickListener(this);

        signupButton = (Button) view.findViewById(R.id.btn_signup);
        signupButton.setOnClickListener(this);

        ssoButton = (Button) view.findViewById(com.belrazo.binder.R.id.button_sso);
        ssoButton.setOnClickListener(this);

        Button forgotPasswordButton = (Button) view.findViewById(R.id.btn_forget_password);
        forgotPasswordButton.setTypeface(typelight);
        if (forgotPasswordButton != null) {
            forgotPasswordButton.setOnClickListener(this);
        }

        ImageButton backButton = (ImageButton) view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        Button otherLoginButton = (Button) view.findViewById(R.id.btn_other_login);
        if (otherLoginButton != null) {
            otherLoginButton.setOnClickListener(this);
        }

        // When the flag is off the whole other-login area is hidden, so its button cannot be
        // clicked.
        if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_other_login_option)) {
            view.findViewById(R.id.other_login).setVisibility(View.GONE);
        }

        if (presenter != null) {
            // Attaching last means any callback from the presenter finds emailField, passwordField
            // and the buttons already set.
            presenter.attachView(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity(), getString(R.string.Logging_In));
    }

    @Override
    public void showLoginError(int error) {
        Log.d(logTag, "showLoginError(), errorCode={}", error);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.Log_In_Failed));
        // 3000 is the user not online, which the connection wait ends with when its countdown runs out.
        builder.setMessage(getResources().getString(error == 3000 ? R.string.Err_User_Not_Online
                : R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        builder.setPositiveButton(com.belrazo.binder.R.string.OK, this);

        super.showDialog(builder.build(), "login_failed_dialog");
    }

    @Override
    public void showAccountNotVerified() {
        // Starts the connection wait immediately with message 0; the handler then reschedules
        // itself while the SDK is not connected.
        connectionHandler.sendEmptyMessage(0);
    }

    @Override
    public void onLoginSuccess() {
        Log.d(logTag, "navigateToMain()");
        Navigator.navigateToTimeline(getActivity(), getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        // Removing every pending message stops the one-second polling, so the handler no longer
        // touches the presenter or fields after destroy.
        connectionHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both fields use this listener, so the Done key in either one submits the login.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            return true;
        }
        return false;
    }

   @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.button_login == id) {
            submitLogin();
        } else if (R.id.btn_forget_password == id) {
            openForgotPassword();
        } else if (R.id.btn_back == id) {
            goBack();
        } else if (id == R.id.btn_other_login) {
            openSsoUrl();
        } else if (id == R.id.btn_signup) {
            openSignup();
        } else if (id == com.belrazo.binder.R.id.button_sso)
        {
            openSsoUrl();
        }
    }

    private void openSsoUrl() {
        URL url = SdkDelegate.getInstance().getSsoLoginUrl();
        // With no SSO URL configured the click does nothing.
        if (url != null) {
            NavigationUtils.openUrl(getActivity(), url);
        }
    }

    private void goBack() {
        ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(com.belrazo.binder.R.id.flipper);
        // A flipper with more than one child goes back to child 0 with the keyboard hidden; with
        // only one child the activity finishes, and with no flipper nothing happens.
        if (flipper != null && flipper.getChildCount() > 1) {
            AppUtils.hideKeyboard(getActivity(), flipper);
            flipper.setDisplayedChild(0);

        } else if (flipper != null) {
            getActivity().finish();
        }
    }

    private void openForgotPassword() {
        // The result for request 10001 comes to onActivityResult, which only hands it to the
        // superclass.
        NavigationUtils.startFragmentForResult(getActivity(), this, 10001,
                FragmentTypes.getActivityClass(8),
                ForgotPasswordFragment.class.getName(),
                null);
    }

    // Waits for the connection, retrying once a second until the countdown runs out
    private Handler connectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once connected, the countdown is restored to 10 for the next wait and the login is
            // retried with the typed credentials and false as its third argument, where
            // submitLogin passes true.
            if (BinderSdk.getSdk().getConnectionState() == ConnectionState.CONNECTED) {
               countdownSeconds = 10;
               presenter.login(emailField.getText().toString(), passwordField.getText().toString(), false);

            } else {
                // Starting from 10 with no connection, checks run at counts 10, 9 and so on down
                // to 0, each one second apart, so the error appears after about ten seconds and
                // eleven checks.
                if (countdownSeconds == 0) {
                    hideProgress();

                    showLoginError(3000);
                    // The counter is reset when the wait ends, so the next wait starts
                    // from 10 again.
                    countdownSeconds = 10;

                } else {
                    // The next check is queued before the counter drops, so the check that sees 0
                    // is the one that gives up.
                    connectionHandler.sendEmptyMessageDelayed(0, 1000); // 1s
                    countdownSeconds--;
                }
            }
        }
    };

    private void submitLogin() {
        AppUtils.hideKeyboard(getActivity(), getView());
        // An empty field gets the focus and the method returns without calling the presenter, so
        // login needs both an email and a password.
        if (TextUtils.isEmpty(emailField.getText())) {
            emailField.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordField.getText())) {
            passwordField.requestFocus();
            return;
        }
        if (presenter != null) {
            presenter.login(emailField.getText().toString(), passwordField.getText().toString(), true);
        }
    }

    private void openSignup() {
        ViewFlipper flipper = (ViewFlipper) super.getActivity().findViewById(com.belrazo.binder.R.id.flipper);
        // Signup needs a third flipper child; the cast means this path assumes the host is
        // LoginActivity, and a flipper with fewer children finishes the activity instead.
        if (flipper != null && flipper.getChildCount() > 2) {
            flipper.setDisplayedChild(2);
            ((LoginActivity)getActivity()).getSignupFragment().resumeSignup();

        } else if (flipper != null) {
            getActivity().finish();
        }
    }

    /**
     * Called from LoginActivity.showLoginView after the flipper shows the login form; before the
     * view is bound emailField is null and nothing happens.
     */
    public void focusEmailField() {
        if (emailField != null) {
            emailField.setFocusable(true);
            emailField.requestFocus();
            AppUtils.showKeyboard(getActivity(), emailField);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so the login button is enabled only while both hold
        // text, and setEnabled is called only when the state actually changes.
        if (!TextUtils.isEmpty(emailField.getText()) &&
                !TextUtils.isEmpty(passwordField.getText())) {
            if (!loginButton.isEnabled()) {
                loginButton.setEnabled(true);
            }
        } else {
            if (loginButton.isEnabled()) {
            loginButton.setEnabled(false);
        }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
