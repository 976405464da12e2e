package com.belrazo.isdk;

import android.os.Bundle;

import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.isdk.core.RecurrenceCalculator;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;

import java.util.ArrayList;

/**
 * SdkApi interface defines the public APIs which available for external usage
 * 
 */
public interface SdkApi {

    /**
     * the response interface
     */
    interface ResponseListener {
        /**
         * the callback function when an error occurs in request
         *
         * @param errorCode   Error code
         * @param description description of the error
         */
        void onError(int errorCode, String description);

        /**
         * the callback function when the response of request returned
         *
         * @param data the content of response
         */
        void onSuccess(Bundle data);
    }

    /**
     * the callback function when the response of request returned
     *
     */
    interface CallbackListener {
        /**
         * the callback function when update respose returned
         *
         * @param jsonResponse the response of request
         * @param requestId the ID of request
         */
        void onResponse(JsonResponse jsonResponse, String requestId);
    }

    /**
     * Extends CallbackListener, so an implementer must provide both onResponse and
     * onDetailedResponse. This is the listener type taken by sendRequestWithCallback.
     */
    interface DetailedResponseListener extends CallbackListener {
        /**
         * the callback function when update respose returned
         *
         * @param jsonResponse   the response of request
         * @param data           the data string
         */
        void onDetailedResponse(JsonResponse jsonResponse, String data);
    }

    /**
     * the callback function when SDK connection state changed, please refer to ConnectionState for detail
     *
     */
    interface StateListener {
        /**
         * the callback function when SDK connection state changed
         *
         * @param state      SDK connection state
         * @param proxyError proxy error
         * @param errorType error type
         */
        void onStateChanged(ConnectionState state, ProxyError proxyError, ErrorType errorType);
    }

    /**
     * the callback function to receive data in bundle format from SDK
     *
     */
    interface BundleListener {
        /**
         * the callback function to receive data in bundle format from SDK
         *
         * @param data   the data in bundle format
         */
        void onBundle(Bundle data);
    }

    /**
     * the callback function when data has been synced
     *
     */
    interface SyncListener {
        /**
         * the callback function when data has been synced.
         *
         * @param state   the data sync state
         * @param percent the percent of data has been synced
         */
        void onSyncStateChanged(DataState state, int percent);
    }

    /**
     * the callback function when retrive the value of key from SDK
     *
     */
    interface KeyValueListener {
        /**
         * the callback function when retrive the value of key from SDK
         *
         * @param key    key
         * @param value  value
         */
        void onKeyValue(String key, String value);
    }

    /**
     * the option for log level setting
     *
     */
    enum LogLevel {
        /**
         * Values rise with verbosity, from NONE at 0 to DEBUG at 3. getValue returns that number,
         * for example WARN gives 2.
         */
        NONE(0),
        ERROR(1),
        WARN(2),
        DEBUG(3);

        int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * NetworkType defines network type information
     *
     */
    enum NetworkType {
        /**
         * defines for without network
         */
        NONE(0),
        /**
         * defines for wifi
         */
        WIFI(1),
        /**
         * defines for Wide area network
         */
        WAN(2),
        /**
         * defines for mobile
         */
        MOBILE(3);

        /**
         * getValue returns the declared number, for example MOBILE gives 3 and NONE gives 0. Here
         * the numbers follow declaration order.
         */
        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private int value;
    }

    /**
     * The state of the SDK connection
     */
    enum ConnectionState {
        /**
         * default state
         */
        NONE,
        /**
         * client is connecting to server
         */
        CONNECTING,
        /**
         * disconnected
         */
        DISCONNECTED,
        /**
         * connected to server
         */
        CONNECTED,
        /**
         * client is reconnecting to server
         */
        RECONNECTING
    }

    /**
     * The error type
     */
    enum ErrorType {
        /**
         * this is default
         */
        NONE (0),
        /**
         * application error
         */
        ERROR_TYPE_APPLICATION (10),
        /**
         * network error
         */
        ERROR_TYPE_NETWORK (20),
        /**
         * proxy error
         */
        ERROR_TYPE_PROXY (30),
        /**
         * system error
         */
        ERROR_TYPE_SYSTEM (40),
        /**
         * protobuf error
         */
        ERROR_TYPE_PROTOBUF (50);

        /**
         * No getter exposes this number. Codes step by 10, from NONE at 0 to ERROR_TYPE_PROTOBUF
         * at 50.
         */
        private int value;

        ErrorType(int value) {
            this.value = value;
        }
    }

    /**
     * The proxy error
     */
    enum ProxyError {
        /**
         * none error
         */
        NONE(0),
        /**
         * proxy password required
         */
        PROXY_PASSWD(13),
        /**
         * proxy connection failed
         */
        PROXY_FAILED(9),
        /**
         * proxy connection denied
         */
        PROXY_DENIED(4),
        /**
         * defines for other cases
         */
        OTHER(100);

        /**
         * Numbers are not in declaration order, so ordinal() differs from the number: PROXY_FAILED
         * has ordinal 2 but value 9. There is no getter, so the number is only visible inside the
         * enum.
         */
        private int value;

        ProxyError(int value) {
            this.value = value;
        }
    }

    /**
     * Data sync state of the SDK
     */
    enum DataState {
        /**
         * default state
         */
        NONE,
        /**
         * data state is offline
         */
        OFFLINE,
        /**
         * data state is online
         */
        ONLINE,
        /**
         * data state is weak from disk
         */
        WEAK_FROM_DISK,
        /**
         * data state is sync with server
         */
        SYNC_WITH_SERVER
    }

