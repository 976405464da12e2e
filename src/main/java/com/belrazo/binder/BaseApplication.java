/*
 * Android application base that prepares app-wide services. onCreate registers this object with
 * AppForegroundTracker and creates the notification channel. initApp wires SdkDelegate with its
 * collaborators, then sets up crash reporting and logging. It also registers the in-process
 * broadcast receivers and installs this object as the key-value and open-flow listener. Once that
 * is done, SdkDelegate calls back into onKeyValue and openFlow, and into the memory-trim listener
 * set here.
 */
package com.belrazo.binder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.lifecycle.AppForegroundTracker;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.ui.MeetLauncher;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.SettingsManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.meet.FlowCaptureFragment;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.deeplink.UriIntentHelper;
import com.belrazo.binder.ui.receiver.InvitePeopleReceiver;
import com.belrazo.binder.ui.receiver.MissedCallReceiver;
import com.belrazo.binder.ui.receiver.OpenBinderReceiver;
import com.belrazo.binder.ui.receiver.OpenChatReceiver;
import com.belrazo.binder.ui.receiver.QuitMeetReceiver;
import com.belrazo.binder.ui.receiver.SignReceiver;
import com.belrazo.binder.ui.util.MediaCaptureUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.isdk.SdkApi.KeyValueListener;
import com.belrazo.recurrence.RecurrenceExpanderImpl;
import com.belrazo.recurrence.RecurrenceFormatterImpl;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import org.slf4j.LoggerFactory;

/**
 * Base application that initializes the MXSDK.
 */
