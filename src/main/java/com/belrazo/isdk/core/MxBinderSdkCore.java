/*
 * Declares the contract for driving a native SDK instance: initialize it once, with or without
 * proxy settings, then send requests tagged by a request id, read typed object properties, and
 * release it with cleanup. Later answers to a request reach the ResponseCallback registered for
 * its id. The immediate outcome of sendRequest is a RequestResult that pairs a ReturnCode with a
 * message.
 */
package com.belrazo.isdk.core;

import java.util.ArrayList;

public interface MxBinderSdkCore {
    // callback for the response of a request sent to the native SDK
    interface ResponseCallback {
        void onResponse(String response, String requestId);
    }

    enum ReturnCode {
        /**
         * the request is finished successfully.
         */
        RET_DONE (10000),
        /**
         * the request is pending.
         */
        RET_PENDING (10001),
        /**
         * the request is finished with error.
         */
        RET_ERROR (10002),
        /**
         * the return code is invalid.
         */
        RET_INVALID (-1);

        private int code;
        ReturnCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Scans values() in order and returns the first constant whose code matches; any unmatched
         * integer falls back to RET_INVALID, so 10001 gives RET_PENDING and 12345 gives
         * RET_INVALID.
         */
        static ReturnCode fromCode(int val) {
            ReturnCode  result = RET_INVALID;

            for (ReturnCode code : ReturnCode.values()) {
                if (code.getCode() == val) {
                    result = code;
                    break;
                }
            }

            return result;
        }
    }

    class RequestResult {
        private ReturnCode code;
        private String message;

        /**
         * The raw code is converted here via fromCode, so getReturnCode never returns null.
         */
        public RequestResult(int code, String message) {
            this.code = ReturnCode.fromCode(code);
            this.message = message;
        }

        public ReturnCode getReturnCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * In MxBinderSdkCoreWrapper this returns true only when the native instance handle is nonzero,
     * and the wrapper's other native calls check that handle first.
     */
    boolean initialize(String nativeLibraryDir, String cachePath, String domainWss, String domainUrl, String domainResourceUrlCn, boolean isCrossDCEnable,
                       String resourceUrl_US, String domaiEmail, boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String appName, boolean isSslEnabled,
                       String sslCertPath, String sslCertPassword, boolean ignoreSslCert, String pemString);

    boolean initializeWithProxy(String nativeLibraryDir, String cachePath, String domainWss, String domainUrl, String domainResourceUrlCn, boolean isCrossDCEnable,
                                String resourceUrl_US, String domaiEmail, boolean isLongConnectionPushNotificationOff, boolean isSubscriptionDataOff, String appName,
                                boolean isProxyEnabled, boolean isProxyAuthEnabled, boolean isProxyWpad, boolean isProxyTlsEnabled, int proxyType, String proxyHost, int proxyPort,
                                boolean isProxyLoginRequired, String proxyUsername, String proxyPassword, boolean isSslEnabled, String sslCertPath, String sslCertPassword,
                                boolean ignoreSslCert, String pemString);

    /**
     * In MxBinderSdkCoreWrapper this returns RET_INVALID's code (-1) when not initialized,
     * otherwise the native call's value.
     */
    long reconnectWithProxy(boolean isProxyEnabled, boolean isSystemProxy, boolean isProxyAuthEnabled, boolean isProxyWpad, boolean isProxyTlsEnabled,
                        int proxyType, String proxyHost, int proxyPort, boolean isProxyLoginRequired, String proxyUsername, String proxyPassword);

    String getPropertyStringValue(String objectId, String objectKey, String propertyName);

    long getPropertyLongValue(String objectId, String objectKey, String propertyName);

    int getPropertyIntValue(String objectId, String objectKey, String propertyName);

    boolean getPropertyBoolValue(String objectId, String objectKey, String propertyName);

    /**
     * In MxBinderSdkCoreWrapper this is false when not initialized or when the native call returns
     * -1.
     */
    boolean setReachabilityNetworkStatus(int state);

    void setRecurrenceCalculator(RecurrenceCalculator calculator);


    void setKeyChainStore(KeyChainStore keyChain);

    void cleanup();

    ArrayList<String> getPropertyStringArrayValue(String objectId, String objectKey, String propertyName);

    void setLogLevel(int level);

    /**
     * In MxBinderSdkCoreWrapper one callback is kept per id, so registering again replaces it;
     * null or empty ids are ignored, and cleanup drops every callback.
     */
    void registerResponseListener(String requestId, ResponseCallback callback);

    void unregisterResponseListener(String requestId);

    /**
     * In MxBinderSdkCoreWrapper the native reply has the form "[code]json", so "[10000]{}" yields
     * RET_DONE with message "{}"; a null request or id gives RET_INVALID with an empty message.
     */
    RequestResult sendRequest(String request, String requestId, boolean isBinary);
}
