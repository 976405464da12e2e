package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.vo.ItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPresentersTest {
    private static final String FAILED = "{\"code\":\"RESPONSE_FAILED\",\"error\":{\"detail_code\":500}}";

    private final List<String> calls = new ArrayList<>();
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        // the signed-in user "me" with a verified email of their own
        server = new ScriptedSdk().property("me", "", "user_id", "me").property("me", "", "email", "me@b.example")
                .property("me", "", "title", "Engineer").install();
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    @Test
    public void theVerificationScreenResendsTheEmailAndChangesIt() {
        SettingsPresenter presenter = new SettingsPresenter();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(SettingsView.class, calls));
        presenter.resendVerificationEmail(true);
        presenter.changeEmail("new@b.example");
        server.answer("RESEND_VERIFY_EMAIL", FAILED);
        presenter.resendVerificationEmail(true);
        assertEquals("[RESEND_VERIFY_EMAIL, UPDATE_ME_EMAIL, RESEND_VERIFY_EMAIL]", server.types().toString());
        assertEquals("[showOrgName(me@b.example), showProgress(), hideProgress(), onSuccess(), "
                + "showOrgName(new@b.example), showProgress(), hideProgress(), onError()]", calls.toString());
    }

    @Test
    public void feedbackIsSentOnlyWithASubject() {
        FeedbackPresenterImpl presenter = new FeedbackPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(RequestView.class, calls));
        presenter.submit("Business-ANDROID-Bug", "It broke");
        presenter.submit("", "no subject");
        assertEquals(1, server.sent.size());
        assertEquals("[onDone()]", calls.toString());
    }

    @Test
    public void theProfileEditorSendsNameEmailAndTitleOnlyWhenTheyAreValid() {
        ProfileEditorPresenterImpl presenter = new ProfileEditorPresenterImpl();
        presenter.attachData(null);
        presenter.attachView(ScriptedSdk.recorder(ProfileEditorView.class, calls));
        ItemInfo profile = new ItemInfo();
        profile.setName("Ann");
        profile.setSubtitle("Lee");
        profile.setDescription("555 0100");
        profile.setUrl("ann@b.example");
        profile.setThumbnailUrl("Lead");
        presenter.updateProfile(profile);
        assertEquals("[UPDATE_ME, UPDATE_ME_EMAIL, UPDATE_ME]", server.types().toString());
        assertTrue(server.sent.get(0).toString().contains("555 0100"));
        assertTrue(server.sent.get(2).toString().contains("Lead"));

        // a changed email that is empty is refused before anything is sent
        server.sent.clear();
        profile.setUrl("");
        presenter.updateProfile(profile);
        assertEquals("[]", server.types().toString());
        assertEquals(1, calls.stream().filter(c -> c.equals("onProfileUpdated()")).count());
    }
}
