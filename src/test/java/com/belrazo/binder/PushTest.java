package com.belrazo.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.device.DeviceRegistration;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.sdk.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push in the app as it starts: the device's push token handed to the service once the session
 * is online, and the push messages that reach the app's messaging service shown as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private RecordedSdk recorded;
    /** The calls made on the SDK, as "name[args]". */
    private List<String> calls;
    private SdkApi sdk;

    @Before
    public void recordTheSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        recorded = new RecordedSdk();
        calls = recorded.calls;
        sdk = recorded.sdk;
    }

    @After
    public void restoreTheSdk() throws Exception {
        recorded.restore();
    }

    /** What the SDK core tells of the session under the connection, as it answers it again. */
    private void coreTells(String state) throws Exception {
        Field core = sdk.getClass().getDeclaredField("core");
        core.setAccessible(true);
        ((MxBinderSdkCoreWrapper) core.get(sdk)).onResponse("{\"code\":\"RESPONSE_SUCCESS\",\"state\":\"" + state + "\"}",
                "connection");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDeviceTokenIsHandedToTheServiceWhileTheSessionIsOnline() throws Exception {
        sdk.start();
        shadowOf(Looper.getMainLooper()).idle();
        coreTells("ONLINE");
        assertEquals(SdkApi.DataState.ONLINE, sdk.getSyncState());
        // online, the app's push registration ran; the push service here has issued no token
        assertEquals("[]", tokensSent().toString());

        assertTrue(DeviceRegistration.registerDevice(app, "token-1"));
        assertEquals("[setDeviceToken[token-1]]", tokensSent().toString());

        coreTells("OFFLINE");
        calls.clear();
        DeviceRegistration.registerDevice(app, "token-2");
        DeviceRegistration.registerDevice(app, "");
        assertEquals("[]", tokensSent().toString());
    }

    private List<String> tokensSent() {
        return recorded.callsOf("setDeviceToken");
    }

    private Notification deliver(Map<String, String> data) {
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private static Map<String, String> message(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    @Test
    public void aPushMessageIsShownUntilItsBinderIsOpened() {
        Notification shown = deliver(message("belrazo", "1", "action_loc_key", "BIA", "arg1", "Ann", "board_id", "b1"));

        assertEquals(app.getString(R.string.BIM, "Ann"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), open.getComponent());
        assertEquals("b1", open.getStringExtra("board_id"));

        com.belrazo.sdk.notification.NotificationHelper.clearNotificationByBinderId("b1");
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(0, manager.size());
    }

    @Test
    public void onlyTheServicesMessagesForThisUserWithATextAreShown() {
        assertNull(deliver(message("action_loc_key", "BIA", "arg1", "Ann")));
        assertNull(deliver(message("belrazo", "1", "arg1", "Ann")));
        assertNull(deliver(message("belrazo", "1", "action_loc_key", "BIA", "arg1", "Ann", "user_id", "someone-else")));
        assertNull(deliver(message("belrazo", "1", "action_loc_key", "NOPE")));

        Notification shown = deliver(message("belrazo", "1", "action_loc_key", "NOPE", "body", "Hello"));
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
