package com.belrazo.isdk.core;

import com.belrazo.isdk.util.Logger;
import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bridges MxBinderSdkCore to JNI. nativePointer holds the handle from nativeInit, and every native
 * call is guarded by a non-zero check.
 */
public class MxBinderSdkCoreWrapper implements MxBinderSdkCore {
    private static final String TAG = MxBinderSdkCoreWrapper.class.getSimpleName();
    /**
     * Static and false, so sendRequest does not log full request bodies unless this is changed.
     */
    private static boolean verboseLogging = false;

    /**
     * Keyed by request id; only non-empty ids are ever stored. Entries stay until
     * unregisterResponseListener or cleanup removes them.
     */
    private HashMap<Object, ResponseCallback> responseListeners = new HashMap<>();
    /**
     * 0 means no native instance. Set by initialize or initializeWithProxy.
     */
    private long nativePointer;
    /**
     * Consulted by onGetRecurrenceEvents; may be null.
     */
    private RecurrenceCalculator recurrenceCalculator;
    /**
     * Consulted by the key chain methods; may be null.
     */
    private KeyChainStore keyChainStore;


    /**
     * creates the wrapper without a native instance; initialize must be called before all other operations
     */
    public MxBinderSdkCoreWrapper() {
        nativePointer = 0;
    }

    /**
     * to initialize parameters, it should be called before start method
     *
     * @param nativeLibraryDir      the directory of native library in SDK
     * @param cacheDir              the directory of cache files
     * @param wssAddress            the websocket address
     * @param httpAddress           the HTTP address
     * @param resourceUrlCN         the resource URL used in CN
     * @param isCrossDCEnabled      indicates if cross data center is enabled
     * @param resourceUrlUS         the resource URL used in US
     * @param domaiEmail            the domain email
     * @param isPushNotificationOff indicates if push notification function is blocked
     * @param isDataSubscriptionOff indicates if data subscription function is blocked
     * @param appName               application name
     * @return a boolean to indicate the result of initialization
     */
    @Override
    public boolean initialize(String nativeLibraryDir, String cacheDir, String wssAddress, String httpAddress,
                              String resourceUrlCN, boolean isCrossDCEnabled, String resourceUrlUS, String domaiEmail,
                              boolean isPushNotificationOff, boolean isDataSubscriptionOff, String appName,
                              boolean isSslVerifyEnabled, String pemPath, String pemPassword, boolean ignoreSslVerify, String pemString) {
        Logger.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // isEnableProxy is false here and every proxy setting is blank: false flags, type 0, host
        // "", port 0, and empty user name and password.
        nativePointer = nativeInit(nativeLibraryDir, cacheDir, wssAddress, resourceUrlCN, httpAddress,
                isCrossDCEnabled, resourceUrlUS, domaiEmail, isPushNotificationOff,
                isDataSubscriptionOff, appName, false, false, false, false,
                false, 0, "", 0, false, "", "",
                isSslVerifyEnabled, pemPath, pemPassword, ignoreSslVerify, pemString);
        // A zero handle from nativeInit means initialization failed. Every later call then takes
        // its invalid-pointer branch.
        return nativePointer != 0;
    }

