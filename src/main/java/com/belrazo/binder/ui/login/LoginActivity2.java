/*
 * Hosts the screens shown before login. A ViewFlipper switches between child 0, the login page
 * (child 1), the signup page (child 2) and child 3, whose Back leads to login. A ViewPager with a
 * padding page at each end cycles story titles, subtitles and dot indicators. The activity also
 * acts as the LoginView for an SSO presenter. SSO callback URIs that arrive through onNewIntent
 * become a user id and token, and success forwards the current intent to the timeline and
 * finishes. Join-meet deep links skip login and open a meet room, and a dialog tagged
 * join_meet_dialog collects a user name through getView and onClickPositive.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.meet.room.MeetRoomFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

public class LoginActivity2 extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        AlertDialogFragment.CustomViewProvider, LoginView {
    /**
     * Log tag passed to every Log call in this activity.
     */
    private static final String TAG = "b";
    /**
     * Created and attached in onCreate, then released and nulled in onDestroy; checkIntent skips
     * the SSO call when it is null.
     */
    private SsoLoginPresenter ssoPresenter;
    private LoginFragment loginFragment;
    private SignupFragment signupFragment;
    private TextView title;
    private TextView subtitle;
    /**
     * Indexed by real story page minus one, so pager page 1 shows titles[0] and subtitles[0].
     */
    private String[] titles;
    private String[] subtitles;
    /**
     * One ImageView per child of the viewGroup layout, in child order. It stays null if that
     * layout is absent, which makes updateDots a no-op.
     */
    private ImageView[] dots;
    private ViewPager pager;
    private ViewFlipper flipper;
    private StoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (AppUtils.isPhone(this)) {
            // Phones are locked to portrait; other devices keep their default orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TextView btnLogin = (TextView) findViewById(R.id.btn_login);
        if (btnLogin != null) {
            btnLogin.setOnClickListener(this);
        }

        TextView btnSignup = (TextView) findViewById(R.id.btn_signup);
        if (btnSignup != null) {
            //hide signup button if feature flag turns off.
            if (!FeatureFlags.getInstance().isEnabled(R.bool.enable_sign_up)) {
                btnSignup.setVisibility(View.GONE);
            }
            btnSignup.setOnClickListener(this);
        }
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        // Loaded before setupViewPager, because its setCurrentItem(1) can dispatch onPageSelected,
        // which indexes these arrays.
        titles = getResources().getStringArray(R.array.story_title);
        subtitles = getResources().getStringArray(R.array.story_subtitle);

        setupViewPager();
        flipper = (ViewFlipper) findViewById(R.id.flipper);

        loginFragment = (LoginFragment) findFragmentById(R.id.login_fragment);
        signupFragment = (SignupFragment) findFragmentById(R.id.signup_fragment);

        // attachData must run before attachView, which throws IllegalStateException when there is
        // no interactor. attachView may also call onLoginSuccess at once, navigating away and
        // finishing while still inside onCreate.
        ssoPresenter = new SsoLoginPresenterImpl();
        ssoPresenter.attachData((Void) null);
        ssoPresenter.attachView(this);
        // Both extras are checked in turn. When both are true, the login page (child 1) wins
        // because it is set last.
        if (getIntent() != null && getIntent().getBooleanExtra("key_to_sign_up", false)) {
            flipper.setDisplayedChild(2);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("key_to_log_in", false)) {
            flipper.setDisplayedChild(1);
        }
        // Join-meet links are handled only on first creation, not when the activity is rebuilt
        // from saved state. A handled intent is cleared so it is not replayed.
        if (savedInstanceState == null) {
            if (handleJoinMeetIntent(getIntent())) {
                setIntent(null);
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag ties this callback to showJoinMeetDialog. Other dialogs, such as
        // login_failed_dialog, fall through with no action.
        if ("join_meet_dialog".equals(dialog.getTag())) {
            EditText edittext = (EditText) dialog.getContentView()
                    .findViewById(R.id.editText);
            String name = edittext.getText().toString();
            Bundle data = dialog.getArguments();
            if (data != null) {
                Parcelable parcelable = data.getParcelable("srcIntent");
                if (parcelable instanceof Intent) {
                    // An empty name reopens the same dialog with the same source intent instead of
                    // joining.
                    if (TextUtils.isEmpty(name)) {
                        showJoinMeetDialog((Intent) parcelable);
                    } else {
                        Intent intent = (Intent) parcelable;
                        // The entered name travels as the username extra on the original deep-link
                        // intent, which DeepLinkHandler then processes.
                        intent.putExtra("username", name);
                        DeepLinkHandler.handleIntent(this, intent);
                    }
                }
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Supplies the EditText that onClickPositive later reads through R.id.editText. Returning
        // null for any other tag leaves those dialogs without a custom view.
        if ("join_meet_dialog".equals(dialog.getTag())) {
            View view = getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText edittext = (EditText) view.findViewById(R.id.editText);
            edittext.setHint(R.string.user_name);

            return view;
        }

        return null;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        SdkDelegate.setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {

        // The presenter is released before super.onDestroy, and the field is nulled so later
        // checks see no presenter.
        if (ssoPresenter != null) {
            ssoPresenter.release();
            ssoPresenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        ProgressHud.show(this, this.getString(R.string.Logging_In));
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showLoginError(int code) {
        Log.d(TAG, "showLoginError(), errorCode={}", code);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(getResources().getString(R.string.Login_failed));
        // Error code 2010 gets the Msg_org_expired text. Any other code, including those from SSO
        // failures, gets the incorrect email or password text.
        if (code == 2010) {
            builder.setMessage(getResources().getString(R.string.Msg_org_expired));
        } else {
            builder.setMessage(getResources().getString(R.string.Incorrect_email_or_password_Please_verify_and_try_again));
        }
        // This activity handles the positive button, but onClickPositive ignores the
        // login_failed_dialog tag.
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.build(), "login_failed_dialog");
    }

    @Override
    public void onLoginSuccess() {
        // Passes the current intent on, so deep-link data that opened login can reach the
        // timeline. The intent is null after a join-meet link was handled.
        Navigator.navigateToTimeline(this, getIntent());
        finish();
    }

    @Override
    public void showAccountNotVerified() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because checkIntent reads the sign-up and log-in extras from
        // getIntent() rather than from its argument.
        setIntent(intent);
        // SSO callback URIs are processed only here, so they take effect only when delivered to an
        // existing instance.
        checkIntent(intent);
        handleJoinMeetIntent(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_signup) {
            showSignupPage();
        } else if (id == R.id.btn_login) {
            showLoginPage();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Copies srcIntent with its action, data and extras, but retargets it at the class from
     * Navigator.getActivityClass(104). CLEAR_TOP removes activities above an existing instance of
     * that class.
     */
    public static Intent createIntent(Context context, Intent srcIntent) {
        Intent intent;
        if (srcIntent == null) {
            intent = new Intent(context, Navigator.getActivityClass(104));
        } else {
            intent = new Intent(srcIntent);
            intent.setClass(context, Navigator.getActivityClass(104));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same target as createIntent but with no source data, and CLEAR_TASK is added alongside
     * CLEAR_TOP.
     */
    public static Intent createTaskRootIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivityClass(104));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds the copy as createIntent does, also merges srcIntent's extras with putExtras, and
     * adds CLEAR_TASK to CLEAR_TOP. A null srcIntent gives an intent with no extras.
     */
    public static Intent createTaskRootIntentWithExtras(Context context,
                                                        Intent srcIntent) {
        Intent intent;
        if (srcIntent == null) {
            intent = new Intent(context, Navigator.getActivityClass(104));
        } else {
            intent = new Intent(srcIntent);
            intent.setClass(context, Navigator.getActivityClass(104));
            intent.putExtras(srcIntent);
        }
        intent.setClass(context, Navigator.getActivityClass(104));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onPageSelected(int position) {
        if (pager != null) {
            // first and last pages are padding pages; bounce back to the nearest real page
            if (position == 0) {
                pager.setCurrentItem(position + 1);
            } else if (position == pagerAdapter.getCount() - 1) {
                pager.setCurrentItem(position - 1);
            }
            // Reads getCurrentItem rather than position so the text follows the page after a
            // bounce. For example, if the adapter has five pages, selecting page 4 moves to page 3
            // and shows titles[2].
            title.setText(titles[pager.getCurrentItem() - 1]);
            subtitle.setText(subtitles[pager.getCurrentItem() - 1]);
            updateDots(pager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Marks the dot at the pager's item index as selected and every other dot as plain. Does
     * nothing if no dots were found.
     */
    private void updateDots(int position) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.length; i++) {
            dots[position].setImageResource(R.drawable.dot_selected);
            if (position != i) {
                dots[i].setImageResource(R.drawable.dot);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Children 1 and 2 go back to child 0, and child 3 goes back to child 1. From child 0 or
        // any other child, Back ends the whole app process instead of finishing the activity.
        if (flipper.getDisplayedChild() == 1) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 2) {
            flipper.setDisplayedChild(0);
        } else if (flipper.getDisplayedChild() == 3) {
            flipper.setDisplayedChild(1);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private void checkIntent(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "checkIntent(), intent is null");
            return;
        }
        // Reads the extras from getIntent(), which onNewIntent has already set to this same
        // intent.
        if (getIntent() != null && getIntent().getBooleanExtra("key_to_sign_up", false)) {
            flipper.setDisplayedChild(2);
        }
        if (getIntent() != null && getIntent().getBooleanExtra("key_to_log_in", false)) {
            flipper.setDisplayedChild(1);
        }
        Uri uri = intent.getData();
        Log.d(TAG, "checkIntent(), uri scheme = " + (uri != null ? uri.getScheme() : null));
        // An SSO callback needs the belrazo-sso-login scheme plus non-empty c_user and token query
        // parameters. If either parameter is missing, only an error is logged and the user sees no
        // message.
        if (uri != null && "belrazo-sso-login".equals(uri.getScheme())) {
            String uid = uri.getQueryParameter("c_user");
            String token = uri.getQueryParameter("token");
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
                Log.e(TAG, "sso login failed");
            } else {
                Log.d(TAG, "start sso login");
                if (ssoPresenter != null) {
                    ssoPresenter.loginWithSso(uid, token);
                }
            }
        }
    }

    private void setupViewPager() {
        // Every child of viewGroup is cast to ImageView, so the layout must hold only dot images.
        LinearLayout layout = (LinearLayout) findViewById(R.id.viewGroup);
        if (layout != null) {
            int dotCount = layout.getChildCount();
            dots = new ImageView[dotCount];
            for (int i = 0; i < dotCount; i++) {
                dots[i] = (ImageView) layout.getChildAt(i);
            }
        }
        pager = (ViewPager) findViewById(R.id.vp_pages);
        if (pager != null) {
            // Keeps one page cached on each side of the current one.
            pager.setOffscreenPageLimit(1);
            int margin = getResources().getDimensionPixelSize(R.dimen.guide_page_margin);
            pager.setPageMargin(margin);
            pager.setOnPageChangeListener(this);
            pagerAdapter = new StoryPagerAdapter(this);
            pager.setAdapter(pagerAdapter);
            // Starts on page 1, the first real story, skipping the leading padding page.
            pager.setCurrentItem(1);
        }
    }

    private void showLoginPage() {
        flipper.setDisplayedChild(1);
    }

    private void showSignupPage() {
        flipper.setDisplayedChild(2);
        // Signup is resumed each time its page is shown.
        if (signupFragment != null) {
            signupFragment.resumeSignup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result only to the fragment whose page is displayed; while child 0 or 3 is
        // shown, the result is dropped.
        if (flipper.getDisplayedChild() == 1) {
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (flipper.getDisplayedChild() == 2) {
            if (signupFragment != null) {
                signupFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void showJoinMeetDialog(Intent intent) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        builder.setTitle(SdkDelegate.getString(R.string.Join_Meet));
        builder.setPositiveButton(R.string.Join, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // The source intent is stored under srcIntent so onClickPositive can reopen or complete
        // the join. A null intent leaves the dialog without arguments, and its positive button
        // then does nothing.
        if (intent != null) {
            Bundle data = new Bundle();
            data.putParcelable("srcIntent", intent);
            builder.putArguments(data);
        }
        builder.setCustomView(this);
        // The join_meet_dialog tag is what getView and onClickPositive match on.
        builder.show(getSupportFragmentManager(), "join_meet_dialog");
    }

    private boolean handleJoinMeetIntent(Intent intent) {
        // Only JOIN_MEET URIs are acted on. sessioncode and topic are copied into the bundle as
        // they are and are null when absent.
        if (DeepLinkHandler.getUriAction(intent) == DeepLinkHandler.UriAction.JOIN_MEET) {
            Uri uri = intent.getData();
            String sessionCode = uri.
                    getQueryParameter("sessioncode");
            String topic = uri.
                    getQueryParameter("topic");
            Bundle bundle = new Bundle();
            bundle.putString("sessioncode", sessionCode);
            bundle.putString("topic", topic);
            // Opens MeetRoomFragment inside the stack activity class from
            // FragmentTypes.getActivityClass(8), without going through login.
            NavigationUtils.startStackActivity(this, FragmentTypes.getActivityClass(8), MeetRoomFragment.class.getName(), bundle);
            // Clears the intent so onLoginSuccess and later checks do not replay the link, and the
            // caller sees true.
            setIntent(null);
            return true;
        }
        return false;
    }
}
