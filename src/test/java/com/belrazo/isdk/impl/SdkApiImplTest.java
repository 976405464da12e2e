package com.belrazo.isdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkApiImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps each answer as "status id" (with "detailed" for a first detailed answer). */
    private final List<String> answers = new ArrayList<>();

    private final SdkApi.CallbackListener listener = new SdkApi.CallbackListener() {
        @Override
        public void onResponse(JsonResponse response, String requestId) {
            answers.add(response.getStatus() + " " + requestId);
        }
    };

    private final SdkApi.DetailedResponseListener detailedListener = new SdkApi.DetailedResponseListener() {
        @Override
        public void onDetailedResponse(JsonResponse response, String requestId) {
            answers.add("detailed " + response.getStatus() + " " + requestId);
        }

        @Override
        public void onResponse(JsonResponse response, String requestId) {
            answers.add(response.getStatus() + " " + requestId);
        }
    };

    private SdkApiImpl initializedSdk() {
        SdkApiImpl sdk = new SdkApiImpl();
        SdkConfig config = new SdkConfig();
        config.appName = "test";
        config.cachePath = folder.getRoot().getAbsolutePath();
        sdk.initialize(config);
        return sdk;
    }

    /** What the core would call when it answers a request again. */
    private static void coreAnswers(SdkApiImpl sdk, String raw, String requestId) throws Exception {
        Field core = SdkApiImpl.class.getDeclaredField("core");
        core.setAccessible(true);
        ((MxBinderSdkCoreWrapper) core.get(sdk)).onResponse(raw, requestId);
    }

    private static Request login(String requestId) {
        Request req = new Request("LOGIN");
        req.setRequestId(requestId);
        req.addParam("email", "a@b.example");
        return req;
    }

    @Test
    public void requestIsAnsweredByTheCoreThroughItsCallback() {
        SdkApiImpl sdk = initializedSdk();
        JsonResponse direct = sdk.sendRequest(login("r1"), listener);
        assertTrue(direct.isSuccess());
        assertEquals("[SUCCESS r1]", answers.toString());
    }

    @Test
    public void startConnectsAndTellsTheStateListeners() {
        SdkApiImpl sdk = initializedSdk();
        final List<SdkApi.ConnectionState> states = new ArrayList<>();
        sdk.addStateListener(new SdkApi.StateListener() {
            @Override
            public void onStateChanged(SdkApi.ConnectionState state, SdkApi.ProxyError proxyError, SdkApi.ErrorType errorType) {
                states.add(state);
            }
        });
        // the service connects a signed-in user
        sdk.sendRequest(login("r0"), null);
        sdk.start();
        assertEquals("[CONNECTING, CONNECTED]", states.toString());
        assertTrue(sdk.isOnline());
        sdk.stop();
        assertEquals(SdkApi.ConnectionState.DISCONNECTED, sdk.getConnectionState());
    }

    @Test
    public void registeredListenerGetsTheFirstAnswerDetailedAndLaterOnesUntilCancelled() throws Exception {
        SdkApiImpl sdk = initializedSdk();
        sdk.sendRequestWithCallback("s1", detailedListener);
        Request req = login("s1");
        req.setSubscribe(true);
        sdk.sendRequest(req, null);
        coreAnswers(sdk, "{\"code\": \"RESPONSE_SUCCESS\"}", "s1");
        sdk.cancelRequest("s1");
        coreAnswers(sdk, "{\"code\": \"RESPONSE_SUCCESS\"}", "s1");
        assertEquals("[detailed SUCCESS s1, SUCCESS s1]", answers.toString());
    }

    @Test
    public void pendingRequestWaitsForTheCoreAndIsDroppedAfterItsAnswer() throws Exception {
        SdkApiImpl sdk = initializedSdk();
        sdk.sendRequest(login("p1"), listener);
        answers.clear();
        // a request that is not subscribed takes no answer after its final one
        coreAnswers(sdk, "{\"code\": \"RESPONSE_SUCCESS\"}", "p1");
        assertTrue(answers.isEmpty());
    }

    @Test
    public void requestBeforeInitializeIsRefused() {
        SdkApiImpl sdk = new SdkApiImpl();
        JsonResponse direct = sdk.sendRequest(login("r2"), listener);
        assertFalse(direct.isSuccess());
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).startsWith("SUCCESS"));
        assertFalse(sdk.isOnline());
    }

    @Test
    public void requestAfterReleaseEndsWithAnError() {
        SdkApiImpl sdk = initializedSdk();
        sdk.release();
        JsonResponse direct = sdk.sendRequest(login("r3"), listener);
        assertTrue(direct.isFinished());
        assertEquals("[ERROR r3]", answers.toString());
    }
}
