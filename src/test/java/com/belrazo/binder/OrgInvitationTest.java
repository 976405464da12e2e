package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.settings.JoinBusinessOrgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An invitation to an organization that the SDK tells while no screen is in front: the
 * application keeps it, and the main screen offers to join once it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgInvitationTest {
    private ScriptedSdk server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
    }

    @After
    public void signOut() throws Exception {
        server.uninstall();
    }

    @Test
    public void anInvitationToldInTheBackgroundIsOfferedByTheMainScreen() throws Exception {
        SdkDelegate.setCurrentActivity(null);
        SdkDelegate.getInstance().onKeyValue("org-1", "Acme");

        MainActivity main = SignedIn.start(MainActivity.class, new Intent()).get();
        Intent join = shadowOf(main).getNextStartedActivity();
        while (join != null && !JoinBusinessOrgActivity.class.getName().equals(join.getComponent().getClassName())) {
            join = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("org-1", join.getStringExtra(JoinBusinessOrgActivity.EXTRA_ORG_ID));
        assertEquals("Acme", join.getStringExtra(JoinBusinessOrgActivity.EXTRA_ORG_NAME));
    }
}
