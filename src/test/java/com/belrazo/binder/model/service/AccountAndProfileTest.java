package com.belrazo.binder.model.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountAndProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        SdkSession.start(folder.getRoot());
    }

    private ApiCallbacks.Callback callback() {
        return SdkSession.recorder(ApiCallbacks.Callback.class, calls);
    }

    @Test
    public void loginWithEmailCompletes() {
        AccountService account = new LoginService();
        account.loginWithEmail("a@b.example", "secret", callback());
        assertEquals("[onCompleted(null)]", calls.toString());
    }

    @Test
    public void userTagIsSentOnlyWithKeyAndValue() {
        BinderInfoService profile = MyProfileInteractorImpl.getInstance();
        profile.grant("", "1", callback());
        profile.grant("highlights_access_timestamp", "1", callback());
        assertEquals("[onError(400, Invalid request), onCompleted(null)]", calls.toString());
    }

    @Test
    public void personalRoomLinkNeedsBothAliases() {
        BinderInfoService profile = MyProfileInteractorImpl.getInstance();
        profile.fetchLinkInfo("org", "", callback());
        assertEquals("[onError(404, No org/user alias)]", calls.toString());
    }
}
