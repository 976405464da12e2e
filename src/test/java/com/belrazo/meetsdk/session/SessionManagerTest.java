package com.belrazo.meetsdk.session;

import static org.junit.Assert.assertEquals;

import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A meet starts only on a client that is connected and whose user is online, as it is now.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void aMeetIsRefusedUntilTheClientIsConnectedAndItsUserOnline() {
        assertEquals("[272]", start(SdkApi.ConnectionState.DISCONNECTED, SdkApi.DataState.NONE));
        assertEquals("[273]", start(SdkApi.ConnectionState.CONNECTED, SdkApi.DataState.OFFLINE));
    }

    /** The codes that a start on a client in these states fails with; no request is sent. */
    private static String start(final SdkApi.ConnectionState connection, final SdkApi.DataState data) {
        final List<String> requests = new ArrayList<>();
        SdkApi client = (SdkApi) Proxy.newProxyInstance(SdkApi.class.getClassLoader(), new Class<?>[]{SdkApi.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("sendRequest")) {
                        requests.add(method.getName());
                    }
                    return method.getName().equals("getConnectionState") ? connection
                            : method.getName().equals("getSyncState") ? data : null;
                });
        final List<Integer> failures = new ArrayList<>();
        SessionManager.getInstance().joinOrStartSession(RuntimeEnvironment.getApplication(), "", client,
                new SessionHandle.SessionConfig(), null, new AsyncCallback<SessionProvider>() {
                    @Override
                    public void onCompleted(SessionProvider provider) {
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        failures.add(error.getCode());
                    }
                });
        assertEquals("[]", requests.toString());
        return failures.toString();
    }
}
