/*
 * Hosts the signed-out screens in a ViewFlipper and routes incoming intents to SSO login or to
 * joining a meet. onCreate wires the title, the two top buttons and the login and signup
 * fragments, then creates an SSO presenter with this activity as its view. checkIntent and
 * handleJoinMeetIntent run on a fresh creation and again in onNewIntent. An SSO callback URI leads
 * to presenter.loginWithSso, whose results come back through the LoginView methods. A join-meet
 * link opens a name dialog whose positive button passes the link intent on to DeepLinkHandler, and
 * the flipper's displayed child is shared state that the buttons and back navigation move between.
 */
package id.thread.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.login.LoginView;
import com.belrazo.binder.ui.login.SignupFragment;
import com.belrazo.binder.ui.login.SsoLoginPresenter;
import com.belrazo.binder.ui.login.SsoLoginPresenterImpl;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * The activity is its own click listener, dialog view provider and login view, so the dialogs it
 * builds call back into getView and onClickPositive, which tell them apart by fragment tag.
 */
public class LoginActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, AlertDialogFragment.CustomViewProvider,
        LoginView {
    private static final String logTag = "LoginActivity";

    private TextView titleView;
    private LoginFragment loginFragment;
    private SignupFragment signupFragment;

    /**
     * Child 1 shows the login form and child 2 signup; onBackPressed steps from 1 or 2 to child 0
     * and from 3 to child 1.
     */
    private ViewFlipper flipper;

    private SsoLoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signed_out);
        if (AppUtils.isPhone(this)) {
            // Only permit portrait orientation on phone.
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        titleView = (TextView) super.findViewById(R.id.title);
        titleView.setTextSize(28);
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular.otf");
        titleView.setTypeface(type);

        TextView loginbtn = (TextView) super.findViewById(R.id.btn_login);
        if (loginbtn != null) {
            loginbtn.setOnClickListener(this);
        }
        TextView signupbtn = (TextView) super.findViewById(R.id.btn_signup);
        if (signupbtn != null) {
            signupbtn.setOnClickListener(this);
        }

        loginFragment = (LoginFragment) super.findFragmentById(R.id.login_fragment);
        signupFragment = (SignupFragment) super.findFragmentById(R.id.signup_fragment);

        flipper = (ViewFlipper) super.findViewById(com.belrazo.binder.R.id.flipper);

        // The presenter gets null data and is attached to this view before checkIntent runs below,
        // so an SSO login started from the launch intent can already report progress and results
        // here.
        presenter = new SsoLoginPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(this);

        // Intents are handled only on a fresh creation, so a recreated activity with saved state
        // does not start the SSO login or show the join dialog a second time.
        if (savedInstanceState == null) {
            checkIntent(super.getIntent());
            // Clearing the intent here also means a later getIntent, such as the one
            // onLoginSuccess forwards, no longer carries the join-meet link.
            if (handleJoinMeetIntent(super.getIntent())) {
                super.setIntent(null);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment fragment) {
        // Only the dialog shown under this tag by handleJoinMeetIntent gets the name field; any
        // other tag returns null and so has no custom view.
        if ("join_meet_dialog".equals(fragment.getTag())) {
            View contentView = super.getLayoutInflater().inflate(com.belrazo.binder.R.layout.dialog_with_edit, null);
            EditText agendaEdittext = (EditText) contentView.findViewById(com.belrazo.binder.R.id.editText);
            agendaEdittext.setHint(com.belrazo.sdk.R.string.user_name);
            return contentView;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // The dialog's arguments carry the link intent under "srcIntent". An empty name is asked
        // again; a typed one is added as "username", and the intent is handed to the deep link
        // handler.
        if ("join_meet_dialog".equals(fragment.getTag())) {
            View contentView = fragment.getContentView();
            EditText agendaEdittext = (EditText) contentView.findViewById(com.belrazo.binder.R.id.editText);
            String username = agendaEdittext.getText().toString();
            Bundle args = fragment.getArguments();
            if (args != null) {
                Parcelable parcel = args.getParcelable("srcIntent");
                if (parcel instanceof Intent) {
                    Intent intent = (Intent) parcel;
                    if (TextUtils.isEmpty(username)) {
                        handleJoinMeetIntent(intent);
                        return;
                    }
                    intent.putExtra("username", username);
                    DeepLinkHandler.handleIntent(LoginActivity.this, intent);
                }
            }
        }
    }

    /**
     * Cancel does nothing, so the link intent held in the dialog's arguments is dropped with it.
     */
    @Override
    public void onClickNegative(AlertDialogFragment fragment) {}

    @Override
    public void onResume() {
        Log.d(logTag, "onResume()");
        super.onResume();
        // The delegate's current activity is cleared on every resume of this screen.
        SdkDelegate.setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        // Nulling the presenter after release makes the presenter null check in checkIntent skip
        // any SSO login that arrives afterwards.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        ProgressHud.show(this, getString(R.string.Logging_In));
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showLoginError(int error) {
        // The error code is only logged; every failure shows the same incorrect email or password
        // message.
        Log.d(logTag, "showLoginError(), errorCode={}", error);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(getResources().getString(R.string.Login_failed));
        builder.setMessage(getResources().getString(R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        // The OK button reports to onClickPositive, which ignores this tag, so the button only
        // closes the dialog.
        builder.setPositiveButton(com.belrazo.binder.R.string.OK, this);

        super.showDialog(builder.build(), "login_failed_dialog");
    }

    /**
     * The SSO flow shows nothing for an unverified account.
     */
    @Override
    public void showAccountNotVerified() {

    }

    @Override
    public void onLoginSuccess() {
        // The current intent is forwarded to the timeline; after a join-meet link has been handled
        // it is null.
        Navigator.navigateToTimeline(this, getIntent());
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The SSO callback is checked here and in onCreate, so it is processed whether it
        // reaches an instance that already exists or starts a new one.
        checkIntent(intent);
        handleJoinMeetIntent(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_signup) {
            showSignupView();
        } else if (id == R.id.btn_login) {
            showLoginView();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onBackPressed() {
        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 2) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 3) {
            flipper.setDisplayedChild(1);
        } else {
            // On child 0 or any other index, back ends the whole process instead of only finishing
            // the activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // SSO Login
    private void checkIntent(Intent intent) {
        if (intent == null) {
            Log.e(logTag, "checkIntent(), intent is null");
            return;
        }

        Uri uri = intent.getData();
        Log.d(logTag, "checkIntent(), uri = " + uri);
        // Only the "belrazo-sso-login" scheme is treated as an SSO callback. Other URIs fall
        // through to the join-meet check.
        if (uri != null && "belrazo-sso-login".equals(uri.getScheme())) {

            //Need 'c_user' and 'token' data after user sign in using SSO
            String c_user = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");
            // Both query parameters must be non-empty; a callback missing either is only logged
            // and no login starts.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(c_user)) {
                Log.d(logTag, "start sso login");
                if (presenter != null) {
                    presenter.loginWithSso(c_user, token);
                }
            } else {
                Log.e(logTag, "sso login failed");
            }
        }
    }

    private void showLoginView() {
        // The login form is shown before the email field is focused, so the keyboard opens on a
        // visible field.
        flipper.setDisplayedChild(1);
        if (loginFragment != null) {
            loginFragment.focusEmailField();
        }
    }

    private void showSignupView() {
        flipper.setDisplayedChild(2);
        if (signupFragment != null) {
            signupFragment.resumeSignup();
        }
    }

    /**
     * Returns true only for a JOIN_MEET action, after asking the user's name, under which
     * onClickPositive joins the meet of the link as a guest.
     */
    private boolean handleJoinMeetIntent(Intent intent) {
        // The whole intent is kept in the dialog's arguments, and an empty name submitted in
        // onClickPositive calls this method again, which shows a fresh dialog for the same link.
        DeepLinkHandler.UriAction action = DeepLinkHandler.getUriAction(intent);
        if (action == DeepLinkHandler.UriAction.JOIN_MEET) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
            builder.setTitle(R.string.Join_Meet);
            builder.setPositiveButton(R.string.Join, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putParcelable("srcIntent", intent);
            builder.putArguments(args);
            builder.setCustomView(this);
            super.showDialog(builder.build(), "join_meet_dialog");

            // The activity's intent is cleared once the dialog holds the link, so a later
            // getIntent does not bring it back.
            setIntent(null);
            return true;
        }

        return false;
    }

    public LoginFragment getLoginFragment() {
        return loginFragment;
    }

    public SignupFragment getSignupFragment() {
        return signupFragment;
    }

}
