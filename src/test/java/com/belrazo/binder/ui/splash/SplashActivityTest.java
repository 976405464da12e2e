package com.belrazo.binder.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.home.ScriptedSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.thread.login.LoginActivity;

/**
 * The splash screen (screen 107 of the navigator) sends a signed-in user on to the timeline and
 * anyone else to the sign-in, each with the intent that started the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Intent next(Intent start) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void theUserGoesOnToTheTimelineOrTheSignIn() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Navigator.getActivityClass(107))
                .setData(Uri.parse("sampleapp://open?action=join&token=T7"));
        Intent signIn = next(start);
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(start.getData(), signIn.getData());

        ScriptedSdk server = new ScriptedSdk().install();
        try {
            Intent timeline = next(start);
            assertEquals(MainActivity.class.getName(), timeline.getComponent().getClassName());
            assertEquals(start.getData(), timeline.getData());
        } finally {
            server.uninstall();
        }
    }
}