    /**
     * to initialize parameters, it should be called before start method
     *
     * @param nativeLibraryDir      the directory of native library in SDK
     * @param cacheDir              the directory of cache files
     * @param wssAddress            the websocket address
     * @param httpAddress           the HTTP address
     * @param resourceUrlCN         the resource URL used in CN
     * @param isCrossDCEnabled      indicates if cross data center is enabled
     * @param resourceUrlUS         the resource URL used in US
     * @param domaiEmail            the domain email
     * @param isPushNotificationOff indicates if push notification function is blocked
     * @param isDataSubscriptionOff indicates if data subscription function is blocked
     * @param appName               application name
     * @param isProxyEnable         if the proxy is enabled
     * @param isProxyAuth           if use auth proxy
     * @param isProxyWPAD           if use WPAD
     * @param isProxyTLS            if use TLS
     * @param proxyType             the proxy type
     * @param hostName              the proxy host name
     * @param port                  the proxy port
     * @param isProxyAuthEnable     if the proxy authorization is enabled
     * @param userName              the proxy username
     * @param password              the proxy password
     * @return a boolean to indicate the result of initialization
     */
    @Override
    public boolean initializeWithProxy(String nativeLibraryDir, String cacheDir, String wssAddress, String httpAddress,
                                       String resourceUrlCN, boolean isCrossDCEnabled, String resourceUrlUS,
                                       String domaiEmail, boolean isPushNotificationOff, boolean isDataSubscriptionOff,
                                       String appName, boolean isProxyEnable, boolean isProxyAuth, boolean isProxyWPAD,
                                       boolean isProxyTLS, int proxyType, String hostName, int port,
                                       boolean isProxyAuthEnable, String userName, String password,
                                       boolean isSslVerifyEnabled, String pemPath, String pemPassword, boolean ignoreSslVerify, String pemString) {
        Logger.d(TAG, "nativeLibraryDir=" + nativeLibraryDir);
        // Same as initialize, but isEnableProxy is true and the caller's proxy settings are passed
        // through.
        nativePointer = nativeInit(nativeLibraryDir, cacheDir, wssAddress, resourceUrlCN, httpAddress, isCrossDCEnabled,
                resourceUrlUS, domaiEmail, isPushNotificationOff, isDataSubscriptionOff, appName, true, isProxyEnable,
                isProxyAuth, isProxyWPAD, isProxyTLS, proxyType, hostName, port, isProxyAuthEnable, userName, password,
                isSslVerifyEnabled, pemPath, pemPassword, ignoreSslVerify, pemString);
        return nativePointer != 0;
    }

    /**
     * to change the proxy used by the native SDK
     *
     * @param isProxyEnable         if the proxy is enabled
     * @param isSystemProxy         if use the system proxy
     * @param isProxyAuth           if use auth proxy
     * @param isProxyWPAD           if use WPAD
     * @param isProxyTLS            if use TLS
     * @param proxyType             the proxy type
     * @param hostName              the proxy host name
     * @param port                  the proxy port
     * @param isProxyAuthEnable     if the proxy authorization is enabled
     * @param userName              the proxy username
     * @param password              the proxy password
     */
    @Override
    public long reconnectWithProxy(boolean isProxyEnable, boolean isSystemProxy, boolean isProxyAuth, boolean isProxyWPAD,
                                   boolean isProxyTLS, int proxyType, String hostName, int port, boolean isProxyAuthEnable,
                                   String userName, String password) {
        if (nativePointer == 0) {
            Logger.e(TAG, "sendRequest invalid native pointer");
            // Returns -1, RET_INVALID's code, widened to long.
            return ReturnCode.RET_INVALID.getCode();
        }

        return nativeReconnectWithProxy(nativePointer, isProxyEnable, isSystemProxy, isProxyAuth, isProxyWPAD, isProxyTLS,
                proxyType, hostName, port, isProxyAuthEnable, userName, password);
    }

    /**
     * to set recurrence calculator object
     *
     * @param calculator the object of recurrence calculator
     */
    @Override
    public void setRecurrenceCalculator(RecurrenceCalculator calculator) {
        // Null is allowed; onGetRecurrenceEvents then returns null.
        recurrenceCalculator = calculator;
    }

    /**
     * to set key chain store object
     *
     * @param keyChainStore the object of key chain store
     */
    @Override
    public void setKeyChainStore(KeyChainStore keyChainStore) {
        // Null is allowed; the key chain methods then return "" or false.
        this.keyChainStore = keyChainStore;
    }

    /**
     * to clean up all resources occupied by native SDK
     */
    @Override
    public void cleanup() {
        Logger.d(TAG, "cleanup mNativePointer=" + nativePointer);
        // nativeUninit is skipped when there was never a native instance. Listeners are cleared
        // either way, so a response arriving afterwards finds no listener.
        if (nativePointer != 0) {
            nativeUninit(nativePointer);
            nativePointer = 0;
        }
        responseListeners.clear();
    }

