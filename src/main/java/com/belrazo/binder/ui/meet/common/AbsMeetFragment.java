/*
 * Drives the full-screen live meeting view. It builds the header and footer bars and hosts child
 * fragments for shared content, paused screen share, video and live chat in a retained child
 * fragment manager. A ViewFlipper switches among four panels: 0 and 1 for meeting controls, 2 for
 * sharing, 3 for video. Buttons, menus, dialogs and activity results forward their actions to
 * meetController, which this class only ever clears and never sets; every call through it first
 * checks it for null. The controller and child fragments report back through the callback methods
 * here, which repaint buttons and indicators or move the flipper through handleSessionState and
 * showStatusCode. Where sessionController, looked up in onCreate, supplies an action listener or
 * button callback, that takes the place of the built-in behaviour, and quitMeet runs its shutdown
 * once before handing off to the subclass's onQuitMeet.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baoyz.actionsheet.ActionSheet;
import com.coderhour.tooltip.Tooltip;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.model.api.NameFormatter;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.selectbinder.SelectBinderFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.deeplink.DeepLinkManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.LiveShareAnnotationFragment;
import com.belrazo.binder.ui.meet.MeetFileHandler;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetVideoFragment;
import com.belrazo.binder.ui.meet.MeetView;
import com.belrazo.binder.ui.meet.MeetViewCallback;
import com.belrazo.binder.ui.meet.ScreenSharePauseFragment;
import com.belrazo.binder.ui.meet.SharingFragment;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.meet.livechat.LiveChatFragment;
import com.belrazo.binder.ui.meet.participant.MeetControlFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantFragment;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.controller.MeetVideoController;
import com.belrazo.binder.ui.page.image.ImagePageView;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleSelectFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.SpeechBubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.ImageSaver;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SlideAnimationUtils;
import com.belrazo.binder.ui.util.SmsHelper;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.audio.AudioController;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import icepick.Icepick;
import net.londatiga.android.ActionItem;

/**
 * Implements the callback interfaces of its child fragments, the keypad and the meet controller,
 * so each of them can call straight back into this fragment. The only member a subclass must
 * supply is onQuitMeet.
 */
