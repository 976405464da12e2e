package com.belrazo.isdk.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.ProxyConfig;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.SslCertConfig;
import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.core.MxBinderSdkCoreWrapper;
import com.belrazo.isdk.core.RecurrenceCalculator;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK over the native core of MxBinderSdkCoreWrapper. A request goes to the core as JSON
 * under its request id; the core answers at once in "[code]json" form, and may answer later
 * through the wrapper's onResponse under the same id (a pending request, or each change of a
 * subscribed one). Answers reach the listener registered for the id on the main thread.
 * <p>
 * The connection is itself a subscribed request, START: its direct answer connects the SDK, and
 * the core's later answers to it carry the events of the session: a "state" that names a
 * DataState (NONE once the user's session has ended) or else a ConnectionState, a key-value pair
 * in "data", or other data for the bundle listeners.
 */
public class SdkApiImpl implements SdkApi {
    private static final String TAG = "SdkApiImpl";
    /** The core's name of the library that implements the wrapper's native methods. */
    private static final String NATIVE_LIBRARY = "mxisdkcore";
    /** The request id of the connection, whose answers carry the session's events. */
    static final String CONNECTION_REQUEST_ID = "connection";
    /** The object id of the session in property reads. */
    private static final String SESSION_OBJECT = "";

    private final MxBinderSdkCore core;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The listener for each request id whose answers are awaited. */
    private final Map<String, CallbackListener> callbacks = new ConcurrentHashMap<>();
    /** Ids whose listener stays after a final answer, until cancelRequest. */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    /** Ids of detailed listeners that got their first answer. */
    private final Set<String> answered = ConcurrentHashMap.newKeySet();

    private final List<ResponseListener> responseListeners = new CopyOnWriteArrayList<>();
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<BundleListener> bundleListeners = new CopyOnWriteArrayList<>();
    private final List<KeyValueListener> keyValueListeners = new CopyOnWriteArrayList<>();
    private final List<SyncListener> syncListeners = new CopyOnWriteArrayList<>();

    private final MxBinderSdkCore.ResponseCallback coreCallback = new MxBinderSdkCore.ResponseCallback() {
        @Override
        public void onResponse(String response, String requestId) {
            deliver(requestId, new JsonResponse(response));
        }
    };

    private volatile SdkConfig config;
    private volatile ProxyConfig proxyConfig;
    private volatile KeyChainStore keyChainStore;
    private volatile ConnectionState connectionState = ConnectionState.NONE;
    private volatile DataState syncState = DataState.NONE;

    public SdkApiImpl() {
        this.core = new MxBinderSdkCoreWrapper();
    }

    @Override
    public void initialize(SdkConfig config) {
        Log.i(TAG, "initialize(), config={}", config);
        this.config = config;
        // a new core, which has not connected yet
        connectionState = ConnectionState.NONE;
        loadNativeLibrary(config.nativeLibraryDir);
        new File(getTempFolder()).mkdirs();
        SslCertConfig ssl = config.sslCertConfig;
        boolean sslEnabled = ssl != null;
        String pemString = ssl != null ? ssl.pemString : "";
        boolean ignoreSsl = ssl != null && ssl.ignoreSslCert;
        boolean initialized;
        ProxyConfig proxy = config.hasProxy ? config.proxyConfig : null;
        if (proxy != null) {
            this.proxyConfig = proxy;
            initialized = core.initializeWithProxy(config.nativeLibraryDir, config.cachePath, config.domainWss,
                    config.domainUrl, config.domainResourceUrlCn, config.isCrossDCEnable, config.domainResourceUrlUs,
                    config.domainEmail, config.isLongConnectionPushNotificationOff, config.isSubscriptionDataOff,
                    config.appName, true, proxy.authorization, false, proxy.httpsEnabled, proxyType(proxy),
                    proxy.host, proxy.port, proxy.authorization, proxy.userName, proxy.password,
                    sslEnabled, "", "", ignoreSsl, pemString);
        } else {
            initialized = core.initialize(config.nativeLibraryDir, config.cachePath, config.domainWss, config.domainUrl,
                    config.domainResourceUrlCn, config.isCrossDCEnable, config.domainResourceUrlUs, config.domainEmail,
                    config.isLongConnectionPushNotificationOff, config.isSubscriptionDataOff, config.appName,
                    sslEnabled, "", "", ignoreSsl, pemString);
        }
        if (!initialized) {
            Log.e(TAG, "initialize(), the SDK core did not start");
        }
    }

    private static void loadNativeLibrary(String nativeLibraryDir) {
        File library = nativeLibraryDir != null ? new File(nativeLibraryDir, "lib" + NATIVE_LIBRARY + ".so") : null;
        try {
            if (library != null && library.exists()) {
                System.load(library.getAbsolutePath());
            } else {
                System.loadLibrary(NATIVE_LIBRARY);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "loadNativeLibrary(), {} not loaded", NATIVE_LIBRARY, e);
        }
    }

    /** The core's proxy types: 1 for SOCKS5, 2 for HTTPS, 0 for plain HTTP. */
    private static int proxyType(ProxyConfig proxy) {
        if (proxy.socket5Enabled) {
            return 1;
        }
        return proxy.httpsEnabled ? 2 : 0;
    }

    @Override
    public void start() {
        Log.i(TAG, "start()");
        Request req = new Request("START");
        req.setRequestId(CONNECTION_REQUEST_ID);
        req.setSubscribe(true);
        updateConnectionState(ConnectionState.CONNECTING, ProxyError.NONE, ErrorType.NONE);
        sendRequest(req, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                onConnectionEvent(response);
            }
        });
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop()");
        cancelRequest(CONNECTION_REQUEST_ID);
        sendRequest(new Request("STOP"), null);
        updateConnectionState(ConnectionState.DISCONNECTED, ProxyError.NONE, ErrorType.NONE);
    }

    @Override
    public void reconnect() {
        ProxyConfig proxy = proxyConfig;
        boolean enabled = proxy != null;
        long ret = core.reconnectWithProxy(enabled, false, enabled && proxy.authorization, false,
                enabled && proxy.httpsEnabled, enabled ? proxyType(proxy) : 0, enabled ? proxy.host : "",
                enabled ? proxy.port : 0, enabled && proxy.authorization, enabled ? proxy.userName : "",
                enabled ? proxy.password : "");
        Log.i(TAG, "reconnect(), proxy={}, ret={}", enabled, ret);
    }

    @Override
    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
        reconnect();
    }

    /**
     * The answers to START: the first one that is done connects the SDK; later ones carry the
     * events of the session.
     */
    private void onConnectionEvent(JsonResponse response) {
        String state = response.state;
        ResponseData data = response.getData();
        if (state != null) {
            ConnectionState connection = find(ConnectionState.class, state);
            DataState dataState = find(DataState.class, state);
            if (dataState != null) {
                syncState = dataState;
                int percent = data != null ? data.getInt("percent") : 0;
                for (SyncListener listener : syncListeners) {
                    listener.onSyncStateChanged(dataState, percent);
                }
            } else if (connection != null) {
                updateConnectionState(connection, ProxyError.NONE, ErrorType.NONE);
            }
        } else if (data != null && data.has("key")) {
            for (KeyValueListener listener : keyValueListeners) {
                listener.onKeyValue(data.getString("key"), data.getString("value"));
            }
        } else if (data != null) {
            Bundle bundle = new Bundle();
            for (String key : data.getKeys()) {
                bundle.putString(key, data.getString(key));
            }
            for (BundleListener listener : bundleListeners) {
                listener.onBundle(bundle);
            }
        } else if (connectionState == ConnectionState.CONNECTING) {
            if (response.isSuccess()) {
                updateConnectionState(ConnectionState.CONNECTED, ProxyError.NONE, ErrorType.NONE);
            } else if (response.isFinished()) {
                updateConnectionState(ConnectionState.DISCONNECTED, ProxyError.NONE, ErrorType.ERROR_TYPE_NETWORK);
            }
        }
    }

    private static <E extends Enum<E>> E find(Class<E> type, String name) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }

    private void updateConnectionState(ConnectionState state, ProxyError proxyError, ErrorType errorType) {
        connectionState = state;
        if (proxyError != ProxyError.NONE && config != null && config.proxyFailure != null) {
            config.proxyFailure.onProxyFailure(proxyError);
        }
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state, proxyError, errorType);
        }
    }

    @Override
    public JsonResponse sendRequest(Request request, CallbackListener listener) {
        String requestId = request.getRequestId();
        if (requestId == null) {
            requestId = java.util.UUID.randomUUID().toString();
            request.setRequestId(requestId);
        }
        if (listener != null) {
            register(requestId, listener);
        }
        if (request.isSubscribe()) {
            subscriptions.add(requestId);
        }
        core.registerResponseListener(requestId, coreCallback);
        MxBinderSdkCore.RequestResult result = core.sendRequest(request.toString(), requestId, false);
        int code = result.getReturnCode().getCode();
        JsonResponse response = new JsonResponse(code, result.getMessage());
        Log.d(TAG, "sendRequest(), type={}, id={}, code={}", request.getType(), requestId, code);
        if (result.getReturnCode() != MxBinderSdkCore.ReturnCode.RET_PENDING) {
            deliver(requestId, response);
        }
        return response;
    }

    /**
     * Same as sendRequest: the core's direct answer is there when this returns.
     */
    @Override
    public JsonResponse sendRequestSync(Request request, CallbackListener listener) {
        return sendRequest(request, listener);
    }

    @Override
    public void sendRequest(Request request) {
        sendRequest(request, null);
    }

    @Override
    public void sendRequestWithCallback(String request, DetailedResponseListener listener) {
        subscriptions.add(request);
        register(request, listener);
        core.registerResponseListener(request, coreCallback);
    }

    private void register(String requestId, CallbackListener listener) {
        callbacks.put(requestId, listener);
        answered.remove(requestId);
    }

    @Override
    public void cancelRequest(String requestId) {
        if (requestId == null) {
            return;
        }
        Log.d(TAG, "cancelRequest(), id={}", requestId);
        forget(requestId);
    }

    private void forget(String requestId) {
        callbacks.remove(requestId);
        subscriptions.remove(requestId);
        answered.remove(requestId);
        core.unregisterResponseListener(requestId);
    }

    /**
     * Hands an answer to the listeners on the main thread: right away when called there,
     * else posted to it.
     */
    private void deliver(final String requestId, final JsonResponse response) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(requestId, response);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(requestId, response);
                }
            });
        }
    }

    private void dispatch(String requestId, JsonResponse response) {
        CallbackListener listener = callbacks.get(requestId);
        // Any answer but a pending one ends a request that is not subscribed.
        if (!response.isPending() && !subscriptions.contains(requestId)) {
            forget(requestId);
        }
        if (listener instanceof DetailedResponseListener && answered.add(requestId)) {
            ((DetailedResponseListener) listener).onDetailedResponse(response, requestId);
        } else if (listener != null) {
            listener.onResponse(response, requestId);
        }
        if (response.isFinished()) {
            notifyResponseListeners(requestId, response);
        }
    }

    private void notifyResponseListeners(String requestId, JsonResponse response) {
        if (response.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putString("request_id", requestId);
            bundle.putString("response", response.rawJson);
            for (ResponseListener listener : responseListeners) {
                listener.onSuccess(bundle);
            }
        } else {
            for (ResponseListener listener : responseListeners) {
                listener.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    public void setLocale(String locale) {
        Request req = new Request("SET_LOCALE");
        req.addParam("locale", locale);
        sendRequest(req, null);
    }

    @Override
    public void setOption(String option, boolean value) {
        Request req = new Request("SET_OPTION");
        req.addParam("option", option);
        req.addParam("value", value);
        sendRequest(req, null);
    }

    @Override
    public void setSessionToken(String sessionToken) {
        Request req = new Request("SET_SESSION_TOKEN");
        req.addParam("token", sessionToken);
        sendRequest(req, null);
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        Request req = new Request("SET_DEVICE_TOKEN");
        req.addParam("token", deviceToken);
        sendRequest(req, null);
    }

    @Override
    public String getUserId() {
        String userId = core.getPropertyStringValue(SESSION_OBJECT, "", "user_id");
        return userId != null ? userId : "";
    }

    @Override
    public String getDataFolder() {
        SdkConfig current = config;
        return current != null ? current.cachePath : null;
    }

    @Override
    public String getTempFolder() {
        return new File(getDataFolder(), "temp").getAbsolutePath();
    }

    @Override
    public boolean isLocalBoard(String binderId) {
        return core.getPropertyBoolValue(binderId, "", "is_local");
    }

    @Override
    public boolean isBoardLoaded(String binderId) {
        return core.getPropertyBoolValue(binderId, "", "is_loaded");
    }

    @Override
    public boolean isOnline() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public DataState getSyncState() {
        return syncState;
    }

    @Override
    public long getPropertyLongValue(String objectId, String objectKey, String propertyName) {
        return core.getPropertyLongValue(objectId, objectKey, propertyName);
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String objectKey, String propertyName) {
        return core.getPropertyBoolValue(objectId, objectKey, propertyName);
    }

    @Override
    public int getPropertyIntValue(String objectId, String objectKey, String propertyName) {
        return core.getPropertyIntValue(objectId, objectKey, propertyName);
    }

    @Override
    public String getPropertyStringValue(String objectId, String objectKey, String propertyName) {
        return core.getPropertyStringValue(objectId, objectKey, propertyName);
    }

    @Override
    public ArrayList<String> getPropertyStringArrayValue(String objectId, String objectKey, String propertyName) {
        return core.getPropertyStringArrayValue(objectId, objectKey, propertyName);
    }

    @Override
    public void addResponseListener(ResponseListener listener) {
        responseListeners.add(listener);
    }

    @Override
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void addBundleListener(BundleListener listener) {
        bundleListeners.add(listener);
    }

    @Override
    public void addKeyValueListener(KeyValueListener listener) {
        keyValueListeners.add(listener);
    }

    @Override
    public void addSyncListener(SyncListener listener) {
        syncListeners.add(listener);
    }

    @Override
    public void removeSyncListener(SyncListener listener) {
        syncListeners.remove(listener);
    }

    @Override
    public void setRecurrenceCalculator(RecurrenceCalculator recurrenceCalculator) {
        core.setRecurrenceCalculator(recurrenceCalculator);
    }

    @Override
    public void setKeyChainStore(KeyChainStore store) {
        this.keyChainStore = store;
        core.setKeyChainStore(store);
    }

    @Override
    public boolean removeKeyChainPass(String dbPath) {
        KeyChainStore store = keyChainStore;
        return store != null && store.removeDBPassFromKeyChain(dbPath);
    }

    @Override
    public void release() {
        Log.i(TAG, "release()");
        core.cleanup();
        callbacks.clear();
        subscriptions.clear();
        answered.clear();
        connectionState = ConnectionState.NONE;
        syncState = DataState.NONE;
    }
}
