package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.impl.SdkApiImpl;
import com.belrazo.isdk.response.Request;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's start: the SDK gets the app's configuration and follows the session through
 * the app's delegate, the app's receivers answer the broadcasts of its screens, and the app's log
 * lines reach the system log.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static Object field(Object owner, String name) throws Exception {
        Field field = SdkApiImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theStartConfiguresTheSdkFollowsTheSessionAndRegistersTheReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig config = (SdkConfig) field(BinderSdk.getSdk(), "config");
        assertEquals(SdkDelegate.getInstance().getAppDataFolder(), config.cachePath);
        assertEquals(new ProviderFactory().getProvider().getBaseUrl(), config.domainUrl);
        assertTrue(config.appName, config.appName.startsWith(new ProviderFactory().getProvider().getAppName() + "/"));

        // the session comes online: the screens are told to check for an update
        final List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getAction());
            }
        }, new IntentFilter("com.belrazo.action.ACTION_CHECK_UPDATE"));
        // the connection, as the app coming to the front makes it
        BinderSdk.getSdk().start();
        ((MxBinderSdkCoreWrapper) field(BinderSdk.getSdk(), "core")).onResponse(
                "{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"ONLINE\"}", "connection");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(told.isEmpty());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(IntentActions.ACTION_COMPLETE_SIGN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.mx_sign_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingOutClearsTheSignedInUserFromThisDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkDelegate.writeUserIdToLocal(app, "u1");
        SdkDelegate.readUserIdFromLocal(app);
        BinderSdk.getSdk().start();
        BinderSdk.getSdk().sendRequest(new Request("LOGIN"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SdkApi.ConnectionState.CONNECTED, BinderSdk.getSdk().getConnectionState());

        assertTrue(BinderSdk.getSdk().sendRequest(new Request("LOGOUT"), null).isSuccess());
        // the core tells that the user's session has ended
        ((MxBinderSdkCoreWrapper) field(BinderSdk.getSdk(), "core")).onResponse(
                "{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"NONE\"}", "connection");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SdkApi.DataState.NONE, BinderSdk.getSdk().getSyncState());
        assertNull(SdkDelegate.getUserId());
        assertTrue(app.getSharedPreferences("last_user", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void theAppsLogLinesReachTheSystemLogFromInfoUp() {
        Log.d("Started", "hidden");
        Log.i("Started", "shown {}", 1);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Started")) {
            lines.add(item.msg.trim());
        }
        assertEquals("[shown 1]", lines.toString());
    }
}