    /**
     * set the locale string
     *
     * @param locale locale
     */
    void setLocale(String locale);

    /**
     * get the id of the signed-in user, the object that the user's own data hangs under
     *
     * @return the user id, or an empty string when no user is signed in
     */
    String getUserId();

    /**
     * reconnect socket
     */
    void reconnect();

    /**
     * get the folder the SDK keeps its data in; relative file paths of the SDK resolve against it
     *
     * @return the data folder
     */
    String getDataFolder();

    /**
     * get the folder for temporary files, inside the data folder
     *
     * @return the temporary folder
     */
    String getTempFolder();

    /**
     * start data and make connection to cloud
     */
    void start();

    /**
     * stop data and disconnect from cloud
     */
    void stop();

    /**
     * to initialize the SDK with the given configuration
     *
     * @param config the SDK configuration
     */
    void initialize(SdkConfig config);

    /**
     * add listener for getting response
     *
     * @param listener response listener
     */
    void addResponseListener(ResponseListener listener);

    /**
     * add StateListener to receive the state changed message of sdk
     *
     * @param listener state listener
     */
    void addStateListener(StateListener listener);

    /**
     * the interface for receiving data information in bundle format
     *
     * @param listener bundle listener
     */
    void addBundleListener(BundleListener listener);

    /**
     * to add a listener to receive key-value pairs sent by sdk
     *
     * @param listener key value listener
     */
    void addKeyValueListener(KeyValueListener listener);


    /**
     * add data synced listener
     *
     * @param listener sync listener
     */
    void addSyncListener(SyncListener listener);

    /**
     * remove data synced listener
     *
     * @param listener sync listener
     */
    void removeSyncListener(SyncListener listener);

    /**
     * remove a state listener
     *
     * @param listener state listener
     */
    void removeStateListener(StateListener listener);

    /**
     * send a request and process the response in CallbackListener
     *
     * @param request request
     * @param listener callback interface
     *
     * @return JsonResponse reponse
     */
    JsonResponse sendRequest(Request request, CallbackListener listener);

    /**
     * register a listener for the answers to a request id, before the request is sent: its
     * first answer goes to onDetailedResponse, later ones to onResponse, until cancelRequest
     *
     * @param request the request id
     * @param listener callback interface
     */
    void sendRequestWithCallback(String request, DetailedResponseListener listener);

    /**
     * cancel previous request by requestId
     *
     * @param requestId request Id
     */
    void cancelRequest(String requestId);

    /**
     * set options in SDK
     *
     * @param option   option name
     * @param value    option value
     */
    void setOption(String option, boolean value);

    /**
     * send a request
     *
     * @param request request
     * @param listener callback interface
     *
     * @return JsonResponse reponse
     */
    JsonResponse sendRequestSync(Request request, CallbackListener listener);

    /**
     * to retrieve a long value from SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     *
     * @return long value of the property
     */
    long getPropertyLongValue(String objectId, String objectKey, String propertyName);

    /**
     * to retrieve a boolean value from SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     *
     * @return boolean value of the property
     */
    boolean getPropertyBoolValue(String objectId, String objectKey, String propertyName);

    /**
     * to retrieve an int value from SDK
     *
     * @param objectId     the object id of property
     * @param objectKey    the object key of property
     * @param propertyName the name of property
     *
     * @return int value of the property
     */
    int getPropertyIntValue(String objectId, String objectKey, String propertyName);

    /**
     * Same lookup triple as the other property getters, returning the property as a string.
     */
    String getPropertyStringValue(String objectId, String objectKey, String propertyName);

    /**
     * Same lookup triple as the other property getters, returning the property as a list of
     * strings.
     */
    ArrayList<String> getPropertyStringArrayValue(String objectId, String objectKey, String propertyName);

    /**
     * set the session token
     *
     * @param sessionToken the session token
     */
    void setSessionToken(String sessionToken);

    /**
     * to get if the network is connected or disconnected
     *
     * @return true if the network is connected or false if disconnected
     */
    boolean isOnline();

    /**
     * set the proxy configure information
     *
     * @param proxyConfig   the proxy configure
     */
    void setProxyConfig(ProxyConfig proxyConfig);

    /**
     * get the current connection state
     *
     * @return the connection state
     */
    ConnectionState getConnectionState();

    /**
     * send a request whose answers go to the listener registered for its id, if any
     *
     * @param request   the request
     */
    void sendRequest(Request request);

    /**
     * to get if a binder is kept on this device only
     *
     * @param binderId the object id of the binder
     * @return true if the binder is local
     */
    boolean isLocalBoard(String binderId);

    /**
     * to get if the data of a binder has been loaded into the SDK
     *
     * @param binderId the object id of the binder
     * @return true if the binder is loaded
     */
    boolean isBoardLoaded(String binderId);

    /**
     * set the push notification token of this device
     *
     * @param deviceToken the device token
     */
    void setDeviceToken(String deviceToken);

    /**
     * set calculator object to calculate recurrence events
     *
     * @param recurrenceCalculator the recurrence events calculator
     */
    void setRecurrenceCalculator(RecurrenceCalculator recurrenceCalculator);

    /**
     * to get the current sync state of the data
     *
     * @return DataState the data sync state
     */
    DataState getSyncState();

    /**
     * remove a key-value in the key chain store
     *
     * @return true if successfully removed otherwise false
     */
    boolean removeKeyChainPass(String dbPath);

    /**
     * set the key-value in the key chain store
     *
     * @param store the key-value store
     */
    void setKeyChainStore(KeyChainStore store);

    /**
     * to release all resourced the sdk occupied
     */
    void release();

}
