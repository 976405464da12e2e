package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

    @Test
    public void theNextStartOnWifiHandsTheKeptReportToTheSdkToUpload() throws Exception {
        File folder = new File(SdkDelegate.getInstance().getAppDataFolder());
        FileUtils.writeStringToFile(new File(folder, "lastcrash.exception"), "STACK_TRACE=boom", "UTF-8");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // the start, as the application makes it, with its background work done in turn
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SdkDelegate.getInstance().setProfileHolder(new ProviderFactory());
        SdkDelegate.getInstance().setAppDelegateListener(new AppInfoProvider());
        RecordedSdk recorded = new RecordedSdk();
        try {
            SdkDelegate.getInstance().setup();
        } finally {
            recorded.restore();
        }

        assertFalse(new File(folder, "lastcrash.exception").exists());
        File[] kept = folder.listFiles((dir, name) -> name.startsWith("android.xeshare.6.0.21.crash.") && name.endsWith(".exception"));
        assertEquals(1, kept.length);
        assertEquals("STACK_TRACE=boom", FileUtils.readFileToString(kept[0], "UTF-8"));
        assertEquals("[setSessionToken[" + kept[0].getAbsolutePath() + "]]", recorded.callsOf("setSessionToken").toString());
    }
}
