/*
 * Holds meet-wide state in one lazily created instance that static methods read and write. That
 * state covers listeners and callbacks, capability booleans, the session's binder and folder, and
 * display options such as screen size. getInstance() is protected, so other classes go through the
 * static accessors, each of which creates the instance on first use. Among these methods, only the
 * meet listener, the session callback and the session info have setters.
 */
package com.belrazo.binder.core;

import android.view.View;

import com.belrazo.binder.model.entity.BinderFolder;

public class MeetState {
    private static final String TAG = "b";

    /**
     * Pairs a binder with a folder for the current session; the fields are package-private, so
     * only code in this package can read them.
     */
    public static class SessionInfo {
        com.belrazo.binder.model.entity.Binder binder;
        BinderFolder vodEntity;

        public SessionInfo(com.belrazo.binder.model.entity.Binder paramBinder, BinderFolder paramVodEntity) {
            binder = paramBinder;
            vodEntity = paramVodEntity;
        }
    }

    public static enum ScreenSize {
        SMALL, NORMAL, LARGE, EXTRALARGE, SYSTEM
    }

    /**
     * Being protected together with the constructor, this field lets a subclass create and store
     * its own instance, which getInstance() then returns instead of building a new one.
     */
    protected static MeetState instance = null;

    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean shareEnabled;
    private boolean inviteEnabled;
    private boolean annotateEnabled;
    private SessionEventListener meetListener;
    private MeetCommandListener meetCommandListener;
    private ErrorListener errorListener;
    private View.OnClickListener clickListener;
    private MeetConfig config;
    private MeetSettings settings;
    private SessionCallback sessionCallback;
    private NotifyListener lifecycleCallback;
    private MeetActionListener sessionListener;
    private MeetEventListener eventListener;
    private SizeListener sizeListener;
    private ScreenSize screenSize = ScreenSize.SYSTEM;
    private View.OnClickListener joinClickListener = null;
    private BundleListener bundleListener = null;
    private SessionInfo sessionInfo;
    private LifecycleListener lifecycleListener;
    private VideoStateListener videoStateListener;
    private ExpirationListener expirationListener;
    private boolean attendeeFlag = false;
    private boolean allowLeave = true;
    private boolean started;

    protected MeetState() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object until instance
     * is replaced.
     */
    protected static MeetState getInstance() {
        if (instance == null) {
            instance = new MeetState();
        }
        return instance;
    }

    public static boolean isStarted() {
        return getInstance().started;
    }

    public static void setMeetListener(SessionEventListener meetListener) {
        MeetState.getInstance().meetListener = meetListener;
    }

    public static SessionEventListener getMeetListener() {
        return MeetState.getInstance().meetListener;
    }

    public static MeetConfig getConfig() {
        return MeetState.getInstance().config;
    }

    public static MeetCommandListener getMeetCommandListener() {
        return MeetState.getInstance().meetCommandListener;
    }

    public static ErrorListener getErrorListener() {
        return MeetState.getInstance().errorListener;
    }

    public static View.OnClickListener getClickListener() {
        return MeetState.getInstance().clickListener;
    }

    /**
     * Binds on the first call to the MeetSettings singleton and keeps that reference, returning
     * the same object afterwards.
     */
    public static MeetSettings getSettings() {
        if (MeetState.getInstance().settings == null) {
            MeetState.getInstance().settings = MeetSettings.getInstance();
        }
        return MeetState.getInstance().settings;
    }

    public static SessionCallback getSessionCallback() {
        return MeetState.getInstance().sessionCallback;
    }

    public static void setSessionCallback(SessionCallback callback) {
        MeetState.getInstance().sessionCallback = callback;
    }

    public static NotifyListener getLifecycleCallback() {
        return getInstance().lifecycleCallback;
    }

    public static MeetActionListener getSessionListener() {
        return getInstance().sessionListener;
    }

    public static MeetEventListener getEventListener() {
        return getInstance().eventListener;
    }

    public static SizeListener getSizeListener() {
        return getInstance().sizeListener;
    }

    /**
     * The capability flags have no setters among these methods, and as plain booleans they read
     * false until assigned.
     */
    public static boolean isAudioEnabled() {
        return getInstance().audioEnabled;
    }

    public static boolean isVideoEnabled() {
        return getInstance().videoEnabled;
    }

    public static boolean isShareEnabled() {
        return getInstance().shareEnabled;
    }

    public static boolean isInviteEnabled() {
        return getInstance().inviteEnabled;
    }

    public static boolean isAnnotateEnabled() {
        return getInstance().annotateEnabled;
    }

    /**
     * Replaces any previous session info with a new pair, storing the arguments as given.
     */
    public static void setSessionInfo(com.belrazo.binder.model.entity.Binder binder, BinderFolder vodEntity) {
        getInstance().sessionInfo = new SessionInfo(binder, vodEntity);
    }

    public static BundleListener getBundleListener() {
        return getInstance().bundleListener;
    }

    public static LifecycleListener getLifecycleListener() {
        return getInstance().lifecycleListener;
    }

    public static VideoStateListener getVideoStateListener() {
        return getInstance().videoStateListener;
    }

    public static ExpirationListener getExpirationListener() {
        return getInstance().expirationListener;
    }

}
