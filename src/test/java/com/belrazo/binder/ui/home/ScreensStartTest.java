package com.belrazo.binder.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.belrazo.binder.AppInfoProvider;
import com.belrazo.binder.ProviderFactory;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.billing.BillingActivity;
import com.belrazo.binder.ui.billing.YourPlanActivity;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.login.LoginActivity2;
import com.belrazo.binder.ui.settings.EmailVerificationActivity;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;
import com.belrazo.binder.ui.settings.ProfileActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.core.subscription.SubscriptionRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The screens start in an activity against a scripted server: each one builds its views and
 * reaches the resumed state without failing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    private ScriptedSdk server;

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.MXTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.content);
            setContentView(content);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        FeatureFlags.getInstance().init(RuntimeEnvironment.getApplication());
        SdkDelegate.getInstance().setVersionInfoOwner(new AppInfoProvider());
        SdkDelegate.getInstance().setProviderOwner(new ProviderFactory());
        server = new ScriptedSdk().property("me", "", "user_id", "me").install();
    }

    @After
    public void tearDown() throws Exception {
        // the web app and the home tabs subscribe through a singleton made with the scripted
        // server; the next tests get a fresh one
        Field repository = SubscriptionRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
        server.uninstall();
    }

    private String start(String className) {
        return start(className, new Bundle());
    }

    private String start(String className, Bundle arguments) {
        // each screen in an activity of its own, so that one failing leaves the others unharmed
        ActivityController<Host> host = Robolectric.buildActivity(Host.class).setup();
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            // the screens are opened with arguments, if only empty ones
            fragment.setArguments(arguments);
            host.get().getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment, className).commitNow();
            assertNotNull(className, fragment.getView());
            host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            return null;
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            StackTraceElement at = cause.getStackTrace().length > 0 ? cause.getStackTrace()[0] : null;
            return className + ": " + cause + " at " + at + "\n";
        } finally {
            try {
                host.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that failed to start may fail to stop as well
            }
        }
    }

    private void startAll(String... classNames) {
        StringBuilder failed = new StringBuilder();
        for (String name : classNames) {
            String failure = start(name);
            if (failure != null) {
                failed.append(failure);
            }
        }
        if (failed.length() > 0) {
            throw new AssertionError(failed.toString());
        }
    }

    @Test
    public void theScreensStart() {
        String ui = "com.belrazo.binder.ui.";
        startAll(ui + "settings.SettingsFragment", ui + "settings.MoreFragment",
                ui + "settings.ContactSupportFragment", ui + "settings.FeedbackFragment",
                ui + "settings.ChangePasswordFragment", ui + "settings.ProfileFragment",
                ui + "settings.ProfileEditorFragment", ui + "settings.EmailVerificationFragment",
                ui + "settings.JoinBusinessOrgFragment", ui + "settings.AddAvatarFragment",
                ui + "settings.notifications.NotificationSettingsFragment",
                ui + "login.LoginFragment", ui + "login.SignupFragment", ui + "login.LoginOptionsFragment",
                ui + "login.ForgotPasswordFragment",
                ui + "shelf.ShelfFragment", ui + "shelf.CategoryManagerFragment", ui + "shelf.CreateCategoryFragment",
                ui + "shelf.SelectBindersFragment",
                ui + "category.CategoryListFragment", ui + "category.CategoryPickerFragment",
                ui + "selectbinder.SelectBinderFragment",
                ui + "search.MentionsFragment", ui + "search.MyFavoritesFragment",
                ui + "search.binder.BinderSearchFragment", ui + "search.global.GlobalSearchFragment2",
                ui + "search.global.GlobalSearchFragment", ui + "search.global.ContactSearchFragment",
                ui + "home.TimelineFragment", ui + "portal.PortalFragment",
                ui + "profile2.OwnProfileFragment");
    }

    @Test
    public void theSharedBindersOfAContactStart() {
        TitleSubtitle contact = new TitleSubtitle();
        contact.setTitle("user1");
        contact.setSubtitle("member1");
        Bundle arguments = new Bundle();
        arguments.putParcelable("vo", Parcels.wrap(contact));
        assertNull(start("com.belrazo.binder.ui.profile.BinderListFragment", arguments));
    }

    private String launch(Class<? extends Activity> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controller.pause().stop().destroy();
            return null;
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            StringBuilder at = new StringBuilder();
            for (StackTraceElement frame : cause.getStackTrace()) {
                if (frame.getClassName().startsWith("com.belrazo") && at.length() < 600) {
                    at.append(" < ").append(frame);
                }
            }
            return type.getSimpleName() + ": " + cause + at + "\n";
        }
    }

    @Test
    public void theActivitiesStart() {
        server.answer("GET_PLAN_PACK_INFO", "{\"code\":\"RESPONSE_SUCCESS\",\"data\":"
                + "{\"plan_pack_info\":\"{}\"}}");
        Intent webApp = new Intent().putExtra("url", "https://www.sample.example/app").putExtra("title", "App");
        Intent verification = new Intent().putExtra("extra_email_verify_from", 101);
        Intent join = new Intent().putExtra(JoinBusinessOrgActivity.EXTRA_ORG_ID, "org1")
                .putExtra(JoinBusinessOrgActivity.EXTRA_ORG_NAME, "Sample Org");
        // (the two search activities are left out: the branded resources of BaseActivity load the
        // platform's progress drawable through the system class loader, which Robolectric's
        // sandbox does not share, so their spinners cannot be built here; their fragments start
        // in theScreensStart)
        String failed = "" + launch(WebAppActivity.class, webApp)
                + launch(BillingActivity.class, new Intent())
                + launch(YourPlanActivity.class, new Intent())
                + launch(ProfileActivity.class, new Intent())
                + launch(CategoriesActivity.class, new Intent())
                + launch(EmailVerificationActivity.class, verification)
                + launch(JoinBusinessOrgActivity.class, join)
                + launch(LoginActivity2.class, new Intent());
        assertEquals("nullnullnullnullnullnullnullnull", failed);
    }
}
