package id.thread.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.sdk.R;
import com.jaltator.thread.BelrazoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The program as a phone starts it: the application that the manifest names, then the activity
 * that answers the launcher intent, and signing in from that first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private LoginActivity activity;

    @Before
    public void launch() {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertTrue(application instanceof BelrazoApplication);
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsToTheFirstScreen() {
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_signup).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signingInWithEmailAndPasswordOpensTheTimeline() {
        View login = showLogin();
        ((EditText) login.findViewById(R.id.edt_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
        View loginButton = login.findViewById(R.id.button_login);
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // the email verification that follows a sign-up is not started
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(started == null || !started.getComponent().getClassName().equals(EmailVerificationActivity.class.getName()));
    }

    @Test
    public void anSsoSignInThatStartsTheFirstScreenOpensTheTimeline() {
        Application application = RuntimeEnvironment.getApplication();
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo-sso-login://?c_user=u1&token=t1"));
        ActivityInfo answer = application.getPackageManager().resolveActivity(callback, 0).activityInfo;
        assertEquals(LoginActivity.class.getName(), answer.name);
        LoginActivity started = Robolectric.buildActivity(LoginActivity.class, callback).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());
        assertTrue(started.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        View login = showLogin();
        EditText email = login.findViewById(R.id.edt_email);
        EditText password = login.findViewById(R.id.edt_password);
        email.setText("ann@example.com");
        assertFalse(login.findViewById(R.id.button_login).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(password.hasFocus());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSignInThatNeverGetsOnlineSaysSo() throws Exception {
        // the server finds the user not online, and the connection is not made while the app waits
        ScriptedSdk server = new ScriptedSdk()
                .answer("LOGIN", "{\"code\":\"RESPONSE_ERROR\",\"error\":{\"detail_code\":3000}}").install();
        try {
            Application application = RuntimeEnvironment.getApplication();
            activity = Robolectric.buildActivity(LoginActivity.class,
                    application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
            View login = showLogin();
            ((EditText) login.findViewById(R.id.edt_email)).setText("ann@example.com");
            ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
            login.findViewById(R.id.button_login).performClick();
            // the app waits ten seconds for the connection
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

            assertEquals(activity.getString(R.string.Err_User_Not_Online),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            assertFalse(activity.isFinishing());
        } finally {
            server.uninstall();
        }
    }

    private View showLogin() {
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        return activity.getLoginFragment().getView();
    }
}