public abstract class AbsMeetFragment extends BaseFragment2 implements View.OnClickListener,
        KeypadView.OnKeypadListener, LiveMeetFragmentContainer.MotionEventListener,
        LiveShareAnnotationFragment.VisibilityChecker, LiveChatFragment.Listener, MeetViewCallback,
        MeetFileHandler.MeetFileListener, MeetVideoFragment.OnVideoFragmentActionListener,
        MeetControlFragment.MeetControlListener {
    private static final String TAG = "a";
    private View headerView;
    private View footerView;
    private ViewFlipper viewFlipper;
    private SharingFragment sharingFragment;
    private ScreenSharePauseFragment sharingPauseFragment;
    private MeetVideoFragment videoFragment;
    private ImageButton moreButton;
    private View livechatHolder;
    private LiveChatFragment livechatFragment;
    private View recIndicator;
    private View lockIndicator;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplit;
    private View editSplit;
    /**
     * Mirrors whether the header and footer bars were last asked to show. setControlsVisible
     * writes it, and single taps, onCloseRequested and areControlsVisible read it.
     */
    private boolean controlsVisible;
    private AlertDialog moreOptionsDialog;
    private AlertDialog audioOptionDialog;
    /**
     * Toggled by toggleChat and cleared by onChatHolderClick. While it is true, updateUnreadBadge
     * throws for any positive count instead of drawing a badge.
     */
    private boolean chatShown;
    private Tooltip contextMenuTooltip;
    /**
     * Set only when a signature is requested while no saved signature path exists. The
     * request-code 202 result then adds the newly saved image once and clears it.
     */
    private boolean signaturePending;
    /**
     * True between the annotation host's prepare/show calls and its hide call. While it is set,
     * handleSharingSingleTap ignores taps so the bars stay hidden during drawing.
     */
    private boolean annotating;
    private View contextMenuView;
    /**
     * Null until a subclass assigns it, and nulled again in onDestroy after destroy(). Every
     * action in this class that calls through it checks for null first, so a missing controller
     * turns those actions into no-ops.
     */
    protected MeetView meetController;
    private PopupWindow indicatorPopup;
    private ImageView indicatorImage;
    private View titleLayout;
    private View chatButtonContainer;
    /**
     * Set once the image picker is launched and cleared by the request-code 201 result, so a
     * second request while the picker is open is dropped.
     */
    private boolean imagePickPending;
    private String orgId;
    private MediaPlayer ringbackPlayer;
    private MXAvatarImageView calleeAvatar;
    private ImageView notJoinedIcon;
    private TextView calleeNameView;
    private ViewFlipper callFlipper;
    private boolean finishing;
    private KeypadView keypadView;
    private MXRippleView rippleView;
    private View titleView;
    /**
     * Holds the flipper's displayed child index, written in onSaveInstanceState just before
     * Icepick saves the fragment state.
     */
    int mPanelId;
    protected ImageButton videoButton;
    protected ImageButton sharingButton;
    protected ImageButton audioButton;
    protected ImageButton speakerButton;
    /**
     * Created in onCreate and handed every activity result in onActivityResult. It also serves
     * location and file-selection requests, and it is unregistered and nulled in onDestroy.
     */
    protected MeetFileHandler permissionDelegate;
    /**
     * Supplied through setMeetLink; copy and SMS actions do nothing while it is null or empty.
     */
    String mMeetLink;
    protected MeetBgCallButton keypadButton;
    protected TextView callStatusView;
    /**
     * Zero means no connection time has been stamped yet. The first CONNECTING or CONNECTED status
     * stores the current time here and in MeetManager, and later statuses leave it unchanged.
     */
    protected long connectStartTime;
    protected TextView durationView;
    protected TextView infoTimeView;
    protected boolean callStarted;
    protected User currentUser;
    protected ViewGroup meetControlContainer;
    /**
     * Looked up by session id in onCreate and may be null. When present, its optional listeners
     * and callbacks override the default handling of the floating, end, invite, add-file and 2FA
     * actions and of the audio and speaker buttons.
     */
    protected MeetSessionControllerImpl sessionController;
    private ViewGroup callContainer;
    private TextView callIdView;
    private ProgressBar audioProgress;
    private ImageButton endMeetButton;
    private ImageButton livechatButton;
    private RelativeLayout speakerLayout;
    private TextView badgeView;
    /**
     * Filled in asynchronously by fetchBinderId. quitMeet only notifies the lifecycle callback
     * when this is non-null.
     */
    private String meetBinderId = null;
    /**
     * Set when recording status becomes Started, then sent in the quit broadcast and reset to
     * false right after being read there.
     */
    private boolean recording = false;
    /**
     * Guard so quitMeet runs its shutdown once; onDestroy also checks it to avoid showing the
     * floating window after a deliberate quit.
     */
    private boolean quit = false;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment. Work posted here, such as call-status updates from onMeetStateChanged, runs on
     * that thread.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the fragment is detached is dropped, because every
            // branch below touches views or the activity.
            if (getActivity() == null) {
                return;
            }
            // Runs for every message whatever its code, so the not-joined audio icon stays current
            // on each status change.
            updateJoinIndicator();
            switch (msg.what) {
                // Code 2 is the delayed finish posted by finishWithDelay when it is given a
                // positive delay.
                case 2:
                    finishMeetActivity();
                    break;
                // Code 1002 carries a CallStatus in obj, posted by onMeetStateChanged.
                case 1002:
                    updateConnectionState((CallStatus) msg.obj);
                    break;
                // Code 1004 goes straight to the onMeetConnecting hook without stamping the
                // connect time.
                case 1004:
                    onMeetConnecting();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * If the SDK is not initialized, this returns right after super, before state is restored.
     * permissionDelegate and sessionController then stay null, which later code guards against.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkDelegate.isInitialized()) {
            return;
        }
        // Restores saved fields before anything below reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        permissionDelegate = new MeetFileHandler(this, mPermissionHelper, this);
        // The controller is registered under the current session id and the
        // "MeetSessionController" key. It is read here, before onViewCreated, because
        // initHeaderBar and initFooterBar consult it.
        sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(
                MeetManager.getInstance().getSessionId(), "MeetSessionController");
        // A retained instance keeps its fields across configuration changes, and onCreate and
        // onDestroy are skipped then. onCreateView and onViewCreated still run again, so view
        // fields are rebuilt while controller state persists.
        setRetainInstance(true);
    }

    /**
     * Inflates the meeting layout and stores it in mRootView, the field the base class exposes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity(), false);
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    /**
     * Errors are shown as a plain toast.
     */
    @Override
    public void showError(String errorMessage) {
        NavigationUtils.showToast(getContext(), errorMessage);
    }

    /**
     * The flipper index is copied into mPanelId before Icepick writes the bundle, so the saved
     * state records which panel was on screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPanelId = viewFlipper.getDisplayedChild();
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * When sharing is blocked, a warning dialog is shown and nothing is forwarded. Otherwise a
     * whiteboard title is built from the localized "Whiteboard" string, an underscore and the
     * current timestamp.
     */
    @Override
    public void onMeetCaptureRequested() {
        // isSharingBlocked is true only while the controller reports no connection and someone is
        // sharing. The handlers below for pictures, video, location, web pages, notes and imported
        // pages all use the same guard before forwarding.
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }

        if(meetController != null) {
            final String title = SdkDelegate.getString(R.string.Whiteboard) + "_" + TimeUtils.currentTimeStamp(getActivity());
            meetController.setMeetTitle(title);
        }
    }

    /**
     * A newly added file's title becomes the meeting subject.
     */
    @Override
    public void onFileAdded(String title) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }

        if(meetController != null) {
            meetController.setSubject(title);
        }
    }

    /**
     * Forwards a picked video to the controller.
     */
    @Override
    public void onVideoPicked(MediaInfo.VideoInfo videoInfo) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }

        if(meetController != null) {
            meetController.attachBinder(videoInfo);
        }
    }
    /**
     * Forwards a location snapshot image together with its address text.
     */
    @Override
    public void onLocationAttached(MediaInfo.ImageInfo imageInfo, String addrText) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }
        if(meetController != null) {
            meetController.attachBinder(imageInfo, addrText);
        }
    }

    /**
     * Forwards a web page with its title and URL.
     */
    @Override
    public void onWebPageAdded(String title, String url) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }
        if(meetController != null) {
            meetController.addWebPage(title, url);
        }
    }

    /**
     * Forwards a created web note and its title.
     */
    @Override
    public void onWebNoteCreated(String note, String title) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }
        if(meetController != null) {
            meetController.createWebNote(note, title);
        }
    }

    /**
     * Forwards imported pages as one titled set.
     */
    @Override
    public void onPagesImported(String title, List<BinderFile> documentList) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }
        if(meetController != null) {
            meetController.importPages(title, documentList);
        }
    }

    /**
     * Forwards the device and shared entry reported by a session update.
     */
    @Override
    public void onMeetSessionUpdated(ClientDevice device, BinderEntry sharedEntity) {
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }
        if(meetController != null) {
            meetController.attachBinder(device, sharedEntity);
        }
    }

    /**
     * Runs on each view creation, including after a configuration change, because the fragment
     * instance is retained.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bars are set up before refreshControls, which reads the call id view, indicators and
        // audio and video buttons that these calls look up.
        initHeaderBar(view);
        initFooterBar(view);
        refreshControls();
        // Matches the freshly inflated layout, where the header and footer start out shown.
        controlsVisible = true;
        viewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        // The retained child fragment manager keeps child fragments across recreation. Each child
        // below is found by container id first and only created when absent, so a rebuild never
        // stacks duplicates.
        final FragmentManager fm = super.getRetainedChildFragmentManager();
        meetControlContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        sharingFragment = (SharingFragment) FragmentUtils.findFragmentById(fm, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new SharingFragment();
            FragmentUtils.addFragmentById(fm, sharingFragment, null, R.id.sharing_container);
        }
        // Listeners are set again on every view creation because onDestroyView clears them from
        // sharingFragment.
        sharingFragment.setListener(this);
        sharingFragment.setMotionListener(this);
        sharingFragment.setVisibilityChecker(this);
        // Preparing or showing the annotation tool hides the bars and marks annotating; hiding it
        // restores both. A snapshot request goes to saveScreenshot.
        sharingFragment.setAnnotationHost(new LiveShareAnnotationFragment.AnnotationHost() {
            @Override
            public void prepareAnnotation() {
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void showAnnotationTool() {
                setControlsVisible(false);
                annotating = true;
            }

            @Override
            public void hideAnnotationTool() {
                setControlsVisible(true);
                annotating = false;
            }

            @Override
            public void takeSnapshot() {
                Log.d(TAG, "onSnapClick");
                saveScreenshot();
            }

            // Looks up the pager fragment on every call because the screen-share and page-share
            // paths replace it. Returns null when nothing is being shared.
            @Override
            public BinderPage getCurrentPage() {
                FileShareFragment fileShareFragment = (FileShareFragment) FragmentUtils.findFragmentById(fm,
                        R.id.fl_pager_holder);
                if (fileShareFragment != null) {
                    return fileShareFragment.getCurrentEntity();
                }
                return null;
            }
        });
        // The screen-share pause fragment uses the same find-or-add step in its own container.
        sharingPauseFragment = (ScreenSharePauseFragment) FragmentUtils.findFragmentById(fm,
                R.id.meet_sharing_pause);
        if (sharingPauseFragment == null) {
            sharingPauseFragment = new ScreenSharePauseFragment();
            FragmentUtils.addFragmentById(fm, sharingPauseFragment, null, R.id.meet_sharing_pause);
        }
        // The video fragment is reused if it survived recreation. It is kept in a field for
        // owner-mode and refresh calls and for the null check in onVideoOptionClick.
        videoFragment = (MeetVideoFragment) FragmentUtils.findFragmentById(fm, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new MeetVideoFragment();
            FragmentUtils.addFragmentById(fm, videoFragment, null, R.id.video_container);
        }

        // The chat fragment is reused the same way and reports to this fragment as its listener.
        livechatFragment = (LiveChatFragment) FragmentUtils.findFragmentById(fm, R.id.livechat_container);
        if (livechatFragment == null) {
            livechatFragment = new LiveChatFragment();
            FragmentUtils.addFragmentById(fm, livechatFragment, null, R.id.livechat_container);
        }
        livechatFragment.setListener(this);
        // Tapping the area around the chat closes it through onChatHolderClick.
        livechatHolder = view.findViewById(R.id.livechat_holder);
        livechatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatHolderClick(v);
            }
        });
        // Chooses the panel from the current sharing, presenter and video state before the view is
        // shown.
        restoreView(savedInstanceState);
        // Every action sheet in this class uses the "action_sheet" tag, so one still showing from
        // before recreation is found here and dismissed.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).dismiss();
        }
    }

    /**
     * Runs its one-time setup after the activity exists: wake lock, overlay permission request and
     * a permission request with code 20200 and no callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetManager.getInstance().initWakeLock();
        AppUtils.requestOverlayPermission(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermission(activity, 20200, null);
        }

        // Auto-start behaviour runs only on a first creation with a controller present. After a
        // restore, or with no controller, the rest of the method is skipped, including the audio
        // prompts.
        if (savedInstanceState != null || meetController == null) {
            return;
        }

        // The host's location is shared only when nothing is shared yet, the session has no files,
        // and the session config asks for it. That path excludes the screen-share, page and
        // whiteboard auto-starts in the else branch.
        if (MeetManager.getInstance().isHost() && !MeetManager.getInstance().isSharingStarted() &&
                (MeetManager.getInstance().getAllFiles() == null || MeetManager.getInstance().getAllFiles().isEmpty()) &&
                sessionController != null && sessionController.getMeetSessionConfig().isAutoShareHostLocation()) {
            permissionDelegate.requestLocation();
        } else {
            // The auto-starts below are independent checks, so more than one can fire on the same
            // creation.
            if (MeetManager.getInstance().isAutoStartScreenShare()) {
                Log.i(TAG, "auto start screen sharing.");
                startScreenShare();
            }

            // Action 3 is the Share Pages option, so this opens the same file flow as picking it
            // from the share menu.
            if (MeetFeatures.autoSharePages()) {
                onShareOptionClick(3);
            }

            // Reuses the capture path, which names the whiteboard with a timestamp.
            if (MeetFeatures.autoStartWhiteboard()) {
                onMeetCaptureRequested();
            }
        }

        // The app name reported by the profile provider chooses between two audio start-up flows.
        if("Belrazo Android".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName())) {
            AudioCall session = CallManager.getInstance().getMeet();
            // Falls back to the second call manager when the first has no meeting session.
            if (session == null) {
                session = com.belrazo.binder.ui.call.uc.CallManager.getInstance().getMeetSession();
            }
            Log.i(TAG, "onActivityCreated: callsession={}", session);
            // Offers audio options only when the user has not joined audio, no recording is active
            // and no call session exists.
            if (!MeetManager.getInstance().isAudioJoined() && !meetController.isRecordingActive() && session == null) {
                showVoiceOptions(true);
            }
        } else {
            AudioCall session = CallManager.getInstance().getMeet();
            // In the other flow, VoIP is joined directly when auto-join is allowed; otherwise the
            // user picks an option. Auto video starts on the front camera when the feature allows
            // it and video is off, and a host triggers the deferred start.
            if (!meetController.isRecordingActive() && session == null) {
                if (MeetFeatures.canAutoJoinVoIP()) {
                    startVoIP();
                } else {
                    showVoiceOptions(true);
                }
            }

            if (!MeetManager.getInstance().isVideoOn() && MeetFeatures.canAutoStartVideo()) {
                requestVideo(MXCamerasUtil.getFrontCameraId());
            }

            if (MeetManager.getInstance().isHost()) {
                MeetManager.getInstance().invokeDeferredStart();
            }
        }
    }

    /**
     * Asks for permission with code 20220 and then saves the currently shown content. Page type 80
     * saves the MeetManager monitor bitmap. Types 20 and 90, when a presenting provider exists,
     * capture the page view. Any other case is handed to shareEntity.
     */
    private void saveScreenshot() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20220,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        FileShareFragment fragment = (FileShareFragment) FragmentUtils.findFragmentById(
                                getRetainedChildFragmentManager(),
                                R.id.fl_pager_holder);
                        // entity is null when no pager fragment is attached.
                        final Entity entity = fragment != null ? fragment.getCurrentEntity() : null;
                        final boolean isPage = entity instanceof BinderPage;
                        // The saved file name uses the page's update time, for example
                        // "IMG_Screen_1700000000" for an update time of 1700000000.
                        if (isPage && ((BinderPage) entity).getPageType() == 80) {
                            ImageSaver.saveToGallery(getActivity(), MeetManager.getInstance().getMonitorBitmap(), String.format
                                    ("IMG_Screen_%s", ((BinderPage) entity).getUpdatedTime()));
                            NavigationUtils.showCenteredToast(getActivity(), getString(R.string.Saved_successfully));
                        } else {
                            if (isPage) {
                                BinderPage page = (BinderPage) entity;
                                // This branch needs both a matching page type and a presenting
                                // provider. Without the provider it falls through to shareEntity.
                                if ((page.getPageType() == 20 || page.getPageType() == 90)
                                        && MeetManager.getInstance().getFilePresentingProvider() != null) {
                                    Fragment entityFragment = FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
                                    if (entityFragment != null && entityFragment instanceof FileShareFragment) {
                                        FileShareFragment fileShareFragment = (FileShareFragment) entityFragment;
                                        // A web page view is captured with captureBitmap. Any
                                        // other page view is cast to ImagePageView and its bitmap
                                        // used. Both names follow IMG_<encoded name>_<update
                                        // time>.
                                        if (fileShareFragment.getCurrentPageFragment().getPageView() instanceof WebPageView) {
                                            Bitmap bitmap = ((WebPageView) fileShareFragment.getCurrentPageFragment().getPageView()).captureBitmap();
                                            ImageSaver.saveToGallery(getActivity(), bitmap, String.format
                                                    ("IMG_%s_%s", FileDisplayUtils.getEncodedName(entity), page.getUpdatedTime()));
                                        } else {
                                            Bitmap bitmap = ((ImagePageView) fileShareFragment.getCurrentPageFragment().getPageView()).getBitmap();
                                            ImageSaver.saveToGallery(getActivity(), bitmap, String.format
                                                    ("IMG_%s_%s", FileDisplayUtils.getEncodedName(entity), page.getUpdatedTime()));
                                        }
                                        // Returning here keeps a saved page from also being passed
                                        // to shareEntity.
                                        NavigationUtils.showCenteredToast(getActivity(), getString(R.string.Saved_successfully));
                                        return;
                                    }
                                }
                            }
                            // Reached for entities that are not pages and for pages not saved
                            // above.
                            shareEntity(entity);
                        }
                    }
                });
    }

    /**
     * Hands the entity to DeepLinkManager. The meet controller is cast to FileActionListener and
     * becomes the listener that receives the resulting file action.
     */
    private void shareEntity(Entity entity) {
        // reset runs first, so the listener and activity from an earlier link do not carry over.
        // open must come before dispatch.
        DeepLinkManager.getInstance().reset();
        DeepLinkManager.getInstance().setListener((FileActionListener) meetController);
        DeepLinkManager.getInstance().setActivity(getActivity());
        DeepLinkManager.getInstance().open(entity);
        DeepLinkManager.getInstance().dispatch();
    }

    /**
     * Looks up and wires the header controls. Branding sets the header background, and optional
     * views such as the title stub, call id and indicators are checked for null before use.
     */
    private void initHeaderBar(View view) {
        headerView = view.findViewById(R.id.action_bar_header);
        headerView.setBackgroundColor(BrandingManager.getInstance().getMeetNavBgColor());
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        // A new dialog and option list are built on each tap, so the entries reflect the current
        // role, audio state and lock and recording state.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(v, builder);

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each adapter row's item id is the action id that createMoreOptions put
                        // into its SparseIntArray. onMoreOptionClick switches on that id.
                        int actionId = (int) adapter.getItemId(which);
                        onMoreOptionClick(actionId);
                    }
                });
                moreOptionsDialog = builder.create();
                moreOptionsDialog.show();
            }
        });

        //Minimize the meet view to floating view
        ImageButton switchToFloatingButton = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        // With a listener present, it runs and the floating window is shown with the current panel
        // index. Otherwise the activity finishes, and onDestroy shows the floating window when the
        // activity is finishing and the meeting was not quit.
        switchToFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Priority of ActionListener is higher than old flow
                if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
                    sessionController.getSwitchToFloatingViewActionListener().onAction(v, null);
                    FloatingMeetManager.getInstance().showFloating(viewFlipper.getDisplayedChild(), getActivity());
                }else {
                    getActivity().finish();
                }
            }
        });

        // INVISIBLE keeps the button's layout space while hiding it. The button stays visible when
        // there is no sessionController.
        if (sessionController != null && !sessionController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            switchToFloatingButton.setVisibility(View.INVISIBLE);
        }

        titleLayout = view.findViewById(R.id.title_layout);
        // The title stub is inflated only if present. A failed inflation is logged and leaves
        // titleView null, which every later use checks.
        ViewStub vsTitle = (ViewStub) view.findViewById(R.id.vsTitle);
        if (vsTitle != null) {
            vsTitle.setLayoutResource(R.layout.layout_meet_title);
            try {
                titleView = vsTitle.inflate();
            } catch (RuntimeException re) {
                Log.w(TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        // The title starts hidden and is shown by setControlsVisible outside call mode or by
        // switchToMeetView.
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        callIdView = (TextView) view.findViewById(R.id.tv_call_id);
        if (callIdView != null) {
            callIdView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCallIdClick(v);
                }
            });
        }

        // The recording and lock indicators start hidden. refreshControls, setRecordingStatus and
        // setLockState reveal them.
        recIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recIndicator != null) {
            recIndicator.setVisibility(View.INVISIBLE);
        }

        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }
        infoTimeView = (TextView) view.findViewById(R.id.meet_info_time);

        // The chat button toggles the chat overlay; its container is shown only when chat is
        // enabled.
        livechatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        livechatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleChat();
            }
        });
        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            chatButtonContainer.setVisibility(isChatEnabled() ? View.VISIBLE : View.GONE);
        }

        badgeView = (TextView) view.findViewById(R.id.tv_badge);
    }

    /**
     * Chat defaults to enabled when there is no controller or no session config. For example, a
     * null sessionController gives true, and a config with chat disabled gives false.
     */
    private boolean isChatEnabled() {
        return sessionController != null && sessionController.getMeetSessionConfig() != null ?
                sessionController.getMeetSessionConfig().isChatEnabled() : true;
    }

    /**
     * Looks up and wires the footer buttons, then offers the audio and speaker buttons to any
     * callbacks registered on sessionController.
     */
    private void initFooterBar(View view) {
        footerView = view.findViewById(R.id.action_bar_footer);
        audioButton = (ImageButton) view.findViewById(R.id.btn_voice);
        audioProgress = (ProgressBar) view.findViewById(R.id.progress_voice);
        audioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAudioOptions(v);
            }
        });
        speakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        speakerButton = (ImageButton) view.findViewById(R.id.btn_speaker);
        // The speaker icon starts from the audio controller's current state when one exists.
        if (MeetManager.getInstance().getAudioController() != null) {
            setSpeakerOn(MeetManager.getInstance().getAudioController().isSpeakerOn());
        }
        updateSpeakerButton();
        // Flips only the audio controller's speaker state. The icon is painted through
        // setSpeakerOn, as in initFooterBar and onResume.
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetManager.logToSession("[UserAction]mSpeakerToggleBtn clicked");
                final AudioController audioController = MeetManager.getInstance().getAudioController();
                if (audioController != null) {
                    boolean speakerState = audioController.isSpeakerOn();
                    speakerState = !speakerState;
                    Log.i(TAG, "onClick: changed to {}", speakerState);
                    audioController.setSpeakerOn(speakerState);
                }
            }
        });
        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndClick(v);
            }
        });
        // The video button starts with the muted icon; updateVideoButton switches it once video
        // runs.
        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showVideoOptions(videoButton);
            }
        });

        // While anyone is sharing, a tap leads to stopping or overriding the share through
        // onSharingClick. Otherwise it opens the share options.
        sharingButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MeetManager.logToSession("[UserAction]onClickSharing");
                // Either kind of sharing counts, so a tap during another participant's share also
                // goes to onSharingClick.
                if (isSelfSharing() || isOtherSharing()) {
                    onSharingClick(v);
                } else {
                    showShareOptions(sharingButton);
                }
            }
        });

        // These callbacks receive the audio and speaker buttons. When they are registered,
        // updateSpeakerButton and setAudioButtonStatus leave those buttons alone.
        if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null) {
            sessionController.getOnAudioButtonCreatedCallback().onCompleted(audioButton);
        }

        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            sessionController.getOnSpeakerButtonCreatedCallback().onCompleted(speakerButton);
        }
    }

    /**
     * A registered end-or-leave listener takes over fully. Otherwise call mode skips the dialog
     * and hangs up at once, unless the user can save the recording; outside call mode the end
     * dialog always appears.
     */
    private void onEndClick(final View view) {
        MeetManager.logToSession("[UserAction] Exit button is clicked");
        //Priority of ActionListener is higher than old flow
        if (sessionController != null && sessionController.getEndOrLeaveMeetActionListener() != null) {
            sessionController.getEndOrLeaveMeetActionListener().onAction(view, null);

            return;
        }

        // In call mode the dialog is shown only to a session owner who may record, so that the
        // save choice can be offered.
        if (MeetManager.getInstance().isCallMode() &&
             isSessionOwner() && MeetFeatures.canRecordMeetNow()) {
            showEndMeetDialog(view);
        } else if (MeetManager.getInstance().isCallMode()) {
            stopRingback();
            disconnectMeet();
        }else {
            showEndMeetDialog(view);
        }
    }

    /**
     * Decided by the controller's isSelfSharing flag.
     */
    private boolean isSelfSharing() {
        // False when there is no controller.
        return meetController != null && meetController.isSelfSharing();
    }

    /**
     * Decided by the controller's isOtherSharing flag.
     */
    private boolean isOtherSharing() {
        // False when there is no controller.
        return meetController != null && meetController.isOtherSharing();
    }

    /**
     * Blocked only while the controller exists, reports no connection, and someone is sharing.
     * Connected, or nobody sharing, gives false, and the share handlers then proceed.
     */
    private boolean isSharingBlocked() {
        return meetController != null && !meetController.isConnected() &&
                (meetController.isSelfSharing() || meetController.isOtherSharing());
    }

    /**
     * Brings the header indicators and footer icons in line with the current feature flags and
     * controller state. The audio and video branches only switch to muted icons; other icons are
     * left as they are.
     */
    private void refreshControls() {
        if(callIdView != null) {
            if (!MeetFeatures.canShowMeetId()) {
                callIdView.setVisibility(View.INVISIBLE);
            } else {
                callIdView.setVisibility(View.VISIBLE);
            }
        }
        // The indicator shows for RESUMED or STARTED, and showing it also starts the binder id
        // lookup. PAUSED, STOPPED or a null state hides it.
        if (recIndicator != null) {
            SessionHandle.RecordingState state = getMeetState();
            if (state == SessionHandle.RecordingState.RESUMED || state == SessionHandle.RecordingState.STARTED) {
                recIndicator.setVisibility(View.VISIBLE);
                fetchBinderId();
            } else {
                recIndicator.setVisibility(View.INVISIBLE);
            }
        }

        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }

        // The muted audio icon is forced when the controller has no audio available.
        if (meetController != null && !meetController.isAudioAvailable()) {
            audioButton.setImageResource(R.drawable.liveshare_audio_muted);
        }

        if(meetController != null && !meetController.isVideoEnabled()){
            videoButton.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * Returns null without a controller. refreshControls then hides the indicator, and
     * createMoreOptions offers Start recording.
     */
    protected SessionHandle.RecordingState getMeetState() {
        if (meetController != null) {
            return meetController.getRecordingStatus();
        }
        return null;
    }

    /**
     * Does nothing while annotating; otherwise flips the bars between shown and hidden.
     */
    private void handleSharingSingleTap() {
        if (annotating) {
            Log.d(TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        setControlsVisible(!controlsVisible);
    }

    /**
     * Records the requested state, then slides the bars. Showing puts both at offset 0; hiding
     * moves the header up by its height and the footer down by its height. The video window and
     * sharing area are lifted to match.
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        // The title follows the bars but stays hidden in call mode.
        if (titleView != null) {
            titleView.setVisibility(visible && !MeetManager.getInstance().isCallMode() ?
                    View.VISIBLE : View.GONE);
        }
        // The speaker button state is refreshed each time the bars reappear.
        if (visible) {
            SlideAnimationUtils.slide(headerView, 0, View.VISIBLE);
            SlideAnimationUtils.slide(footerView, 0, View.VISIBLE);
            setVideoWindowOffset(footerView.getHeight());
            updateSpeakerButton();
        } else {
            // Heights are read before sliding. A header of 96 px slides to -96, and a footer of
            // 120 px slides to +120.
            int headerHeight = headerView.getHeight();
            int footerHeight = footerView.getHeight();
            SlideAnimationUtils.slide(headerView, -headerHeight, View.GONE);
            SlideAnimationUtils.slide(footerView, footerHeight, View.GONE);
            setVideoWindowOffset(0);
        }
    }

    /**
     * Single taps only toggle the bars on panel 2, the sharing panel. Taps on other panels are
     * ignored here.
     */
    @Override
    public void onSingleTap() {
        if (viewFlipper == null) {
            return;
        }
        if (viewFlipper.getDisplayedChild() == 2) {
            handleSharingSingleTap();
        }
    }

    /**
     * Applies the margin only when a video view exists, and uses the same value for the sharing
     * area. An offset of 120 gives a bottom margin of 130; an offset of 0 gives 10.
     */
    private void setVideoWindowOffset(int offset) {
        if (MeetManager.getInstance().getVideoView() != null) {
            MeetVideoController mVideoWindow = MeetManager.getInstance().getVideoView();
            // default margin of 10 on top of the offset
            int margin = offset + 10;
            mVideoWindow.setBottomMargin(margin);
            if (sharingFragment != null) {
                sharingFragment.setBottomMargin(margin);
            }
        }
    }

    /**
     * Enabled only while the user's own roster entry is in VoIP. Telephony, no audio or no roster
     * disables it.
     */
    protected void updateSpeakerButton() {
        //Priority of ActionListener is higher than old flow
        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            return;
        }

        SessionRoster me = MeetManager.getInstance().getMyRoster();
        if (me != null && me.isInVoip()) {
            speakerButton.setEnabled(true);
        } else {
            speakerButton.setEnabled(false);
        }
    }

    /**
     * Null without a controller, in which case showAudioOptions does nothing.
     */
    protected SessionRoster getCurrentRoster() {
        if (meetController != null) {
            return meetController.getMyRoster();
        }
        return null;
    }

    /**
     * False without a controller.
     */
    protected boolean isMeetLocked() {
        return meetController != null && meetController.isMeetLocked();
    }

    /**
     * Action ids match the keys put into the list by createMoreOptions.
     */
    private void onMoreOptionClick(int actionId) {
        switch (actionId) {
            // The local sessionController is looked up again by session id and shadows the field.
            // If it has an invite listener, that listener handles the invite and the broadcast
            // below is skipped.
            case 0: {
                //Priority of ActionListener is higher than old flow
                final String sessionId = MeetManager.getInstance().getSessionId();
                MeetSessionControllerImpl sessionController = (MeetSessionControllerImpl)
                        ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
                if (sessionController != null && sessionController.getInviteMemberActionListener() != null) {
                    sessionController.getInviteMemberActionListener().onAction(null, null);
                    return;
                }

                // Otherwise the invite screen is requested by a local broadcast with invite type
                // 5.
                Intent intent = new Intent(IntentActions.ACTION_INVITE_PEOPLE);
                intent.putExtra("invite_type", 5);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case 1:
                showParticipants();
                break;
            case 2:
                clickMuteAll();
                break;
            case 3:
                lockMeet();
                break;
            case 4:
                unlockMeet();
                break;
            case 5:
                startRecordingAction();
                break;
            case 6:
                stopRecordingAction();
                break;
            case 7:
                resumeRecording();
                break;
            case 8:
                copyMeetLink();
                break;
            case 9:
                shareMeetLink();
                break;
            // Action 10 (Leave Audio) reuses audio option 110.
            case 10:
                onAudioOptionClick(110);
                break;
            default:
                break;
        }
    }

    /**
     * Only sends the request; the lock indicator changes when setLockState is called.
     */
    private void lockMeet() {
        if (meetController != null) {
            meetController.lockMeet();
        }
    }

    private void unlockMeet() {
        if (meetController != null) {
            meetController.unlockMeet();
        }
    }

    /**
     * Mute-all reaches the controller only through clickMuteAll, which logs the user action first.
     */
    private void muteAll() {
        if(meetController != null) {
            meetController.muteAll();
        }
    }

    protected void clickMuteAll() {
        MeetManager.logToSession("[UserAction]clickOnMuteAll");
        muteAll();
    }

    /**
     * Copies the stored meeting link and shows a centered confirmation. Both steps are skipped
     * when the link is null or empty.
     */
    private void copyMeetLink() {
        MeetManager.logToSession("[UserAction]clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtils.copyText(SdkDelegate.getContext(),
                    mMeetLink);
            NavigationUtils.showCenteredToast(SdkDelegate.getContext(),
                    SdkDelegate.getString(R.string.Copied_Successfully));
        }
    }

    /**
     * Hands the meeting link to SmsHelper; skipped when the link is null or empty.
     */
    private void shareMeetLink() {
        if (!TextUtils.isEmpty(mMeetLink)) {
            SmsHelper.sendText(getContext(), mMeetLink);
        }
    }

    /**
     * Opens the participant list in a stack activity of fragment type 8.
     */
    private void showParticipants() {
        MeetManager.logToSession("[UserAction]clickOnParticipants");
        NavigationUtils.startStackActivity(getActivity(),
                FragmentTypes.getActivityClass(8),
                ParticipantFragment.class.getName(), null);
    }

    /**
     * Start and resume differ only in the logged action. Both end in the controller's
     * startRecording.
     */
    private void startRecordingAction() {
        MeetManager.logToSession("[UserAction]clickOnStartRec");
        startRecordingInternal();
    }

    private void resumeRecording() {
        MeetManager.logToSession("[UserAction]clickOnResumeRec");
        startRecordingInternal();
    }

    /**
     * The indicator changes later through setRecordingStatus, not here.
     */
    private void stopRecordingAction() {
        MeetManager.logToSession("[UserAction]clickOnStopRec");
        stopRecordingInternal();
    }

    /**
     * Shared target of both start and resume.
     */
    private void startRecordingInternal() {
        if(meetController != null) {
            meetController.startRecording();
        }
    }

    private void stopRecordingInternal() {
        if (meetController != null) {
            meetController.stopRecording();
        }
    }

    /**
     * When click this holder,we should hide the chat window.
     * @param holder
     */
    public void onChatHolderClick(View holder) {
        // Clearing chatShown here keeps toggleChat in step, so the next chat button tap opens the
        // panel again.
        chatShown = false;
        if (livechatHolder != null) {
            livechatHolder.setVisibility(View.GONE);
            AppUtils.hideKeyboard(getContext(), livechatHolder);
        }
    }

    /**
     * Picks a status code and applies it. Active sharing gives 2. A presenter who is not this user
     * also gives 2, which shows the control panel while sharing has not started. Otherwise the
     * code is 3 with video on and 1 without.
     */
    private void restoreView(Bundle savedInstanceState) {
        int status;
        // Example: no sharing, no presenter, video on gives status 3 and the video panel.
        if (!MeetManager.getInstance().isSharingStarted()) {
            if (MeetManager.getInstance().hasPresenter()) {
                if (!MeetManager.getInstance().isPresenter()) {
                    status = 2;
                } else if (!MeetManager.getInstance().isVideoOn()) {
                    status = 1;
                } else {
                    status = 3;
                }
            } else {
                if (!MeetManager.getInstance().isVideoOn()) {
                    status = 1;
                } else {
                    status = 3;
                }
            }
        } else {
            status = 2;
        }
        // After the panel is chosen, the video fragment enters owner mode on panel 3, and page
        // state is set on panel 2 when video is on.
        showStatusCode(status);
        if (viewFlipper.getDisplayedChild() == 3) {
            videoFragment.setOwnerMode(true);
        }
        if (viewFlipper.getDisplayedChild() == 2 && MeetManager.getInstance().isVideoOn()) {
            sharingFragment.setPageState(true);
        }
    }

    /**
     * 1 shows meeting controls, 2 shows sharing if it has started and controls otherwise, and 3
     * shows video. Any other code only refreshes the video button.
     */
    @Override
    public void showStatusCode(int statusCode) {
        switch (statusCode) {
            case 1:
                showMeetControl();
                break;
            case 2:
                if (MeetManager.getInstance().isSharingStarted()) {
                    showSharingPanel();
                    break;
                }
                showMeetControl();
                break;
            case 3:
                showVideoPanel();
                break;
            default:
                break;
        }
        // Runs for every code so the video icon follows the panel change.
        updateVideoButton();
    }

    /**
     * The enabled icon needs both the session's video and this user's video to be on. Otherwise
     * the muted icon shows and the button is enabled only if the controller allows video.
     */
    private void updateVideoButton() {
        if (MeetManager.getInstance().isVideoOn() && MeetManager.getInstance().isMyVideoOn()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
        } else {
            videoButton.setImageResource(R.drawable.meet_video_muted);
            videoButton.setEnabled(meetController != null && meetController.isVideoEnabled());
        }
    }

    /**
     * Asks the controller, so this is false without one. createMoreOptions also reads
     * MeetManager's own isHost, which does not depend on the controller.
     */
    protected boolean isHost() {
        return meetController != null && meetController.isHost();
    }

    /**
     * A presenter who is this user gets panel 0; everyone else, including when no presenter
     * exists, gets panel 1. The flipper is changed only when another child is showing, and the
     * bars are always shown.
     */
    protected void showMeetControl() {
        Log.d(TAG, "switchToMeetControl()");
        if (MeetManager.getInstance().hasPresenter() && MeetManager.getInstance().isPresenter()) {
            if (viewFlipper != null && viewFlipper.getDisplayedChild() != 0) {
                viewFlipper.setDisplayedChild(0);
            }
        } else {
            if (viewFlipper != null && viewFlipper.getDisplayedChild() != 1) {
                viewFlipper.setDisplayedChild(1);
            }
        }
        setControlsVisible(true);
    }

    /**
     * The panel display controls when on video mode running.
     */
    private void showVideoPanel() {
        // Returns before touching the flipper when video is disabled by features, so the current
        // panel stays.
        Log.d(TAG, "switchToVideoPanel()");
        if (!MeetFeatures.canUseVideo()) {
            return;
        }
        if (viewFlipper != null && viewFlipper.getDisplayedChild() != 3) {
            viewFlipper.setDisplayedChild(3);
        }
        // Video runs full-screen, so the bars are hidden and the video window is set to normal
        // mode.
        setControlsVisible(false);
        if (videoFragment != null) {
            videoFragment.refreshOwnerView();
        }
        if (MeetManager.getInstance().getVideoView() != null) {
            MeetManager.getInstance().getVideoView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    /**
     * The panel display controls when on sharing mode running.
     */
    private void showSharingPanel() {
        // The presenter's share button shows its active icon. The flipper moves to panel 2 and the
        // sharing toolbar and view are redrawn.
        if (MeetManager.getInstance().isPresenter()) {
            setSharingActive(true);
        }
        if (viewFlipper != null && viewFlipper.getDisplayedChild() != 2) {
            viewFlipper.setDisplayedChild(2);
        }
        sharingFragment.refreshToolbar();
        sharingFragment.refreshSharingView();
    }

    /**
     * Session end and an explicit end request both go through quitMeet.
     */
    @Override
    public void onSessionEnded() {
        quitMeet();
    }

    /**
     * Shuts the meeting down once. The lifecycle callback is notified when a binder id is known,
     * the session timestamp is reset, and open dialogs are closed. Only inside LiveMeetActivity is
     * the service stopped, the subclass hook called and the quit broadcast sent.
     */
    protected void quitMeet() {
        if (quit) {
            Log.w(TAG, "quitMeet: already ended!");
            return;
        }
        if (!quit && MeetState.getLifecycleCallback() != null && meetBinderId != null) {
            MeetState.getLifecycleCallback().onMeetEnded(meetBinderId);
        }
        // Set before the activity check, so a second call returns early even if the activity check
        // failed the first time.
        quit = true;
        MeetManager.getInstance().setSessionTimestamp(0L);

        if (moreOptionsDialog != null && moreOptionsDialog.isShowing()) {
            moreOptionsDialog.dismiss();
        }
        if (audioOptionDialog != null && audioOptionDialog.isShowing()) {
            audioOptionDialog.dismiss();
        }

        // Outside LiveMeetActivity the quit is recorded but no service stop, hook or broadcast
        // happens.
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(TAG, "quitMeet(), finishing...");
            MeetManager.getInstance().stopMeetService();
            onQuitMeet();
            Intent intent = new Intent(IntentActions.ACTION_QUIT_MEET);
            // The recording flag is read into the intent and cleared immediately, so a later quit
            // would report false. The org id from setOrgId travels with it.
            intent.putExtra("key_is_recording", recording);
            recording = false;
            intent.putExtra("key_org_id", orgId);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Shows a dialog listing the allowed audio connection choices. autoShow marks calls made at
     * start-up, which are suppressed when the fragment was opened with a panel_id argument.
     */
    public void showVoiceOptions(final boolean autoShow) {
        Log.i(TAG, "showVoiceOptionDialog begin");

        if (getActivity() == null) {
            Log.w(TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }

        // Nothing is shown when neither telephony nor VoIP is allowed.
        if (!MeetFeatures.canUseTelephony() && !MeetFeatures.canUseVoIP()) {
            return;
        }

        if (autoShow && isPanelArgumentPresent()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createAudioOptions(audioButton, builder);
        // The dialog is built only if at least one option survived the feature checks. For
        // example, VoIP allowed and no telephony gives a single Internet Audio row.
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionId = (int) adapter.getItemId(which);
                    onAudioOptionSelected(actionId);
                }
            });
            audioOptionDialog = builder.create();
            audioOptionDialog.show();
        }
        Log.i(TAG, "showVoiceOptionDialog end");
    }

    /**
     * 101 starts VoIP and 102 opens dial-in; any other id is ignored.
     */
    private void onAudioOptionSelected(int actionId){
        if (actionId == 101) {
            startVoIP();
        } else if (actionId == 102) {
            showDialInDialog();
        }
    }

    /**
     * Builds the audio options keyed by action id: 101 when VoIP is allowed and 102 when telephony
     * is allowed.
     */
    private ArrayAdapter<String> createAudioOptions(View v, AlertDialog.Builder builder) {
        SparseIntArray actions = new SparseIntArray();

        if (MeetFeatures.canUseVoIP()) {
            actions.put(101, R.string.Call_using_Internet_Audio);
        }

        // Dial-in needs both the feature and a telephony number known to MeetManager.
        if (MeetFeatures.canUseTelephony() && MeetManager.getInstance().hasTelephony()) {
            actions.put(102, R.string.Dial_in);
        }

        return AppUtils.createSingleChoiceAdapter(getActivity(), actions, 0);
    }

    /**
     * Inside LiveMeetActivity every fragment-type activity is finished first. The task is then
     * closed completely if this activity is its root, otherwise only this activity finishes.
     */
    protected void finishMeetActivity() {
        if (getActivity() instanceof LiveMeetActivity) {
            FragmentTypes.finishAll();
        }

        if (getActivity().isTaskRoot()) {
            FragmentTypes.finishAllTasks(getActivity());
        } else {
            getActivity().finish();
        }
    }

    /**
     * Routes an end request through the same one-time quit path.
     */
    @Override
    public void onMeetEndRequested() {
        quitMeet();
    }

    /**
     * Re-evaluates the share button for the new presenter, refreshes the toolbar and announces the
     * presenter by name.
     */
    @Override
    public void onPresenterChanged(SessionRoster me) {
        if (sharingButton != null) {
            // The button is enabled when some sharing feature is allowed and either everyone may
            // share or the new presenter is this user. For example, share not open to all and
            // another user presenting leaves it disabled.
            boolean canShare = MeetFeatures.canShareDocument() || MeetFeatures.canShareScreen();
            boolean isMyself = me != null && me.isMyself();
            boolean enable = canShare && (!MeetManager.getInstance().isShareAllowedForAll() && isMyself
                    || MeetManager.getInstance().isShareAllowedForAll());
            sharingButton.setEnabled(enable);
            // Another user presenting clears the active icon; becoming presenter sets it only
            // while a share is running.
            if (!isMyself) {
                setSharingActive(false);
            } else {
                if(isSelfSharing() || isOtherSharing()){
                    setSharingActive(true);
                }
            }
        }
        if (sharingFragment != null) {
            sharingFragment.refreshToolbar();
        }
        // A null roster skips the toast.
        showPresenter(me);
    }

    /**
     * Formats the presenter's display name from first, last, email and full name, then shows a
     * toast saying that person is now presenting.
     */
    private void showPresenter(SessionRoster me) {
        if (me != null) {
            final String name = NameFormatter.format(me.getFirstName(), me.getLastName(), me.getEmail(), me.getFullName());
            NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getFormattedString(R.string.is_presenter_now, name));
        }
    }

    /**
     * The enable argument is not read. setAudioState has an empty body in this class, so any
     * effect of that call comes from a subclass, and refreshControls then updates the icons.
     */
    @Override
    public void setVideoState(boolean enable) {
        setAudioState(isHost());
        refreshControls();
    }

    /**
     * Repaints the indicators and icons after a network error.
     */
    @Override
    public void showNetworkError() {
        setAudioState(true);
        refreshControls();
    }

    /**
     * Network recovery is treated like a video join: video panel, or a refresh when sharing.
     */
    @Override
    public void hideNetworkError() {
        handleSessionState(SessionState.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void showErrorMessage(int code, String message) {
        NavigationUtils.showToast(SdkDelegate.getContext(), message);
    }

    /**
     * An end prompt is treated like leaving video, which drops back from the video panel.
     */
    @Override
    public void showEndPrompt() {
        handleSessionState(SessionState.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    /**
     * Applies a session transition to the panels. Video joins and leaves only refresh the view
     * while the sharing panel shows. Sharing join always shows panel 2; sharing leave shows video
     * if it is on, else controls.
     */
    protected void handleSessionState(SessionState sessionState) {
        if (sessionState == null) {
            return;
        }
        switch (sessionState) {
            case kSessionStateChangeVideoJoined:
                // Video changes do not pull the user off the sharing panel.
                if (viewFlipper.getDisplayedChild() == 2) {
                    sharingFragment.refreshSharingView();
                    break;
                }
                showStatusCode(3);
                break;
            case kSessionStateChangeVideoLeft:
                if (viewFlipper.getDisplayedChild() == 2) {
                    sharingFragment.refreshSharingView();
                    break;
                }
                // A video leave only changes the panel when the video panel is showing, returning
                // to meeting controls.
                if (viewFlipper.getDisplayedChild() == 3) {
                    showStatusCode(1);
                }
                break;
            case KSessionStateChangeSharingJoined:
                showStatusCode(2);
                break;
            // Example: sharing stops while video is on, so status 3 brings back the video panel.
            case KSessionStateChangeSharingLeft:
                if (MeetManager.getInstance().isVideoOn()) {
                    showStatusCode(3);
                    break;
                }
                showStatusCode(1);
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the icon; the audio route itself is changed by the speaker button's click
     * handler.
     */
    @Override
    public void setSpeakerOn(final boolean on) {
        if (speakerButton != null) {
            speakerButton.setImageResource(on ? R.drawable.speak_on : R.drawable.speak_off);
        }
    }

    /**
     * Uses the header's actual visibility rather than controlsVisible, so it follows what is on
     * screen.
     */
    private void toggleControlsVisible() {
        setControlsVisible(!isHeaderVisible());
    }

    /**
     * False before the header is looked up.
     */
    private boolean isHeaderVisible() {
        return headerView != null && headerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the context menu for a selected annotation. The menu view is inflated and wired once,
     * and the menu is not refreshed while it is on screen. Its buttons forward delete, done,
     * bring-to-front and edit to sharingFragment.
     */
    @Override
    public void updateAnnotationBounds(RectF rectF, ShapeDrawTool shapeDrawStyle, boolean isMultipleSelect) {
        // The inflated menu is reused across selections until onDestroyView drops it.
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelection();
                    }
                }
            });
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.finishEditing();
                    }
                }
            });

            bringToFrontSplit = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            editButton = (Button) contextMenuView.findViewById(R.id.btnEdit);

            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.bringToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelection();
                    }
                }
            });
        }

        // Leaving early while the tooltip shows means a new selection's bounds and buttons apply
        // only after it is dismissed.
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            //do not update context menu while on showing.
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                rectF, shapeDrawStyle, isMultipleSelect);

        // Signature, text and audio bubble shapes can be edited, so all four controls show.
        if (shapeDrawStyle == ShapeDrawTool.Signature
                || shapeDrawStyle == ShapeDrawTool.Text
                || shapeDrawStyle == ShapeDrawTool.AudioBubble) {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
        } else {
            // Other shapes never offer Edit, and Bring to Front is hidden when several shapes are
            // selected.
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
        }

        // The anchor rectangle is set only when the tooltip is created. hideSelectContextMenu
        // nulls it, so each new showing gets the bounds current at that time.
        if (contextMenuTooltip == null) {
            contextMenuTooltip = new Tooltip(contextMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setPosition(4)
                    .setAnchorRect(offsetRectToWindow(rectF))
                    .setBackgroundColor(Color.BLACK);
        }
        contextMenuTooltip.showOn(getActivity().getWindow().getDecorView());
    }

    /**
     * Moves the rectangle down by the sharing area's vertical position in the window; x is
     * unchanged. Example: top 100 and bottom 200 with the area at y 80 give 180 and 280. Without
     * sharingFragment the location stays 0, 0 and the rectangle is unchanged.
     */
    protected RectF offsetRectToWindow(RectF rectF) {
        RectF result = new RectF(rectF);
        int[] location = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getLocationInWindow(location);
        }
        result.top += location[1];
        result.bottom += location[1];
        return result;
    }

    /**
     * Nulls the tooltip only when it was showing; a created but hidden tooltip is kept.
     */
    @Override
    public void hideSelectContextMenu() {
        if (contextMenuTooltip != null && contextMenuTooltip.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            contextMenuTooltip.dismiss();
            contextMenuTooltip = null;
        }
    }

    /**
     * The payload must be a BubbleTagData, or the cast throws. The selection screen returns
     * through request code 203, which updates the bubble in onActivityResult.
     */
    @Override
    public void showPayload(Object payload) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", (BubbleTagData) payload);
        NavigationUtils.startFragmentForResult(getActivity(),
                this, 203,
                FragmentTypes.getActivityClass(8),
                BubbleSelectFragment.class.getName(),
                args, BubbleSelectFragment.class.getName());
    }

    /**
     * Speech bubbles open the speech bubble editor, and other payloads open the tag editor. Both
     * return through request code 203.
     */
    @Override
    public void updatePayload(Object payload) {
        Bundle args = new Bundle();
        BubbleTagData data = (BubbleTagData) payload;
        args.putParcelable("BubbleTagData", data);
        Class<?> fragmentClass = data.isSpeechBubble ? SpeechBubbleEditFragment.class :
                TagEditFragment.class;
        NavigationUtils.startFragmentForResult(getActivity(),
                this, 203,
                FragmentTypes.getActivityClass(8),
                fragmentClass.getName(),
                args, fragmentClass.getName());
    }

    /**
     * Shows or hides an animated indicator centred on an audio bubble. The popup and image are
     * created once and reused, and the image's drawable is treated as an AnimationDrawable.
     */
    @Override
    public void showBubblePlayIndicator(final boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        final int indicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (indicatorPopup == null) {
            indicatorImage = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            indicatorImage.setLayoutParams(lp);
            indicatorImage.getLayoutParams().height = indicatorSize;
            indicatorImage.getLayoutParams().width = indicatorSize;
            indicatorImage.setImageResource(R.drawable.audio_play_indicator);
            indicatorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            indicatorPopup = new PopupWindow(indicatorImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
        }
        final AnimationDrawable indicatorAnim = (AnimationDrawable) indicatorImage.getDrawable();
        if (isShow) {
            // Centring subtracts half the size. With a 48 px indicator and a bubble centre of
            // (300, 400), the popup's top-left is (276, 376).
            final int offset = indicatorSize / 2;
            RectF showRectF = offsetRectToWindow(rectF);
            indicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, (int) showRectF
                    .centerX() - offset, (int) showRectF.centerY() - offset);
            indicatorAnim.start();
        } else {
            // Hiding stops the animation before dismissing the popup.
            indicatorAnim.stop();
            indicatorPopup.dismiss();
        }
    }

    /**
     * Only redraws the sharing toolbar.
     */
    @Override
    public void showToolbar() {
        if (sharingFragment != null) {
            sharingFragment.refreshToolbar();
        }
    }

    /**
     * Passes the undo and redo states straight to the sharing toolbar.
     */
    @Override
    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(undoEnabled);
            sharingFragment.setRedoEnabled(redoEnabled);
        }
    }

    /**
     * The keep-screen-on flag is dropped when the meeting leaves the foreground and added back in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The controller is resumed and the floating window hidden before super.onResume, and the
     * screen is kept on while the meeting is visible.
     */
    @Override
    public void onResume() {
        if (meetController != null) {
            meetController.onViewResumed();
        }
        MeetManager.getInstance().onForeground();
        FloatingMeetManager.getInstance().hideFloatingWindow();
        FragmentActivity activity = getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AudioController audioController = MeetManager.getInstance().getAudioController();
        if (audioController != null) {
            setSpeakerOn(audioController.isSpeakerOn());
        }
        // The speaker icon is resynced because the audio route may have changed while the fragment
        // was paused.
        super.onResume();
    }

    /**
     * Handles the results of the pickers, editors and system prompts started here. The result is
     * then also handed to permissionDelegate, except where the screen-share branch returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 201:
                // Cleared for any result, including cancel, so a new pick can start.
                imagePickPending = false;
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    String path = AppUtils.getImagePathFromIntent(getContext(), data);
                    if (path != null) {
                        sharingFragment.addImage(path);
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;
            // Signature result: a pending signature is read from the KEY_SIGNATURE_PATH preference
            // and added once found. onSignatureAdded runs for every OK result.
            case 202:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    // When no signature was pending, none is added here and only the callback
                    // runs.
                    if (signaturePending) {
                        String signaturePath = ConfigPrefs.getString("KEY_SIGNATURE_PATH",
                                null);
                        if (signaturePath != null) {
                            sharingFragment.addImage(signaturePath);
                            signaturePending = false;
                        }
                    }
                    sharingFragment.onSignatureAdded();
                }
                break;
            // The bubble editors return their updated data under the same "BubbleTagData" key that
            // was sent.
            case 203:
                if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                    BubbleTagData payload = (BubbleTagData) data.getParcelableExtra("BubbleTagData");
                    sharingFragment.updateBubble(payload);
                }
                break;
            // The overlay permission result is only logged; nothing else depends on it here.
            case 109:
                if (AppUtils.isMarshmallowOrLater()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                    }
                }
                break;
            // Screen-capture consent from startScreenShare. A denial or a missing activity ends
            // the method before permissionDelegate sees the result.
            case 8210:
                if (resultCode != Activity.RESULT_OK) {
                    Log.d(TAG, "Failed to start screen share, request denied by user.");
                    return;
                }
                final Context activity = getActivity();
                if (activity == null) {
                    Log.d(TAG, "Failed to start screen share, activity context removed.");
                    return;
                }
                final MediaProjectionManager projectionManager =
                        (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // The granted result code and data are turned into a MediaProjection that the
                // controller uses to start sharing.
                final MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                if (meetController != null) {
                    meetController.startScreenShare(mediaProjection);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        if (permissionDelegate != null) {
            permissionDelegate.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Detaches the controller's view and drops the context menu before the view goes away.
     * sharingFragment's listeners are cleared because they point into this view, and onViewCreated
     * sets them again.
     */
    @Override
    public void onDestroyView() {
        if (meetController != null) {
            meetController.detachView();
        }
        hideSelectContextMenu();
        contextMenuTooltip = null;
        contextMenuView = null;

        if (sharingFragment != null) {
            sharingFragment.setVisibilityChecker(null);
            sharingFragment.setAnnotationHost(null);
            sharingFragment.setListener(null);
            sharingFragment.setMotionListener(null);
        }
        super.onDestroyView();
    }

    /**
     * A finishing activity moves the meeting to background and, unless the meeting was quit, keeps
     * it running in a floating window on the last panel. The ringback, controller and permission
     * delegate are then released.
     */
    @Override
    public void onDestroy() {
        if (getActivity().isFinishing()) {
            MeetManager.getInstance().onBackground();
            if (!quit) {
                FloatingMeetManager.getInstance().showFloating(viewFlipper.getDisplayedChild(), getActivity());
            }
        }
        // Runs whether or not the activity is finishing, so no tone outlives the fragment.
        stopRingback();

        if (meetController != null) {
            meetController.destroy();
            meetController = null;
        }

        if (permissionDelegate != null) {
            permissionDelegate.unregister();
            permissionDelegate = null;
        }
        super.onDestroy();
    }

    /**
     * The title text is shown through BinderUtils' phone number formatting.
     */
    @Override
    public void showTitle(String text) {
        if(callIdView != null) {
            callIdView.setText(BinderUtils.formatPhoneNumber(text));
        }
    }

    /**
     * Paints the audio button for this user's roster. VoIP shows mute state, telephony shows phone
     * mute state, unavailable audio disables the button, and any other state shows the no-audio
     * icon.
     */
    @Override
    public void setAudioButtonStatus(SessionRoster roster) {
        Log.d(TAG, "setAudioButtonStatus roster=" + roster);
        // Nothing happens before the footer exists or without a roster.
        if(audioButton == null || roster == null){
            return;
        }
        updateSpeakerButton();

        //Priority of ActionListener is higher than old flow
        if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null) {
            // A registered audio button callback owns the button, so only the speaker button is
            // refreshed above.
            return;
        }

        audioButton.setEnabled(true);
        // In VoIP only Mute and Unmute change the icon; any other audio status leaves the previous
        // icon.
        if (roster.isInVoip()) {
            Participant.AudioStatus audioStatus = roster.getAudioComponentStatus();
            if (audioStatus == Participant.AudioStatus.Mute) {
                audioButton.setImageResource(R.drawable.liveshare_audio_muted);
                audioButton.setContentDescription("muted");
            } else if (audioStatus == Participant.AudioStatus.Unmute) {
                audioButton.setImageResource(R.drawable.liveshare_audio_on);
                audioButton.setContentDescription("unmuted");
            }
        } else if (roster.isInTelephony()) {
            if (roster.isTelephoneMuted()) {
                audioButton.setImageResource(R.drawable.liveshare_phone_muted);
                audioButton.setContentDescription("muted");
            } else {
                audioButton.setImageResource(R.drawable.liveshare_phone_on);
                audioButton.setContentDescription("unmuted");
            }
        } else if (meetController != null && !meetController.isAudioAvailable()) {
            audioButton.setImageResource(R.drawable.liveshare_audio_muted);
            audioButton.setEnabled(false);
        } else {
            // The button stays enabled, so a tap can start joining audio.
            audioButton.setImageResource(R.drawable.audio_state_none);
            audioButton.setContentDescription("audio_off");
        }
    }

    /**
     * Video start and stop only repaint the video button.
     */
    @Override
    public void onVideoStart() {
        updateVideoButton();
    }

    @Override
    public void onVideoStop() {
        updateVideoButton();
    }

    /**
     * Sharing start and stop are delegated to the private handlers below.
     */
    @Override
    public void onSharingStarted() {
        handleSharingStarted();
    }

    @Override
    public void onSharingStopped() {
        handleSharingStopped();
    }

    /**
     * Runs the sharing-left transition, removes any pager fragment from its container and clears
     * the active share icon.
     */
    private void handleSharingStopped() {
        handleSessionState(SessionState.KSessionStateChangeSharingLeft);
        if (FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtils.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }
        setSharingActive(false);
    }

    /**
     * Switches to the sharing panel and swaps in a new screen-share fragment from the provider.
     * Without a provider only the panel changes.
     */
    private void handleSharingStarted() {
        handleSessionState(SessionState.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getScreenShareProvider() != null) {
            if (FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragmentById(getRetainedChildFragmentManager(), MeetManager.getInstance().getScreenShareProvider().createScreenShareFragment(), R.id.fl_pager_holder);
            showToolbar();
        }
    }

    /**
     * Same as screen-share start, but the pager fragment comes from the file presenting provider.
     */
    @Override
    public void onPageShareStarted() {
        handleSessionState(SessionState.KSessionStateChangeSharingJoined);
        if (MeetManager.getInstance().getFilePresentingProvider() != null) {
            if (FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragmentById(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.addFragmentById(getRetainedChildFragmentManager(), MeetManager.getInstance().getFilePresentingProvider().createSharingFragment(), R.id.fl_pager_holder);
            showToolbar();
        }
    }

    /**
     * A file share ending goes through the same stop path as any other share.
     */
    @Override
    public void onFileShareEnded() {
        Log.d(TAG, "onFileShareEnded");
        onSharingStopped();
    }

    /**
     * Ignored while the annotation controller is editing or a picker is already open, or when
     * detached. After permission code 20151, opens a content picker for any image type with
     * request code 201.
     */
    @Override
    public void onAddImageRequested() {
        // Ignored on a web note, which is edited rather than annotated, or while a picker is
        // already open.
        if (sharingFragment != null && sharingFragment.getAnnotationController().isEditing()) {
            return;
        }
        if (imagePickPending) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20151,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        imagePickPending = true;
                        Intent newIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        newIntent.setType("image/*");
                        startActivityForResult(newIntent, 201);
                    }
                });
    }

    /**
     * Opens the signature screen with request code 202 either way. Only a missing saved signature
     * marks a signature as pending.
     */
    @Override
    public void onSignatureRequested() {
        String signaturePath = ConfigPrefs.getString(
                "KEY_SIGNATURE_PATH",
                null);
        if (signaturePath == null) {
            signaturePending = true;
        }
        NavigationUtils.startFragmentForResult(getActivity(),
                this, 202,
                FragmentTypes.getActivityClass(8),
                SignatureFragment.class.getName(), null);
    }

    /**
     * Passes the flip and colour-pick flags straight to sharingFragment.
     */
    @Override
    public void setMeetFlags(boolean flipEnabled, boolean colorPickEnabled) {
        if (sharingFragment != null) {
            sharingFragment.setFlipEnabled(flipEnabled);
            sharingFragment.setColorPickEnabled(colorPickEnabled);
        }
    }

    /**
     * The presenter gets the stop-sharing options, a host may force-stop someone else, and anyone
     * else sees the busy warning.
     */
    private void onSharingClick(View anchor) {
        if (MeetManager.getInstance().isPresenter()) {
            showStopSharingSheet();
        } else if (MeetManager.getInstance().isHost()) {
            showForceStopDialog();
        } else {
            showSharingBusyWarning();
        }
    }

    /**
     * The OK button uses this fragment as listener. onClickPositive has no branch for this tag, so
     * only the base handling runs.
     */
    private void showSharingBusyWarning() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.build(), "start_sharing_warning_dlg");
    }

    /**
     * A presenter sharing themselves gets Add File plus Stop; a presenter viewing another's share
     * gets only Stop.
     */
    private void showStopSharingSheet() {
        if (isSelfSharing()) {
            showStopSharingOptions();
        } else if (isOtherSharing()) {
            showStopSharingSheetOnly();
        }
    }

    /**
     * Builds Add File (105, when documents may be shared) and Stop Sharing (104). Tablets, or
     * builds with the action sheet flag off, get a popup menu anchored to the share button; others
     * get an action sheet.
     */
    private void showStopSharingOptions(){
        List<ActionItem> items = new ArrayList<>();
        if (MeetFeatures.canShareDocument()) {
            items.add(new ActionItem(105, R.string.Add_File));
        }
        items.add(new ActionItem(104, R.string.Stop_Sharing));
        // Stop Sharing is always offered, so the list is never empty.
        if(items.size() <= 0){
            return;
        }

        // Popup menu items carry the action ids directly, and the selected id goes to
        // onFileOptionClick.
        if (AppUtils.isTablet(SdkDelegate.getContext()) ||
                !FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu sharePopup = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                sharePopup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            sharePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onFileOptionClick(sharingButton, item.getItemId());
                    return false;
                }
            });
            sharePopup.show();
            return;
        }

        final ActionSheet.Builder actionSheetBuilder = ActionSheet
                .createBuilder(getContext(), getFragmentManager());
        actionSheetBuilder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
        actionSheetBuilder.setCancelableOnTouchOutside(true);
        actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int position) {
                onFileOptionClick(sharingButton, position);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        });
        actionSheetBuilder.setOtherButtonTitles(items);
        actionSheetBuilder.setTag("action_sheet");
        actionSheetBuilder.show();
    }

    /**
     * A single Stop Sharing entry with id 106, shown the same way as the full options.
     */
    private void showStopSharingSheetOnly(){
        List<ActionItem> items = new ArrayList<>();
        // Id 106 leads to stopSharing(true), while the 104 entry of the full options leads to
        // stopSharing(false).
        items.add(new ActionItem(106, R.string.Stop_Sharing));

        if (AppUtils.isTablet(SdkDelegate.getContext()) ||
                !FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu sharePopup = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < items.size(); i++) {
                ActionItem item = items.get(i);
                sharePopup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            sharePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onStopSharingOptionClick(sharingButton, item.getItemId());
                    return false;
                }
            });
            sharePopup.show();
            return;
        }

        final ActionSheet.Builder actionSheetBuilder = ActionSheet
                .createBuilder(getContext(), getFragmentManager());
        actionSheetBuilder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
        actionSheetBuilder.setCancelableOnTouchOutside(true);
        actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int position) {
                onStopSharingOptionClick(sharingButton, position);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }
        });
        actionSheetBuilder.setOtherButtonTitles(items);
        actionSheetBuilder.setTag("action_sheet");
        actionSheetBuilder.show();
    }

    /**
     * Confirming runs the force-stop branch of onClickPositive, matched by the
     * "force_stop_sharing_dlg" tag.
     */
    private void showForceStopDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.build(), "force_stop_sharing_dlg");
    }

    /**
     * Throws when the chat is open and unread messages arrive, so the caller can react. Counts
     * above 99 show "...": 100 gives "...", 42 gives "42", and 0 hides the badge.
     */
    @Override
    public void updateUnreadBadge(int count) throws MeetViewCallback.MeetException {
        if (chatShown && count > 0) {
            throw new MeetViewCallback.MeetException("The chat window is already shown!");
        }
        if (badgeView != null) {
            badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 99) {
                badgeView.setText("...");
            } else {
                badgeView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Stores the link later used by the copy and SMS options.
     */
    @Override
    public void setMeetLink(String meetLink) {
        this.mMeetLink = meetLink;
    }

    /**
     * Started shows the indicator, sets the recording flag and looks up the binder id. Paused or
     * None hides the indicator and leaves the flag as it was. Other statuses change nothing.
     */
    @Override
    public void setRecordingStatus(MeetSdkTypes.RecordingStatus status) {
        Log.d(TAG, "setRecordingStatus(), status={}", status);
        if (recIndicator == null) {
            return;
        }
        if (status == MeetSdkTypes.RecordingStatus.Started) {
            recIndicator.setVisibility(View.VISIBLE);
            recording = true;
            fetchBinderId();
        } else if (status == MeetSdkTypes.RecordingStatus.Paused || status == MeetSdkTypes.RecordingStatus.None) {
            recIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only changes the share button's enabled state.
     */
    @Override
    public void setSharingEnabled(boolean enabled) {
        if (sharingButton != null) {
            sharingButton.setEnabled(enabled);
        }
    }

    /**
     * Swaps the share icon. If the button was selected and sharing turns off for a user who is not
     * presenter, a toast says the host stopped their sharing.
     */
    @Override
    public void setSharingActive(boolean active) {
        // The selected state is read before the icon is changed.
        boolean isSharing = sharingButton.isSelected();
        if (sharingButton != null) {
            sharingButton.setImageResource(active ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        }
        if (isSharing && !active && !MeetManager.getInstance().isPresenter()) {
            final String message = SdkDelegate.getString(R.string.Msg_host_stop_your_sharing);
            NavigationUtils.showCenteredToast(SdkDelegate.getContext(),
                    message);
        }
    }

    /**
     * Same handling as the header's floating button, but the listener gets a null view.
     */
    @Override
    public void switchToFloatingView() {
        //Priority of ActionListener is higher than old flow
        if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
            sessionController.getSwitchToFloatingViewActionListener().onAction(null, null);
            FloatingMeetManager.getInstance().showFloating(viewFlipper.getDisplayedChild(), getActivity());
        }else {
            getActivity().finish();
        }
    }

    /**
     * Asks for permission with code 20210, then starts video on the given camera once it is
     * granted.
     */
    private void requestVideo(final int cameraId) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20210,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        startVideo(cameraId);
                    }
                });
    }

    /**
     * Forwards the camera id to the controller.
     */
    private void startVideo(final int cameraId) {
        if (meetController != null) {
            meetController.startVideo(cameraId);
        }
    }

    /**
     * Asks for permission with code 20190, then joins VoIP. The auto-connect flag comes from the
     * auto-join feature, while the retry path in showMeetError joins with false.
     */
    protected void startVoIP() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "startVoIP(), the current fragment is detached!");
            return;
        }

        mPermissionHelper.requestPermission(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        joinAudio(MeetFeatures.canAutoJoinVoIP());
                    }
                });
    }

    /**
     * Forwards the join request with the given auto-connect flag.
     */
    private void joinAudio(boolean autoConnect) {
        if (meetController != null) {
            meetController.joinVoip(autoConnect);
        }
    }

    /**
     * Toggles the bars by header visibility.
     */
    @Override
    public void toggleFullScreen() {
        toggleControlsVisible();
    }

    /**
     * For the force-stop dialog, stops another user's share and then the user's own if one is
     * running, and only then opens share options. A failed stop leaves the chain silently. The
     * confirm-start tag starts screen sharing.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            if(isOtherSharing()){
                // The own-share stop runs inside the completion callback, so share options appear
                // only after both stops finish.
                stopOtherSharing(new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if(isSelfSharing()){
                            stopSelfSharing(new AsyncCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    showShareOptions(sharingButton);
                                }
                                @Override
                                public void onFailed(MeetError error) {
                                }
                            });
                        }else {
                            showShareOptions(sharingButton);
                        }
                    }
                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if( isSelfSharing()) {
                stopSelfSharing(new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        showShareOptions(sharingButton);
                    }
                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            }
            else {
                // With nobody sharing any more, share options open directly.
                showShareOptions(sharingButton);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            startScreenShare();
        }
    }

    /**
     * Asks the controller to stop the other user's share and reports back through the callback.
     */
    private void stopOtherSharing(AsyncCallback<Void> callback) {
        if (meetController != null) {
            meetController.stopOthersSharing(callback);
        }
    }

    private void stopSelfSharing(AsyncCallback<Void> callback) {
        if (meetController != null) {
            meetController.stopOwnSharing(callback);
        }
    }

    /**
     * From Lollipop on, the system screen-capture consent screen is shown and the share starts in
     * onActivityResult under code 8210. Older versions start at once with a null projection.
     */
    protected void startScreenShare() {
        if (meetController == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Context activity = getActivity();
            if (activity == null) {
                Log.d(TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            final MediaProjectionManager projectionManager =
                    (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(),
                    8210);
        } else {
            meetController.startScreenShare(null);
        }
    }

    /**
     * Only id 106 is acted on.
     */
    private void onStopSharingOptionClick(View anchor, int position){
        if(position == 106){
            stopSharing(true);
        }
    }

    /**
     * 104 stops the share. 105 adds a file: an add-files listener handles it if registered, else a
     * 2FA listener must complete before the picker opens, else the picker opens directly.
     */
    private void onFileOptionClick(View view, int position) {
        switch (position) {
            case 104:
                stopSharing(false);
                break;
            case 105:
                if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                    sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
                    break;
                }
                // The picker opens on completion whatever Boolean the callback carries; a 2FA
                // error is only logged and no picker opens.
                if (sessionController != null && sessionController.get2FAActionListener() != null) {
                    sessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                            showFileSharePicker();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: " +
                                    "errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                        }
                    });
                    break;
                }
                Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                showFileSharePicker();
                break;
            default:
                break;
        }
    }

    /**
     * showSheet is passed on to the controller unchanged.
     */
    private void stopSharing(boolean showSheet) {
        Log.d(TAG, "stopSharing()");
        if(meetController != null){
            meetController.stopSharing(showSheet);
        }
    }

    /**
     * Shows the file selector in the retained child fragment manager; does nothing after
     * permissionDelegate is released.
     */
    protected void showFileSharePicker() {
        if (permissionDelegate != null) {
            permissionDelegate.showFileSelector(getRetainedChildFragmentManager());
        }
    }

    /**
     * Opening asks the controller to open chat and shows the overlay; closing hides the overlay
     * and the keyboard.
     */
    private void toggleChat() {
        MeetManager.logToSession("[UserAction]clickOnChat");
        chatShown = !chatShown;
        if (chatShown) {
            openChatPanel();
            livechatHolder.setVisibility(View.VISIBLE);
        } else {
            livechatHolder.setVisibility(View.GONE);
            AppUtils.hideKeyboard(getContext(), livechatHolder);
        }
    }

    private void openChatPanel() {
        if(meetController != null){
            meetController.openChat();
        }
    }

    /**
     * A panel_id argument marks a fragment opened for a specific panel, and it suppresses the
     * automatic audio prompt.
     */
    protected boolean isPanelArgumentPresent() {
        final Bundle args = getArguments();
        if (args != null) {
            return args.containsKey("panel_id");
        }
        return false;
    }

    /**
     * Asks the user how to end or leave. Tablets use a button dialog, or a list dialog on the app
     * context when the activity is gone, and phones use a button dialog.
     */
    private void showEndMeetDialog(final View view) {
        // When isHost() is true, owners with save enabled see End and Save plus End,
        // and everyone else sees End. Otherwise only Leave is offered. Cancel does nothing.
        boolean canSave = isSessionOwner() && MeetFeatures.canRecordMeetNow();

        // The tablet dialog says "Ending Meet" when saving is possible. The phone dialog keeps the
        // end question for every host.
        if (AppUtils.isTablet(SdkDelegate.getContext())) {
            if (getActivity() != null) {
                // At click time the owner, host and recording checks are evaluated again, and the
                // positive button saves only when all still hold.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (isSessionOwner() && isHost() && MeetFeatures.canRecordMeetNow()) {
                                saveToBinder();
                            } else {
                                disconnectMeet();
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            disconnectMeet();
                        }
                        dialogInterface.dismiss();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity(), R.style.MXAlertDialog);
                if (isHost()) {
                    if (canSave) {
                        builder.setMessage(R.string.Ending_Meet);
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                builder.create().show();
            } else {
                // Without an activity the dialogs go through MXAlertDialog with the SDK context. A
                // non-host gets Leave, and a host without save gets End.
                int buttonId = R.string.End;
                int messageId = R.string.Do_you_want_to_end_your_Meet;
                getString(R.string.Do_you_want_to_end_your_Meet);
                int saveButtonId;
                if (!isHost()) {
                    buttonId = R.string.Leave;
                    messageId = R.string.Do_you_want_to_leave_meet_room;
                    getString(R.string.Do_you_want_to_leave_meet_room);
                    saveButtonId = -1;
                } else if (canSave) {
                    saveButtonId = R.string.End_and_Save;
                } else {
                    saveButtonId = -1;
                }

                // -1 means no save option, so a single confirm disconnects on accept.
                if (saveButtonId == -1) {
                    MXAlertDialog.showConfirmDialog(SdkDelegate.getContext(), null,
                            getString(messageId), buttonId, new MXAlertDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    disconnectMeet();
                                }

                                @Override
                                public void doPostExecute() {

                                }
                            });
                } else {
                    // Holds the resource ids of End and End and Save for the list dialog.
                    final ArrayList<Integer> items = new ArrayList<>();
                    items.add(buttonId);
                    items.add(saveButtonId);
                    MXAlertDialog.showItemListDialog(SdkDelegate.getContext(),
                            getString(R.string.Ending_Meet), items,
                            new MXAlertDialog.ItemSelectCallback() {
                                @Override
                                public void onItemSelected(int index) {
                                    if (index == items.get(0).intValue()) {
                                        disconnectMeet();
                                    } else if (index == items.get(1).intValue()) {
                                        saveToBinder();
                                    }
                                }

                                @Override
                                public void doPostExecute() {
                                }
                            });
                }
            }
        } else if (getActivity() != null) {
            // The same button logic as the tablet dialog; Cancel and cancelling the dialog do
            // nothing.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isSessionOwner() && isHost() && MeetFeatures.canRecordMeetNow()) {
                            saveToBinder();
                        } else {
                            disconnectMeet();
                        }
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        disconnectMeet();
                    }
                    dialogInterface.dismiss();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity(), R.style.MXAlertDialog);
            if (isHost()) {
                builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                if (canSave) {
                    builder.setPositiveButton(R.string.End_and_Save, listener);
                    builder.setNeutralButton(R.string.End, listener);
                } else {
                    builder.setPositiveButton(R.string.End, listener);
                }
            } else {
                builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                builder.setPositiveButton(R.string.Leave, listener);
            }
            builder.setNegativeButton(R.string.Cancel, listener);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            builder.create().show();
        }
    }

    /**
     * Owner status means the controller allows saving the recording; false without a controller.
     */
    private boolean isSessionOwner() {
        return meetController != null && meetController.canSaveRecording();
    }

    /**
     * Opens binder selection with action id 139 for saving. Only folders are listed, the current
     * binder is hidden, and creating a binder follows its feature flag.
     */
    private void saveToBinder() {
        if (getActivity().isFinishing()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("action_id", 139);
        args.putString("action_type", "action_save");
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_current_binder", false);
        args.putBoolean("show_create_binder", FeatureFlags.getInstance().isEnabled(R.bool.enable_create_binder));
        NavigationUtils.startStackActivity(getActivity(),
                FragmentTypes.getActivityClass(8),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Reports the save result as a toast.
     */
    @Override
    public void onSaveCompleted() {
        NavigationUtils.showToast(SdkDelegate.getContext(),
                R.string.Saved_successfully);
    }

    @Override
    public void onSaveFailed(int code, String msg) {
        NavigationUtils.showToast(SdkDelegate.getContext(),
                R.string.Failed);
    }

    /**
     * Maps the flag to STARTED or STOPPED in MeetManager.
     */
    @Override
    public void setRecordingFlag(boolean enabled) {
        MeetManager.getInstance().setRecordingStatus(enabled ? SessionHandle.RecordingState.STARTED : SessionHandle.RecordingState.STOPPED);
    }

    @Override
    public void setSharingFlag(boolean enabled) {
        if (enabled && !MeetFeatures.canUseVoIP()) {
            MeetFeatures.canUseTelephony();
        }
    }

    /**
     * Shows a toast when a file cannot be previewed.
     */
    @Override
    public void onPreviewUnavailable() {
        NavigationUtils.showToast(getContext(), R.string.Preview_not_available);
    }

    /**
     * Only status 2050 shows the unsupported-file dialog; other codes are ignored.
     */
    @Override
    public void onFileDisplayError(int statusCode, String errorMessage) {
        if (statusCode == 2050) {
            MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.file_not_support), null);
        }
    }

    /**
     * A null error is ignored.
     */
    @Override
    public void onMeetError(MeetError error) {
        if (error == null) {
            return;
        }
        showMeetError(error);
    }

    /**
     * The spinner next to the audio button shows while audio is connecting.
     */
    @Override
    public void showLoading() {
        if (audioProgress != null) {
            audioProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (audioProgress != null) {
            audioProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Error code 3 shows the proxy message, 1030 the busy message, and 1033 and 1034 the rejoin
     * message. 1031 offers a retry that joins VoIP without auto-connect. Other codes show nothing.
     */
    @Override
    public void showMeetError(MeetError error) {
        final int errCode = error.getCode();
        switch (errCode) {
            case 3:
                MXAlertDialog.showSimpleMessageDialog(getActivity(),
                        getString(R.string.Proxy_Error_Please_contact_your_admin), null);
                break;
            case 1030:
                MXAlertDialog.showSimpleMessageDialog(getActivity(),
                        getString(R.string.Action_failed_as_another_operation_is_in_progress), null);
                break;
            case 1031:
                MXAlertDialog.showConfirmDialog(getActivity(), "",
                        getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network), R.string.Retry, new MXAlertDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                joinAudio(false);
                            }

                            @Override
                            public void doPostExecute() {

                            }
                        });
                break;
            case 1033:
            case 1034:
                MXAlertDialog.showSimpleMessageDialog(getActivity(),
                        getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void showSuccess(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows or hides the lock indicator when it exists.
     */
    @Override
    public void setLockState(boolean locked) {
        if (locked) {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requests the recording's public view URL only while meetBinderId is unset. The first
     * argument delivered, url, is what gets stored, and errors are ignored. A call made before the
     * answer arrives starts another request.
     */
    private void fetchBinderId() {
        if (meetBinderId == null) {
            MeetManager.getInstance().fetchMeetRecordingPublicViewUrl(new UrlCallback() {
                @Override
                public void onUrlReady(String url, String binderId, String placeHolder) {
                    meetBinderId = url;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * With this user's video running, offers switching to the other camera when there is more than
     * one, plus stopping video. Otherwise it goes straight to starting the front camera.
     */
    private void showVideoOptions(final View anchor) {
        final List<ActionItem> items = new ArrayList<>();
        if (MeetManager.getInstance().isVideoOn() && MeetManager.getInstance().isMyVideoOn()) {
            if (MXCamerasUtil.getCameraCount() > 1) {
                // Only the opposite camera is offered: front facing gives Back Camera (102), any
                // other facing gives Front Camera (101).
                if (MeetManager.getInstance().getVideoProvider().getCameraCapture().getFacing() == CameraFacing.Front) {
                    items.add(new ActionItem(102,
                            R.string.Back_Camera));
                } else {
                    items.add(new ActionItem(101,
                            R.string.Front_Camera));
                }
            }
            items.add(new ActionItem(103,
                    R.string.stop_my_video));
            // Tablets, or builds with the action sheet flag off, get a popup menu keyed by action
            // id; others get an action sheet.
            if (AppUtils.isTablet(getContext()) ||
                    !FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu videoPopup = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < items.size(); i++) {
                    ActionItem item = items.get(i);
                    videoPopup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                videoPopup
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                onVideoOptionClick(item.getItemId());
                                return false;
                            }
                        });
                videoPopup.show();
            } else {
                final ActionSheet.Builder actionSheetBuilder = ActionSheet
                        .createBuilder(getContext(), getFragmentManager());
                actionSheetBuilder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
                actionSheetBuilder.setCancelableOnTouchOutside(true);
                actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int position) {
                        onVideoOptionClick(position);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                });
                actionSheetBuilder.setOtherButtonTitles(items);
                actionSheetBuilder.setTag("action_sheet");
                actionSheetBuilder.show();
            }
        } else {
            onVideoOptionClick(101);
        }
    }

    /**
     * Nothing happens without a video fragment. 101 prefers the front camera, 102 uses the back
     * one and 103 stops this user's video.
     */
    private void onVideoOptionClick(int actionId) {
        if (videoFragment == null) {
            return;
        }
        switch (actionId) {
            case 101:
                int camId = MXCamerasUtil.getFrontCameraId();
                // A front camera id of -1 falls back to the back camera.
                if (camId == -1) {
                    camId = MXCamerasUtil.getBackCameraId();
                }
                requestVideo(camId);
                break;
            case 102:
                requestVideo(MXCamerasUtil.getBackCameraId());
                break;
            case 103:
                stopMyVideo();
                break;
            default:
                break;
        }
    }

    private void stopMyVideo() {
        if (meetController != null) {
            meetController.stopVideo();
        }
    }

    /**
     * mute is the current mute state, so a muted user is unmuted (107) and an unmuted one is muted
     * (108). Unmuting is allowed for hosts, and for anyone else only when attendees may unmute
     * themselves.
     */
    private void applyAudioAction(SessionRoster roster, boolean mute) {
        if (mute) {
            if (roster.isHost() || (MeetFeatures.canUnmuteByAttendee() &&
                    !roster.isHost())) {
                onAudioOptionClick(107);
            }
        } else {
            onAudioOptionClick(108);
        }
    }

    /**
     * A tap toggles mute for telephony or VoIP users. A user without audio joins VoIP directly
     * when it is the only choice, or gets the audio options dialog.
     */
    private void showAudioOptions(final View anchor) {
        SessionRoster roster = getCurrentRoster();
        if (roster == null) {
            return;
        }

        final List<ActionItem> items = new ArrayList<>();
        if (roster.isInTelephony()) {
            applyAudioAction(roster, roster.isTelephoneMuted());
        } else if (roster.isInVoip()) {
            applyAudioAction(roster, roster.isMuted());
        } else {
            boolean voipEnabled = MeetFeatures.canUseVoIP();
            boolean dialInEnabled = MeetFeatures.canUseTelephony() &&
                    MeetManager.getInstance().hasTelephony();
            // Example: VoIP allowed and no dial-in starts VoIP at once; both allowed opens the
            // dialog to choose.
            if (voipEnabled && !dialInEnabled) {
                startVoIP();
            } else {
                showVoiceOptions(false);
            }
        }
        if (items.size() > 0) {
            if (AppUtils.isTablet(getContext()) ||
                    !FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu audioPopup = new PopupMenu(getContext(), anchor);
                for (int i = 0; i < items.size(); i++) {
                    ActionItem item = items.get(i);
                    audioPopup.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }

                audioPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionClick(item.getItemId());
                        return false;
                    }
                });
                audioPopup.show();
            } else {
                final ActionSheet.Builder actionSheetBuilder = ActionSheet
                        .createBuilder(getContext(), getFragmentManager());
                actionSheetBuilder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
                actionSheetBuilder.setCancelableOnTouchOutside(true);
                actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int position) {
                        onAudioOptionClick(position);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                });
                actionSheetBuilder.setOtherButtonTitles(items);
                actionSheetBuilder.setTag("action_sheet");
                actionSheetBuilder.show();
            }
        }
    }

    /**
     * 107 unmutes, 108 mutes, 109 mutes everyone and 110 leaves audio; each user action is logged
     * first.
     */
    private void onAudioOptionClick(int actionId) {
        Log.d(TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case 107:
                MeetManager.logToSession("[UserAction]onAudioOptionItemClick unmuteSelf");
                unmuteSelf();
                break;
            case 108:
                MeetManager.logToSession("[UserAction]onAudioOptionItemClick muteSelf");
                muteSelf();
                break;
            case 109:
                clickMuteAll();
                break;
            case 110:
                MeetManager.logToSession("[UserAction]onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    private void leaveAudio() {
        if (meetController != null) {
            meetController.leaveAudio();
        }
    }

    private void unmuteSelf() {
        if (meetController != null) {
            meetController.unmute();
        }
    }

    private void muteSelf() {
        if (meetController != null) {
            meetController.mute();
        }
    }

    /**
     * Ends the meeting through the controller; this is the disconnect used by every end dialog.
     */
    protected void disconnectMeet() {
        if (meetController != null) {
            meetController.endMeet();
        }
    }

    /**
     * Offers Share Pages (3) and Share Screen (4) as allowed; with neither allowed nothing opens.
     * Tablets, or builds with the action sheet flag off, get a popup menu; others get an action
     * sheet.
     */
    private void showShareOptions(final View anchor) {
        if (!MeetFeatures.canShareScreen() && !MeetFeatures.canShareDocument()) {
            return;
        }
        if (AppUtils.isTablet(SdkDelegate.getContext()) ||
                !FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu sharePopup = new PopupMenu(getContext(), anchor);
            if (MeetFeatures.canShareDocument()) {
                sharePopup.getMenu().add(0, 3, 0, R.string.Share_Pages);
            }
            if (MeetFeatures.canShareScreen()) {
                sharePopup.getMenu().add(0, 4, 0, R.string.Share_Screen);
            }
            sharePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionClick(item.getItemId());
                    return false;
                }
            });
            sharePopup.show();
        } else {
            final List<ActionItem> items = new ArrayList<ActionItem>();
            if (MeetFeatures.canShareDocument()) {
                items.add(new ActionItem(3, R.string.Share_Pages));
            }
            if (MeetFeatures.canShareScreen()) {
                items.add(new ActionItem(4, R.string.Share_Screen));
            }

            final ActionSheet.Builder actionSheetBuilder = ActionSheet
                    .createBuilder(getContext(), getFragmentManager());
            actionSheetBuilder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
            actionSheetBuilder.setCancelableOnTouchOutside(true);
            actionSheetBuilder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int position) {
                    onShareOptionClick(position);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            actionSheetBuilder.setOtherButtonTitles(items);
            actionSheetBuilder.setTag("action_sheet");
            actionSheetBuilder.show();
        }
    }

    /**
     * Blocked sharing shows the busy warning. 3 opens the file flow, with the same listener and
     * 2FA precedence as Add File; 4 starts screen sharing.
     */
    protected void onShareOptionClick(int actionId) {
        Log.d(TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        if (isSharingBlocked()) {
            showSharingBusyWarning();
            return;
        }

        switch (actionId) {
            case 3:
                if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                    sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
                } else {
                    if (sessionController != null && sessionController.get2FAActionListener() != null) {
                        sessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                                showFileSharePicker();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "AbsMeetFragment add file 2FA: onError() called with: " +
                                        "errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                        showFileSharePicker();
                    }
                }
                // For a session owner, the controller's file-sharing preparation runs right after
                // the picker is requested, whichever path opened it.
                if (isSessionOwner()) {
                    stopSharingInternal();
                }
                break;
            case 4:
                startScreenShare();
                break;
            default:
                break;
        }
    }

    private void stopSharingInternal() {
        if(meetController != null) {
            meetController.prepareFileSharing();
        }
    }

    /**
     * Posts the status as code 1002 so it is handled on messageHandler's looper rather than the
     * caller's thread.
     */
    @Override
    public void onMeetStateChanged(CallStatus callStatus) {
        Message message = Message.obtain(messageHandler, 1002);
        message.obj = callStatus;
        message.sendToTarget();
    }

    /**
     * An empty or null name shows the Unknown string.
     */
    @Override
    public void setTitleText(String name) {
        if (calleeNameView != null) {
            if (!TextUtils.isEmpty(name)) {
                calleeNameView.setText(name);
            } else {
                calleeNameView.setText(R.string.Unknown);
            }
        }
    }

    /**
     * Only applies once initCallView has created the avatar.
     */
    @Override
    public void setCalleeAvatar(String name, String email) {
        if (calleeAvatar != null) {
            calleeAvatar.setAvatarInfo(name, email);
        }
    }

    /**
     * Builds the more-options list keyed by action id. It includes invite, participants, mute all,
     * leave audio, lock or unlock, recording control and link actions, each gated by features and
     * role.
     */
    protected ArrayAdapter<String> createMoreOptions(View v, AlertDialog.Builder builder) {
        SparseIntArray actions = new SparseIntArray();
        boolean isHost = MeetManager.getInstance().isHost();
        boolean canInvite = MeetFeatures.canInviteParticipant() && isHost;
        boolean hasRight = MeetFeatures.canInviteAttendee() && !isHost;
        if ("citi".equals("universal")) {
            if(canInvite || hasRight){
                actions.put(0, R.string.Invite);
            }
        } else {
            // Invite appears only in call mode, for a host allowed to invite participants or a
            // non-host allowed to invite attendees.
            if (MeetManager.getInstance().isCallMode() && (canInvite || hasRight)) {
                actions.put(0, R.string.Invite);
            }

            if (MeetFeatures.canUseAttendeeView()) {
                actions.put(1, R.string.Participants);
            }

            SessionRoster me = getCurrentRoster();

            if (me != null) {
                // Mute All needs presenter or host rights and some audio. Leave Audio is offered
                // only to VoIP users.
                if (me.isInTelephony()) {
                    if (me.isPresenter() || me.isHost()) {
                        actions.put(2, R.string.Mute_All);
                    }
                } else if (me.isInVoip()) {
                    if (me.isPresenter() || me.isHost()) {
                        actions.put(2, R.string.Mute_All);
                    }
                    actions.put(10, R.string.Leave_Audio);
                }
            } else {
                Log.i(TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
            }

            // Lock and recording entries appear only when isHost() is true. Lock
            // appears only for personal rooms, labelled from isMeetLocked().
            if (isHost()) {
                // Lock entries appear only for personal rooms and show the opposite of the current
                // lock state.
                Binder binder = MeetManager.getInstance().getBinderObject();
                if (binder != null && binder.isPersonalRoom()) {
                    if (isMeetLocked()) {
                        actions.put(4, R.string.UnLock_meet_access);
                    } else {
                        actions.put(3, R.string.Lock_meet_access);
                    }
                }
                // Recording control needs both recording flags and the recording feature, and
                // either the named app or a recording control that is not hidden.
                if (FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_recording) && MeetFeatures.canRecordMeet() && FeatureFlags
                        .getInstance().isEnabled(R.bool.enable_meet_recording_control) && ("Belrazo Android"
                        .equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName()) || !MeetFeatures.isRecordingControlHidden())) {
                    // A state other than PAUSED, RESUMED or STARTED, including null, offers Start.
                    // PAUSED offers Resume, and RESUMED or STARTED offer Stop.
                    SessionHandle.RecordingState status = getMeetState();
                    if (status != SessionHandle.RecordingState.PAUSED &&
                            status != SessionHandle.RecordingState.RESUMED &&
                            status != SessionHandle.RecordingState.STARTED) {
                        actions.put(5, R.string.Start_Record);
                    } else if (status == SessionHandle.RecordingState.PAUSED) {
                        actions.put(7, R.string.Resume_Record);
                    } else {
                        actions.put(6, R.string.stop_record);
                    }
                }
            }

            if (MeetFeatures.canUseMeetLink()) {
                actions.put(8, R.string.Copy_Meet_Link);
            }

            if (MeetFeatures.canShowMeetLink()) {
                actions.put(9, R.string.SMS_Meet_Link);
            }
        }

        return AppUtils.createSingleChoiceAdapter(getActivity(), actions, 10);
    }

    /**
     * Replaces the call view with the meeting control fragment. The call layout is removed if
     * attached, chat is enabled, the control fragment is added once and the title shown.
     */
    @Override
    public void switchToMeetView() {
        if (getActivity() == null) {
            return;
        }
        if (meetControlContainer != null && isMeetControlAttached()) {
            meetControlContainer.removeView(callContainer);
        }
        setChatEnabled(true);
        final FragmentManager fm = getRetainedChildFragmentManager();
        MeetControlFragment meetControlFragment = (MeetControlFragment) FragmentUtils.findFragmentById(fm, R.id.meet_control_container);
        // The find-or-add keeps a single control fragment across repeated calls; its listener is
        // set each time.
        if (meetControlFragment == null) {
            meetControlFragment = new MeetControlFragment();
            FragmentUtils.addFragmentById(fm, meetControlFragment, null, R.id.meet_control_container);
        }
        meetControlFragment.setListener(this);

        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The join request starts VoIP.
     */
    @Override
    public void onJoinDialogRequested() {
        startVoIP();
    }

    /**
     * The invite request opens the dial-in screen.
     */
    @Override
    public void onInviteDialogRequested() {
        showDialInDialog();
    }

    /**
     * Only toggles the chat button's enabled state.
     */
    protected void setChatEnabled(boolean enabled) {
        if (livechatButton != null) {
            livechatButton.setEnabled(enabled);
        }
    }

    /**
     * True only while the call layout from initCallView is inside a parent.
     */
    protected boolean isMeetControlAttached() {
        return callContainer != null && callContainer.getParent() != null;
    }

    /**
     * Opens the dial-in screen in a stack activity; it uses the SDK context but requires an
     * attached fragment.
     */
    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }
        Bundle args = new Bundle();
        NavigationUtils.startStackActivity(SdkDelegate.getContext(),
                FragmentTypes.getActivityClass(8),
                DialInFragment.class.getName(), args);
    }

    /**
     * Stores the result code on the activity and finishes it now or after the delay. A 1500 ms
     * delay posts code 2, and messageHandler finishes only if still attached then.
     */
    protected void finishWithDelay(int destroyResultCode, long delay) {
        Log.i(TAG, "finish(resultCode = " + destroyResultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(TAG, "finish: activity finished");
            return;
        }
        Log.i(TAG, "finish");
        finishing = true;
        getActivity().setResult(destroyResultCode);

        if (delay > 0L) {
            messageHandler.sendEmptyMessageDelayed(2, delay);
        } else {
            finishMeetActivity();
        }
    }

    /**
     * Creates one looping player on first use and starts it, together with the ripple animation
     * when present.
     */
    protected void playRingback() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    /**
     * Releases and nulls the player so the next playRingback builds a fresh one; the ripple stops
     * too.
     */
    protected void stopRingback() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    /**
     * Shows the not-joined icon when at least one other participant has joined the meeting without
     * VoIP or telephony audio; otherwise hides it.
     */
    private void updateJoinIndicator() {
        int visibility = View.GONE;
        // Each participant is treated as a SessionRoster.
        for (Participant participant : MeetManager.getInstance().getParticipants()) {
            SessionRoster roster = (SessionRoster) participant;
            // Check other user(s) of audio status.
            if (!roster.isMyself() &&
                    roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED &&
                    !roster.isInVoip() && !roster.isInTelephony()) {
                visibility = View.VISIBLE;
            }
        }
        if (notJoinedIcon != null) {
            notJoinedIcon.setVisibility(visibility);
        }
    }

    /**
     * CONNECTING and CONNECTED are handled alike: the first one stamps the connect time in the
     * field and in MeetManager, and both call onMeetConnecting. Other statuses and null are
     * ignored.
     */
    protected void updateConnectionState(final CallStatus callStatus) {
        if (callStatus != null) {
            switch (callStatus) {
                // Example: CONNECTING at time T stores T, and a later CONNECTED keeps T because
                // the field is no longer 0.
                case CONNECTING:
                    if (connectStartTime == 0L) {
                        long timestamp = System.currentTimeMillis();
                        MeetManager.getInstance().setSessionTimestamp(timestamp);
                        connectStartTime = timestamp;
                    }
                    onMeetConnecting();
                    break;
                case CONNECTED:
                    if (connectStartTime == 0L) {
                        long timestamp = System.currentTimeMillis();
                        MeetManager.getInstance().setSessionTimestamp(timestamp);
                        connectStartTime = timestamp;
                    }
                    onMeetConnecting();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the call layout and adds it to meetControlContainer, so it needs onViewCreated to
     * have set that container. The title is hidden while the call view is up.
     */
    protected void initCallView() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        callContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        callFlipper = (ViewFlipper) callContainer.findViewById(R.id.call_flipper);
        // Child 1 of the call flipper is the keypad; its hide and end buttons report to this
        // fragment's onClick.
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }

        // The keypad button starts disabled and is styled here before any call state arrives.
        keypadButton = (MeetBgCallButton) callContainer.findViewById(R.id.btn_keypad);
        if (keypadButton != null) {
            keypadButton.setEnabled(false);
            keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
            keypadButton.setText(R.string.UC_keypad);
            keypadButton.setTextColor(SdkDelegate.getColor(R.color.color_black));
            keypadButton.setOnClickListener(this);
        }

        Log.d(TAG, "onViewCreated====");
        rippleView = (MXRippleView) callContainer.findViewById(R.id.ripple_view);
        calleeNameView = (TextView) callContainer.findViewById(R.id.tv_callee_name);
        callStatusView = (TextView) callContainer.findViewById(R.id.tv_status);
        calleeAvatar = (MXAvatarImageView) callContainer
                .findViewById(R.id.iv_avatar);
        notJoinedIcon = (ImageView) callContainer.findViewById(R.id.iv_audio_not_joined);
        notJoinedIcon.setColorFilter(BrandingManager.getInstance().getMeetColorFilter());
        durationView = (TextView) callContainer.findViewById(R.id.tv_duration);
        // The duration starts at "00:00" and stays hidden until a subclass shows it.
        durationView.setText(DateUtils.formatElapsedTime(0L));
        durationView.setVisibility(View.GONE);

        meetControlContainer.addView(callContainer);
    }

    /**
     * Handles the call-view controls that use this fragment as click listener: keypad shows the
     * keypad, hide returns to the call screen, and the floating dial button runs the end flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (id == R.id.dialpad_floating_action_button) {
            onEndClick(v);
        }
    }

    /**
     * DTMF input always throws here.
     */
    @Override
    public void onKeypadInput(String dtmf) {
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    /**
     * The keypad takes over the screen, so the bars hide and the call flipper moves to child 1.
     */
    private void showKeypad() {
        setControlsVisible(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    /**
     * Returns to child 0 and shows the bars again.
     */
    private void hideKeypad() {
        setControlsVisible(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    /**
     * A close request toggles the bars.
     */
    @Override
    public void onCloseRequested() {
        setControlsVisible(!controlsVisible);
    }

    /**
     * A tap on the video area toggles the bars by header visibility.
     */
    @Override
    public void onVideoAreaTapped() {
        toggleFullScreen();
    }

    /**
     * Reports the last requested bar state, not the animated visibility.
     */
    @Override
    public boolean areControlsVisible() {
        return controlsVisible;
    }

    /**
     * Stored for the quit broadcast's org id extra.
     */
    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    private void onCallIdClick(View view) {

    }

    @Override
    public void onKeypadDismissed() {

    }

    @Override
    public void onProgress(int progress, int total) {

    }

    @Override
    public void onStatusMessage(int code, String message) {

    }

    @Override
    public void onTick(long progress, long total, long streamId) {

    }

    /**
     * Empty here; setVideoState and showNetworkError call it, so subclasses can react by
     * overriding it.
     */
    @Override
    public void setAudioState(boolean enabled) {

    }

    /**
     * Empty default called when connecting or connected status arrives; subclasses override it.
     */
    protected void onMeetConnecting() {

    }

    /**
     * Called by quitMeet only inside LiveMeetActivity, after the meeting service stops and before
     * the quit broadcast.
     */
    protected abstract void onQuitMeet();

    @Override
    public void onStatusCodeChanged(int currentStatus, String errorMessage) {

    }

    @Override
    public void onMeetViewUpdated() {

    }

    /**
     * The four panel transitions handled by handleSessionState.
     */
    protected enum SessionState {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        /**
         * Holds the number given to each constant; nothing in this class reads it.
         */
        private int value;

        SessionState(int value) {
            this.value = value;
        }
    }
}