    /**
     * to add/replace the listener for get notification from native sdk
     *
     * @param requestId the id of request
     * @param listener  the listener for get notification
     */
    @Override
    public void registerResponseListener(String requestId, ResponseCallback listener) {
        // Null or empty ids are refused with a warning. Registering the same id twice replaces the
        // earlier listener.
        if (!StringUtils.isNullOrEmpty(requestId)) {
            Logger.d(TAG, "registerOnResponseListener add requestId=" + requestId);
            responseListeners.put(requestId, listener);

        } else {
            Logger.w(TAG, "registerOnResponseListener invalid requestId=" + requestId);
        }
    }

    /**
     * to remove the listener for get notification from native sdk
     *
     * @param requestId the id of request
     */
    @Override
    public void unregisterResponseListener(String requestId) {
        if (!StringUtils.isNullOrEmpty(requestId)) {
            Logger.d(TAG, "unregisterOnResponseListener remove requestId=" + requestId);
            // Removing an id that was never registered does nothing.
            responseListeners.remove(requestId);
        } else {
            Logger.w(TAG, "unregisterOnResponseListener invalid requestId=" + requestId);
        }
    }

    /**
     * to send a request to the native SDK to handle
     *
     * @param request   the request message formatted by PROTO BUF
     * @param requestId the id of request
     * @param isBinary  the flag to indicate if the binary format of protobuf
     * @return the return code of request state {ReturnCode}
     */
    @Override
    public RequestResult sendRequest(String request, String requestId, boolean isBinary) {
        if (verboseLogging) {
            Logger.d(TAG, "sendRequest request=" + request + "  requestId=" + requestId);
        }
        // Both request and requestId must be non-null. An empty requestId passes this check, but
        // registerResponseListener refuses empty ids, so no listener ever receives that response.
        if (request != null && requestId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "sendRequest invalid native pointer");
                return new RequestResult(ReturnCode.RET_INVALID.getCode(), "");
            }

            String result = "";
            if (isBinary) {
                // String.getBytes uses the default charset, which is UTF-8 on Android.
                byte[] request_utf8b = request.getBytes();
                result = nativeSendBinaryRequest(nativePointer, request_utf8b, requestId);
            } else {
                result = nativeSendRequest(nativePointer, request, requestId);
            }