public abstract class BaseApplication extends MultiDexApplication implements FragmentTypes.OnOpenFlowListener,
        KeyValueListener {
    private static final String TAG = "a";

    @Override
    public void onCreate() {
        super.onCreate();
        // setApplication comes before register, so the tracker has the application before it
        // starts tracking.
        AppForegroundTracker.getInstance().setApplication(this);
        AppForegroundTracker.getInstance().register();
        // This runs on every launch, not only when initApp is called, so the channel id is stored
        // on SdkDelegate early.
        createNotificationChannel("com.sample.app");
    }


    /**
     * Initializes the MXSDK
     */
    protected void initApp() {
        // The onCreate in this class does not call initApp. This begin message is written before
        // initLogger swaps the Log backend, so it goes through whatever logger Log held until
        // then.
        Log.i(TAG, "init4App: begin");
        // These static configuration fields are assigned before any of the setup calls below.
        UriIntentHelper.appScheme = "sampleapp";
        MediaCaptureUtils.pendingPath = "com.sample.app";
        DeepLinkHandler.pendingLink = "sampleapp";
        SDKConstant.scheme = "sampleapp";
        AgentServiceImpl.tag = "https://www.sample.example/app.html";
        // SettingsManager and FeatureFlags are initialised before SdkDelegate is configured.
        SettingsManager.init(this);
        FeatureFlags.getInstance().init(this);
        // Each collaborator is handed to SdkDelegate before setup() runs.
        SdkDelegate.getInstance().setApplication((Application) this);
        SdkDelegate.getInstance().createAppDataFolder((Context) this);
        SdkDelegate.getInstance().setProfileHolder(new ProviderFactory());
        SdkDelegate.getInstance().setAppDelegateListener(new AppInfoProvider());
        SdkDelegate.getInstance().setRecurrenceFormatter(new RecurrenceFormatterImpl());
        SdkDelegate.getInstance().setCoreSdkHolder(new RecurrenceExpanderImpl());
        SdkDelegate.getInstance().setup();
        BrandingManager.getInstance().initLabels();
        // This follows createAppDataFolder. CrashReportSender writes into that same app data
        // folder when no folder is passed in.
        CrashReporter.getInstance().init(this, SdkDelegate.getInstance().getAppDataFolder());
        // initLogger points Log at SLF4J, and configure() then attaches a logcat appender to the
        // Logback root. From this point, every Log call ends up in logcat at DEBUG level or above.
        initLogger();
        LogbackConfigurator.getInstance().configure();
        //sign
        SignReceiver signReceiver = new SignReceiver();
        // Each receiver below gets its own filter and is registered with LocalBroadcastManager. It
        // therefore only hears broadcasts sent through that manager inside this process.
        IntentFilter signFilter = new IntentFilter();
        signFilter.addAction(IntentActions.ACTION_DECLINE_SIGN);
        signFilter.addAction(IntentActions.ACTION_COMPLETE_SIGN);
        LocalBroadcastManager.getInstance(this).registerReceiver(signReceiver, signFilter);
        //missed-call
        MissedCallReceiver missCallReceiver = new MissedCallReceiver();
        IntentFilter missCallFilter = new IntentFilter();
        missCallFilter.addAction(IntentActions.ACTION_MISS_CALL);
        LocalBroadcastManager.getInstance(this).registerReceiver(missCallReceiver, missCallFilter);
        //open-chat
        OpenChatReceiver openChatReceiver = new OpenChatReceiver();
        IntentFilter openChatFilter = new IntentFilter();
        openChatFilter.addAction(IntentActions.ACTION_OPEN_CHAT);
        LocalBroadcastManager.getInstance(this).registerReceiver(openChatReceiver, openChatFilter);
        //open-binder
        OpenBinderReceiver openBinderReceiver = new OpenBinderReceiver();
        IntentFilter openBinderFilter = new IntentFilter();
        openBinderFilter.addAction(IntentActions.ACTION_OPEN_BINDER);
        LocalBroadcastManager.getInstance(this).registerReceiver(openBinderReceiver, openBinderFilter);
        //invite-people
        InvitePeopleReceiver invitePeopleReceiver = new InvitePeopleReceiver();
        IntentFilter invitePeopleFilter = new IntentFilter();
        invitePeopleFilter.addAction(IntentActions.ACTION_INVITE_PEOPLE);
        LocalBroadcastManager.getInstance(this).registerReceiver(invitePeopleReceiver, invitePeopleFilter);
        //quit-meet
        QuitMeetReceiver quitMeetReceiver = new QuitMeetReceiver();
        IntentFilter quitMeetFilter = new IntentFilter();
        quitMeetFilter.addAction(IntentActions.ACTION_QUIT_MEET);
        LocalBroadcastManager.getInstance(this).registerReceiver(quitMeetReceiver, quitMeetFilter);
        // The application object serves as both listeners: key-value events reach onKeyValue, and
        // open-flow requests reach openFlow.
        SdkDelegate.getInstance().setIsdkListener((KeyValueListener) this);
        SdkDelegate.getInstance().setOnOpenFlowListener((FragmentTypes.OnOpenFlowListener) this);
        SdkDelegate.getInstance().setMemoryTrimListener(new SdkDelegate.MemoryTrimListener() {
            @Override
            public void onTrimMemory() {
                // The mirror flag suppresses one navigation. If the flag is true, a trim clears it
                // and stays put; the next trim, with the flag now false, navigates to the
                // timeline.
                if (SdkDelegate.getInstance().isMirrorFlag()) {
                    SdkDelegate.getInstance().setMirrorFlag(false);
                } else {
                    Log.e(TAG, "onAppKilled navigateToTimeline");
                    Navigator.navigateToTimeline(getApplicationContext(), null);
                }
            }
        });
        Log.i(TAG, "init4App: end");
    }

    /**
     * Each level of the Log interface maps to one SLF4J level (v to trace, d to debug, i to info,
     * w to warn, e to error). The tag becomes the SLF4J logger name, and the Throwable forms pass
     * the exception along.
     */
    protected void initLogger() {
        Log.setLogger(new Logger() {
            @Override
            public void v(String tag, String msg) {
                LoggerFactory.getLogger(tag).trace(msg);
            }

            @Override
            public void v(String tag, String msg, Throwable e) {
                LoggerFactory.getLogger(tag).trace(msg, e);
            }

            @Override
            public void d(String tag, String msg) {
                LoggerFactory.getLogger(tag).debug(msg);
            }

            @Override
            public void d(String tag, String msg, Throwable e) {
                LoggerFactory.getLogger(tag).debug(msg, e);
            }

            @Override
            public void i(String tag, String msg) {
                LoggerFactory.getLogger(tag).info(msg);
            }

            @Override
            public void i(String tag, String msg, Throwable e) {
                LoggerFactory.getLogger(tag).info(msg, e);
            }

            @Override
            public void w(String tag, String msg) {
                LoggerFactory.getLogger(tag).warn(msg);
            }

            @Override
            public void w(String tag, String msg, Throwable e) {
                LoggerFactory.getLogger(tag).warn(msg, e);
            }

            @Override
            public void e(String tag, String msg) {
                LoggerFactory.getLogger(tag).error(msg);
            }

            @Override
            public void e(String tag, String msg, Throwable e) {
                LoggerFactory.getLogger(tag).error(msg, e);
            }
        });
        // The level is set after the logger is installed.
        Log.setLogLevel(400);
    }

    @Override
    public void onKeyValue(String key, String value) {
        // If an activity is on screen, the org invitation is handled at once. Otherwise the app is
        // marked as foreground and the key and value are stored on SdkDelegate as the org id and
        // org name.
        Activity activity = SdkDelegate.getCurrentActivity();
        if (activity != null) {
            MeetLauncher.handleOrgInvitation(activity, key, value);
        } else {
            SdkDelegate.setAppForeground(true);
            SdkDelegate.setOrgId(key);
            SdkDelegate.setOrgName(value);
        }
    }

    @Override
    public void openFlow(Context context, Bundle args) {
        // Only an Activity can start the capture screen for a result, so any other context is
        // ignored silently.
        if (context instanceof Activity) {
            String fragment = FlowCaptureFragment.class.getName();
            String title = FlowCaptureFragment.TITLE;
            // The 133 passed here is the request code that comes back with the result of this
            // activity.
            NavigationUtils.startStackActivityForResult((Activity) context,
                    133, FragmentTypes.getActivityClass(8), fragment, args, title);
        }
    }

    /**
     * scheme_id is used both as the id stored on SdkDelegate and as the channel id registered with
     * the system.
     */
    private void createNotificationChannel(String scheme_id) {
        SdkDelegate.getInstance().setNotificationChannelId(scheme_id);
        // NotificationChannel exists only from API 26, so older devices get only the stored id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel =
                    new NotificationChannel(scheme_id, name, importance);
            mChannel.setDescription(null);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
