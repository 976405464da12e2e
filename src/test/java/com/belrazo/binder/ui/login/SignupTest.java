package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import id.thread.login.LoginActivity;

/**
 * Signing up from the first screen: the email is verified with the code sent to it, then the
 * password and the name are given and the account is registered; the new account then confirms
 * its email, is offered an avatar and sees its plan.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private final ScriptedSdk server = new ScriptedSdk().property("me", "", "email", "ann@example.com")
            .answer("GET_PASSWORD_RULE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rule\":{\"character\":8}}}")
            .answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"plan_pack_info\":\"{}\"}}");
    private LoginActivity activity;
    private View signup;

    @Before
    public void openSignup() throws Exception {
        server.install();
        activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.btn_signup).performClick();
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        signup = activity.getSignupFragment().getView();
        signup.findViewById(R.id.sign_up_with_email_button).performClick();
        type(R.id.email_edit, "ann@example.com");
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void signingUpRegistersTheAccountAndOpensTheTimeline() throws Exception {
        signup.findViewById(R.id.email_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann@example.com", request("VERIFY_EMAIL").getString("email"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page());

        ((EditText) signup.findViewById(R.id.verify_email_code)).setText("123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("123456", request("VERIFY_EMAIL_CODE").getString("verification_code"));
        assertEquals(3, page());

        type(R.id.sign_up_password_edittext, "short");
        assertFalse(signup.findViewById(R.id.password_continue).isEnabled());
        type(R.id.sign_up_password_edittext, "long enough");
        signup.findViewById(R.id.password_continue).performClick();
        type(R.id.first_name, "Ann");
        type(R.id.last_name, "Lee");
        signup.findViewById(R.id.start_collaborating).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject registered = request("REGISTER");
        assertEquals("ann@example.com", registered.getString("email"));
        assertEquals("123456", registered.getString("verification_code"));
        assertEquals("Ann", registered.getString("first_name"));
        assertEquals("Lee", registered.getString("last_name"));
        assertEquals("long enough", registered.getString("passcode"));
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), timeline.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // the server has signed the new account in: the timeline asks it to confirm its email
        // (mode 102, with the address it went to), then to add an avatar, then shows its plan
        SignedIn.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, timeline).setup().get();
        assertFalse(main.isFinishing());
        Activity verification = next(main, EmailVerificationActivity.class);
        assertTrue(verification.findViewById(R.id.change_email_btn).isShown());
        TextView sentTo = verification.findViewById(R.id.tv_sent_email_info_2);
        assertTrue(sentTo.isShown());
        assertEquals("ann@example.com", sentTo.getText().toString());
        Activity avatar = next(skip(verification), MXStackActivity.class);
        assertTrue(avatar.findViewById(R.id.take_photo_btn).isShown());
        assertTrue(next(skip(avatar), YourPlanActivity.class).findViewById(R.id.btn_compare_plan).isShown());
    }

    @Test
    public void anEmailInUseIsRefusedAndTheCodeIsNotAsked() throws Exception {
        server.answer("VERIFY_EMAIL", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":409}}");
        signup.findViewById(R.id.email_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView error = signup.findViewById(R.id.email_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.Email_is_already_in_use), error.getText().toString());
        assertFalse(signup.findViewById(R.id.email_continue).isEnabled());
        assertEquals(1, page());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aCodeCheckThatFailsCanBeTriedAgain() throws Exception {
        server.answer("VERIFY_EMAIL_CODE", "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":500}}");
        signup.findViewById(R.id.email_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) signup.findViewById(R.id.verify_email_code)).setText("123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, page());
        assertTrue(signup.findViewById(R.id.verify_email_code).isEnabled());
        assertTrue(signup.findViewById(R.id.resend_code_button).isEnabled());
        assertTrue(signup.findViewById(R.id.open_email_app).isEnabled());
    }

    /** Starts the activity that the given one started, checks its class and returns it shown. */
    private Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Taps the screen's Skip (the action bar's right button); the screen closes. */
    private Activity skip(Activity screen) {
        SignedIn.tap(screen.findViewById(R.id.btn_right_text));
        assertTrue(screen.isFinishing());
        return screen;
    }

    private void type(int field, String text) {
        ((EditText) signup.findViewById(field).findViewById(R.id.mx_edittext_content)).setText(text);
    }

    private int page() {
        return ((ViewFlipper) signup.findViewById(R.id.signup_viewflipper)).getDisplayedChild();
    }

    private JSONObject request(String type) throws Exception {
        return server.sent.get(server.types().lastIndexOf(type)).toJson().getJSONObject("params");
    }
}
