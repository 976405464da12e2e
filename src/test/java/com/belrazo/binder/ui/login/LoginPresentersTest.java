package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.ItemVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginPresentersTest {
    private static String error(int code) {
        return "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":" + code + "}}";
    }

    private final List<String> calls = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = new ScriptedSdk().install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void emailLoginSignsIn() {
        LoginPresenterImpl presenter = new LoginPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(LoginView.class, calls));
        presenter.login("a@b.example", "secret", true);
        assertEquals("[LOGIN]", server.types().toString());
        assertEquals("[showProgress(), hideProgress(), onLoginSuccess()]", calls.toString());
    }

    @Test
    public void anUnverifiedAccountIsToldApartFromOtherFailures() {
        LoginPresenterImpl presenter = new LoginPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(LoginView.class, calls));
        server.answer("LOGIN", error(3000));
        presenter.login("a@b.example", "secret", false);
        server.answer("LOGIN", error(401));
        presenter.login("a@b.example", "wrong", false);
        assertEquals("[hideProgress(), showAccountNotVerified(), hideProgress(), showLoginError(401)]",
                calls.toString());
    }

    @Test
    public void ssoLoginSignsInWithTheCallbackToken() {
        SsoLoginPresenterImpl presenter = new SsoLoginPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(LoginView.class, calls));
        presenter.loginWithSso("u1", "token");
        assertEquals("[LOGIN]", server.types().toString());
        assertEquals("[showProgress(), hideProgress(), onLoginSuccess()]", calls.toString());
    }

    @Test
    public void signUpVerifiesTheEmailAndItsCodeThenRegisters() {
        SignupPresenterImpl presenter = new SignupPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(SignupView.class, calls));
        presenter.requestPasswordReset("a@b.example", false);
        presenter.changePassword("a@b.example", "123456");
        presenter.signUpWithTimeZone("a@b.example", "123456", "Ann", "Lee", "secret1!", null);
        assertEquals("[VERIFY_EMAIL, VERIFY_EMAIL_CODE, REGISTER]", server.types().toString());
        assertEquals("[onResetPasswordEmailSent(), onPasswordChanged(), showProgress(), hideProgress(), "
                + "onSignUpCompleted(true)]", calls.toString());
    }

    @Test
    public void signUpFailuresReachTheViewUnlessTheResendIsSilent() {
        SignupPresenterImpl presenter = new SignupPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(SignupView.class, calls));
        server.answer("VERIFY_EMAIL", error(409)).answer("VERIFY_EMAIL_CODE", error(2070));
        presenter.requestPasswordReset("a@b.example", true);
        presenter.requestPasswordReset("a@b.example", false);
        presenter.changePassword("a@b.example", "000000");
        assertEquals("[showResetPasswordError(409, ), showPasswordChangeError(2070)]", calls.toString());
    }

    @Test
    public void passwordRulesKeepOnlyTheRequiredOnes() {
        SignupPresenterImpl presenter = new SignupPresenterImpl();
        presenter.attachData(null);
        List<Object[]> received = new ArrayList<>();
        presenter.attachView(ScriptedSdk.recorder(SignupView.class, calls, received));
        server.answer("GET_PASSWORD_RULE", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":{\"rule\":"
                + "{\"character\":8,\"lowercase\":0,\"digit\":1,\"special\":1,\"special_characters\":\"\"}}}");
        presenter.loadPasswordRules();
        List<String> rules = new ArrayList<>();
        for (Object rule : (List<?>) received.get(received.size() - 1)[0]) {
            rules.add(((ItemVo) rule).getType() + "=" + ((ItemVo) rule).getRequiredCount());
        }
        assertEquals("[character=8, digit=1]", rules.toString());
    }
}
