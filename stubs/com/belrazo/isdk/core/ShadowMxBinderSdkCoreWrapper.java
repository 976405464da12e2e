package com.belrazo.isdk.core;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's way to the SDK core stand-in: it takes the place of MxBinderSdkCoreWrapper's
 * native methods and hands each call to SdkCoreStandIn. Registered in
 * robolectric.properties, with the wrapper's package instrumented.
 */
@Implements(MxBinderSdkCoreWrapper.class)
public class ShadowMxBinderSdkCoreWrapper {

    @Implementation
    protected long nativeInit(String nativeLibraryDir, String cacheDir, String wssAddress, String httpAddress,
                              String resourceUrlCN, boolean isCrossDCEnabled, String resourceUrlUS, String domaiEmail,
                              boolean isPushNotificationOff, boolean isDataSubscriptionOff, String appName,
                              boolean isEnableProxy, boolean isProxyEnable, boolean isProxyAuth, boolean isProxyWPAD,
                              boolean isProxyTLS, int proxyType, String hostName, int port, boolean isProxyAuthEnable,
                              String userName, String password, boolean isSslVerifyEnabled, String pemPath,
                              String pemPassword, boolean ignoreSslVerify, String pemString) {
        return SdkCoreStandIn.init();
    }

    @Implementation
    protected long nativeReconnectWithProxy(long nativePointer, boolean isProxyEnable, boolean isSystemProxy,
                                            boolean isProxyAuth, boolean isProxyWPAD, boolean isProxyTLS, int proxyType,
                                            String hostName, int port, boolean isProxyAuthEnable, String userName,
                                            String password) {
        return SdkCoreStandIn.setting(nativePointer);
    }

    @Implementation
    protected void nativeUninit(long nativePointer) {
        SdkCoreStandIn.uninit(nativePointer);
    }

    @RealObject
    private MxBinderSdkCoreWrapper wrapper;

    @Implementation
    protected String nativeSendRequest(long nativePointer, String request, String requestId) {
        String answer = SdkCoreStandIn.sendRequest(nativePointer, request, requestId);
        answerConnectionEvents(nativePointer);
        return answer;
    }

    @Implementation
    protected String nativeSendBinaryRequest(long nativePointer, byte[] request, String requestId) {
        return SdkCoreStandIn.sendRequest(nativePointer, null, requestId);
    }

    /**
     * The connection's answers that the request brought about (made, online, ended) come after
     * the request's own answer, through the wrapper's callback as the core answers a request
     * again.
     */
    private void answerConnectionEvents(long nativePointer) {
        for (String[] event : SdkCoreStandIn.takeConnectionEvents(nativePointer)) {
            post(event[0], event[1]);
        }
    }

    private void post(final String answer, final String requestId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                wrapper.onResponse(answer, requestId);
            }
        });
    }

    @Implementation
    protected boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String objectKey, String propertyName) {
        return false;
    }

    @Implementation
    protected String nativeGetPropertyStringValue(long nativePointer, String objectId, String objectKey, String propertyName) {
        return SdkCoreStandIn.stringProperty();
    }

    @Implementation
    protected long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String objectKey, String propertyName) {
        return 0;
    }

    @Implementation
    protected int nativeGetPropertyIntValue(long nativePointer, String objectId, String objectKey, String propertyName) {
        return 0;
    }

    @Implementation
    protected String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String objectKey, String propertyName) {
        return SdkCoreStandIn.stringArrayProperty();
    }

    @Implementation
    protected long nativeSetReachabilityNetworkStatus(long nativePointer, int status) {
        return SdkCoreStandIn.setting(nativePointer);
    }
}
