/*
 * Acts as the process-wide singleton that connects the UI layer to the core SDK: it holds the
 * application, the provider objects the host app supplies, and user and activity state kept in
 * static fields. Setup runs in two stages: initialize() prepares UI-side services, app-state
 * tracking and a proxy change monitor, then initInternalSDK() builds an SdkConfig from the
 * provider, registers this object for core SDK callbacks and starts the core SDK; setup() runs
 * both in that order. Connection, sync, error and proxy-change callbacks then drive dialogs, bus
 * events, proxy reconfiguration and cleanup(). The static resource helpers throw a
 * RuntimeException while no application has been set.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.lifecycle.AppForegroundTracker;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.SettingsManager;
import com.belrazo.binder.ui.common.callback.UiCallback;
import com.belrazo.binder.ui.contacts.SelectedContacts;
import com.belrazo.binder.ui.contract.ToggleContract;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.NotificationService;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.util.ZipUtils;
import com.belrazo.core.TraceLogger;
import com.belrazo.isdk.ProxyConfig;
import com.belrazo.isdk.ProxyFailure;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.RecurrenceCalculator;
import com.belrazo.map.location.LocationMapProvider;
import com.belrazo.meetsdk.proxy.ProxyChangeMonitor;
import com.belrazo.meetsdk.proxy.ProxyManager;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.mxtracer.MXTracer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Handles four kinds of core SDK callback (connection state, responses and errors, key-value
 * pairs, sync state) plus proxy-setting changes from ProxyChangeMonitor; initInternalSDK() and
 * initialize() register this one instance for them.
 */