            // the native result has the form "[code]json"
            int id = result.indexOf("]");
            // For "[10001]{...}", id is 6, so strDate is "10001" and json is "{...}". A result
            // without "]" makes substring throw StringIndexOutOfBoundsException, and a non-numeric
            // code throws NumberFormatException.
            String strDate = result.substring(1, id);
            String json = result.substring(id + 1);
            long ret = Long.parseLong(strDate);
            // The cast to int keeps the low 32 bits. Any number outside ReturnCode becomes
            // RET_INVALID through fromCode.
            return new RequestResult((int) ret, json);
        }

        Logger.e(TAG, "sendRequest invalid Request or requestId");
        return new RequestResult(ReturnCode.RET_INVALID.getCode(), "");
    }

    /**
     * to get a bool property value from native SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     * @return the bool value
     */
    @Override
    public boolean getPropertyBoolValue(String objectId, String objectKey, String propertyName) {
        // objectId and propertyName are required; objectKey is optional and sent as "" when null.
        // Failure returns false, which a caller cannot tell from a stored false.
        if (propertyName != null && objectId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "getPropertyBoolValue invalid native pointer");
                return false;
            }
            if (objectKey == null) {
                objectKey = "";
            }
            return nativeGetPropertyBoolValue(nativePointer, objectId, objectKey, propertyName);
        } else {
            Logger.e(TAG, "getPropertyBoolValue invalid objectId or propertyName!");
            return false;
        }
    }

    /**
     * to get a string property value from native SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     * @return the string value
     */
    @Override
    public String getPropertyStringValue(String objectId, String objectKey, String propertyName) {
        // Same argument rules as getPropertyBoolValue. Returns null on invalid arguments or when
        // there is no native instance.
        if (propertyName != null && objectId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "getPropertyStringValue invalid native pointer");
                return null;
            }
            if (objectKey == null) {
                objectKey = "";
            }
            return nativeGetPropertyStringValue(nativePointer, objectId, objectKey, propertyName);
        } else {
            Logger.e(TAG, "getPropertyStringValue invalid objectId or propertyName!");
            return null;
        }
    }

    /**
     * to get a long property value from native SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     * @return the long value
     */
    @Override
    public long getPropertyLongValue(String objectId, String objectKey, String propertyName) {
        // Same argument rules. -1 signals invalid arguments or no native instance, and cannot be
        // told apart from a stored -1.
        if (propertyName != null && objectId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "getPropertyLongValue invalid native pointer");
                return -1;
            }
            if (objectKey == null) {
                objectKey = "";
            }
            return nativeGetPropertyUInt64Value(nativePointer, objectId, objectKey, propertyName);
        } else {
            Logger.e(TAG, "getPropertyLongValue invalid objectId or propertyName!");
            return -1;
        }
    }

    /**
     * to get a integer property value from native SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     * @return the integer value
     */
    @Override
    public int getPropertyIntValue(String objectId, String objectKey, String propertyName) {
        // Same argument rules. -1 signals invalid arguments or no native instance, and cannot be
        // told apart from a stored -1.
        if (propertyName != null && objectId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "getPropertyIntValue invalid native pointer");
                return -1;
            }
            if (objectKey == null) {
                objectKey = "";
            }
            return nativeGetPropertyIntValue(nativePointer, objectId, objectKey, propertyName);
        } else {
            Logger.e(TAG, "getPropertyIntValue invalid objectId or propertyName!");
            return -1;
        }
    }

    /**
     * to get a string array property value from native SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     * @return the string array value
     */
    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String objectKey, String propertyName) {
        // Same argument rules. Returns null on failure; otherwise returns a new ArrayList copied
        // element by element from the native array.
        if (propertyName != null && objectId != null) {
            if (nativePointer == 0) {
                Logger.e(TAG, "getPropertyStringArrayValue invalid native pointer");
                return null;
            }
            if (objectKey == null) {
                objectKey = "";
            }
            ArrayList<String> value = new ArrayList<>();
            String[] values = nativeGetPropertyStringArrayValue(nativePointer, objectId, objectKey, propertyName);
            for (String i : values) {
                value.add(i);
            }

            return value;
        } else {
            Logger.e(TAG, "getPropertyStringArrayValue invalid objectId or propertyName!");
            return null;
        }
    }

    /**
     * to set network status to Native SDK
     *
     * @param state the integer value represents for network status
     * @return false if there is no native instance or the native call returned -1
     */
    @Override
    public boolean setReachabilityNetworkStatus(int state) {
        if (nativePointer == 0) {
            Logger.e(TAG, "setReachabilityNetworkStatus invalid native pointer");
            return false;
        }

        // Only -1 counts as failure; any other return value gives true.
        long ret = nativeSetReachabilityNetworkStatus(nativePointer, state);

        return ret != -1;
    }

    /**
     * to set log level to native SDK
     *
     * @param level the level of log
     */
    @Override
    public void setLogLevel(int level) {
        Logger.d(TAG, "setLogLevel to level=" + level);
        // TODO: setLogLevel
    }

    /**
     * the callback function when the response of request is returned
     *
     * @param response  the response string in protobuf format
     * @param requestId the id of request
     */
    public void onResponse(String response, String requestId) {
        // Responses for ids with no registered listener are dropped. The listener is not removed
        // after a call, so one id can receive several responses until it is unregistered.
        Logger.d(TAG, "onResponse response=" + response + " requestId=" + requestId);
        ResponseCallback listener = responseListeners.get(requestId);
        if (listener != null) {
            listener.onResponse(response, requestId);
        }
    }

    /**
     * the callback function when to get recurrence events
     *
     * @param method       the timezone
     * @param fromDate     the date of first event in recurrence
     * @param rule         the string which presents rule of recurrence
     * @param rangeStartDt the start date of time range
     * @param rangeEndDt   the end date of time range
     * @return the start date array of each recurrence events
     */
    public long[] onGetRecurrenceEvents(String method, long fromDate, String rule, long rangeStartDt, long rangeEndDt) {
        // Logs method as the timezone. The calculator receives the arguments in a different order,
        // with rule before fromDate.
        Logger.d(TAG, "onGetRecurrenceEvents " +
                "timezone=" + method +
                " start=" + fromDate +
                " rrule=" + rule +
                " periodStart=" + rangeStartDt +
                " periodEnd=" + rangeEndDt);
        // Without a calculator, returns null rather than an empty array.
        if (recurrenceCalculator != null) {
            return recurrenceCalculator.expandRecurrences(method, rule, fromDate, rangeStartDt, rangeEndDt);
        } else {
            return null;
        }
    }

    /**
     * to get DB pass from the key store of system
     *
     * @param uid the identifier of DB
     * @return DB pass
     */
    public String GetDBPassFromKeyChain(String uid) {
        Logger.d(TAG, "GetDBPassFromKeyChain start");
        // Without a key chain store, returns an empty string.
        if (keyChainStore != null) {
            return keyChainStore.getDBPassFromKeyChain(uid);
        }

        return "";
    }

    /**
     * to store DB pass in the key store of system
     *
     * @param uid the identifier of DB
     * @param pass the pass of DB
     * @return true in success or false in failure
     */
    public boolean SetDBPassToKeyChain(String uid, String pass) {
        Logger.d(TAG, "SetDBPassToKeyChain start");
        // Without a key chain store, nothing is stored and false is returned.
        if (keyChainStore != null) {
            return keyChainStore.setDBPassToKeyChain(uid, pass);
        }

        return false;
    }

    /**
     * to remove DB pass from the key store of system
     *
     * @param uid the identifier of DB
     * @return true in success or false in failure
     */
    public boolean RemoveDBPassFromKeyChain(String uid) {
        Logger.d(TAG, "RemoveDBPassFromKeyChain start");
        // Without a key chain store, returns false.
        if (keyChainStore != null) {
            return keyChainStore.removeDBPassFromKeyChain(uid);
        }

        return false;
    }

    /**
     * Returns the handle kept in nativePointer, with 0 treated as failure. initialize passes
     * isEnableProxy false and initializeWithProxy passes true.
     */
    private native long nativeInit(String nativeLibraryDir, String cacheDir, String wssAddress, String httpAddress,
                                   String resourceUrlCN, boolean isCrossDCEnabled, String resourceUrlUS, String domaiEmail,
                                   boolean isPushNotificationOff, boolean isDataSubscriptionOff, String appName,
                                   boolean isEnableProxy, boolean isProxyEnable, boolean isProxyAuth, boolean isProxyWPAD,
                                   boolean isProxyTLS, int proxyType, String hostName, int port, boolean isProxyAuthEnable,
                                   String userName, String password, boolean isSslVerifyEnabled, String pemPath,
                                   String pemPassword, boolean ignoreSslVerify, String pemString);

    private native long nativeReconnectWithProxy(long nativePointer, boolean isProxyEnable, boolean isSystemProxy,
                                                 boolean isProxyAuth, boolean isProxyWPAD, boolean isProxyTLS, int proxyType,
                                                 String hostName, int port, boolean isProxyAuthEnable, String userName,
                                                 String password);

    /**
     * Called only from cleanup, and only with a non-zero handle.
     */
    private native void nativeUninit(long nativePointer);

    private native String nativeSendRequest(long mNativePointer, String request, String requestId);

    private native String nativeSendBinaryRequest(long mNativePointer, byte[] request, String requestId);

    private native boolean nativeGetPropertyBoolValue(long nativePointer, String objectId, String objectKey, String propertyName);

    private native String nativeGetPropertyStringValue(long nativePointer, String objectId, String objectKey, String propertyName);

    private native long nativeGetPropertyUInt64Value(long nativePointer, String objectId, String objectKey, String propertyName);

    private native int nativeGetPropertyIntValue(long nativePointer, String objectId, String objectKey, String propertyName);

    private native String[] nativeGetPropertyStringArrayValue(long nativePointer, String objectId, String objectKey, String propertyName);

    private native long nativeSetReachabilityNetworkStatus(long mNativePointer, int status);
}
