package com.belrazo.binder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.flow.SignedIn;
import com.belrazo.binder.ui.home.ScriptedSdk;
import com.belrazo.binder.ui.onedrive.OneDriveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Importing files from a cloud storage: the storage's screen signs in first, and when the sign-in
 * is refused (the OneDrive and Box services are stood in and refuse every account) the screen
 * closes without opening the storage's files; Google Drive needs Play services, which this phone
 * lacks, and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    private ScriptedSdk server;

    @Before
    public void setUp() throws Exception {
        server = SignedIn.install(new ScriptedSdk());
    }

    @After
    public void tearDown() throws Exception {
        server.uninstall();
    }

    /** Opens the storage as the add-file screen does, and starts the screen it asks for. */
    private Activity open(int storage) throws Exception {
        new FileImportEntries().openItem(RuntimeEnvironment.getApplication(), storage, new Bundle());
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(screen.getComponent().getClassName());
        return SignedIn.start(type, screen).get();
    }

    @Test
    public void aRefusedOneDriveSignInClosesTheScreen() throws Exception {
        Activity screen = open(150);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(OneDriveManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRefusedBoxSignInClosesTheScreen() throws Exception {
        Activity screen = open(160);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutPlayServicesGoogleDriveOffersTheirErrorAndOpensNothing() throws Exception {
        Activity screen = open(140);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
