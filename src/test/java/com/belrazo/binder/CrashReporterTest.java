package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.ui.app.SdkDelegate;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Crash reporting as the application sets it up: a crash is reported silently, and the app's
 * sender keeps the report in the app's data folder, where the next start finds it to upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Application app;

    @Before
    public void setUpAsTheApplicationDoes() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ACRA keeps the reporter of the first application that this process started
        for (String name : new String[]{"mApplication", "errorReporterSingleton"}) {
            Field kept = ACRA.class.getDeclaredField(name);
            kept.setAccessible(true);
            kept.set(null, null);
        }
        CrashReporter.getInstance().init(app, SdkDelegate.getInstance().getAppDataFolder());
    }

    @Test
    public void aCrashIsSentSilentlyToTheAppDataFolder() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));

        Intent sending = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), sending.getComponent().getClassName());
        // the app declares the service, or the system would start none
        assertNotNull(app.getPackageManager().resolveService(sending, 0));
        // the service's own work, on this thread rather than its worker
        Method handle = SenderService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(SenderService.class, sending).create().get(), sending);

        File crash = new File(SdkDelegate.getInstance().getAppDataFolder(), "lastcrash.exception");
        String report = FileUtils.readFileToString(crash, "UTF-8");
        assertTrue(report, report.contains("IllegalStateException: boom"));
        assertTrue(report, report.contains("\"PRODUCT_FLAVOR\":\"whitelabel\""));
        assertFalse(report, report.contains("LOGCAT"));
    }
}
