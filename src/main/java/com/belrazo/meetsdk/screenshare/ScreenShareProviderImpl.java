/*
 * Runs one screen-share session over the DSProvider singleton. It can present the top activity's
 * window or a MediaProjection, join another user's share as an attendee, quit, let the host end
 * the share, and send annotation commands. Call init first so the top activity is tracked and
 * board doc-share events are subscribed. Start and join then obtain the provider lazily and build
 * a conference config from account properties plus an optional proxy copy. State becomes Started
 * when a start or join succeeds or the provider reports a presenter or attendee; stopShare,
 * handleError and release set it back to Stopped and release any provider held.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.ScreenShareSettings;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.proxy.MeetErrorFactory;
import com.belrazo.meetsdk.proxy.ProxyManager;
import com.belrazo.meetsdk.session.ActivityTracker;
import com.belrazo.meetsdk.session.ConnectionListener;
import com.belrazo.meetsdk.share.AttendeeSize;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.isdk.SdkApi;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxds.MXDSConfConfig;
import com.belrazo.mxtp.NetworkProxy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConnectionListener only to log session reconnect events; the MeetSdkSharePage side is
 * the share API that callers drive.
 */
public class ScreenShareProviderImpl implements ConnectionListener, MeetSdkSharePage {
    private static final String TAG = "d";
    /**
     * Only Stopped and Started are assigned here; isActive counts anything but Stopped as active,
     * and that gates quitShare, forceEndShare and both view factories.
     */
    private State state = State.Stopped;
    private ShareListener shareListener = null;
    /**
     * Handed to DSProvider.getInstance when ensureProvider creates the provider.
     */
    Context context;
    /**
     * Set by init and replaced on each activity change; startShare without a projection reads this
     * activity's window, so it must be non-null by the time the conference start succeeds.
     */
    private Activity activity;
    private BinderService binderService;
    private SdkApi sdkApi;
    private BoardEventSubscriber subscriber;
    private ScreenShareSettings.ScreenShareListener listener;
    private ScreenShareStopListener stopListener;
    private ShareCallback callback;
    private DSProvider dsProvider;
    /**
     * Kept so the list can be applied once capture begins, because setIgnoredViews may run before
     * any provider exists.
     */
    private List<String> ignoredViews;
    /**
     * Set through setViewContainer; annotation commands are sent only while it is non-null, and
     * attendee size changes are forwarded to it.
     */
    private ScreenShareView shareView;
    /**
     * Board doc-share callbacks, registered with the subscriber in init.
     */
    private final BoardEventSubscriber.DocShareListener screenShareListener = new BoardEventSubscriber.DocShareListener() {
        @Override
        public void onDocShareStarted() {
            ScreenShareProviderImpl.this.logEvent("ScreenShareProvider");
        }

        @Override
        public void onDocShareUpdated() {
            ScreenShareProviderImpl.this.logEvent("onScreenShareConfUpdated");
        }

        @Override
        public void onDocShareEnded() {
            ScreenShareProviderImpl.this.logEvent("onScreenShareConfEnded");
            // A conference end reported by the board goes through stopShare, so listeners fire
            // once and the provider is released.
            ScreenShareProviderImpl.this.stopShare();
        }

        @Override
        public void onDocShareSuspended() {
            ScreenShareProviderImpl.this.logEvent("onScreenSharePaused");
            if (ScreenShareProviderImpl.this.callback != null) {
                ScreenShareProviderImpl.this.callback.onPaused(ScreenShareProviderImpl.this);
            }

        }

        @Override
        public void onDocShareResumed() {
            ScreenShareProviderImpl.this.logEvent("onScreenShareResumed");
            if (ScreenShareProviderImpl.this.callback != null) {
                ScreenShareProviderImpl.this.callback.onResumed(ScreenShareProviderImpl.this);
            }

        }

        @Override
        public void onDocSharePageChanged(String pageItemId) {
            // Only a logged-out binder service stops the share here. When logged in, or when
            // binderService was cleared by release, the end is left to the provider's
            // PresenterOrAttendeeStopped status.
            if (ScreenShareProviderImpl.this.binderService != null && !ScreenShareProviderImpl.this.binderService.isLoggedIn()) {
                Log.d(TAG, "onScreenShareStopped");
                ScreenShareProviderImpl.this.stopShare();
            } else {
                Log.d(TAG, "onScreenShareStopped, ignore and wait DS notification");
            }

            ScreenShareProviderImpl.this.logEvent("onScreenShareStopped pageItemId=" + pageItemId);
        }

        @Override
        public void onDocSharePageShown(String pageItemId) {
        }
    };
    /**
     * Passed to DSProvider.getInstance in ensureProvider, so it receives status, error and
     * attendee-size events from the provider this object holds.
     */
    private final DSProvider.OnDSEventListener dsEventListener = new DSProvider.OnDSEventListener() {
        @Override
        public void onDSStatusNotification(DSProvider provider, DSProvider.DSStatus s) {
            Log.d(TAG, "onDSStatusNotification, state={}", s);
            switch(s) {
                case NetworkConnecting:
                    if (ScreenShareProviderImpl.this.callback != null) {
                        ScreenShareProviderImpl.this.callback.onConnecting(ScreenShareProviderImpl.this);
                    }
                    break;
                case NetworkConnected:
                    if (ScreenShareProviderImpl.this.callback != null) {
                        ScreenShareProviderImpl.this.callback.onConnected(ScreenShareProviderImpl.this);
                    }
                    break;
                // Either status marks the session Started, even before the start or join callback
                // has run.
                case PresenterStarted:
                case AttendeeJoined:
                    ScreenShareProviderImpl.this.state = MeetSdkSharePage.State.Started;
                    break;
                // A stop seen on the provider side ends the local session through the same path as
                // a board-reported end.
                case PresenterOrAttendeeStopped:
                    ScreenShareProviderImpl.this.stopShare();
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onDSErrorNotification(DSProvider provider, DSProvider.DSErrorCode errorCode) {
            Log.i(TAG, "onDSErrorNotification, errorCode={}", errorCode);
            // DS errors bypass stopShare; handleError notifies listeners and releases the
            // provider.
            ScreenShareProviderImpl.this.handleError(errorCode);
        }

        @Override
        public void OnDSAttendeeSize(DSProvider provider, int width, int height) {
            Log.e(TAG, "OnDSAttendeeSize: width:" + width + " height:" + height);
            // Size reports that arrive while no view is attached are dropped, not queued.
            if( shareView != null) {
                shareView.onAttendeeSizeChanged(new AttendeeSize(width, height));
            }
        }
    };

    /**
     * Only stores the dependencies; no provider is created and nothing is subscribed until init,
     * startShare or joinShare runs.
     */
    public ScreenShareProviderImpl(Context context, SdkApi sdkApi, BinderService binderService) {
        this.context = context;
        this.sdkApi = sdkApi;
        this.binderService = binderService;
    }

    public boolean isActive() {
        return this.state != State.Stopped;
    }

    /**
     * Forces state to Stopped without going through stopShare, so the share and stop listeners are
     * not told; a share still active has its DS conference stopped first. All listener and service
     * references are cleared, so later calls find null fields.
     */
    public void release() {
        Log.i(TAG, "cleanup");
        this.logEvent("cleanup");

        // Unsubscribes board events so the doc-share listener stops calling into this object.
        if (this.subscriber != null) {
            this.subscriber.cleanup();
            this.subscriber = null;
        }

        if (this.dsProvider != null) {
            // The conference is stopped only while active, and with a null callback, so its result
            // is not reported.
            if (this.isActive()) {
                this.dsProvider.stopDSConference(null);
            }

            this.dsProvider = null;
            DSProvider.releaseInstance();
        }

        this.state = State.Stopped;
        this.activity = null;
        this.ignoredViews = null;
        this.shareView = null;
        this.listener = null;
        this.callback = null;
        this.stopListener = null;
        this.binderService = null;
        this.sdkApi = null;
    }

    /**
     * Goes to the server log while binderService exists; after release it falls back to a local
     * warning.
     */
    public void logEvent(String msg) {
        if (this.binderService != null) {
            this.binderService.postServerLog("ScreenShareProviderImpl", msg);
        } else {
            Log.w("ScreenShareProviderImpl", msg);
        }

    }

    /**
     * Adds a new ActivityListener on each call, while the board subscriber is created only when
     * none exists. binderService must still be set, so init must not run after release.
     */
    public void init() {
        if (ActivityTracker.getInstance() != null) {
            ActivityTracker.getInstance().addListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onActivityChanged(boolean isAppBackground, Activity topActivity) {
                    Log.w(TAG, "onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + topActivity);
                    ScreenShareProviderImpl.this.logEvent("onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + topActivity);
                    // Keeps the field on the current foreground activity, so a later view capture
                    // uses the window that is showing.
                    ScreenShareProviderImpl.this.activity = topActivity;
                }

                @Override
                public void onBackgroundChanged(boolean isAppBackground, Activity topActivity) {
                }
            });
            // Seeds the activity so a startShare before any activity change still has a window to
            // capture.
            this.activity = ActivityTracker.getInstance().getTopActivity();
        }

        if (this.subscriber == null) {
            this.subscriber = new BoardEventSubscriber(this.sdkApi, this.binderService.getEmail());
            this.subscriber.setDocShareListener(this.screenShareListener);
            this.subscriber.subscribeEvents();
        }

    }

    /**
     * A null projection shares the top activity's view tree; a non-null projection must be a
     * MediaProjection and uses full-screen capture. If no provider can be obtained, error 261 is
     * reported and the conference is never started.
     */
    public void startShare(final Object projection, ScreenShareSettings.ScreenShareListener listener, final AsyncCallback<Void> asyncCallback) {
        this.logEvent("startScreenShare listener=" + listener);
        this.listener = listener;
        if (!this.ensureProvider()) {
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(261));
            }

        } else {
            DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
                @Override
                public void onSuccess() {
                    Log.d(ScreenShareProviderImpl.TAG, "startScreenShare, StartDSConference successfully.");
                    if (projection == null) {
                        // Captures the decor view, which covers the whole activity window
                        // including its system-drawn areas.
                        ScreenShareProviderImpl.this.dsProvider.startCaptureView(ScreenShareProviderImpl.this.activity.getWindow().getDecorView());
                        // Ignored views are applied again after capture starts, so a list set
                        // before the provider existed takes effect.
                        ScreenShareProviderImpl.this.dsProvider.setIgnoredViews(ScreenShareProviderImpl.this.ignoredViews);
                        ScreenShareProviderImpl.this.state = State.Started;
                        if (asyncCallback != null) {
                            asyncCallback.onCompleted((Void)null);
                        }
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        // Started is set only when the provider accepts the projection; on refusal
                        // the state stays as it was and error 1 is reported.
                        if (ScreenShareProviderImpl.this.dsProvider.startMediaProjection((MediaProjection)projection)) {
                            Log.d(ScreenShareProviderImpl.TAG, "startScreenShare, fullscreen sharing successfully.");
                            ScreenShareProviderImpl.this.state = State.Started;
                            if (asyncCallback != null) {
                                asyncCallback.onCompleted((Void)null);
                            }
                        } else {
                            Log.d(ScreenShareProviderImpl.TAG, "startScreenShare, fullscreen sharing failed.");
                            if (asyncCallback != null) {
                                asyncCallback.onFailed(MeetErrors.create(1));
                            }
                        }
                    }

                }

                @Override
                public void onFailed(DSProvider.DSErrorCode errorCode) {
                    Log.d(ScreenShareProviderImpl.TAG, "startScreenShare, StartDSConference failed, code={}", errorCode);
                    if (asyncCallback != null) {
                        // The provider's numeric error code is wrapped as a ScreenShare component
                        // error.
                        asyncCallback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.ScreenShare, 0, errorCode.getValue()));
                    }

                }
            };
            // Config and proxy are built at call time, so they reflect the current account
            // properties; buildConfig needs both sdkApi and binderService set.
            this.dsProvider.startDSConference(this.buildConfig(), buildProxy(), apiCallback);
        }
    }

    public void joinShare(ScreenShareSettings.ScreenShareListener listener, final AsyncCallback<Void> asyncCallback) {
        this.logEvent("joinScreenShare listener=" + listener);
        this.listener = listener;
        // The in-progress check comes before ensureProvider, so joining when no share is running
        // fails with 515 and creates no provider.
        if (!this.isShareInProgress()) {
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(515));
            }

            Log.e(TAG, "Join screen share failed because of no screen share in progress!");
            this.logEvent("Join screen share failed because of no screen share in progress!");
        } else if (!this.ensureProvider()) {
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(261));
            }
        } else {
            this.joinShareSession(asyncCallback);
        }

    }

    /**
     * Performs the attendee join once the caller has checked that a share is in progress and that
     * a provider is held.
     */
    private void joinShareSession(final AsyncCallback<Void> asyncCallback) {
        Log.w(TAG, "joinShare");
        // hasView only checks that binderService is set, so this fails with 513 only after
        // release.
        if (!this.hasView()) {
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(513, "There isn't sharing page!"));
            }

            Log.e(TAG, "joinShare fail to init attendee View");
        } else {
            DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
                @Override
                public void onSuccess() {
                    Log.d(ScreenShareProviderImpl.TAG, "joinShare, JoinDSConference successfully!");
                    // A successful join makes the session active, which quitShare and the view
                    // factories require.
                    ScreenShareProviderImpl.this.state = State.Started;
                    if (asyncCallback != null) {
                        asyncCallback.onCompleted((Void)null);
                    }

                }

                @Override
                public void onFailed(DSProvider.DSErrorCode errorCode) {
                    Log.d(ScreenShareProviderImpl.TAG, "joinShare, JoinDSConference failed, errorCode={}", errorCode);
                    if (asyncCallback != null) {
                        asyncCallback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.ScreenShare, 0, errorCode.getValue()));
                    }

                }
            };
            this.dsProvider.joinDSConference(this.buildConfig(), buildProxy(), apiCallback);
        }
    }

    /**
     * Fails with 260 when not active. Otherwise it asks the provider to stop the conference and
     * then calls stopShare at once, without waiting. The caller's callback is answered later, from
     * the stop result.
     */
    @Override
    public void quitShare(final AsyncCallback<Void> asyncCallback) {
        this.logEvent("quitShare");
        if (!this.isActive()) {
            Log.i(TAG, "quitShare failed: invalid component!");
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(260));
            }

        } else {
            Log.w(TAG, "quitShare, callback=" + asyncCallback);
            DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
                @Override
                public void onSuccess() {
                    Log.d(ScreenShareProviderImpl.TAG, "quitShare, StopDSConference successfully");
                    if (asyncCallback != null) {
                        asyncCallback.onCompleted((Void)null);
                    }

                }

                @Override
                public void onFailed(DSProvider.DSErrorCode errorCode) {
                    Log.i(ScreenShareProviderImpl.TAG, "quitShare, StopDSConference failed, errorCode={}", errorCode);
                    if (asyncCallback != null) {
                        asyncCallback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.ScreenShare, 0, errorCode.getValue()));
                    }

                }
            };
            // Uses the held provider before stopShare clears the field and releases the singleton.
            this.dsProvider.stopDSConference(apiCallback);
            this.stopShare();
        }
    }

    /**
     * Asks the provider to stop the presenter. Unlike quitShare, the local stop runs only after
     * the request succeeds, so on failure the session stays active.
     */
    @Override
    public void forceEndShare(final AsyncCallback<Void> asyncCallback) {
        this.logEvent("forceEndShareByHost");
        if (!this.isActive()) {
            Log.i(TAG, "forceEndShareByHost failed: invalid component!");
            if (asyncCallback != null) {
                asyncCallback.onFailed(MeetErrors.create(260));
            }

        } else {
            Log.w(TAG, "forceEndShareByHost, callback=" + asyncCallback);
            DSProvider.ApiCallback apiCallback = new DSProvider.ApiCallback() {
                @Override
                public void onSuccess() {
                    Log.d(ScreenShareProviderImpl.TAG, "forceEndShareByHost, requestStopPresenter successfully");
                    ScreenShareProviderImpl.this.stopShare();
                    if (asyncCallback != null) {
                        asyncCallback.onCompleted((Void)null);
                    }

                }

                @Override
                public void onFailed(DSProvider.DSErrorCode errorCode) {
                    Log.i(ScreenShareProviderImpl.TAG, "forceEndShareByHost, requestStopPresenter failed, errorCode={}", errorCode);
                    if (asyncCallback != null) {
                        asyncCallback.onFailed(MeetErrorFactory.create(MeetSdkTypes.ComponentType.ScreenShare, 0, errorCode.getValue()));
                    }

                }
            };
            this.dsProvider.requestStopPresenter(apiCallback);
        }
    }

    /**
     * Returns null while inactive. Otherwise it returns a non-file FileShareFragment whose object
     * and page ids come from the BinderPage given by getCurrentUser. If that page is null the
     * fragment is still returned, with no ids set.
     */
    @Override
    public Fragment createScreenShareFragment() {
        this.logEvent("createScreenShareFragment mComponentValid = " + this.isActive());
        if (!this.isActive()) {
            Log.e(TAG, "Component invalid return null fragment!");
            return null;
        } else {
            FileShareFragment fileShareFragment = new FileShareFragment();
            fileShareFragment.setFileShare(false);
            BinderPage page = this.binderService.getCurrentUser();
            if (page != null) {
                fileShareFragment.setObjectId(page.getObjectId());
                fileShareFragment.setPageId(page.getId());
            } else {
                Log.e(TAG, "createScreenShareFragment sharing Page is null!");
                this.logEvent("createScreenShareFragment sharing Page is null!");
            }

            return fileShareFragment;
        }
    }

    /**
     * The new view becomes the provider's container straight away, so sharing renders into it.
     * Returns null while inactive.
     */
    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!this.isActive()) {
            return null;
        } else {
            ScreenShareView view = new ScreenShareView(context);
            this.setViewContainer(view);
            return view;
        }
    }

    /**
     * Attaches nothing while inactive, because createScreenShareView then returns null.
     */
    @Override
    public void setPageView(ScreenSharePageView pageView) {
        ViewGroup view = this.createScreenShareView(pageView.getContext());
        if (view != null) {
            pageView.setShareView(view);
        }
    }

    /**
     * The view the shared screen is shown in annotates it, so it is the presenter; null while no
     * view shows the share.
     */
    @Override
    public ScreenSharePresenter getPresenter() {
        return this.shareView;
    }

    /**
     * Stores the list for the next start and forwards it at once if a provider exists.
     */
    public void setIgnoredViews(List<String> views) {
        this.logEvent("setIgnoreViews views = " + views);
        this.ignoredViews = views;
        if (this.dsProvider != null) {
            this.dsProvider.setIgnoredViews(views);
        }

    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Undo and redo carry no colour, width or points, so empty values are sent.
     */
    @Override
    public void undo() {
        this.sendAnnotation(AnnotationEvent.DS_ANNOTATIONEVENT_UNDO, 0, 0, new ArrayList());
    }

    @Override
    public void redo() {
        this.sendAnnotation(AnnotationEvent.DS_ANNOTATIONEVENT_REDO, 0, 0, new ArrayList());
    }

    /**
     * An eraser event carries the single touched point, with colour and width 0.
     */
    @Override
    public void eraser(Point point) {
        List<Point> pointArrayList = new ArrayList<>();
        pointArrayList.add(point);
        this.sendAnnotation(AnnotationEvent.DS_ANNOTATIONEVENT_ERASER, 0, 0, pointArrayList);
    }

    /**
     * An indicator event carries one point and its colour; width is fixed at 0.
     */
    @Override
    public void indicator(Point point, int color) {
        List<Point> pointsList = new ArrayList<>();
        pointsList.add(point);
        this.sendAnnotation(AnnotationEvent.DS_ANNOTATIONEVENT_INDICATOR, color, 0, pointsList);
    }

    @Override
    public void sendAnnotation(AnnotationEvent event, int color, int width, List<Point> points) {
        Log.d(TAG, "annoElement: " + event + ", argb=" + Integer.toHexString(color) + ", weight=" + width + ", " + points);
        // Commands are dropped silently unless both a provider and a share view exist. For the
        // swap, 0xFF112233 keeps 0xFF002200 through the mask, gains 0x330000 from blue and 0x11
        // from red, giving 0xFF332211. The mask needs a long literal, and the cast back to int
        // keeps the low 32 bits.
        if (this.dsProvider != null && this.shareView != null) {
            // swap the red and blue channels of the color
            this.dsProvider.sendAnnotationCommand(event.getValue(), (int)(((long)color & 4278255360L) + ((long)(color & 255) << 16) + (long)((color & 16711680) >> 16)), width, points);
        }

    }

    /**
     * The argument must be a ScreenShareView, or the cast throws; null clears the field. When a
     * provider exists, the new container is set on it and sharing is refreshed.
     */
    @Override
    public void setViewContainer(ViewGroup viewGroup) {
        this.shareView = (ScreenShareView)viewGroup;
        if (this.dsProvider != null && this.shareView != null) {
            this.dsProvider.setViewContainer(this.shareView);
            this.dsProvider.refreshSharing();
        }

    }

    /**
     * Reads the account's desktop_share_is_in_progress property. It returns false once release has
     * cleared sdkApi or binderService.
     */
    private boolean isShareInProgress() {
        if (this.sdkApi == null || this.binderService == null) {
            return false;
        }

        boolean in_progress = this.sdkApi.getPropertyBoolValue(this.binderService.getEmail(), "", "desktop_share_is_in_progress");
        return in_progress;
    }

    /**
     * Does nothing without a provider, for example before a start or join or after a stop.
     */
    @Override
    public void refreshSharing() {
        this.logEvent("refreshSharingInfo mDSModel= " + this.dsProvider);
        if (this.dsProvider != null) {
            this.dsProvider.refreshSharing();
        }

    }

    /**
     * Null when no provider is held.
     */
    public Bitmap getAttendeeBitmap() {
        return this.dsProvider != null ? this.dsProvider.getAttendeeBitmap() : null;
    }

    public void setStopListener(ScreenShareStopListener listener) {
        this.stopListener = listener;
    }

    @Override
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public ShareListener getShareListener() {
        return this.shareListener;
    }

    /**
     * Only checks that binderService is still set; no view is inspected.
     */
    private boolean hasView() {
        if (this.binderService == null) {
            return false;
        }
        return true;
    }

    /**
     * Session connection changes are only logged; they never change the share state.
     */
    @Override
    public void onDisconnected() {
        this.logEvent("onSessionReconnecting");
    }

    @Override
    public void onConnected() {
        this.logEvent("onSessionReconnected");
    }

    @Override
    public void onError() {
        this.logEvent("onSessionReconnectingTimeout");
    }

    /**
     * Reuses the held provider, or gets the singleton with dsEventListener attached. Any exception
     * is printed and returns false, and callers turn that into error 261.
     */
    private boolean ensureProvider() {
        if (this.dsProvider != null) {
            return true;
        } else {
            try {
                this.dsProvider = DSProvider.getInstance(this.context, this.dsEventListener);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private MXDSConfConfig buildConfig() {
        String caddr = this.sdkApi.getPropertyStringValue(this.binderService.getEmail(), "", "desktop_share_conf_address");
        String curl = this.sdkApi.getPropertyStringValue(this.binderService.getEmail(), "", "desktop_share_conf_url");
        int cport = (int)this.sdkApi.getPropertyLongValue(this.binderService.getEmail(), "", "desktop_share_conf_port");
        String ctoken = this.sdkApi.getPropertyStringValue(this.binderService.getEmail(), "", "desktop_share_conf_token");
        MXDSConfConfig config = new MXDSConfConfig();
        config.dsId = this.sdkApi.getPropertyStringValue(this.binderService.getEmail(), "", "desktop_share_id");
        config.tpConfig.meetId = this.sdkApi.getPropertyStringValue(this.binderService.getEmail(), "", "desktop_share_conf_id");
        config.tpConfig.rosterId = this.binderService.getMeetBinder().getRosterId();
        // The address is wrapped into a secure WebSocket URL with the fixed /ds path.
        config.tpConfig.serverAddr = String.format("wss://%s/ds", caddr);
        config.tpConfig.serverUrl = curl;
        config.tpConfig.token = "MDS " + config.tpConfig.meetId + ":" + ctoken;
        config.tpConfig.tcpPort = cport;
        return config;
    }

    /**
     * Copies the ProxyManager proxy field by field only when its host is non-empty; a null result
     * means no proxy is passed to the provider.
     */
    private static NetworkProxy buildProxy() {
        NetworkProxy tempProxy = ProxyManager.getInstance().getProxy();
        NetworkProxy proxy = null;
        if (tempProxy != null && !TextUtils.isEmpty(tempProxy.proxy)) {
            proxy = new NetworkProxy();
            proxy.proxy = tempProxy.proxy;
            proxy.port = tempProxy.port;
            proxy.authorization = tempProxy.authorization;
            proxy.name = tempProxy.name;
            proxy.pass = tempProxy.pass;
            proxy.httpEnabled = tempProxy.httpEnabled;
            proxy.httpsEnabled = tempProxy.httpsEnabled;
            proxy.socket5Enabled = tempProxy.socket5Enabled;
        }

        return proxy;
    }

    /**
     * Listeners fire only on a real change from active to Stopped, so repeated calls notify once.
     * The provider is released whenever one is held, even if the state was already Stopped.
     */
    private void stopShare() {
        if (this.state != State.Stopped) {
            this.state = State.Stopped;
            if (this.listener != null) {
                this.listener.onShareStopped(this);
            }

            if (this.stopListener != null) {
                this.stopListener.onStopped();
            }
        }

        if (this.dsProvider != null) {
            // The conference is stopped explicitly only when logged out; otherwise the reference
            // is dropped without a stop request.
            if (!this.binderService.isLoggedIn()) {
                this.dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(ScreenShareProviderImpl.TAG, "onStopped, stopDSConference successfully.");
                    }

                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(ScreenShareProviderImpl.TAG, "onStopped, stopDSConference fail, errorCode={}", errorCode);
                    }
                });
            }

            this.dsProvider = null;
            // Releasing the singleton means the next ensureProvider call builds a fresh provider.
            DSProvider.releaseInstance();
        }

    }

    /**
     * Unlike stopShare, the error and stop listeners are notified on every error, even when the
     * state was already Stopped. Any provider is then released the same way.
     */
    private void handleError(DSProvider.DSErrorCode errorCode) {
        if (this.state != State.Stopped) {
            this.state = State.Stopped;
        }

        if (this.listener != null) {
            this.listener.onShareError(this, MeetErrorFactory.create(MeetSdkTypes.ComponentType.ScreenShare, 0, errorCode.getValue()));
        }

        if (this.stopListener != null) {
            this.stopListener.onStopped();
        }

        if (this.dsProvider != null) {
            // As in stopShare, the conference is stopped explicitly only when logged out.
            if (!this.binderService.isLoggedIn()) {
                this.dsProvider.stopDSConference(new DSProvider.ApiCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(ScreenShareProviderImpl.TAG, "onError, stopDSConference successfully.");
                    }

                    @Override
                    public void onFailed(DSProvider.DSErrorCode errorCode) {
                        Log.d(ScreenShareProviderImpl.TAG, "onError, stopDSConference fail, errorCode={}", errorCode);
                    }
                });
            }

            this.dsProvider = null;
            DSProvider.releaseInstance();
        }

    }
}