public class SdkDelegate implements SdkApi.StateListener, SdkApi.ResponseListener, SdkApi.KeyValueListener,
        SdkApi.SyncListener, ProxyChangeMonitor.ProxyChangeListener {
    private static final String TAG = "b";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance() sees a fully
     * constructed object.
     */
    private static volatile SdkDelegate instance;
    /**
     * Marks the first stage, initialize(). It is set at the end of that method and cleared by
     * setProfileHolder() and cleanup(true); prepare() reads it to decide whether to run setup()
     * again.
     */
    private boolean sdkInitialized;
    /**
     * Marks the second stage, initInternalSDK(). It keeps the core SDK from being configured twice
     * and makes reconfigureProxy() a no-op until the core SDK exists.
     */
    private boolean isdkInitialized = false;
    /**
     * Provider holder. Its DataProvider supplies the URLs and names placed into SdkConfig and the
     * login and reset URLs; while it is null, initialize() stops early and initInternalSDK() skips
     * its work.
     */
    private ProviderOwner bizServerFactory;
    private ScreenProvider userDelegate;
    private LocationPickerProvider callbackHolder;
    private MeetContext settingsHolder;
    /**
     * Handed to the core SDK in initInternalSDK(), so it must be set before that call to take
     * effect.
     */
    private RecurrenceCalculator coreSdkHolder;
    /**
     * Returned by getVersionProvider(); uploadCrashLogs() reads the version name through it when
     * naming crash files.
     */
    private VersionInfoOwner appDelegateListener;
    private Application application;
    private UserBoard userProfile;
    private boolean forceUpgrading;
    /**
     * Absolute path of the "binder.data" folder under the app's files directory, filled by
     * createAppDataFolder(); getAppDataFolder() throws while it is null.
     */
    private String appDataFolder;
    /**
     * Fallback base folder for getPicturesFolder() when the core SDK reports no data folder.
     */
    private File cacheDir;
    private List<Uri> pendingUris;
    private UiCallback uiCallback;
    private String appId;
    private String appKey;
    private boolean mirrorFlag = false;
    /**
     * True while the proxy password dialog is on screen, so repeated password errors do not stack
     * dialogs.
     */
    private boolean authDialogShowing = false;
    /**
     * Together with retryCount, limits the proxy warning in onStateChanged() to one per run of
     * proxy failures; false means the warning was already shown.
     */
    private boolean connected = true;
    /**
     * Number of consecutive non-password proxy disconnects counted since the last reset.
     */
    private int retryCount = 0;
    /**
     * Receives the key-value pairs that onKeyValue() forwards after dropping empty ones.
     */
    private SdkApi.KeyValueListener isdkListener;
    private MemoryTrimListener memoryTrimListener;
    private ProxyChangeMonitor meetSdkClient;
    /**
     * One-shot action: reconfigureProxy() sets it and onStateChanged() runs it on the next
     * CONNECTED state, then clears it.
     */
    private ReconnectCallback reconnectCallback = null;


    /**
     * Lets reconfigureProxy() defer showing the reconnect message until the connection is actually
     * back.
     */
    private interface ReconnectCallback {
        void onReconnect();
    }


    private FragmentTypes.OnOpenFlowListener onOpenFlowListener;
    private String notificationChannelId;
    private boolean openedFromIntegration;


    public MemoryTrimListener getMemoryTrimListener() {
        return memoryTrimListener;
    }

    public void setMemoryTrimListener(MemoryTrimListener memoryTrimListener) {
        this.memoryTrimListener = memoryTrimListener;
    }

    public void setIsdkListener(SdkApi.KeyValueListener isdkListener) {
        this.isdkListener = isdkListener;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Fallback context for getUiContext() when the foreground tracker has no activity; its
     * accessors are synchronized.
     */
    private static Activity currentActivity;
    private static boolean appForeground;
    private static boolean mainPaused;
    private static String orgName;
    private static String orgId;
    /**
     * Set from the core SDK on sync state changes or from the "last_user" preferences, and cleared
     * by cleanup(false).
     */
    private static String userId;

    /**
     * Lazily creates the single instance with double-checked locking, so only the first concurrent
     * callers take the lock.
     */
    public static SdkDelegate getInstance() {
        if (instance == null) {
            synchronized (SdkDelegate.class) {
                if (instance == null) {
                    instance = new SdkDelegate();
                }
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Requires setApplication() beforehand; setup() calls this as its first step.
     */
    public void initializeWithApplication() {
        if (application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }
        this.initialize(application);
    }
    /**
     * Initialize the Application delegate.
     */

    public void initialize(Application context) {
        // A second call is ignored; the flag is cleared only by setProfileHolder() or
        // cleanup(true), after which this runs again in full.
        if (sdkInitialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }

        Log.i(TAG, "initialize() begin");
        // Assigned first so the static helpers used later in this method, such as getContext() and
        // getLocalizedString(), find an application.
        this.application = context;

        // Initialize calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Without a provider the method stops here with sdkInitialized still false, so a later
        // setup() after setProfileHolder() runs it again.
        if (bizServerFactory == null) {
            Log.e(TAG, "initialize: no BizServerFactory implementation!");
            return;
        }


        // The folder must exist before the native crash logger below, since getAppDataFolder()
        // throws while the path is null.
        if (appDataFolder == null) {
            createAppDataFolder(context);
        }

        cacheDir = context.getCacheDir();

        BrandingManager.getInstance().refresh();

        /**
         * meet init, if add other init, use exceptions for catching
         */
        try {
            // Failures are printed and swallowed so the remaining setup steps still run.
            MeetManager.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize the native crash logger
        MXNativeCrashLogger.initializeLogger(getContext(), getAppDataFolder());


        // The foreground and background handlers below share the "key_pref_base_pid" preferences
        // file to spot a process that was replaced while in background.
        SettingsManager.init(context).addListener(new SettingsManager.AppStateListener() {
            @Override
            public void onForeground() {
                Log.i(TAG, "onBecameForeground");
                // Coming to foreground restarts the core SDK that onBackground() may have stopped.
                BinderSdk.getSdk().start();
                // a pid other than the saved one means the process was restarted while in background
                int newPd = Process.myPid();
                SharedPreferences prefsPid = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                // The flag is true only if onBackground() ran since the last foreground. Example:
                // background saves pid 1200; the system kills and restarts the process as pid
                // 1350; here 1200 != 1350, so with a linked ChatClient and a listener set,
                // onTrimMemory() runs.
                if (prefsPid.getBoolean("key_trim_memory", false)) {
                    int oldPid = prefsPid.getInt("key_trim_memory_pud", 0);
                    Log.d(TAG, "onBecameForeground oldPid:{} newPid:{}", oldPid, newPd);
                    if ((oldPid != newPd) && ChatClient.isLinked() && (null != SdkDelegate.getInstance().getMemoryTrimListener())) {
                        SdkDelegate.getInstance().getMemoryTrimListener().onTrimMemory();
                    }
                }
                // Both values are reset every time, so a later foreground in the same process does
                // not compare again.
                SharedPreferences.Editor editorPd = prefsPid.edit();
                editorPd.putInt("key_trim_memory_pud", 0);
                editorPd.putBoolean("key_trim_memory", false);
                // commit() writes synchronously, so the cleared state is on disk before the
                // handler returns.
                editorPd.commit();
            }

            @Override
            public void onBackground() {
                Log.i(TAG, "onBecameBackground");
                // The core SDK is kept running while a meet is in progress so the meet is not cut
                // off in background.
                if (!MeetManager.isMeetInProgress()) { // suspend the core sdk
                    BinderSdk.getSdk().stop();
                } else {
                    Log.w(TAG, "onBecameBackground: meet in progress!");
                }

                BinderSdk.getSdk().reconnect();
                // remember the pid of the process going to background
                int currPid = Process.myPid();
                SharedPreferences prefsPid = getContext().getSharedPreferences("key_pref_base_pid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorPd = prefsPid.edit();
                // commit() below writes synchronously, so the pid and flag are saved even if the
                // process is killed soon after going to background.
                editorPd.putInt("key_trim_memory_pud", currPid);
                editorPd.putBoolean("key_trim_memory", true);
                editorPd.commit();
            }
        });

        // The proxy manager is configured and reset before the monitor starts, so the first
        // onChanged() compares against a current proxy value.
        ProxyManager.getInstance().configure(SDKConstant.BOARD_DOMAIN_URL, getLocalizedString(R.string.Encoder));
        ProxyManager.getInstance().reset();
        // The monitor reports proxy-setting changes to this object's onChanged().
        meetSdkClient = ProxyChangeMonitor.create(context, this);
        meetSdkClient.start();
        // Marks stage one done; isInitialized() and prepare() read this flag.
        sdkInitialized = true;

        // add EmojiCompat to support the new emojis displaying on system below Android O
        EmojiCompat.init(new BundledEmojiCompatConfig(this.application));

        Log.i(TAG, "initialize() end");
    }


    /**
     * Passes no ProxyFailure, leaving config.proxyFailure null.
     */
    public void initInternalSDKWithDefaults() {
        initInternalSDK(null);
    }

    /**
     * Initialize the binder UI SDK.
     */
    public void initInternalSDK(final ProxyFailure proxyFailure) {
        Log.i(TAG, "initInternalSDK: begin");
        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}",
                bizServerFactory,
                isdkInitialized,
                appDataFolder);
        // Runs only once per provider; setProfileHolder() and cleanup(true) clear the flag so this
        // can run again.
        if (bizServerFactory != null && !isdkInitialized) {
            // This object then receives connection state in onStateChanged(), errors in onError(),
            // pairs in onKeyValue() and sync state in onSyncStateChanged().
            BinderSdk.getSdk().addKeyValueListener(this);
            BinderSdk.getSdk().addResponseListener(this);
            BinderSdk.getSdk().addStateListener(this);
            BinderSdk.getSdk().addSyncListener(this);
            BinderSdk.getSdk().setRecurrenceCalculator(coreSdkHolder);
            KeyChainStore keyChainStore = new KeyChainStore(getContext());
            BinderSdk.getSdk().setKeyChainStore(keyChainStore);

            // The same string serves as user id and app name. Example: provider app name "A",
            // build number "42", Android release "9": "A/6.0.19/42/<Build.MODEL>/9".
            BinderSdk.setUserId(buildUserAgent());
            SdkConfig config = new SdkConfig();
            config.appName = buildUserAgent();
            config.cachePath = appDataFolder;
            DataProvider provider = bizServerFactory.getProvider();
            config.domainUrl = provider.getBaseUrl();
            config.domainWss = provider.getSocketUrl();
            config.isCrossDCEnable = provider.isCrossDCEnabled();
            config.domainResourceUrlCn = provider.getRscnUrl();
            config.domainResourceUrlUs = provider.getRscUrl();
            config.domainEmail = provider.getDomain();
            config.isLongConnectionPushNotificationOff = true;

            // Prefers the folder that actually holds the mxisdkcore library, falling back to the
            // application's declared native library folder when the class loader cannot find it.
            config.nativeLibraryDir = getNativeLibraryDir();
            if (config.nativeLibraryDir == null) {
                config.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;
            }
            config.proxyFailure = proxyFailure;
            // Proxy settings are copied only when a proxy with a non-empty host exists; otherwise
            // hasProxy and proxyConfig keep their SdkConfig defaults.
            if (ProxyManager.getInstance().getProxy() != null && !org.apache.commons.lang3.StringUtils.isEmpty(ProxyManager.getInstance().getProxy().proxy)) {
                NetworkProxy networkProxy = ProxyManager.getInstance().getProxy();
                config.hasProxy = true;
                config.proxyConfig = new ProxyConfig();
                config.proxyConfig.authorization = networkProxy.authorization;
                config.proxyConfig.httpEnabled = networkProxy.httpEnabled;
                config.proxyConfig.httpsEnabled = networkProxy.httpsEnabled;
                config.proxyConfig.socket5Enabled = networkProxy.socket5Enabled;
                config.proxyConfig.userName = networkProxy.name;
                config.proxyConfig.password = networkProxy.pass;
                config.proxyConfig.host = networkProxy.proxy;
                config.proxyConfig.port = networkProxy.port;
            }
            BinderSdk.getSdk().initialize(config);

            // initialize The trace logger
            TraceLogger.getInstance().init(application);
            // Set the logging level
            MXTracer.setLogLevel(MXLogLevel.Info);

            // Needs the version provider set, since crash file names use its version name.
            uploadCrashLogs();

            // Initialize branding
            BrandingManager.getInstance().init();

            // Set only after every step above has returned.
            isdkInitialized = true;
        }
        Log.i(TAG, "initInternalSDK: end");
    }

    /**
     * Reports the second stage; the static isInitialized() reports the first stage.
     */
    public boolean isSdkInitialized() {
        return isdkInitialized;
    }


    @Override
    public void onSuccess(Bundle msg) {

    }

    @Override
    public void onSyncStateChanged(final SdkApi.DataState userState, int code) {
        // Trace: null skips both blocks below; NONE clears the session and then checks for
        // upgrade; ONLINE fetches capabilities, refreshes the user, checks ghost meets, shows
        // settings and then checks for upgrade; other states refresh the user only.
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        if (null != userState) {
            if (userState != SdkApi.DataState.NONE) {
                Log.e("onUserStateChanged", "User State changes:" + userState);
                if (userState == SdkApi.DataState.ONLINE) {
                    UserCapManager.getInstance().fetchUserCap2(null);
                }
                // The user id is refreshed for every state other than NONE, and the call listener
                // is registered each time.
                userId = BinderSdk.getSdk().getUserId();
                CallManager.getInstance()
                           .registerCallListener();
                //Ghost session should be checked after network is connected.
                if (userState == SdkApi.DataState.ONLINE) {
                    // Existing ghost meets are checked only once the state is ONLINE.
                    SessionManager.getInstance()
                                  .checkGhostMeets();
                    ScreenProvider userDelegate = getMeetSdkDelegate();
                    if (userDelegate != null) {
                        ToggleContract screenSettings = userDelegate.getSettingsScreen();
                        if (screenSettings != null) {
                            screenSettings.onShow();
                        }
                    }
                }
                // Persisted so readUserIdFromLocal() can restore the last user after a restart.
                writeUserIdToLocal(application, userId);
            } else {
                // NONE ends the user session: cleanup(false) clears user data but keeps the core
                // SDK alive.
                MyProfileInteractorImpl.getInstance().startUpgrade();
                cleanup(false);
            }
        }

        if (userState == SdkApi.DataState.NONE || userState == SdkApi.DataState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", code);
            // A detail code of exactly 10 sets the flag; any other code clears it, so the flag
            // always reflects the latest NONE or ONLINE report.
            forceUpgrading = (code == 10);
            Intent intent = new Intent("com.belrazo.action.ACTION_CHECK_UPDATE");
            // Sent through LocalBroadcastManager, so only receivers inside this app get the update
            // check request.
            android.support.v4.content.LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    private static void clearLastUser(Context context) {
        // Wipes the whole "last_user" file, including the id written by writeUserIdToLocal().
        context.getSharedPreferences("last_user", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    public void clearBadge() {
        // Removes the launcher badge count, then posts bus event 170 for in-app listeners.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(getContext());
        BusEvent busEvent = new BusEvent(170);
        BusProvider.getBus().post(busEvent);
    }

    /**
     * An empty or null id is ignored, so the previously stored id stays; commit() writes
     * synchronously.
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!org.apache.commons.lang3.StringUtils.isEmpty(userId)) {
            editor.putString("userId", userId);
            editor.commit();
        }
    }

    /**
     * Overwrites the static userId, leaving it null when nothing was stored.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        if (prefs != null) {
            userId = prefs.getString("userId", null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", userId);
        }
    }

    @Override
    public void onKeyValue(String key, String value) {
        // Pairs with an empty key or value are logged and dropped; others go to isdkListener when
        // one is set.
        if (org.apache.commons.lang3.StringUtils.isEmpty(key) || org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
            return;
        }

        if (isdkListener != null) {
            isdkListener.onKeyValue(key, value);
        }
    }

    @Override
    public void onStateChanged(SdkApi.ConnectionState connectionState, SdkApi.ProxyError errorReason, SdkApi.ErrorType errorType) {

        if (connectionState == SdkApi.ConnectionState.CONNECTED) {
            // Runs the action installed by reconfigureProxy() once, then clears it so later
            // reconnects stay silent.
            if (reconnectCallback != null) {
                reconnectCallback.onReconnect();
                reconnectCallback = null;
            }
            connected = true;
            retryCount = 0;
        } else if (connectionState == SdkApi.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason=" + errorType + ":" + errorReason);
            if (errorType == SdkApi.ErrorType.ERROR_TYPE_PROXY) {
                if (errorReason == SdkApi.ProxyError.PROXY_PASSWD) {
                    showAuthorizationDialog();
                } else {
                    // warn once after repeated proxy failures
                    if (connected && retryCount == 5) {
                        showProxyWarning();
                        retryCount = 0;
                        connected = false;
                    }
                    // Example from a reset state: five failures raise retryCount to 5; the sixth
                    // shows the warning, sets connected false and leaves retryCount at 1. No
                    // further warning appears until a CONNECTED state, a non-proxy disconnect or
                    // onChanged() sets connected back to true.
                    retryCount++;
                }
            } else {
                // A non-proxy disconnect ends the run of proxy failures, so the count starts
                // again.
                retryCount = 0;
                connected = true;
            }
        }
    }

    private void showProxyWarning() {
        // The warning appears only while the app is in foreground; its OK callback does nothing.
        if (application != null && SettingsManager.init(application).isForeground()) {
            MXProxyAuthorizationDialog.showAlert(getContext(), getLocalizedString(R.string.proxy_connection_warning),
                    R.string.OK, new MXProxyAuthorizationDialog.Callback() {
                        @Override
                        public void onAction() {
                        }
                    });
        }
    }

    /**
     * Returns true when no application is set, and false when there is no active network or it is
     * not connected.
     */
    public boolean isNetworkAvailable() {
        if (application != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return true;
    }

    private void reconfigureProxy() {
        // Before the core SDK exists there is nothing to reconfigure and no reconnect action is
        // installed.
        if (!isdkInitialized) {
            return;
        }
        // A proxy with a non-empty host is passed on with its credentials and protocol flags;
        // otherwise null removes the proxy from the core SDK.
        if (ProxyManager.getInstance().getProxy() != null && !org.apache.commons.lang3.StringUtils.isEmpty(ProxyManager.getInstance().getProxy().proxy)) {
            NetworkProxy networkProxy = ProxyManager.getInstance().getProxy();
            final ProxyConfig proxyConfig = new ProxyConfig();
            proxyConfig.host = networkProxy.proxy;
            proxyConfig.port = networkProxy.port;
            proxyConfig.userName = networkProxy.name;
            proxyConfig.password = networkProxy.pass;
            proxyConfig.httpEnabled = networkProxy.httpEnabled;
            proxyConfig.httpsEnabled = networkProxy.httpsEnabled;
            proxyConfig.socket5Enabled = networkProxy.socket5Enabled;
            proxyConfig.authorization = networkProxy.authorization;
            BinderSdk.getSdk().setProxyConfig(proxyConfig);
        } else {
            BinderSdk.getSdk().setProxyConfig(null);
        }
        // The reconnect message waits until onStateChanged() sees CONNECTED with the new proxy
        // settings.
        reconnectCallback = new ReconnectCallback() {
            @Override
            public void onReconnect() {
                SdkDelegate.this.showReconnectMessage();
            }
        };
    }

    public void showAuthorizationDialog() {
        // Repeated password errors while the dialog is open are ignored.
        if (authDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        // The dialog needs a proxy host and port to show; without them the error is only logged.
        if (ProxyManager.getInstance().getProxy() != null && !org.apache.commons.lang3.StringUtils.isEmpty(ProxyManager.getInstance().getProxy().proxy)) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_userpass, null);
            final EditText edtPassword = (EditText) contentView.findViewById(R.id.edt_password);
            final EditText edtUserName = (EditText) contentView.findViewById(R.id.edt_user_name);
            TextView tvProxyComment = (TextView) contentView.findViewById(R.id.tv_comment);
            tvProxyComment.setText(ProxyManager.getInstance().getProxy().proxy + ":" + ProxyManager.getInstance().getProxy().port);
            // Masks the password as it is typed.
            edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//text and no-word shows
            MXProxyAuthorizationDialog.showCustomView(getContext(), getLocalizedString(R.string.proxy_authorization), contentView, R.string.Done,
                    new MXProxyAuthorizationDialog.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            NavigationUtils.hideKeyboard(SdkDelegate.getContext(), edtPassword);

                            String password = edtPassword.getText()
                                                         .toString();
                            String username = edtUserName.getText()
                                                         .toString();
                            // Saves the entered credentials and pushes them to the core SDK
                            // through reconfigureProxy().
                            applyProxyCredentials(username, password);
                            // Either button clears the flag, so the next password error can open
                            // the dialog again.
                            authDialogShowing = false;
                        }

                        @Override
                        public void onAction() {
                            NavigationUtils.hideKeyboard(SdkDelegate.getContext(), edtPassword);
                            authDialogShowing = false;
                        }
                    });
            // Set after showCustomView() returns, marking the dialog as open.
            authDialogShowing = true;
        } else {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
        }
    }

    @Override
    public void onChanged() {
        // The old value is captured before reset() reloads the proxy from current settings.
        NetworkProxy old = ProxyManager.getInstance().getProxy();
        ProxyManager.getInstance().reset();

        NetworkProxy networkProxy = ProxyManager.getInstance().getProxy();
        if (old == null) {
            if (networkProxy == null) {
                // No proxy before and none now: nothing to change.
                return;
            }
        } else {
            if (networkProxy != null && org.apache.commons.lang3.StringUtils.equals(old.proxy + old.port, networkProxy.proxy + networkProxy.port)) {
                return;
            }
        }

        // A proxy that appeared, disappeared or changed is pushed to the core SDK, and the warning
        // counters restart so the new proxy gets its own warning.
        reconfigureProxy();
        connected = true;
        retryCount = 0;
    }

    private void showReconnectMessage() {
        // Bus event 167 is posted once the connection is back after a proxy change.
        BusEvent msg = new BusEvent(167);
        BusProvider.getBus().post(msg);
    }

    private void applyProxyCredentials(String userName, String password) {
        // Credentials are applied only while a proxy with a host is configured; otherwise the
        // entered values are dropped.
        if (ProxyManager.getInstance().getProxy() != null && !org.apache.commons.lang3.StringUtils.isEmpty(ProxyManager.getInstance().getProxy().proxy)) {
            ProxyManager.getInstance().setCredentials(userName, password);
            reconfigureProxy();
        }
    }

    @Override
    public void onError(int errCode, String errReason) {
        // Only codes 160 and 170 are handled, and only while a session callback is registered;
        // otherwise the error is ignored and no bus event is posted.
        if (errCode == 160) {
            // file size too large.
            if (null != MeetState.getSessionCallback()) {
                // Passes the server's reason together with the client upload size limit from
                // UsageLimits.
                MeetState.getSessionCallback().onFileSizeLimit(errReason, UsageLimits.getClientMaxBodySize());
                BusEvent event = new BusEvent(190);
                BusProvider.getBus().post(event);
            }
        } else if (errCode == 170) {// file limit
            if (null != MeetState.getSessionCallback()) {
                MeetState.getSessionCallback().onFileCountLimit();
                BusEvent event = new BusEvent(191);
                BusProvider.getBus().post(event);
            }
        }
    }

    public ProviderOwner getProfileHolder() {
        return bizServerFactory;
    }

    /**
     * A new provider clears both stage flags, so the next setup() rebuilds everything from it.
     */
    public void setProfileHolder(ProviderOwner bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
        this.sdkInitialized = false;
        this.isdkInitialized = false;
    }

    public ScreenProvider getMeetSdkDelegate() {
        return userDelegate;
    }

    public void setMeetSdkDelegate(ScreenProvider userDelegate) {
        this.userDelegate = userDelegate;
    }

    /**
     * The map package that places are picked with: the one set, else the app's own map.
     */
    public LocationPickerProvider getCallbackHolder() {
        // Created once and kept, so later calls return the same default; setting null makes the
        // next call create a new default.
        if (callbackHolder == null) {
            callbackHolder = new LocationMapProvider();
        }
        return callbackHolder;
    }

    public void setCallbackHolder(LocationPickerProvider callbackHolder) {
        this.callbackHolder = callbackHolder;
    }

    public MeetContext getSettingsHolder() {
        return settingsHolder;
    }

    public void setSettingsHolder(MeetContext settingsHolder) {
        this.settingsHolder = settingsHolder;
    }

    public void setCoreSdkHolder(RecurrenceCalculator coreSdkHolder) {
        this.coreSdkHolder = coreSdkHolder;
    }

    public VersionInfoOwner getVersionProvider() {
        return appDelegateListener;
    }

    public void setAppDelegateListener(VersionInfoOwner appDelegateListener) {
        this.appDelegateListener = appDelegateListener;
    }

    public Application getApplication() {
        // Reads the singleton's field, which is this object's own field because only one instance
        // exists.
        return instance.application;
    }

    public URL getSsoLoginUrl() {
        URL url = null;
        try {
            // Requires a provider; returns null and logs when the resulting string is not a valid
            // URL.
            url = new URL(bizServerFactory.getProvider().getBaseUrl() + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            // Built from the provider's base URL like the SSO URL; null when malformed.
            url = new URL(bizServerFactory.getProvider().getBaseUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            // The URL comes from a localized string resource with branding wording applied, so
            // branding can change it; null when malformed.
            url = new URL(getLocalizedString(R.string.terms_of_service_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(getLocalizedString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public URL getTermsAndPrivacyUrl() {
        URL url = null;
        try {
            url = new URL(getLocalizedString(R.string.terms_of_service_and_privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return url;
    }

    public String getServerUrl() {
        // Unlike the other provider-based URLs, this one returns null instead of failing when no
        // provider is set.
        return bizServerFactory != null ? bizServerFactory.getProvider().getBaseUrl() : null;
    }

    public String getAppPortalUrl() {
        // Requires a provider; the base URL is followed by the web app's hash route.
        return getProfileHolder().getProvider().getBaseUrl() + "/latest/webapp/#/appPortal";
    }

    public String getSubscriptionUrl(String type) {
        // The type is appended unescaped as the last route segment.
        return getProfileHolder().getProvider().getBaseUrl() + "/latest/webapp/#/subscription/" + type;
    }

    public static String getAppName() {
        if (null == instance || null == instance.application) {
            throw new RuntimeException("Please call initialize() first!");
        }
        // Uses the application's label as resolved by the package manager.
        return instance.application.getApplicationInfo()
                                   .loadLabel(instance.application.getPackageManager())
                                   .toString();
    }

    public static String getAppLanguage() {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Uses the UI context, so the language follows the locale of the current activity when
        // there is one.
        Context context = getUiContext();
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getPackageName() {
        if (null == instance || null == instance.application) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getPackageName();
    }

    /**
     * Prefers the activity reported by AppForegroundTracker, then the activity set through
     * setCurrentActivity(), then the application.
     */
    private static Context getUiContext() {
        Context context = AppForegroundTracker.getInstance().getCurrentActivity();
        if (context == null) {
            context = getCurrentActivity();
        }

        if (context == null) {
            context = instance.application;
        }
        return context;
    }

    public static String getString(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        final Context context = getUiContext();
        // Returns the raw resource text, without the branding wording applied by
        // getLocalizedString().
        return context.getString(resId);
    }

    public static String getLocalizedString(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        final Context context = getUiContext();
        String value = context.getString(resId);
        // Passes the resolved text through BrandingManager so branded wording replaces default
        // terms.
        return BrandingManager.getInstance().applyWording(value);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        final Context context = getUiContext();
        String value = context.getString(resId, formatArgs);
        // Formats first, then applies branding to the whole result.
        return BrandingManager.getInstance().applyWording(value);
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        final Context context = getUiContext();
        // Plural text comes from the UI context's resources and gets no branding wording.
        return context.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    // You'd better call these function after call initialize()
    public static Drawable getDrawable(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        // Unlike the string helpers, these read the application's resources, not the current
        // activity's.
        return instance.application.getResources().getDrawable(resId);
    }

    public static int getColor(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getColor(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getDimensionPixelSize(resId);
    }

    public static int getInteger(int resId) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getResources().getInteger(resId);
    }

    public static SharedPreferences getPrefs(String name, int mode) {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return instance.application.getSharedPreferences(name, mode);
    }

    public static LayoutInflater getLayoutInflater() {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private String buildUserAgent() {
        // Fields are joined with "/"; without a provider the app name and build number are empty,
        // giving "/6.0.19//<model>/<release>".
        StringBuffer sb = new StringBuffer();
        if (bizServerFactory != null) {
            sb.append(bizServerFactory.getProvider().getAppName());
        }
        sb.append("/");
        sb.append("6.0.19");
        sb.append("/");
        if (bizServerFactory != null) {
            sb.append(bizServerFactory.getProvider().getBuildNumber());
        }
        sb.append("/");
        sb.append(Build.MODEL);
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);

        return sb.toString();
    }

    public void createAppDataFolder(Context context) {
        final String folderName = "binder.data";
        File dataFolder = new File(context.getFilesDir(), folderName);
        // Created on first use; an existing folder is kept as is.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        this.appDataFolder = dataFolder.getAbsolutePath();

        // Runs after the path is stored, with the folder name passed for the move into internal
        // storage.
        AppUtils.migrateToInternalStorage(context, this.appDataFolder, folderName);
    }

    public static Context getContext() {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application;
    }

    public static boolean isInitialized() {
        // Reports stage one only; isSdkInitialized() reports stage two.
        return (instance != null && instance.sdkInitialized);
    }

    public String getAppDataFolder() {
        // Throws rather than returning null, so callers fail early if initialize() never created
        // the folder.
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return appDataFolder;
    }

    public static String getPicturesFolder() {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        String dataFolder = getDataFolder();
        // Uses the core SDK data folder, or cacheDir when that is empty; returns null when the
        // chosen base is missing or does not exist.
        File baseFolder = org.apache.commons.lang3.StringUtils.isEmpty(dataFolder) ? instance.cacheDir : new File(dataFolder);
        if (baseFolder != null && baseFolder.exists()) {
            // The "pictures" subfolder is created on demand.
            File picFolder = new File(baseFolder, "pictures");
            if (!picFolder.exists()) {
                picFolder.mkdirs();
            }
            return picFolder.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getDataFolder() {
        return BinderSdk.getSdk().getDataFolder();
    }

    public UserBoard getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserBoard userProfile) {
        this.userProfile = userProfile;
    }

    public static void startRemoteService(Context context,
                                          String intentService,
                                          String baseDomain,
                                          String httpsDomain,
                                          String wssDomain) {
        // A null context only logs and returns, so no service is started.
        if (context == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }

        Log.d(TAG, "startRemoteService()");
        Intent authIntent = new Intent(context, NotificationService.class);
        // The action and extras below are what NotificationService receives.
        authIntent.setAction("belrazo.intent.action.START_NOTIFICATION");

        if (!org.apache.commons.lang3.StringUtils.isEmpty(intentService)) {
            authIntent.putExtra("belrazo.push.intentservice", intentService);
        }

        // A base domain takes precedence; only when it is empty are the https and wss domains
        // sent, even if those are empty too.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(baseDomain)) {
            authIntent.putExtra("belrazo.push.base_domain", baseDomain);
        } else {
            authIntent.putExtra("belrazo.push.https_domain", httpsDomain);
            authIntent.putExtra("belrazo.push.wss_domain", wssDomain);
        }

        // Starts the notification service in foreground mode, as required for background starts on
        // newer Android versions.
        android.support.v4.content.ContextCompat.startForegroundService(context, authIntent);
    }

    private void uploadCrashLogs() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Runs only on a connected Wi-Fi network; otherwise crash files stay where they are until
        // a later call.
        if (mWifi != null && mWifi.isConnected()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // Everything below runs off the main thread through AsyncTask;
                    // getAppDataFolder() must already be set.
                    File localDir = new File(getAppDataFolder());

                    File[] logs = localDir.listFiles();
                    // A missing or unreadable folder yields null from listFiles(), and the task
                    // ends.
                    if (logs == null) return null;
                    StringBuffer stringBuffer;

                    File logsZipFile = new File(localDir, "lastlogs.zip");
                    try {
                        for (File log : logs) {
                            String fileName = log.getName();
                            // Both checks are substring matches on the file name, so any name
                            // containing ".dmp" or "lastcrash.exception" counts.
                            boolean isNativeCrashLogFile = fileName.indexOf(".dmp") != -1;
                            boolean isAppCrashLogFile = fileName.indexOf("lastcrash.exception") != -1;

                            File crashLogFile = null;
                            if (isNativeCrashLogFile || isAppCrashLogFile) {

                                stringBuffer = new StringBuffer();
                                stringBuffer.append("android.xeshare.");
                                // Requires a version provider; an empty version name falls back to
                                // "6.0.0".
                                String version = getVersionProvider().getVersionProvider().getVersionName();
                                if (org.apache.commons.lang3.StringUtils.isEmpty(version)) {
                                    version = "6.0.0";
                                }
                                stringBuffer.append(version);
                                if (isNativeCrashLogFile) {
                                    stringBuffer.append("-native");
                                    // Append the device info to the name
                                    String originalDeviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                                    Log.i(TAG, "originalDeviceInfo={}", originalDeviceInfo);
                                    // URL-safe Base64 with no padding or line breaks keeps "/" and
                                    // "=" out of the file name built here.
                                    try {
                                        byte[] buffer = originalDeviceInfo.getBytes("utf-8");
                                        String encodedDeviceInfo = new String(Base64.encode(buffer, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE), "utf-8");
                                        Log.i(TAG, "encodedDeviceInfo={}", encodedDeviceInfo);
                                        if (encodedDeviceInfo != null) {
                                            stringBuffer.append(".");
                                            stringBuffer.append(encodedDeviceInfo);
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Append the device info to the local crash.log file
                                    crashLogFile = new File(log.getParent(), "crash.log");
                                    // The device line is appended only to an existing crash.log
                                    // beside the dump.
                                    if (crashLogFile.exists()) {
                                        org.apache.commons.io.FileUtils.writeStringToFile(crashLogFile, String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL), "utf-8", true);
                                    }
                                }


                                // Example with the fallback version:
                                // "android.xeshare.6.0.0-native.<encoded
                                // device>.crash.<timestamp>" for a dump, or
                                // "android.xeshare.6.0.0.crash.<timestamp>" for an app crash;
                                // ".exception" or ".zip" is added below.
                                stringBuffer.append(".crash.");
                                stringBuffer.append(getTimestamp());
                                //Exception log
                                File exceptionFile = new File(getDataFolder(), String.format("%s.exception", stringBuffer));
                                // Any old file with the same name is removed first, because
                                // FileUtils.moveFile() throws when the destination exists.
                                if (exceptionFile.exists()) {
                                    exceptionFile.delete();
                                }
                                Log.v(TAG, "uploadCrashLogs(), stack trace file: {}", exceptionFile.getAbsolutePath());
                                org.apache.commons.io.FileUtils.moveFile(log, exceptionFile);
                                // Each moved file's absolute path is handed to the core SDK.
                                BinderSdk.getSdk().setSessionToken(exceptionFile.getAbsolutePath());

                                //All log files, will be zip package
                                if (logsZipFile.exists() && isAppCrashLogFile) {
                                    Log.v(TAG, "upload all logs");
                                    File zipFile = new File(getDataFolder(), String.format("%s.zip", stringBuffer));
                                    Log.v(TAG, "uploadCrashLogs(), log file: {}", zipFile.getAbsolutePath());
                                    if (zipFile.exists()) {
                                        zipFile.delete();
                                    }
                                    org.apache.commons.io.FileUtils.moveFile(logsZipFile, zipFile);
                                    BinderSdk.getSdk().setSessionToken(zipFile.getAbsolutePath());
                                }

                                // Native crash log
                                if (crashLogFile != null && crashLogFile.exists() && isNativeCrashLogFile) {
                                    Log.v(TAG, "upload all logs");
                                    File zipFile = new File(getDataFolder(), String.format("%s.zip", stringBuffer));
                                    Log.v(TAG, "uploadCrashLogs(), log file: {}", zipFile.getAbsolutePath());
                                    if (!zipFile.exists()) {
                                        zipFile.createNewFile();
                                    }
                                    ZipUtils.zipFiles(new File[]{crashLogFile}, zipFile);
                                    org.apache.commons.io.FileUtils.deleteQuietly(crashLogFile);
                                    BinderSdk.getSdk().setSessionToken(zipFile.getAbsolutePath());
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();
        }
    }


    private static String getTimestamp() {
        // Month-day-year, then hour.minute.second, all joined with dashes and dots, so the name
        // carries no spaces, colons or slashes.
        return org.apache.commons.lang3.time.DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Synchronized with the setter, so a thread reads the latest activity set by another thread.
     */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    public static synchronized void setCurrentActivity(Activity currentActivity) {
        SdkDelegate.currentActivity = currentActivity;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    public static void setAppForeground(boolean appForeground) {
        SdkDelegate.appForeground = appForeground;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        SdkDelegate.orgName = orgName;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static void setOrgId(String orgId) {
        SdkDelegate.orgId = orgId;
    }

    public static boolean isMainPaused() {
        return mainPaused;
    }

    public static void setMainPaused(boolean mainPaused) {
        SdkDelegate.mainPaused = mainPaused;
    }

    public static ContentResolver getContentResolver() {
        if ((instance == null) || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getContentResolver();
    }

    public List<Uri> getPendingUris() {
        return pendingUris;
    }

    public void setPendingUris(List<Uri> pendingUris) {
        this.pendingUris = pendingUris;
    }

    public static boolean isMeetInProgress() {
        // Reports the core SDK's online state; it requires only the instance, not the application.
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return BinderSdk.getSdk().isOnline();
    }

    public void writeOrgBrandingToLocal(String name, String value) {
        if (application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", name, value);
        SharedPreferences sharedPreferences = application.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        // apply() returns at once and writes in background, unlike the commit() calls used for the
        // user id.
        editor.apply(); // Save asynchronously.
    }

    public String readOrgBrandingFromLocal(String name) {
        // Returns null when no application is set or the key is not stored.
        if (application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", name);
        SharedPreferences prefs = application.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        if (prefs != null) {
            String value = prefs.getString(name, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", name, value);
            return value;
        }

        return null;
    }

    public UiCallback getUiCallback() {
        return uiCallback;
    }

    public void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Cleanup all user session related data including the cached data in memory.
     *
     * @param releaseCoreSdkInstance true: the code is called when the core sdk is released! <br/>
     *                               false: the code is called when user session is expired or user
     *                               logs out.
     */
    public void cleanup(boolean releaseCoreSdkInstance) {
        Log.i(TAG, "cleanup: releaseCoreSdkInstance={}", releaseCoreSdkInstance);
        // Releasing the core SDK clears both stage flags first, so a later setup() runs both
        // stages again; the trace logger is released before the core SDK.
        if (releaseCoreSdkInstance) {
            sdkInitialized = false;
            isdkInitialized = false;
            MyProfileInteractorImpl.getInstance().startUpgrade();
            // Release the trace logger before release CoreSDK
            TraceLogger.getInstance().release();
            // Release the CoreSDK
            BinderSdk.getSdk().release();
        } else {
            // A session end keeps the core SDK but drops all per-user state: id, proxy
            // credentials, badge, branding, cover cache, call listener, selected contacts and
            // ghost sessions.
            userId = null;
            ProxyManager.getInstance().clearCredentials();
            clearBadge();
            BrandingManager.getInstance().reset();
            CoverLoader.getInstance().clearCache();
            CallManager.getInstance()
                       .unregisterCallListener();
            SelectedContacts.getInstance().clear();
            SessionManager.getInstance()
                          .clearGhostSessions();

            ScreenProvider userDelegate = getMeetSdkDelegate();
            if (userDelegate != null) {
                ToggleContract screenSettings = userDelegate.getSettingsScreen();
                if (screenSettings != null) {
                    screenSettings.onHide();
                }
            }
            // Last, the stored last-user file is wiped so a restart does not restore this user.
            clearLastUser(application);
        }
    }

    public String getAppId() {
        // An empty or unset id falls back to the package name, which is then kept.
        if (org.apache.commons.lang3.StringUtils.isEmpty(appId)) {
            appId = application.getPackageName();
        }
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void showUploadLimitDialog(long limitSize) {
        Context context = getUiContext();
        // Shows the dialog only when the UI context is an activity.
        if (context instanceof Activity) {
            // Bytes to whole MiB, truncated: 52428800 gives 50, and 1572864 (1.5 MiB) gives 1.
            int limitM = (int) (limitSize / (1024 * 1024));
            String message = SdkDelegate.getFormattedString(R.string.reach_max_upload_file_no_upgrade, "" + limitM);
            MXAlertDialog.showMessageDialog(getUiContext(),
                    message,
                    R.string.OK,
                    null);
        }
    }

    private String findLibraryPath(String name) {
        String dir = null;
        ClassLoader classLoader = application.getClassLoader();
        // Only a BaseDexClassLoader can look up native libraries here; any other loader gives
        // null.
        if (classLoader instanceof BaseDexClassLoader) {
            dir = ((BaseDexClassLoader) classLoader).findLibrary(name);
        }

        return dir;
    }

    private String getNativeLibraryDir() {
        final String belrazoLib = "mxisdkcore";
        String mxisdkcore = this.findLibraryPath(belrazoLib);
        if (mxisdkcore == null) {
            return null;
        }

        // findLibrary() returns the library file's path, so its parent is the folder; null when
        // the library is not found.
        return new File(mxisdkcore).getParent();
    }

    public boolean isMirrorFlag() {
        return mirrorFlag;
    }

    public void setMirrorFlag(boolean mirrorFlag) {
        this.mirrorFlag = mirrorFlag;
    }

    /**
     * Called from the foreground handler in initialize() when the process was replaced while in
     * background.
     */
    public interface MemoryTrimListener {
        void onTrimMemory();
    }

    /**
     * The converter of the repeat rules of meets, which the meet screens reach through
     * getSettingsHolder().
     */
    public void setRecurrenceFormatter(RecurrenceConverter converter) {
        // Wraps the converter in a new MeetContext; null clears the settings holder.
        setSettingsHolder(converter == null ? null : new MeetContext(converter));
    }

    /**
     * Starts this delegate and the core SDK, with the application and providers set before.
     */
    public void setup() {
        // Order matters: initInternalSDK() needs the data folder that initialize() creates.
        initializeWithApplication();
        initInternalSDKWithDefaults();
    }

    /**
     * Run before any screen starts: a process that the system brought back for a screen is set
     * up again, when the application has set it up before.
     */
    public void prepare() {
        // Runs setup only when stage one is not done and both the application and provider were
        // set.
        if (!sdkInitialized && application != null && bizServerFactory != null) {
            setup();
        }
    }

    public void setOnOpenFlowListener(FragmentTypes.OnOpenFlowListener listener) {
        this.onOpenFlowListener = listener;
    }

    public FragmentTypes.OnOpenFlowListener getOnOpenFlowListener() {
        return onOpenFlowListener;
    }

    public void setNotificationChannelId(String channelId) {
        this.notificationChannelId = channelId;
    }

    /**
     * The channel that the app's notifications go to.
     */
    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public void setOpenedFromIntegration(boolean openedFromIntegration) {
        this.openedFromIntegration = openedFromIntegration;
    }

}
