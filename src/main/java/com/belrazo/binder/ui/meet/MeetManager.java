/*
 * Owns the single meet session the app can be in and everything layered on it. It starts or joins
 * a session through SessionManager and stores the returned SessionProvider. On top of that
 * provider it joins VoIP audio, chat, video, screen share and file presenting, keeping each in its
 * own provider field, and most public methods first check that a session provider exists. Session,
 * roster, annotation and tool callbacks from the meet SDK are turned into numbered MeetEventBus
 * events for the UI. App foreground and background changes, activity focus and the proximity
 * sensor feed back into video, the floating window and the screen-off wake lock. resetMeetState is
 * the shared end of the leave, end, expiry and session-ended paths; it clears every provider and
 * flag, and initialize must have run before getInstance returns anything but null.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.audio.AudioController;
import com.belrazo.binder.core.MeetSettings;
import com.belrazo.binder.core.MeetSettingsLoader;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.model.service.UrlCallback;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.call.impl.CallStarter;
import com.belrazo.binder.ui.common.ConfigPrefs;
import com.belrazo.binder.ui.common.SettingsManager;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.meet.video.layout.VideoView;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXAlertDialog.DialogCallback;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.core.audio.VoipManager;
import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.camera.CameraFacing;
import com.belrazo.meetsdk.MeetAnnotationTool;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatSession;
import com.belrazo.meetsdk.FilePresentingSettings;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareSettings;
import com.belrazo.meetsdk.VideoSettings;
import com.belrazo.meetsdk.audio.AudioProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.filepresenting.AnnotationSession;
import com.belrazo.meetsdk.screenshare.MeetSdkSharePage;
import com.belrazo.meetsdk.session.ActivityTracker;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.meetsdk.session.SessionManager;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.meetsdk.video.VideoProviderListener;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.calls.impl.CallManager;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.call.MeetCallController;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MeetManager implements SensorEventListener, SettingsManager.AppStateListener {
    private static final String TAG = "d";
    /**
     * Simple class names that startScreenShare passes to the screen-share controller as views to
     * ignore. The static block below fills it with the floating meet view's class name, and it is
     * never cleared.
     */
    private static final List<String> floatViewClassNames = new ArrayList<>();
    /**
     * Singleton created by initialize under double-checked locking. It is volatile so that a
     * thread reading it as non-null also sees the fully built manager. Static helpers such as
     * isMeetInProgress, isCurrentMeet and logToSession treat null as "no manager yet" and return
     * early.
     */
    private static volatile MeetManager instance;

    static {
        floatViewClassNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    private Application application;
    /**
     * Created on demand by prepareAudioCall or joinAudioCall, and set back to null by
     * resetMeetState, so each meet gets a fresh CallStarter.
     */
    private CallEntry callEntry;
    /**
     * Cache of the meet binder's tags. getTagValue fills it on its first lookup, and
     * resetMeetState drops it so the next session fetches its own tags.
     */
    private List<Tag> kvEntries;
    /**
     * Per-meet override for auto-joining VoIP and auto-starting video. While it is null,
     * isAutoJoinVoip and isAutoStartVideo fall back to MeetFeatures. resetAudioFlag and
     * resetVideoFlag clear single fields but keep the object, so after them the override still
     * wins and reads false. resetMeetState sets it back to null.
     */
    private MeetSettings.MeetSettingsFlags meetFlags;
    /**
     * Cleared by resetMeetState and not otherwise read or written by the code here.
     */
    private boolean resetPending;
    /**
     * The last toast made by showToast. It is kept so that a toast still on screen suppresses the
     * next one, and so that resetMeetState can cancel it.
     */
    private Toast toast;
    /**
     * Set in the constructor. Each successful start or join registers this manager with it as an
     * app-state listener, and resetMeetState unregisters it.
     */
    private SettingsManager settingsManager;
    /**
     * Holds what joinMeetWithAccount still has to do after joining (chat, audio and video). It is
     * run at once when a host is present, or later by invokeDeferredStart when a personal room had
     * to wait for its host.
     */
    private DeferredMeetStart deferredStart;
    private PowerManager powerManager;
    /**
     * Screen-off lock tied to the proximity sensor. initWakeLock creates it, onSensorChanged
     * acquires and releases it, and resetMeetState releases it and drops the reference, so
     * initWakeLock has to run again for the next meet.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Read by onSensorChanged from the sensor callback, hence volatile. While it is false, every
     * proximity reading releases the wake lock. The session start and join paths set it true, and
     * resetMeetState leaves it false.
     */
    private volatile boolean proximityEnabled = true;
    /**
     * Snapshot taken by suppressNotificationFlags of the video and audio notification switches.
     * restoreNotificationFlags puts the snapshot back only while flagsSaved is set.
     */
    private boolean flagsSaved, savedVideoFlag, savedAudioFlag;

    /**
     * Whether my own camera should be capturing. turnOnMyVideo sets it as soon as the start
     * request is sent, and the turn-off, leave, disconnect and reset paths clear it.
     * checkToJoinOrLeaveVideo uses it to avoid asking to leave video while my camera runs.
     */
    private boolean myVideoOn;
    /**
     * Set by onBackground when my camera was on as video was left. It tells onForeground to
     * restart the camera after rejoining video.
     */
    private boolean videoPausedForBackground;
    /**
     * Camera facing saved by onBackground so that onForeground can reopen the same camera.
     * resetMeetState sets it back to Front.
     */
    private CameraFacing cameraPosition;
    /**
     * Video surface handed to the session's joinVideo. It is created on the first join, reused
     * afterwards, and detached and dropped by leaveVideo and resetMeetState. Roster callbacks
     * update it only while it exists.
     */
    private VideoView videoView;

    /**
     * Gates the toasts for joining, leaving and audio changes of rosters. It starts false,
     * setRosterNotificationsEnabled changes it, and resetMeetState clears it.
     */
    private boolean rosterNotifications;

    /**
     * Video join lifecycle. Only the Joining value is read, through isVideoJoining; isVideoJoined
     * looks at videoProvider instead, so the two can differ while a join or leave is in flight.
     */
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private SessionProvider sessionProvider;
    private ChatSession chatProvider;
    private AudioProvider audioProvider;
    private VoipManager voipManager;
    private MeetSdkSharePage screenShareProvider;
    private AnnotationSession fileShareProvider;
    private VideoProviderListener videoProvider;
    /**
     * Fetched when the manager is constructed. restoreVoip uses it to put the audio mode back to
     * normal before rejoining VoIP.
     */
    private AudioManager audioManager = (AudioManager) SdkDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Latest network-quality event per participant id, fed by the audio listener.
     * getNetworkQuality reads it, and resetMeetState clears it.
     */
    private HashMap<String, AudioSession.MeetUserEvent> peerQualities = new HashMap<>();
    /**
     * Lock used only by getMyRoster and getHostRoster around their reads of sessionProvider. Other
     * accessors read the field without it.
     */
    private Object sessionLock = new Object();
    /**
     * Counts chat messages from other participants since the last reset. It is incremented in
     * onMessagesAdded and zeroed by resetJoinedChatCount, which resetMeetState also calls.
     */
    private AtomicInteger joinedChatCount = new AtomicInteger(0);
    /**
     * Time and text of the last toast shown. showToast drops a repeat of the same text inside ten
     * seconds, and resetMeetState clears both.
     */
    private long lastToastTime = 0;
    private String lastToastMessage = null;
    /**
     * One-shot guards so that the will-expire warning and the expired notice each fire once per
     * session. resetMeetState clears both.
     */
    private boolean expiryWarned = false;
    private boolean expiryNotified = false;
    /**
     * True between a reconnect starting and its success, timeout or the session's end.
     * isReconnecting exposes it to callers.
     */
    private boolean reconnecting = false;
    /**
     * When true this client stays out of the screen share as a viewer. checkToJoinScreenShare
     * returns early, a join that completes while hidden is stopped at once, and
     * setScreenShareHidden applies changes right away for viewers.
     */
    private boolean screenShareHidden = false;
    /**
     * Set when this client's own startScreenShare succeeds. onScreenShareStopped reads it to
     * decide whether to bring the meet back to full screen, then clears it.
     */
    private boolean screenSharePresenter = false;
    /**
     * Unique ids invited from this client, keyed by org id, with "key_no_org" holding ungrouped
     * ones. inviteUsers fills it. onRosterEnter reports a newcomer as invited only if the map is
     * empty or the newcomer is listed under its org key.
     */
    private Map<String, List<String>> orgInvitees = new HashMap<>();

    /**
     * Timer and expiry callbacks of the session. Each successful start, account join and anonymous
     * join installs this listener on the new provider.
     */
    private SessionHandle.SessionEventListener sessionTimerListener = new SessionHandle.SessionEventListener() {

        @Override
        public void onSessionUpToDate(MeetSdkTypes sessionInfo) {
            Log.d(TAG, "onSessionUpToDate");
        }

        @Override
        public void onProgress(MeetSdkTypes sessionInfo, long elapsedMilliseconds) {
            // The limit depends on role: a host is checked against getMeetDurationMax, anyone else
            // against getGlobalMeetDurationMax. A limit of 0 skips all expiry handling.
            long totalMeetValidTime = !isHost() ? UsageLimits.getGlobalMeetDurationMax() : UsageLimits.getMeetDurationMax();
            if (totalMeetValidTime == 0) {
                return;
            }
            // Worked example: a limit of 3,600,000 ms with 3,360,000 ms elapsed leaves 240,000 ms.
            // That is above 0 and below the 300,000 ms threshold, so the host is warned once with
            // 60 total and 4 remaining minutes; both use integer division, so minutes are
            // truncated.
            long leftTime = totalMeetValidTime - elapsedMilliseconds;
            if (isHost() && !expiryWarned && leftTime > 0 && leftTime < 5 * 60 * 1000) { // less than five minutes left
                // The meet session object is looked up in ActionListenerManager by session id. Its
                // listener fires only if the object exists and has one set; the MeetState
                // expiration listener is called on its own, independently of it.
                MeetSessionImpl sessionImpl = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getSessionId(), "MeetSession");
                if (sessionImpl != null && sessionImpl.getOnMeetWillExpiredEventListener() != null) {
                    sessionImpl.getOnMeetWillExpiredEventListener().onEvent(new MeetExpiredData(totalMeetValidTime / (60 * 1000), leftTime / (60 * 1000)));
                }

                if (MeetState.getExpirationListener() != null) {
                    MeetState.getExpirationListener().onMeetWillExpire(getSessionId(), leftTime, totalMeetValidTime);
                }

                // Set only after both listeners ran, so later progress ticks inside the
                // five-minute window do not warn again. No warning is sent when elapsed time jumps
                // past the limit in one tick.
                expiryWarned = true;
            }
        }

        @Override
        public void onSessionExpired(MeetSdkTypes sessionInfo) {
            // Only the host notifies and ends the meet. Listeners are told once per session, but
            // every later onSessionExpired while still host asks to end the meet again.
            if (isHost() && !expiryNotified) {
                long limit = UsageLimits.getMeetDurationMax();
                MeetSessionImpl sessionImpl = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getSessionId(), "MeetSession");
                if (sessionImpl != null && sessionImpl.getOnMeetExpiredEventListener() != null) {
                    // The cast applies to limit before the division, so a limit of 3,600,000 ms is
                    // reported as 60 minutes.
                    sessionImpl.getOnMeetExpiredEventListener().onEvent((int) limit / (60 * 1000));
                }

                if (MeetState.getExpirationListener() != null) {
                    MeetState.getExpirationListener().onMeetExpired(getSessionId(), limit);
                }

                expiryNotified = true;
            }

            if (isHost()) {
                // endMeet checks host status again, so no end request is sent if the role has
                // moved in the meantime.
                endMeet(new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "End meet because of expiration failed and error code is " + error.getCode()
                                + ", error message is " + error.getMessage());
                    }

                });
            }
        }
    };

    /**
     * Passed to SessionManager when starting or joining. It turns session and roster callbacks
     * into MeetEventBus events and keeps video, screen share, host and notifications in step with
     * the meet.
     */
    private MeetSdkTypes.SessionCallback sessionEventsListener = new MeetSdkTypes.SessionCallback() {

        @Override
        public void onSessionStartReconnecting(MeetSdkTypes sessionInfo) {
            // The flag is exposed through isReconnecting, and the floating window is told as well
            // so it can show the reconnecting state.
            reconnecting = true;
            MeetEventBus.post(new MeetEventBus.MeetValueEvent(265));

            Log.w(TAG, "onSessionStartReconnecting");

            FloatingMeetManager.getInstance().onReconnecting();
        }

        @Override
        public void onSessionReconnected(MeetSdkTypes sessionInfo) {
            Log.i(TAG, "onSessionReconnected");

            reconnecting = false;
            MeetEventBus.post(new MeetEventBus.MeetValueEvent(264));

            FloatingMeetManager.getInstance().onReconnected();

            // re-join the screen share that is still going on
            if (isScreenSharingStarted() && getScreenShareProvider() == null) {
                // After a reconnect the local screen-share provider can be gone while the share
                // goes on. Since isScreenSharingStarted returns false for a presenter without a
                // provider, this rejoin only happens for viewers.
                checkToJoinScreenShare();
            }
            // re-claim the host when the meet was created by me
            SessionRoster myRoster = getMyRoster();
            if (myRoster != null && myRoster.isInTelephony() && getHostRoster() == null) {
                Binder bindingObj = getBinderObject();
                if (bindingObj != null) {
                    BoardMember meetCreator = bindingObj.getOwner();
                    if (meetCreator != null && meetCreator.isMyself()) {
                        reclaimHost(null);
                    }
                }
            }
        }

        @Override
        public void onSessionReconnectTimeout(MeetSdkTypes sessionInfo) {
            // A reconnect timeout leaves the meet; leaveMeet resets all state when the leave call
            // returns, whether it succeeded or not.
            reconnecting = false;
            MeetEventBus.post(new MeetEventBus.MeetValueEvent(266));
            leaveMeet(null);
        }

        @Override
        public void onRecordingStatusChanged(MeetSdkTypes sessionInfo, MeetSdkTypes.RecordingStatus errorCode) {
            // The parameter named errorCode holds the new RecordingStatus, which is sent as the
            // payload of a close event with code 1281.
            MeetEventBus.MeetCloseEvent event = new MeetEventBus.MeetCloseEvent(1281);
            event.setData(errorCode);

            MeetEventBus.post(event);
        }

        @Override
        public void onComponentStarted(MeetSdkTypes sessionInfo, MeetSdkTypes.ComponentType type) {

            // A newly started screen share is joined automatically after posting 519, and a file
            // presentation is joined the same way. Both checkToJoin methods skip the presenter.
            if (type == MeetSdkTypes.ComponentType.ScreenShare) {
                MeetEventBus.post(new MeetEventBus.MeetQuadEvent(519));
                checkToJoinScreenShare(); // join automatically
            } else if (type == MeetSdkTypes.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }

        }

        @Override
        public void onComponentStopped(MeetSdkTypes sessionInfo, MeetSdkTypes.ComponentType type) {
            if (type == MeetSdkTypes.ComponentType.ScreenShare) {
                MeetEventBus.post(new MeetEventBus.MeetQuadEvent(520));
            }
        }

        @Override
        public void onSessionEnded(MeetSdkTypes sessionInfo) {
            Log.d(TAG, "onSessionEnded");

            // When the session ends, resetMeetState nulls sessionProvider, so isMeetInProgress and
            // every role query turn false for the rest of the app.
            reconnecting = false;
            MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
            resetMeetState();
        }

        @Override
        public void onSessionLockChanged(boolean isLocked) {
            // The new lock state travels in the event's value field.
            MeetEventBus.MeetValueEvent event = new MeetEventBus.MeetValueEvent(267);
            event.value = isLocked;
            MeetEventBus.post(event);
        }

        @Override
        public void onRosterEnter(MeetSdkTypes sessionInfo, Participant roster) {
            // For every entering roster: post 1025 with the roster, re-check video, show a join
            // toast when enabled, and add the roster to the video view if one exists. Reporting it
            // as an invited user comes afterwards, under the checks below.
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + roster.getId());
            MeetEventBus.MeetSessionEvent event = new MeetEventBus.MeetSessionEvent(1025);
            SessionRoster invitee = (SessionRoster) roster;
            event.roster = invitee;
            MeetEventBus.post(event);
            checkToJoinOrLeaveVideo();
            notifyRosterJoined(invitee);
            if (getVideoView() != null) {
                getVideoView().addRoster(invitee);
            }

            if (roster != null) {
                // Rosters without a unique id are never reported as invited users.
                if (TextUtils.isEmpty(invitee.getUniqueId())) {
                    return;
                }

                // only report the users invited from this client
                if (orgInvitees != null && !orgInvitees.isEmpty()) {
                    // Ungrouped rosters are looked up under "key_no_org", where inviteUsers stores
                    // its plain invitee list. For example, with {"key_no_org": ["u1"]}, a roster
                    // u1 with no group id is reported, while u2, or u1 with a group id, is not.
                    String orgKey = TextUtils.isEmpty(invitee.getGroupId()) ? "key_no_org" : invitee.getGroupId();
                    List<String> uniqueIDList = (ArrayList<String>) orgInvitees.get(orgKey);
                    if (uniqueIDList == null || !uniqueIDList.contains(invitee.getUniqueId())) {
                        return;
                    }
                }

                MeetSession sessionObj = (MeetSession) ActionListenerManager.getInstance().getObject(getSessionId(), "MeetSession");
                if (sessionObj != null) {
                    MeetSessionImpl meetSession = (MeetSessionImpl) sessionObj;
                    if (meetSession.getOnUsersInvitedEventListener() != null) {
                        // Each entering roster is reported on its own as a one-element user list.
                        UserImpl invitedUser = new UserImpl(invitee);
                        meetSession.getOnUsersInvitedEventListener().onEvent(Arrays.asList(new User[] { invitedUser }));
                    }
                }
            }
        }

        @Override
        public void onRosterUpdate(MeetSdkTypes sessionInfo, Participant roster) {
            // For every roster update: post 1026 with the roster, re-check video, and update and
            // refresh the roster in the video view if one exists.
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + roster.getId() + ", the audio status is " + roster.getAudioComponentStatus());
            MeetEventBus.MeetSessionEvent event = new MeetEventBus.MeetSessionEvent(1026);
            SessionRoster sessionRoster = (SessionRoster) roster;
            event.roster = sessionRoster;
            MeetEventBus.post(event);
            checkToJoinOrLeaveVideo();
            if (getVideoView() != null) {
                getVideoView().updateRoster(sessionRoster);
                getVideoView().refreshRoster(sessionRoster);
            }
            // Applies only to my own roster when both its audio component status and its audio
            // state are other than None. The VoIP leg is then left, and the reason is written to
            // the session log.
            if (roster.isMyself() && roster.getAudioComponentStatus() != Participant.AudioStatus.None && roster.getAudioStatus() != Participant.AudioState.None) {
                // joined by telephony, the VoIP connection is not needed anymore
                logToSession("Quit audio because of telephony joined");
                getInstance().leaveAudio(null);
            }
            // notifyAudioStatus shows toasts only while roster notifications are enabled, and
            // never for myself.
            notifyAudioStatus(sessionRoster);
        }


        @Override
        public void onRosterLeft(MeetSdkTypes sessionInfo, Participant roster) {
            // Mirrors onRosterEnter: post 1027, re-check video, show a leave toast when enabled,
            // and remove the roster from the video view.
            MeetEventBus.MeetSessionEvent event = new MeetEventBus.MeetSessionEvent(1027);
            SessionRoster sessionRoster = (SessionRoster) roster;
            event.roster = sessionRoster;
            MeetEventBus.post(event);
            checkToJoinOrLeaveVideo();
            notifyRosterLeft(sessionRoster);
            if (getVideoView() != null) {
                getVideoView().removeRoster(sessionRoster);
            }

        }
    };

    /**
     * Installed on each new provider. Presenter changes post 1028 and host changes post 1034; both
     * only log the new role state and leave deciding what to do to bus listeners.
     */
    private SessionHandle.StateListener presenterListener = new SessionHandle.StateListener() {

        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            MeetEventBus.post(new MeetEventBus.MeetSessionEvent(1028));
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            MeetEventBus.post(new MeetEventBus.MeetSessionEvent(1034));
        }
    };

    /**
     * Toast feedback for the screen-share controller. startScreenShare and joinScreenShare attach
     * it right after sending their request. onConnected is left empty.
     */
    private final MeetSdkSharePage.ShareCallback screenShareListener = new MeetSdkSharePage.ShareCallback() {
        @Override
        public void onConnecting(ScreenShareSettings provider) {
            NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Connecting));
        }

        @Override
        public void onPaused(ScreenShareSettings provider) {
            NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onResumed(ScreenShareSettings provider) {
            NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Screen_sharing_resumed));
        }

        @Override
        public void onConnected(ScreenShareSettings provider) {
        }

    };

    /**
     * Set on the file-presenting provider by joinFileShare. It forwards each annotation callback
     * as a MeetQuadEvent with up to four payload slots; the presenting settings go in the first
     * slot, except for onAnnotationCleared, which posts 514 with no payload.
     */
    private AnnotationSession.AnnotationListener fileShareListener = new AnnotationSession.AnnotationListener() {
        @Override
        public void onAnnotationSaved(FilePresentingSettings filePresentingSettings) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(521);
            event.first = filePresentingSettings;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationAttached(FilePresentingSettings filePresentingSettings) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(522);
            event.first = filePresentingSettings;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationAdded(FilePresentingSettings filePresentingSettings, RectF rectF, ShapeDrawTool shapeType, boolean isSelected) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(523);
            event.first = filePresentingSettings;
            event.second = rectF;
            event.third = shapeType;
            event.fourth = isSelected;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationDetached(FilePresentingSettings filePresentingSettings) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(524);
            event.first = filePresentingSettings;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationUpdated(FilePresentingSettings filePresentingSettings, Object annotation) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(525);
            event.first = filePresentingSettings;
            event.second = annotation;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationRemoved(FilePresentingSettings filePresentingSettings, Object annotation) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(526);
            event.first = filePresentingSettings;
            event.second = annotation;
            MeetEventBus.post(event);
        }

        @Override
        public void onAddImageRequested(FilePresentingSettings filePresentingSettings) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(528);
            event.first = filePresentingSettings;
            MeetEventBus.post(event);
        }

        @Override
        public void onSignatureRequested(FilePresentingSettings filePresentingSettings) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(529);
            event.first = filePresentingSettings;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationSelected(FilePresentingSettings filePresentingSettings, boolean shapeSelected, RectF rectF) {
            MeetEventBus.MeetQuadEvent event = new MeetEventBus.MeetQuadEvent(527);
            event.first = filePresentingSettings;
            event.second = shapeSelected;
            event.third = rectF;
            MeetEventBus.post(event);
        }

        @Override
        public void onAnnotationCleared() {
            MeetEventBus.post(new MeetEventBus.MeetQuadEvent(514));
        }

    };

    /**
     * Set by joinFileShare as the tool listener of the presentation's tool provider. A tool change
     * posts 2305 with the tool and its state. Undo and redo changes both post 2306 with only the
     * tool; the boolean argument is not passed on.
     */
    private MeetAnnotationTool.Listener cameraListener = new MeetAnnotationTool.Listener() {
        @Override
        public void onToolChanged(MeetAnnotationTool track, MeetAnnotationTool.MeetTool cameraState) {
            MeetEventBus.MeetPairEvent event = new MeetEventBus.MeetPairEvent(2305);
            event.first = track;
            event.second = cameraState;
            MeetEventBus.post(event);
        }


        @Override
        public void onUndoableChanged(MeetAnnotationTool track, boolean b) {
            MeetEventBus.MeetPairEvent event = new MeetEventBus.MeetPairEvent(2306);
            event.first = track;
            MeetEventBus.post(event);
        }

        @Override
        public void onRedoableChanged(MeetAnnotationTool track, boolean b) {
            MeetEventBus.MeetPairEvent event = new MeetEventBus.MeetPairEvent(2306);
            event.first = track;
            MeetEventBus.post(event);
        }

    };
    /**
     * Plain value kept for callers through the getter and setter. This class does not otherwise
     * set it, and resetMeetState leaves it unchanged.
     */
    private long sessionTimestamp = 0;


    /**
     * Figure out whether we have joined a meet
     * @return true if a meet session exists and has not ended
     */
    public static boolean isMeetInProgress() {
        if (instance == null) {
            return false;
        }
        // Both a provider and a provider that has not ended are needed. resetMeetState nulls the
        // provider, which makes this false right after any leave, end or reset.
        return instance.getSessionProvider() != null && !instance.getSessionProvider().isEnded();
    }

    public static boolean isAlreadyRinging() {
        // The UC call manager is checked first, then the meet ring manager. A last ring call in
        // either one counts as ringing.
        if (com.belrazo.binder.ui.call.uc.CallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            return true;
        }
        if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            return true;
        }

        return false;
    }

    /**
     * Shows a tip when a call of another meet is received.
     * @param meetKey
     */
    public static void checkReceivedCall(String meetKey) {
        // Nothing happens for a null key or for the key of the current session. Otherwise the
        // meet's user board is fetched and, if it has an owner, a dialog names that owner; a
        // failed fetch is only logged.
        if (meetKey != null && !StringUtils.equals(getInstance().getSessionId(), meetKey)) {
            getInstance().retrieveMeetBinder(meetKey, false, new AsyncCallbacks.Callback<UserBoard>() {
                @Override
                public void onCompleted(UserBoard binderModel) {
                    if (binderModel != null) {
                        BoardMember meetCreator = binderModel.getOwner();
                        if (meetCreator != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                                    SdkDelegate.getFormattedString(R.string.Concurrent_Meet_Tip, new Object[]{meetCreator.getFullName()}),
                                    null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * @param digit A <c>char</c> represents the digit.
     */
    public void sendDtmfCode(char digit) {
        // The digit is forwarded to the session only while a provider exists; otherwise it is just
        // logged.
        if (getSessionProvider() != null) {
            getSessionProvider().sendDtmf(digit);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    protected MeetManager(Application app) {
        // The constructor registers activity focus and background listeners that drive the
        // floating window, then initialises the settings and session managers and registers on the
        // event bus for onSubscribeEvent. Any exception is printed and swallowed, and the steps
        // after the failing one do not run.
        this.application = app;

        try {
            ActivityTracker.getInstance().initialize(application);

            ActivityTracker.getInstance().addListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onActivityChanged(boolean focus, Activity activity) {
                    // These checks run only during a meet and not while a personal room waits for
                    // its host. Losing focus to a meet screen shows the floating window; losing
                    // focus on any other screen hides it if it is floating.
                    if (!focus && activity != null && MeetManager.isMeetInProgress()) {
                        if (!isWaitingForHost()) {
                            if (MeetManager.isMeetActivity(activity)) {
                                FloatingMeetManager.getInstance().showFloatingWindow();
                            } else if (FloatingMeetManager.getInstance().isFloating()) {
                                FloatingMeetManager.getInstance().hideFloatingWindow();
                            }
                        }
                    }
                }

                @Override
                public void onBackgroundChanged(boolean isBackground, Activity activity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + isBackground);
                    // Going to the background shows the floating window. Coming back hides it
                    // unless the foreground activity is a meet screen. Nothing happens without a
                    // meet in progress or while a personal room waits for its host.
                    if (!isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }

                    if (!isWaitingForHost()) {
                        if (isBackground) {
                            FloatingMeetManager.getInstance().showFloatingWindow();
                        } else if (!MeetManager.isMeetActivity(activity)) {
                            FloatingMeetManager.getInstance().hideFloatingWindow();
                        }
                    }
                }
            });
            settingsManager = SettingsManager.init(this.application);
            SessionManager.getInstance().initialize(app);

            BusProvider.getBus().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the singleton at most once; later calls are ignored even with another Application.
     * Only a null application throws.
     */
    public static void initialize(Application application) throws Exception {
        if (application == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }

        if (instance == null) {
            synchronized (MeetManager.class) {
                if (instance == null)
                    instance = new MeetManager(application);
            }
        }
    }

    public static MeetManager getInstance() {
        return instance;
    }

    public static boolean isMeetActivity(Activity activity) {
        // Meet screens are recognised by the MeetScreen annotation on their class, not by their
        // type. A null activity is never one.
        return activity != null && activity.getClass().isAnnotationPresent(MeetScreen.class);
    }

    public MeetError checkMeetPreconditions(final DialogCallback callback) {
        // Returns null when a new meet may start. Otherwise it shows a dialog that calls back
        // through callback and returns an error: 258 when a meet is already in progress, checked
        // first, or 4 when the SDK is not connected.
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", getInstance().getSessionId());

            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), callback);
            return MeetErrors.create(258);

        }
        if (BinderSdk.getSdk().getConnectionState() != SdkApi.ConnectionState.CONNECTED) {
            Log.w(TAG, "checkMeetPreconditions: offline");

            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Err_User_Not_Online), callback);
            return MeetErrors.create(4);
        }

        return null;
    }

    /**
     * Leave a meet session as a non-host.
     * @param callback
     */
    public void leaveMeet(final AsyncCallback<Void> callback)  {
        // Without a meet in progress this returns without calling the callback.
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }

        Log.i(TAG, "Leave meet begin");

        // Success and failure are handled the same way: state is reset, event 257 is posted, and
        // the caller is told it completed, never failed. A failed leave therefore still leaves
        // nothing behind locally.
        getSessionProvider().leave(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                resetMeetState();
                MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
                Log.i(TAG, "Leave meet successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                resetMeetState();
                MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
                Log.i(TAG, "Leave meet failed and error is " + error);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

        });
    }


    /**
     * End a meet session by host.
     * @param callback
     */
    private void endMeet(AsyncCallback<Void> callback) {
        // For a non-host this logs and returns without calling back. The host path goes through
        // forceEndMeet, which checks that a meet is in progress.
        if (!isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }

        Log.i(TAG, "End meet begin");
        forceEndMeet(callback);
    }

    private void forceEndMeet(final AsyncCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }
        Log.i(TAG, "forceEndMeet");
        // Asks the session to end for everyone. On success the UC call log is marked ENDED when
        // the UC meet session is a MeetCallController; then 257 is posted, the caller is told, and
        // state is reset. A failure resets local state only for code 403; other failures keep the
        // session and just report the error.
        getInstance().getSessionProvider().end(new AsyncCallback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "End meet successfully!");

                // Update call info in UC
                AudioCall session = com.belrazo.binder.ui.call.uc.CallManager.getInstance().getMeetSession();
                if (session instanceof MeetCallController) {
                    MeetCallController.updateCallLog(((MeetCallController) session).getCall(), CallStatus.ENDED, null);
                }

                MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
                if (callback != null) {
                    callback.onCompleted(null);
                }
                resetMeetState();
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "End meet failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                if (error.getCode() == 403) {
                    MeetEventBus.post(new MeetEventBus.MeetValueEvent(257));
                    resetMeetState();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

        });

    }

    /**
     * End or Leave meet
     * @param callback
     */
    public void leaveOrEndMeet(AsyncCallback<Void> callback) {
        leaveOrForceEndMeet(false, callback);
    }

    public void leaveOrForceEndMeet(boolean force, AsyncCallback<Void> callback) {
        // A host ends the meet. A non-host with force ends it for everyone through forceEndMeet,
        // and without force leaves. With no meet, the callback completes at once, so callers need
        // not check first.
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", force);
        if (isMeetInProgress()) {
            if (instance.isHost()) {
                endMeet(callback);
            } else if (force) {
                forceEndMeet(callback);
            } else {
                leaveMeet(callback);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }

            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }
    }

    private void checkToJoinOrLeaveVideo() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (isVideoOn()) {
            if (!isVideoJoined() && !isVideoJoining()) { // can't join video while joining video
                MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1030);
                mEvent.roster = null;
                MeetEventBus.post(mEvent);
            }
        } else {
            if (!isMyVideoOn()) {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoJoined()) {
                    MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1031);
                    mEvent.roster = null;
                    MeetEventBus.post(mEvent);
                }
            } else {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
            }
        }
    }

    // the presenter doesn't join the screen share
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        // The presenter and a hidden share are skipped. File presenting is left first, so a viewer
        // holds only one of the two shares; checkToJoinFileShare does the reverse.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }

        if (screenShareHidden) {
            Log.w(TAG, "checkToJoinFileShare screenshare is currently being hidden");
            return;
        }

        if (getFilePresentingProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            leaveFileShare(null);
        }

        joinScreenShare(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinScreenShare Failed error=" + error.toString());
            }
        });
    }

    // the presenter doesn't join the file sharing
    public void checkToJoinFileShare(final AsyncCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        // The presenter gets onFailed with a null error, so callbacks here must accept null.
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // A held screen share is stopped first. stopScreenShare clears the provider before its
        // request finishes, so the file-share join below does not wait for it.
        if (getScreenShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            stopScreenShare(null);
        }

        joinFileShare(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(aVoid);
                }
                // The started event is posted after the caller's callback has run.
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });
    }

    /**
     * Role queries return false without a session (getPresenter returns null), so they are safe to
     * call before joining or after a reset.
     */
    public boolean isHost() {
        if (getSessionProvider() == null) {
            return false;
        }
        return getSessionProvider().isHost();
    }

    public boolean isOwner() {
        if (getSessionProvider() == null) {
            return false;
        }
        return getSessionProvider().isOwner();
    }

    public boolean isPresenter() {
        if (getSessionProvider() == null) {
            return false;
        }
        return getSessionProvider().isPresenter();
    }

    public SessionRoster getPresenter() {
        if (getSessionProvider() == null) {
            return null;
        }
        return getSessionProvider().getPresenter();
    }

    public boolean isAttendee() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        }
        return getSessionProvider().isAttendee();
    }

    public void reclaimHost(AsyncCallback<Void> callback) {
        // Fails with 274 when there is no session; otherwise it passes the request, and a possibly
        // null callback, to the session.
        if (getSessionProvider() == null) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");

            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        getSessionProvider().reclaimHost(callback);
    }

    /**
     * The running session, as the meet screens ask it what it allows.
     */
    public SessionProvider getSessionInfo() {
        return getSessionProvider();
    }

    /**
     * Removes the participant from the running meet.
     */
    public void removeParticipant(SessionRoster roster, final AsyncCallbacks.Callback<Void> callback) {
        // Without a session the callback gets error 274; otherwise the roster is expelled through
        // the session with the caller's callback.
        if (getSessionProvider() == null) {
            Log.e(TAG, "removeParticipant failed for session provider is null!");
            if (callback != null) {
                callback.onError(274, "Session not joined");
            }
            return;
        }
        getSessionProvider().expel(roster, callback);
    }

    public void setHostTo(Participant roster) {
        // There is no callback; without a session the request is logged and dropped.
        if (getSessionProvider() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
            return;
        }

        Log.i(TAG, "set host to " + roster);
        getSessionProvider().setHost(roster);

    }

    public boolean isVideoOn() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isVideoOn();
    }

    public boolean isMyVideoOn() {
        return myVideoOn;
    }

    public CameraFacing getCameraFacing() {
        // Null until video is joined; afterwards the current facing of the video provider's camera
        // capture.
        VideoProviderListener provider = getVideoProvider();
        if (provider == null) {
            return null;
        }

        return provider.getCameraCapture().getFacing();
    }

    public SessionHandle.RecordingState getRecordingState() {
        // Reports STOPPED when there is no session.
        if (getSessionProvider() == null) { // default
            return SessionHandle.RecordingState.STOPPED;
        }

        return getSessionProvider().getRecordingState();
    }

    /**
     * Start a meet with a <code>topic</code> and a list of <code>audience</code> to be invited.
     * @param topic the topic of the meet
     * @param audience the users to be invited
     * @param callback callback
     */
    public void startMeet(String topic, List<String> audience, StartCallback callback) {
        // Builds a config with only the topic and starts through the common path. Audio is joined
        // automatically if the meet flags or features allow it.
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.topic = topic;
        startMeetWithConfig(config, audience, callback, null);
    }

    /**
     * Start a meet from a binder, joining its audio; video starts with it unless the meet is audio
     * only.
     * @param topic the topic of the meet
     * @param audience the users to be invited
     * @param boardId the binder the meet is started from
     * @param audioOnly whether the meet has no video
     * @param withVideo whether video starts when the meet does
     * @param callback callback
     */
    public void startMeet(String topic, List<String> audience, String boardId, boolean audioOnly, boolean withVideo,
                          StartCallback callback) {
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.topic = topic;
        config.originalBinderId = boardId;
        // Sets per-meet flags before starting: VoIP on, and video on only for a video meet that
        // asks for it. For example, audioOnly=false with withVideo=true gives auto video, while
        // audioOnly=true gives none whatever withVideo is. Before a session exists, isAttendee is
        // false, so the requested video value is kept.
        updateMeetFlags(true, !audioOnly && withVideo);
        startMeetWithConfig(config, audience, callback, null);
    }

    public void startMeetWithName(String topic, String displayName, boolean autoRecord, StartCallback callback) {
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecord;
        config.displayName = displayName;

        startMeetWithConfig(config, null, callback, null);
    }

    /**
     * The group id is used as the topic. For automatic meets, the owner id of my profile becomes
     * the original binder id.
     */
    public void startGroupMeet(String groupId, List<String> participants, String displayName, boolean automatic, StartCallback callback) {
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.topic = groupId;
        config.displayName = displayName;

        if (automatic) {
            config.originalBinderId = MyProfileInteractorImpl.getInstance().getOwnerId();
        }

        startMeetWithConfig(config, participants, callback, null);
    }

    /**
     * Start a meet session.
     * @param config configuration of the new-born session
     * @param audience the audience to be pre-invited
     * @param callback callback
     */
    public void startMeetWithConfig(final SessionHandle.SessionConfig config, List<String> audience, StartCallback callback, final AudioJoinCallback audioCallback) {
        // Every start variant ends up here. autoJoinAudio is passed as true; startSession hands it
        // to joinAudio's second parameter, which sets the VoIP manager's video-call mode and keeps
        // the speakerphone from being forced off.
        fetchCapsAndStartSession(config, audience, true, callback, audioCallback);
    }

    public void startGroupMeetWithRecording(String groupId, List<String> participants, String displayName, boolean automatic, boolean recordingEnabled, StartCallback callback) {
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.topic = groupId;
        config.displayName = displayName;
        config.autoRecordEnabled = recordingEnabled;

        if (automatic) {
            config.originalBinderId = MyProfileInteractorImpl.getInstance().getOwnerId();
        }

        startMeetWithConfig(config, participants, callback, null);
    }

    /**
     * Fetches the user capabilities, then starts the session whatever the result is.
     * @param config
     * @param audience
     * @param autoJoinAudio
     * @param callback
     * @param audioCallback
     */
    public void fetchCapsAndStartSession(final SessionHandle.SessionConfig config, final List<String> audience, final boolean autoJoinAudio, final StartCallback callback, final AudioJoinCallback audioCallback) {
        // The outcome of the capability fetch does not matter: both success and error go on to
        // startSession.
        UserCapManager.getInstance().fetchUserCap2(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startSession(config, autoJoinAudio, callback, audioCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                startSession(config, autoJoinAudio, callback, audioCallback);
            }
        });
    }

    public void startAudioCall(String groupId, User user, CallEntry.CallOptions options, ApiCallback<AudioCall> callback) {
        Log.i(TAG, "startAudioCall");
        // prepareAudioCall makes sure callEntry is set before startCall uses it, and registers the
        // callback's hash code with the call manager.
        prepareAudioCall(callback);
        callEntry.startCall(null, user, groupId, options, callback);
    }

    private void prepareAudioCall(ApiCallback<AudioCall> callback) {
        if (callEntry == null) {
            callEntry = new CallStarter();
        }
        if (callback != null) {
            com.belrazo.binder.ui.call.impl.CallManager.getInstance().setMode(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    public void joinAudioCall(Meet meet, ApiCallback<AudioCall> callback) {
        Log.i(TAG, "joinAudioCall");
        if (callEntry == null) {
            callEntry = new CallStarter();
        }
        callEntry.joinCall(meet, callback);
    }

    public void startPBXCall(User user, String securityCode, ApiCallback<AudioCall> callback) {
        Log.i(TAG, "startPBXCall");
        // A call to myself fails at once with error 500, before anything is registered.
        if (user != null && user.isMyself()) {
            // can't make a call to myself
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }

        if (callback != null) {
            com.belrazo.binder.ui.call.uc.CallManager.getInstance().setCallCount(callback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", callback.hashCode());
        }

        CallManager.getInstance().startPBXCall(user, securityCode, callback);
    }

    public void joinPBXCall(Call call, ApiCallback<AudioCall> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);
        // A null call is ignored without calling back.
        if (call != null) {
            CallManager.getInstance().joinCall(call, callback);
        }
    }

    /**
     * Start a meet session.
     * @param config configuration of the new-born session
     * @param autoJoinAudio passed on when audio is joined automatically
     * @param callback callback
     */
    private void startSession(final SessionHandle.SessionConfig config, final boolean autoJoinAudio, final StartCallback callback, final AudioJoinCallback audioCallback) {
        // Preconditions are checked here, after the capability fetch, so a meet that started or a
        // connection that dropped during the fetch is still caught. Errors reach the caller
        // through onStartFailed.
        final MeetError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null)
                callback.onStartFailed(error.getCode(), error.getMessage());
            return;
        }

        // override with SDK's config settings ...
        config.autoRecordEnabled = config.autoRecordEnabled || MeetFeatures.canAutoRecord();

        // The auto-record value set just above can only be turned on here, never off: it is true
        // if the caller asked for it or if MeetFeatures.canAutoRecord allows it.
        Log.i(TAG, "startSession begin");
        try {
            SessionManager.getInstance().joinOrStartSession(application,
                    SDKConstant.BOARD_DOMAIN_URL,
                    BinderSdk.getSdk(),
                    config,
                    sessionEventsListener,
                    new AsyncCallback<SessionProvider>() {
                        @Override
                        public void onCompleted(final SessionProvider mSessionProvider) {
                            Log.i(TAG, "startSession successfully!");
                            // Order matters: the provider is stored before isHost,
                            // applyMeetSettings, joinChat and joinAudio run, because all of them
                            // read it through getSessionProvider.
                            settingsManager.addListener(MeetManager.this);
                            sessionProvider = mSessionProvider;
                            mSessionProvider.setSessionEventListener(sessionTimerListener);
                            mSessionProvider.setStateListener(presenterListener);
                            setProximityEnabled(true);

                            if (isHost()) {
                                // Only the host writes the meet settings as binder tags.
                                applyMeetSettings();
                            }
                            joinChat();
                            String sessionId = mSessionProvider.getSessionId();
                            if (callback != null) {
                                // onStarted runs before audio and video are requested, so the
                                // caller learns the session id first.
                                callback.onStarted(sessionId);
                            }

                            // join audio or video automatically
                            boolean audioRequested = false;
                            boolean videoRequested = false;
                            // Whatever their names say, audioRequested is read from
                            // config.muteOnJoin and videoRequested from config.hostMode; either
                            // one asks for a VoIP join.
                            if (config != null) {
                                audioRequested = config.muteOnJoin;
                                videoRequested = config.hostMode;
                            }

                            // Without VoIP permission, the audio callback hears about it only when
                            // audio was requested. Otherwise VoIP is joined when auto-join is on
                            // or either request flag is set.
                            if (!MeetFeatures.canUseVoIP()) {
                                if (audioCallback != null && audioRequested) {
                                    audioCallback.onAudioJoinFailed(MeetErrors.create(1025, "audio disabled"));
                                }
                            } else if (isAutoJoinVoip() || videoRequested || audioRequested) {
                                joinAudio(false, autoJoinAudio, audioCallback); // join audio automatically
                            }

                            if (isAutoStartVideo()) {
                                Log.i(TAG, "auto start video.");
                                // Auto video uses the front camera; its result goes only to a
                                // logging callback inside startMyVideo.
                                startMyVideo(MXCamerasUtil.getFrontCameraId(), null);
                                resetVideoFlag(); // reset the video flag anyway ...
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            // UsageLimits inspects the error code before the caller is told. Both
                            // auto flags are then cleared, so stale flags do not carry into the
                            // next attempt.
                            UsageLimits.checkMeetJoinError(error.getCode());

                            Log.e(TAG, "Start session failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                            if (callback != null) {
                                callback.onStartFailed(error.getCode(), error.getMessage());
                            }
                            resetAudioFlag();
                            resetVideoFlag();
                        }
                    });
        } catch (Exception e) {
            // An exception thrown by joinOrStartSession itself is only printed; neither callback
            // is called in that case.
            e.printStackTrace();
        }
    }

    /**
     * Start a scheduled meet.
     * @param meet the meet scheduled
     * @param config configuration of the new-born session
     * @param callback callback
     */
    public void startScheduledMeet(final UserBoard meet, final SessionHandle.SessionConfig config, final StartCallback callback, final AudioJoinCallback audioCallback) {
        // An invalid or null meet fails at once with code 0. Otherwise the meet binder is loaded,
        // and the real work runs inside the listener's setLoading, whatever its argument.
        if (meet == null || !meet.isValid()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onStartFailed(0, "Meet Binder is invalid!");
            }

            return;
        }

        final BinderInteractor binderInteractor = new BinderModelImpl();
        binderInteractor.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void setLoading(boolean enabled) {
                // When the caller's config has hostMode or muteOnJoin set, the binder is first
                // given the API_MXCallFlag tag, and the session then starts with autoJoinAudio
                // false. Otherwise a fresh config with topic, binder and auto-record is started on
                // the normal path, and the caller's config is not used.
                Log.i(TAG, "startScheduledMeet(), auto record enabled? " + binderInteractor.isAutoRecordingEnabled());

                if (config != null && (config.hostMode || config.muteOnJoin)) {
                    Log.i(TAG, "startScheduledMeet: start audio call");
                    config.topic = meet.getDisplayName();
                    config.binder = meet;
                    config.autoRecordEnabled = binderInteractor.isAutoRecordingEnabled(); // default to the value of meet
                    Map<String, String> tags = new HashMap<>();
                    tags.put("API_MXCallFlag", Boolean.TRUE.toString());
                    // The interactor is released in both outcomes of the tag write. On success,
                    // the start has been requested before the release.
                    binderInteractor.createUniqueTags(tags, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            fetchCapsAndStartSession(config, null, false, callback, audioCallback);
                            if (binderInteractor != null) {
                                binderInteractor.release();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (binderInteractor != null) {
                                binderInteractor.release();
                            }
                            if (callback != null) {
                                callback.onStartFailed(errorCode, errorMessage);
                            }
                        }
                    });
                } else {
                    SessionHandle.SessionConfig newConfig = new SessionHandle.SessionConfig();
                    newConfig.topic = meet.getDisplayName();
                    newConfig.binder = meet;
                    newConfig.autoRecordEnabled = binderInteractor.isAutoRecordingEnabled(); // default to the value of meet

                    startMeetWithConfig(newConfig, null, callback, null);

                    binderInteractor.release();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed binder load releases the interactor and passes the error on to the
                // caller.
                Log.e(TAG, "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + errorMessage);

                if (binderInteractor != null) {
                    binderInteractor.release();
                }

                if (callback != null) {
                    callback.onStartFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onMembersAdded(List<BoardMember> list) {
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent binderEvent) {
            }

            @Override
            public void onUserTyping(BoardMember boardMember, long l) {
            }

            @Override
            public void onFatalError(int i, String s) {
            }

            @Override
            public void onUpToDate() {
            }

            @Override
            public void onThumbnailUpdated() {
            }

            @Override
            public void onBoardUpdated() {
            }

            @Override
            public void onBoardDeleted() {
            }

            @Override
            public void onMembersUpdated(List<BoardMember> boardMembers) {
            }

            @Override
            public void onMembersRemoved(List<BoardMember> boardMemberList) {
            }

        });

        // Starts loading the binder; nothing above runs until the interactor reports back through
        // the listener.
        binderInteractor.switchBinder(meet, null);
    }

    /**
     * Join a scheduled meet
     * @param meet the meet scheduled
     * @param callback callback
     */
    public void joinScheduledMeet(UserBoard meet, JoinCallback callback) {
        // A null meet returns without calling back. If the meet has started and its session key is
        // the current session, the floating meet is only switched to full screen.
        if (meet == null) {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }

        if (meet.isMeetStarted() && StringUtils.equals(meet.getMeetSessionKey(), getSessionId())) { // has started already
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            FloatingMeetManager.getInstance().switchToFullScreen();

            return;
        }

        joinMeet(meet.getMeetSessionKey(), callback, null);
    }

    /**
     * Join a session with the current account.
     * @param key session id
     * @param callback callback
     */
    public void joinMeet(String key, JoinCallback callback, AudioJoinCallback audioCallback) {
        // isLastMeet is passed as true. It becomes DeferredMeetStart's audioRequested and, from
        // there, joinAudio's second parameter.
        fetchOwnerCapsAndJoin(key, true, callback, audioCallback);
    }

    /**
     * Fetches the capabilities of the session owner, then joins the session.
     * @param key
     * @param isLastMeet
     * @param callback
     * @param audioCallback
     */
    public void fetchOwnerCapsAndJoin(final String key, final boolean isLastMeet, final JoinCallback callback, final AudioJoinCallback audioCallback) {
        // Unlike the start path, a failed owner-capability fetch stops the join and reports the
        // error.
        UserCapManager.getInstance().fetchSessionOwnerCap2(key, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                joinMeetWithAccount(key, isLastMeet, callback, audioCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private void joinMeetWithAccount(final String key, final boolean isLastMeet, final JoinCallback callback, final AudioJoinCallback audioCallback) {

        // Same preconditions as a start: a meet already in progress or an offline SDK is reported
        // through onError.
        final MeetError error = checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null)
                callback.onError(error.getCode(), error.getMessage());
            return;
        }

        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.sessionId = key;

        try {
            Log.i(TAG, "joinMeetWithAccount begin!");

            SessionManager.getInstance().joinOrStartSession(application,
                    SDKConstant.BOARD_DOMAIN_URL,
                    BinderSdk.getSdk(),
                    config,
                    sessionEventsListener,
                    new AsyncCallback<SessionProvider>() {
                        @Override
                        public void onCompleted(SessionProvider mSessionProvider) {
                            Log.i(TAG, "joinMeetWithAccount successfully!");
                            // The provider and listeners are set before onSessionReady, so a
                            // caller querying the manager from that callback already sees the
                            // session.
                            settingsManager.addListener(MeetManager.this);
                            sessionProvider = mSessionProvider;
                            mSessionProvider.setStateListener(presenterListener);
                            mSessionProvider.setSessionEventListener(sessionTimerListener);
                            setProximityEnabled(true);

                            if (callback != null) {
                                callback.onSessionReady(mSessionProvider.getSessionId());
                            }

                            // If the host is not present, do the following operations after the host joined.
                            deferredStart = new DeferredMeetStart(mSessionProvider, callback, isLastMeet, audioCallback);

                            // Cancel the notification of this meet.
                            NotificationManager nm = (NotificationManager) SdkDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // The meet's notification is cancelled, using the session id parsed as
                            // an int as the notification id.
                            if (mSessionProvider != null && !TextUtils.isEmpty(mSessionProvider.getSessionId())) {
                                nm.cancel(Integer.parseInt(mSessionProvider.getSessionId()));
                            }

                            Binder meetBinder = mSessionProvider.getBinder();
                            // Looks for a host among the participants. The first participant, cast
                            // to SessionRoster, that reports isHost ends the search.
                            List<Participant> participantList = sessionProvider.getParticipants();
                            boolean isHostPresent = false;
                            if (participantList != null) {
                                Iterator<Participant> iterator = participantList.iterator();
                                while (iterator.hasNext()) {
                                    Participant participant = iterator.next();
                                    if (participant != null && ((SessionRoster) participant).isHost()) {
                                        isHostPresent = true;
                                        break;
                                    }
                                }
                            }

                            // wait for host to join the meet
                            if (meetBinder != null && meetBinder.isPersonalRoom() && !isHostPresent) {
                                Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                                if (callback != null)
                                    callback.onStatus(JoinStatus.WAITING);

                                return;
                            }

                            deferredStart.invoke();
                            deferredStart = null;
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getCode() + ", error message is " + error.getMessage());

                            // On failure the caller is told, both auto flags are cleared, and
                            // UsageLimits checks the error against this session key.
                            if (callback != null) {
                                callback.onError(error.getCode(), error.getMessage());
                            }
                            resetAudioFlag();
                            resetVideoFlag();
                            UsageLimits.checkMeetJoinErrorWithSession(key, error.getCode());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enable or disable monitoring of proximity sensor.
     * @param isEnabled
     */
    public void setProximityEnabled(boolean isEnabled) {
        Log.i(TAG, "setProximityEnabled: enabled={}", isEnabled);
        this.proximityEnabled = isEnabled;
    }

    /**
     * Creates the wake lock which turns the screen off by the proximity sensor.
     */
    public void initWakeLock() {
        // Creates the power manager and the proximity wake lock once per meet. acquireWakeLock
        // does nothing until this has run, and resetMeetState drops both references.
        if (powerManager == null)
            powerManager = (PowerManager) SdkDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXMeet");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] sensorValues = event.values;

        // While monitoring is enabled, a proximity reading of 0 acquires the screen-off lock; any
        // other reading, or any reading while disabled, releases it. Other sensor types are ignored.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (proximityEnabled && sensorValues[0] == 0.0) {
                acquireWakeLock();
            } else {
                releaseWakeLock();
            }
        }
    }

    /**
     * Runs the operations deferred until the host joined.
     */
    public void invokeDeferredStart() {
        // Runs the pending start at most once: it is cleared after invoke, so a second call does
        // nothing.
        if (deferredStart != null) {
            deferredStart.invoke();
            deferredStart = null;
        }
    }

    /**
     * Join a session as anonymous.
     * @param sessionId session id
     * @param title the title passed to the session
     * @param callback callback
     */
    public void joinAsAnonymous(final String sessionId, String title, final JoinCallback callback) {
        // Only checks that no meet is in progress; it neither checks connectivity nor fetches
        // capabilities. When a personal room has no host, the caller gets WAITING, and chat and
        // onSessionReady are skipped; no deferred start is stored for this path.
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onError(258, "Another meet is in progress");
            }

            return;
        }

        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.sessionId = sessionId;
        config.title = title;

        Log.i(TAG, "joinSessionAsAnonymousForApp begin!");
        SessionManager.getInstance().joinAnonymously(application,
                SDKConstant.BOARD_DOMAIN_URL,
                BinderSdk.getSdk(),
                config,
                sessionEventsListener,
                new AsyncCallback<MeetSdkTypes>() {
                    @Override
                    public void onCompleted(MeetSdkTypes session) {
                        Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                        settingsManager.addListener(MeetManager.this);
                        // The anonymous join result is used as the session provider, with the same
                        // listeners and proximity setting as the other join paths.
                        sessionProvider = (SessionProvider) session;
                        sessionProvider.setStateListener(presenterListener);
                        sessionProvider.setSessionEventListener(sessionTimerListener);
                        setProximityEnabled(true);

                        Binder meetBinder = sessionProvider.getBinder();
                        List<Participant> participantList = sessionProvider.getParticipants();
                        boolean isHostPresent = false;
                        if (participantList != null) {
                            Iterator<Participant> iterator = participantList.iterator();
                            while (iterator.hasNext()) {
                                Participant participant = iterator.next();
                                if (participant != null && ((SessionRoster) participant).isHost()) {
                                    isHostPresent = true;
                                    break;
                                }
                            }
                        }

                        // wait for host to join the meet
                        if (meetBinder != null && meetBinder.isPersonalRoom() && !isHostPresent) {
                            Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                            if (callback != null)
                                callback.onStatus(JoinStatus.WAITING);
                            return;
                        }

                        // Chat is joined before onSessionReady, and only when no wait for the host
                        // is needed.
                        joinChat();

                        if (callback != null) {
                            callback.onSessionReady(sessionProvider.getSessionId());
                        }

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getCode() + ", error message is " + error.getMessage());

                        // The caller is told first; then UsageLimits checks the error against this
                        // session id.
                        if (callback != null) {
                            callback.onError(error.getCode(), error.getMessage());
                        }

                        if (UsageLimits.checkMeetJoinErrorWithSession(sessionId, error.getCode())) {
                            return;
                        }
                    }
                });
    }

    public void reloadMeetBinder(final AsyncCallbacks.Callback<Void> callback) {
        // Needs a session, since the provider is used without a check. The callback is not called
        // when the meet binder service is null.
        BinderService binderService = getSessionProvider().getMeetBinderService();
        if (binderService != null) {
            binderService.reload(callback);
        }
    }

    /**
     * @param vo the user list include emails, phones and organization members to be invited
     * @param message the message to be sent
     * @param callback callback
     */
    public void invite(InviteesVO vo, String message, AsyncCallback<Void> callback) {
        // Unpacks the value object into inviteUsers; vo must not be null.
        inviteUsers(vo.getEmails(), vo.getPhones(), vo.getUniqueIds(),
                vo.getUserIds(), vo.getOrgMap(), message, callback);
    }

    /**
     * Invite to join meet
     * @param emails the emails to be invited
     * @param phones the phones to be invited
     * @param orgInvitees the organization members to be invited
     * @param inviteeUserIds the user ids to be invited
     * @param orgMap the org member id lists
     * @param message message to be sent
     * @param callback callback
     */
    public void inviteUsers(List<String> emails, List<String> phones, List<String> orgInvitees,
                  List<String> inviteeUserIds, Map<String, List<String>> orgMap, String message, final AsyncCallback<Void> callback) {
        // Without a session this returns without calling back.
        if (getSessionProvider() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }
        // Invitees are recorded for onRosterEnter. The plain unique-id list replaces the one under
        // "key_no_org", and org lists are merged, replacing earlier lists for the same org key.
        // The map is cleared only by resetMeetState.
        if (orgInvitees != null && !orgInvitees.isEmpty()) {
            this.orgInvitees.put("key_no_org", orgInvitees);
        }
        if (orgMap != null && !orgMap.isEmpty()) {
            this.orgInvitees.putAll(orgMap);
        }
        getSessionProvider().invite(emails, phones, orgInvitees, inviteeUserIds, orgMap, message, callback);

    }

    public void joinAudio(final boolean userFlag, final boolean autoStartVideo, final AudioJoinCallback callback) {
        // userFlag goes to the session's joinAudio, and autoStartVideo sets up the VoIP manager.
        // Without a session the callback gets error 1, and an existing audio provider counts as
        // success with no rejoin.
        if (getSessionProvider() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
            if (callback != null)
                callback.onAudioJoinFailed(MeetErrors.create(1));
            return;
        }

        if (getAudioProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
            if (callback != null)
                callback.onAudioJoined();
            return;
        }
        Log.i(TAG, "joinAudio");
        try {
            getSessionProvider().joinAudio(userFlag, new AudioSession.AudioEventListener() {

                @Override
                public void onNetworkQuality(AudioSession session, List<AudioSession.MeetUserEvent> events) {
                    // Qualities overwrite earlier entries per participant id. The 1797 event is
                    // posted only for a non-empty list.
                    for (AudioSession.MeetUserEvent event : events) {
                        peerQualities.put(event.participant.getId(), event);
                    }
                    if (events != null && !events.isEmpty()) {
                        MeetEventBus.MeetDataEvent mEvent = new MeetEventBus.MeetDataEvent(1797);
                        mEvent.payload = events;
                        MeetEventBus.post(mEvent);
                    }
                }

                @Override
                public void onActiveSpeakers(AudioSession session, List<Participant> speakers) {
                    // Speaker toasts are suppressed while an audio call is floating.
                    if (isCallFloating()) {
                        return;
                    }
                    showSpeakers(speakers);
                }

                @Override
                public void onJoining(AudioSession session) {
                    MeetEventBus.post(new MeetEventBus.MeetDataEvent(1800));
                }

                @Override
                public void onJoined(AudioSession session) {
                    MeetEventBus.post(new MeetEventBus.MeetDataEvent(1794));
                }

                @Override
                public void onError(AudioSession session, MeetError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    // An audio error clears audioProvider so that a later joinAudio can rejoin;
                    // voipManager is not released here.
                    audioProvider = null;

                    MeetEventBus.MeetDataEvent mEvent = new MeetEventBus.MeetDataEvent(1795);
                    mEvent.payload = error;
                    MeetEventBus.post(mEvent);
                }
            },
                    new AsyncCallback<AudioSession>() {
                        @Override
                        public void onCompleted(AudioSession provider) {
                            // The auto-join flag is cleared as soon as audio joins, so
                            // isAutoJoinVoip reads false for the rest of the session.
                            resetAudioFlag();

                            audioProvider = (AudioProvider) provider;

                            MeetEventBus.post(new MeetEventBus.MeetDataEvent(1794));
                            MeetSessionControllerImpl sessionControllerImpl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(getSessionId(), "MeetSessionController");
                            // An earlier VoipManager is released before a new one is created with
                            // the current wired-headset state.
                            if (voipManager != null) {
                                voipManager.release();
                            }

                            voipManager = new VoipManager(SdkDelegate.getContext(), true, ((AudioManager) SdkDelegate.getContext().getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());

                            // This manager becomes the sensor listener unless a session controller
                            // exists and its config turns proximity monitoring off.
                            if (sessionControllerImpl == null || sessionControllerImpl.getMeetSessionConfig().isProximityMonitoringEnabled())
                                voipManager.setSensorListener(MeetManager.this);

                            voipManager.setAudioStateListener(new VoipManager.AudioStateListener() {
                                @Override
                                public void onAudioStateChanged(int audioState) {
                                    logToSession("SCO Audio state updated: " + audioState);
                                }
                            });

                            // For an audio-only join the speakerphone is forced off; for a video
                            // call it is not touched.
                            voipManager.setVideoCall(autoStartVideo);

                            if (!autoStartVideo) {
                                voipManager.setSpeakerphoneOn(false);
                            }

                            if (callback != null) {
                                callback.onAudioJoined();
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "joinAudioWithVoip failed and error=" + error);

                            resetAudioFlag();
                            if (callback != null) {
                                callback.onAudioJoinFailed(error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCallFloating() {
        // The call manager's meet is checked first, then the UC manager's meet session; the first
        // one found decides. With neither, the answer is false.
        AudioCall audioCall = com.belrazo.binder.ui.call.impl.CallManager.getInstance().getMeet();
        if (audioCall != null) {
            return audioCall.isFloating();
        }
        AudioCall ucCall = com.belrazo.binder.ui.call.uc.CallManager.getInstance().getMeetSession();
        if (ucCall != null) {
            return ucCall.isFloating();
        }
        return false;
    }

    public void leaveAudio(final AsyncCallback<Void> callback) {
        // VoIP routing is released first, then the VoIP session is quit. audioProvider is cleared
        // and 1795 posted at once, without waiting for quitVoip to finish. With no provider the
        // callback completes immediately.
        Log.i(TAG, "leaveAudio");
        logToSession("leaveAudio callback=" + callback);
        if (voipManager != null) {
            voipManager.release();
            voipManager = null;
        }
        AudioSession provider = getAudioProvider();
        if (provider != null) {
            provider.quitVoip(callback);
            audioProvider = null;
            MeetEventBus.post(new MeetEventBus.MeetDataEvent(1795));

        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public void joinChat() {
        // Returns without calling back when there is no session or chat is already joined.
        // chatProvider is set only when the join completes.
        if (getSessionProvider() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        if (chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            getSessionProvider().joinChat(new ChatSession.Listener() {
                @Override
                public void onMessagesAdded(ChatSession provider, List<ChatMessage> messages) {
                    if (messages != null) {
                        for (ChatMessage message : messages) {
                            Participant roster = message.getRoster();
                            // Messages from myself, or without a roster, are not counted. The 2058
                            // event is posted for every call, even with null messages.
                            if (roster != null && !roster.isMyself()) {
                                joinedChatCount.incrementAndGet();
                            }
                        }
                    }
                    MeetEventBus.MeetUserEvent mEvent = new MeetEventBus.MeetUserEvent(2058);
                    mEvent.payload = messages;
                    MeetEventBus.post(mEvent);
                }

                @Override
                public void onMessagesDeleted(ChatSession provider, List<ChatMessage> messages) {
                    MeetEventBus.MeetUserEvent mEvent = new MeetEventBus.MeetUserEvent(2060);
                    mEvent.payload = messages;
                    MeetEventBus.post(mEvent);
                }
            }, new AsyncCallback<ChatSession>() {
                @Override
                public void onCompleted(ChatSession provider) {
                    Log.i(TAG, "Join chat successfully!");

                    chatProvider = provider;
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void joinVideo(final AsyncCallback<Void> callback) {
        // Already joined counts as success. The status moves to Joining before the request, which
        // keeps checkToJoinOrLeaveVideo from posting another join request meanwhile. The VideoView
        // is created on first use and reused afterwards.
        if (getSessionProvider() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (isVideoJoined()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.d(TAG, "joinVideo...");
            videoStatus = VideoStatus.VideoStatusJoining;

            if (videoView == null) {
                videoView = new VideoView(SdkDelegate.getContext());
            }
            getSessionProvider().joinVideo(videoView, new AsyncCallback<VideoSettings>() {
                @Override
                public void onCompleted(VideoSettings mProvider) {
                    Log.d(TAG, "joinVideo successfully!");
                    videoStatus = VideoStatus.VideoStatusJoined;

                    if (MeetState.getVideoStateListener() != null) {
                        MeetState.getVideoStateListener().onVideoJoined();
                    }

                    videoProvider = (VideoProviderListener) mProvider;

                    MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1033);
                    mEvent.payload = Boolean.TRUE;
                    MeetEventBus.post(mEvent);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    // After success the state is re-checked; this posts a leave request if the
                    // meet's video and my camera are both off.
                    checkToJoinOrLeaveVideo();
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.i(TAG, "joinVideo failed!");
                    videoStatus = VideoStatus.VideoStatusUnspecified;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            // If the request throws, the status goes back to Unspecified so that a later join is
            // not blocked as "joining".
            videoStatus = VideoStatus.VideoStatusUnspecified;
            e.printStackTrace();
        }
    }

    public void leaveVideo() {

        // The video view is dropped even without a session or a video provider, so the next join
        // creates a fresh one.
        if (videoView != null) {
            videoView.setOwnerView(null);
            videoView = null;
        }

        if (getSessionProvider() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        }


        if (getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }

        // With a provider, video is quit without waiting for the result. The state then moves to
        // Left, myVideoOn is cleared and 1033 is posted with FALSE.
        videoStatus = VideoStatus.VideoStatusLeaving;


        VideoSettings provider = getVideoProvider();
        if (provider != null) {
            provider.quitVideo(null);
        }
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (MeetState.getVideoStateListener() != null) {
            MeetState.getVideoStateListener().onVideoLeft();
        }
        myVideoOn = false;
        MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1033);
        mEvent.payload = Boolean.FALSE;
        MeetEventBus.post(mEvent);
    }

    private void setVideoPausedForBackground(boolean mVideoPaused) {
        videoPausedForBackground = mVideoPaused;
    }

    private boolean isVideoPausedForBackground() {
        return videoPausedForBackground;
    }

    private void setCameraPosition(CameraFacing cameraFacing) {
        cameraPosition = cameraFacing;
    }

    private CameraFacing getCameraPosition() {
        return cameraPosition;
    }

    public void turnOnMyVideo(CameraFacing cameraFacing, final AsyncCallback<Void> callback) {
        // Needs a joined video, and fails with 1296 otherwise. myVideoOn turns true right after
        // the start request, before the result arrives, and a failure sets it back to false.
        Log.i(TAG, "turnOnMyVideo begin");
        if (getSessionProvider() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(1296));
            }
            return;
        }

        VideoSettings provider = getVideoProvider();
        if (provider != null) {
            provider.getCameraCapture().start(cameraFacing, new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");
                    MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1032);
                    mEvent.payload = Boolean.TRUE;
                    MeetEventBus.post(mEvent);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    myVideoOn = false;
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            myVideoOn = true;
        }
    }

    public void turnOffMyVideo(final AsyncCallback<Void> callback) {
        // myVideoOn ends false on every path, including both failure returns. On the normal path,
        // the 1032 event with FALSE is posted without waiting for the camera to stop.
        Log.i(TAG, "turnOffMyVideo begin");
        if (getSessionProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            myVideoOn = false;


            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoOn = false;

            if (callback != null) {
                callback.onFailed(MeetErrors.create(1296));
            }
            return;
        }

        getVideoProvider().getCameraCapture().stop(callback);

        myVideoOn = false;
        MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1032);
        mEvent.payload = Boolean.FALSE;
        MeetEventBus.post(mEvent);
        Log.i(TAG, "turnOffMyVideo successfully!");

    }

    private SessionProvider getSessionProvider() {
        return sessionProvider;
    }

    public boolean isVideoJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    public boolean isVideoJoined() {
        // Joined means a video provider exists, independently of videoStatus.
        return videoProvider != null;
    }

    public MeetSdkSharePage getScreenShareProvider() {
        return screenShareProvider;
    }

    public boolean hasTelephony() {
        // True only when the cover loader enables telephony, the session lists at least one phone
        // number, and my roster's audio state is None.
        SessionProvider sessionProvider = getSessionProvider();
        if (sessionProvider == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }

        boolean isTelephonyEnabled = CoverLoader.getInstance().isTelephonyEnabled();
        Log.i(TAG, "telephony feature is enabled? " + isTelephonyEnabled);

        if (!isTelephonyEnabled) {
            return false;
        }

        if (getSessionProvider().getPhoneNumbers().size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }

        Log.i(TAG, "telephony status:" + getSessionProvider().getMyRoster().getAudioStatus());
        return getSessionProvider().getMyRoster().getAudioStatus() == Participant.AudioState.None;
    }

    public AudioSession getAudioProvider() {
        return audioProvider;
    }

    public VoipManager getVoipManager() {
        return voipManager;
    }

    public ChatSession getChatProvider() {
        return chatProvider;
    }

    public VideoProviderListener getVideoProvider() {
        return videoProvider;
    }

    public List<Participant> getParticipants() {
        // Returns an empty list, never null, when there is no session.
        if (getSessionProvider() == null) {
            return new ArrayList<>();
        }
        return getSessionProvider().getParticipants();
    }

    public boolean isAudioStarted() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isComponentStarted(MeetSdkTypes.ComponentType.Audio);
    }

    public boolean isFileSharingStarted() {
        if (getSessionProvider() == null) {
            return false;
        }

        return getSessionProvider().isComponentStarted(MeetSdkTypes.ComponentType.FilePresenting);
    }

    public boolean isScreenSharingStarted() {
        // For the presenter, a started share counts only while this client holds the share
        // provider. Viewers see the session's component state directly.
        SessionProvider sessionProvider = getSessionProvider();
        if (sessionProvider == null) {
            return false;
        }
        if (isPresenter() && getScreenShareProvider() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;
        }

        return sessionProvider.isComponentStarted(MeetSdkTypes.ComponentType.ScreenShare);
    }

    public boolean isSharingStarted() {
        // True when either file presenting or screen sharing counts as started under the rules
        // above.
        return isFileSharingStarted() || isScreenSharingStarted();
    }

    /**
     * Whether I am in the meet's audio, by VoIP or by phone.
     */
    public boolean isAudioJoined() {
        SessionRoster me = getMyRoster();
        // Joined audio means my roster is in VoIP or in telephony; it is false without a session.
        return me != null && (me.isInVoip() || me.isInTelephony());
    }

    /**
     * Whether the meet has a presenter.
     */
    public boolean hasPresenter() {
        return getPresenter() != null;
    }

    /**
     * Whether every participant may share, not only the presenter: sharing is not turned off in
     * the meet's settings.
     */
    public boolean isShareAllowedForAll() {
        // sharingState 1 is the value applyMeetSettings writes as MEET_WITHOUT_SHARING=1. Any
        // other value, including 2 for unknown, allows everyone to share.
        return MeetSettingsLoader.getInstance().getSessionFlags().sharingState != 1;
    }

    /**
     * Whether the meet shares the screen as soon as it starts.
     */
    public boolean isAutoStartScreenShare() {
        return MeetSettings.getInstance().getFlags().autoStartScreenShare;
    }

    /**
     * Whether the meet is a call: its binder carries the call flag.
     */
    public boolean isCallMode() {
        // The test is that the meet binder service exists and is initialized; DeferredMeetStart
        // uses the same test as its call flag.
        return getSessionProvider() != null && getSessionProvider().getMeetBinderService() != null
                && getSessionProvider().getMeetBinderService().isInitialized();
    }

    /**
     * Whether an audio or phone call runs on the meet.
     */
    public boolean hasActiveCall() {
        // Either call manager holding a meet counts; unlike isCallFloating, the floating state
        // does not matter.
        return com.belrazo.binder.ui.call.impl.CallManager.getInstance().getMeet() != null
                || com.belrazo.binder.ui.call.uc.CallManager.getInstance().getMeetSession() != null;
    }

    /**
     * The audio engine of the joined VoIP, or null without VoIP.
     */
    public AudioController getAudioController() {
        AudioSession provider = getAudioProvider();
        // Null unless the audio provider is the AudioProviderImpl that exposes an AudioController.
        return provider instanceof AudioProviderImpl ? ((AudioProviderImpl) provider).getAudioController() : null;
    }

    public SessionRoster getMyRoster() {
        // Synchronised on sessionLock; returns null without a session.
        synchronized (sessionLock) {
            if (sessionProvider == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            }


            return (SessionRoster) sessionProvider.getMyRoster();
        }
    }

    public SessionRoster getHostRoster() {
        synchronized (sessionLock) {
            if (sessionProvider == null) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            }

            return (SessionRoster) sessionProvider.getHostRoster();
        }
    }

    public Binder getBinderObject() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getBinder();
    }

    /**
     * The id of the meet's binder, or null while no session runs.
     */
    public String getMeetBinderId() {
        // The id returned is the value of the meet binder service's getEmail.
        if (getSessionProvider() == null || getSessionProvider().getMeetBinderService() == null) {
            return null;
        }
        return getSessionProvider().getMeetBinderService().getEmail();
    }

    public String getMeetBinderName() {
        // Returns an empty string, not null, when there is no session, no binder service or no
        // binder info.
        if (getSessionProvider() == null) {
            return "";
        }

        BinderService binderService = getSessionProvider().getMeetBinderService();
        if (binderService != null) {
            return binderService.getBinderInfo() != null ? binderService.getBinderInfo().getName() : "";
        } else {
            return "";
        }
    }

    public List<MeetSdkTypes.PhoneNumber> getPhoneNumbers() {
        if (getSessionProvider() == null) {
            return new ArrayList<>();
        }

        return getSessionProvider().getPhoneNumbers();
    }

    public boolean hasFilesToSave() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }


        return getSessionProvider().hasFilesToSave();
    }

    public void muteAll(final AsyncCallback<Void> callback) {
        // The mute operations fail with 259 without a session, while other session operations use
        // 274.
        if (getSessionProvider() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(259));
            }
            return;
        }
        getSessionProvider().muteAll(callback);
    }

    /**
     * Mute peers.
     * @param peers
     * @param callback callback
     */
    public void mutePeers(List<Participant> peers, final AsyncCallback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(259));
            }
            return;
        }
        getSessionProvider().mutePeers(peers, callback);
    }

    /**
     * Unmute peers.
     * @param peers
     * @param callback callback
     */
    public void unmutePeers(List<Participant> peers, final AsyncCallback<Void> callback) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(259));
            }
            return;
        }
        getSessionProvider().unmutePeers(peers, callback);
    }

    public MeetSdkTypes.RecordingStatus getRecordingStatus() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MeetSdkTypes.RecordingStatus.None;
        }

        return getSessionProvider().getRecordingStatus();
    }

    public List<Entity> getAllPages() {
        // Returns null, not an empty list, without a session; getAllFiles does the same.
        if (getSessionProvider() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getAllPages();
    }

    public List<BinderFile> getAllFiles() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getAllFiles();
    }

    public Bitmap getMonitorBitmap() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getMonitorBitmap();
    }

    public void setPresenterTo(SessionRoster roster) {
        if (getSessionProvider() == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
            return;
        }

        Log.i(TAG, "set presenter to " + roster);
        getSessionProvider().setPresenter(roster);
    }

    public void fetchMeetRecordingPublicViewUrl(UrlCallback callback) {
        // Without a session this returns without calling back.
        if (getSessionProvider() == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }
        getSessionProvider().fetchRecordingPublicViewUrl(callback);
    }

    public BinderPage getSharingPage() {
        if (getSessionProvider() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }

        return getSessionProvider().getSharingPage();
    }

    /**
     * Set the meet flags.
     * @param flags
     */
    public void setMeetFlags(MeetSettings.MeetSettingsFlags flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

    public void updateMeetFlags(boolean voipCall, boolean videoCall) {
        // Builds fresh flags that replace any earlier ones. An attendee without camera permission
        // never gets auto video; for example, (true, true) for such an attendee gives autoJoinVoIP
        // true and autoStartVideo false.
        MeetSettings.MeetSettingsFlags flags = new MeetSettings.MeetSettingsFlags();
        flags.autoJoinVoIP = voipCall;
        if (getInstance().isAttendee() && !MeetFeatures.canActivateCameraByAttendee()) {
            flags.autoStartVideo = false;
        } else {
            flags.autoStartVideo = videoCall;
        }

        getInstance().setMeetFlags(flags);
    }

    public boolean isAutoJoinVoip() {
        // A matching app name turns auto VoIP off before flags and features are consulted.
        // Otherwise meetFlags wins over MeetFeatures.
        if ("Belrazo SDK".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName())) {
            return false;
        }

        if (meetFlags != null) {
            return meetFlags.autoJoinVoIP;
        }

        return MeetFeatures.canAutoJoinVoIP();
    }

    public boolean isAutoStartVideo() {
        // Same order as isAutoJoinVoip: app name first, then meetFlags, then MeetFeatures.
        if ("Belrazo SDK".equals(SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName())) {
            return false;
        }

        if (meetFlags != null) {
            return meetFlags.autoStartVideo;
        }

        return MeetFeatures.canAutoStartVideo();
    }

    private void resetAudioFlag() {
        // Clears only the VoIP field and keeps meetFlags, so isAutoJoinVoip keeps reading the
        // now-false flag rather than MeetFeatures.
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            meetFlags.autoJoinVoIP = false;
        }
    }

    private void resetVideoFlag() {
        // Clears only the video field; as with the audio flag, the override object stays in place.
        if (meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    public boolean isCallInEnabled() {
        return MeetFeatures.canUseTelephony();
    }

    public void startMyVideo(final int cameraId, final AsyncCallback<Void> callback) {
        // A cameraId of -1 fails with an inline error of code 2. The id is also used as an index
        // into CameraFacing.values(), so it has to lie within that enum's range.
        if (cameraId == -1) {
            logToSession("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new MeetError() {
                    @Override
                    public int getCode() {
                        return 2;
                    }

                    @Override
                    public String getMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }
            return;
        }


        // When video is not joined, the camera starts only after the join succeeds; the caller
        // hears either the join failure or the camera result. A missing callback is replaced by
        // one that only logs.
        if (isVideoJoined()) {
            turnOnMyVideo(CameraFacing.values()[cameraId], callback == null ? new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                }
            } : callback);
        } else {
            final AsyncCallback<Void> cb = callback;
            joinVideo(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    turnOnMyVideo(CameraFacing.values()[cameraId], cb != null ? cb : new AsyncCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                        }
                    });
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                    if (cb != null) {
                        cb.onFailed(error);
                    }
                }
            });
        }
    }

    public AudioSession.NetworkQuality getNetworkQuality(String participantId) {
        // Unknown participants are assumed to have Good quality.
        if (peerQualities.get(participantId) != null) {
            return peerQualities.get(participantId).quality;
        }
        return AudioSession.NetworkQuality.Good;
    }

    public VideoView getVideoView() {
        return videoView;
    }



    public void setRecordingStatus(SessionHandle.RecordingState status) {
        // Each state is mapped to the matching session call with no callback; any other state does
        // nothing, and so does a missing session.
        Log.i(TAG, "setRecordingStatus(), newStatus=" + status);
        if (getSessionProvider() == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
            return;
        }

        if (status == SessionHandle.RecordingState.STARTED) {
            getSessionProvider().startRecording(null);
        } else if (status == SessionHandle.RecordingState.RESUMED) {
            getSessionProvider().resumeRecording(null);
        } else if (status == SessionHandle.RecordingState.PAUSED) {
            getSessionProvider().pauseRecording(null);
        } else if (status == SessionHandle.RecordingState.STOPPED) {
            getSessionProvider().stopRecording(null);
        }

    }

    public String getSessionId() {
        if (getSessionProvider() == null) {
            return "";
        }

        return getSessionProvider().getSessionId();
    }

    public String getMeetUrl() {
        if (getSessionProvider() == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }

        // The server URL and the session id are joined with a slash.
        return String.format("%s/%s", SdkDelegate.getInstance().getServerUrl(), getSessionProvider().getSessionId());
    }

    /**
     * Retrieve the user board of a meet by its meet key.
     * @param meetKey meet key
     * @param fetchLatest if <code>true<code/> then will fetch the latest property of the binder from server
     * @param callback callback
     */
    public void retrieveMeetBinder(final String meetKey, boolean fetchLatest, final AsyncCallbacks.Callback<UserBoard> callback) {
        // An empty key returns without calling back. The request is tagged with a random UUID. On
        // success it builds a UserBoard holding only the returned id, with my user id as object
        // id, or passes null when the response has no data; errors forward the response's code and
        // message.
        if (StringUtils.isEmpty((CharSequence) meetKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final SdkApi sdk = BinderSdk.getSdk();

        if (sdk != null) {
            final Request req = new Request("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setUserId(sdk.getUserId());
            req.addParam("meet_key", meetKey);
            req.addParam("fetch_latest", Boolean.valueOf(fetchLatest));
            Log.i(TAG, "retrieveMeetBinder(), req={}", req);

            sdk.sendRequest(req, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        UserBoard model = null;
                        ResponseData data = response.getData();
                        if (data != null) {
                            model = new UserBoard();
                            model.setId(data.getString("id"));
                            model.setObjectId(sdk.getUserId());
                        }

                        if (callback != null) {
                            callback.onCompleted(model);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorMessage());
                        }
                    }
                }
            });
        } else {
            // Without an SDK nothing is sent and the callback is not called.
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    private void resetMeetState() {
        // Returns the manager to its pre-meet state. It cancels toasts, drops the video view, call
        // entry and flags, tells MeetService to end, releases VoIP and the wake lock, and nulls
        // every provider, the session one included. After it runs, getSessionProvider is null and
        // every session query falls back to its default.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        lastToastTime = 0;
        lastToastMessage = null;

        if (videoView != null) {
            videoView.setOwnerView(null);
            videoView = null;
        }

        callEntry = null;

        // The flags are cleared and meetFlags is then set to null, so isAutoJoinVoip and
        // isAutoStartVideo fall back to MeetFeatures for the next meet.
        resetVideoFlag();

        resetAudioFlag();

        stopMeetService();

        myVideoOn = false;


        rosterNotifications = false;
        meetFlags = null;
        kvEntries = null;

        MeetSettingsLoader.getInstance().reset();

        peerQualities.clear();

        videoStatus = VideoStatus.VideoStatusUnspecified;

        expiryNotified = false;
        expiryWarned = false;

        chatProvider = null;
        audioProvider = null;
        if (voipManager != null) {
            voipManager.release();
            voipManager = null;
        }

        // releaseWakeLock releases the lock; the block below releases it again if still held and
        // drops the reference, so initWakeLock has to create a new lock for the next meet.
        releaseWakeLock();
        videoProvider = null;
        screenShareProvider = null;

        fileShareProvider = null;
        videoPausedForBackground = false;

        // The saved camera facing goes back to Front.
        cameraPosition = CameraFacing.Front;
        sessionProvider = null;

        // Stops the foreground and background callbacks that each successful start or join
        // registered.
        settingsManager.unregister(this);
        deferredStart = null;

        setNotifyRoster(false);
        resetJoinedChatCount();

        orgInvitees.clear();

        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable t) {
                Log.e(TAG, "failed to release wake lock: e={}", t);
            } finally {
                wakeLock = null;
            }
        }

        // reset the reference, too.
        powerManager = null;
        // Ends with proximity monitoring disabled; the next start or join turns it back on through
        // setProximityEnabled(true).
        proximityEnabled = true;
        resetPending = false;
        proximityEnabled = false;

        reconnecting = false;
    }

    public void startScreenShare(Object object, final AsyncCallback<Void> callback) {
        // Presenter side. It fails with 274 without a session and with 514 if a share provider is
        // already held. On success, screenSharePresenter is set before onScreenShareStarted stores
        // the provider.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(514));
            }
            return;
        }

        try {
            Log.i(TAG, "start screen share begin.");
            getSessionProvider().startScreenShare(object, new ScreenShareSettings.ScreenShareListener() {

                @Override
                public void onShareError(ScreenShareSettings screenShareSettings, MeetError meetError) {
                    Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + meetError);
                    onScreenShareStopped(meetError);
                }

                @Override
                public void onShareStopped(ScreenShareSettings screenShareSettings) {
                    Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                    MeetManager.this.onScreenShareStopped((MeetError) null);
                }
            }, new AsyncCallback<ScreenShareSettings>() {
                @Override
                public void onCompleted(ScreenShareSettings screenShare) {
                    Log.i(TAG, "startScreenShare successfully!");

                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    screenSharePresenter = true;
                    onScreenShareStarted(screenShare);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.i(TAG, "startScreenShare failed error=" + error);

                    // After a failed start, a viewer of a share still running elsewhere, and not
                    // hidden, rejoins it as a viewer.
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    if (isScreenSharingStarted() && !isPresenter() && !screenShareHidden) {
                        joinScreenShare(null);
                    }
                }

            });

            // The controller, if any, is set up right after the request is sent, not after it
            // completes. It ignores the floating view's class names and gets the toast listener.
            if (getSessionProvider().getScreenShareController() != null) {
                getSessionProvider().getScreenShareController().setIgnoredViews(floatViewClassNames);
                getSessionProvider().getScreenShareController().setCallback(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onScreenShareStarted(ScreenShareSettings screenShare) {
        // The first provider is kept; a second start while one is held is logged and ignored.
        if (screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }

        screenShareProvider = (MeetSdkSharePage) screenShare;
        MeetEventBus.post(new MeetEventBus.MeetQuadEvent(519));
    }

    private void onScreenShareStopped(MeetError error) {
        // Idempotent: once the provider is null, later calls return early, so share-stopped
        // callbacks that follow a local stop do nothing.
        if (screenShareProvider == null) {
            return;
        }

        screenShareProvider = null;
        MeetEventBus.post(new MeetEventBus.MeetQuadEvent(520));
        Log.i(TAG, "screenshareStopped: mIsPresenter={}", screenSharePresenter);
        // For this client's own share, the floating or backgrounded meet is brought back to full
        // screen while the meet still runs.
        if (screenSharePresenter) {
            Log.i(TAG, "screenshareStopped: meet ended? " + !isMeetInProgress());

            if ((FloatingMeetManager.getInstance().isFloating() || !SettingsManager.init(SdkDelegate.getContext()).isForeground()) && isMeetInProgress()) {
                getSessionProvider().log(TAG, "onScreenShareStopped need switch to FullScreen ");
                FloatingMeetManager.getInstance().switchToFullScreen();
            }
        }

        // Error 522 also shows a network toast. screenSharePresenter is cleared last, whatever
        // happened above.
        if (error != null && 522 == error.getCode()) {
            // disconnected ...
            NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
        }

        screenSharePresenter = false;
    }

    public void stopScreenShare(final AsyncCallback<Void> callback) {
        // Without a session this fails with 274, and with no share it completes at once. Local
        // state is cleared right after the quit request, before its result, and a 260 failure
        // reaches the caller as success.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            Log.e(TAG, "Not in session, stop screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) { // no screen share
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShareProvider().quitShare(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "Stop screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "Stop screen share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                if (meetError.getCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
        onScreenShareStopped(null);
    }

    public void forceEndScreenShare(final AsyncCallback<Void> callback) {
        // Unlike stopScreenShare, local state is cleared only after success or a 260 failure;
        // other failures keep the provider.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) { // no screen share
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        getScreenShareProvider().forceEndShare(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onScreenShareStopped(null);
                Log.i(TAG, "Force end screen share successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError meetError) {
                Log.e(TAG, "Force end screen share failed and error code is " + meetError.getCode() + ", error message is " + meetError.getMessage());
                if (meetError.getCode() == 260) {
                    onScreenShareStopped(null);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(meetError);
                    }
                }
            }
        });
    }

    public void joinScreenShare(final AsyncCallback<Void> callback) {
        // Viewer side; an already held provider counts as success. Unlike startScreenShare, the
        // controller gets only the toast listener, not the ignored views.
        if (getSessionProvider() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            getSessionProvider().joinScreenShare(new ScreenShareSettings.ScreenShareListener() {

                @Override
                public void onShareError(ScreenShareSettings settings, MeetError error) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + error);
                    onScreenShareStopped(error);
                }

                @Override
                public void onShareStopped(ScreenShareSettings settings) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    MeetManager.this.onScreenShareStopped((MeetError) null);
                }

            }, new AsyncCallback<ScreenShareSettings>() {
                @Override
                public void onCompleted(ScreenShareSettings screenShare) {
                    Log.i(TAG, "Join screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // The provider is stored after the caller's callback has run.
                    onScreenShareStarted(screenShare);

                    // the screen share may be hidden while joining
                    if (screenShareHidden) {
                        Log.i(TAG, "Screen share was blocked while joining; exiting to avoid race condition.");
                        stopScreenShare(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join screen failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });

            if (getSessionProvider().getScreenShareController() != null) {
                getSessionProvider().getScreenShareController().setCallback(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getTagValue(String key, String defaultValue) {
        // The tags are fetched once per session and cached. Names are compared exactly and the
        // first match wins. If fetchTags returns null, the fetch is tried again on the next call,
        // since the cache stays null.
        if (getSessionProvider() == null || getBinderObject() == null) {
            return defaultValue;
        }

        if (kvEntries == null) {
            kvEntries = getBinderObject().fetchTags();
        }

        if (kvEntries != null) {
            for (Tag tag : kvEntries) {
                if (tag.getName().equals(key)) {
                    return tag.getValue();
                }
            }
        }

        return defaultValue;
    }

    /**
     * Writes the known meet settings as tags of the meet binder; a value of 2 means the setting is unknown.
     */
    public void applyMeetSettings() {
        if (getSessionProvider() == null) {
            return;
        }

        Binder binder = getSessionProvider().getBinder();
        BinderInteractor binderService = new BinderModelImpl(binder);

        MeetSettingsLoader.SessionFlags lastFlags = MeetSettingsLoader.getInstance().getSessionFlags();
        HashMap<String, String> tags2Update = new HashMap<>();
        // Each known flag becomes a tag of "1" or "0". Most flags write "1" for state 1, but
        // participant, auto-join audio, attendee mute-on-entry, host unmute-all and presenter
        // unmute-all write "1" for state 0. For example, sharingState 1 writes
        // MEET_WITHOUT_SHARING=1, and autoJoinAudioState 0 writes MEET_AUTO_JOIN_AUDIO=1.
        if (lastFlags.shareFileState != 2) {
            tags2Update.put("MEET_WITHOUT_SHARE_FILE", lastFlags.shareFileState == 1 ? "1" : "0");
        }
        if (lastFlags.sharingState != 2) {
            tags2Update.put("MEET_WITHOUT_SHARING", lastFlags.sharingState == 1 ? "1" : "0");
        }
        if (lastFlags.attendeeAnnotateState != 2) {
            tags2Update.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", lastFlags.attendeeAnnotateState == 1 ? "1" : "0");
        }
        if (lastFlags.inviteState != 2) {
            tags2Update.put("MEET_WITHOUT_INVITE", lastFlags.inviteState == 1 ? "1" : "0");
        }
        if (lastFlags.videoState != 2) {
            tags2Update.put("MEET_WITHOUT_VIDEO", lastFlags.videoState == 1 ? "1" : "0");
        }
        if (lastFlags.audioState != 2) {
            tags2Update.put("MEET_WITHOUT_AUDIO", lastFlags.audioState == 1 ? "1" : "0");
        }
        if (lastFlags.attendeeInviteState != 2) {
            tags2Update.put("MEET_ATTENDEE_WITHOUT_INVITE", lastFlags.attendeeInviteState == 1 ? "1" : "0");
        }
        if (lastFlags.participantState != 2) {
            tags2Update.put("MEET_WITHOUT_PARTICIPANT", lastFlags.participantState == 0 ? "1" : "0");
        }
        if (lastFlags.autoJoinAudioState != 2) {
            tags2Update.put("MEET_AUTO_JOIN_AUDIO", lastFlags.autoJoinAudioState == 0 ? "1" : "0");
        }
        if (lastFlags.attendeeUnmuteState != 2) {
            tags2Update.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", lastFlags.attendeeUnmuteState == 1 ? "1" : "0");
        }
        if (lastFlags.attendeeMuteOnEntryState != 2) {
            tags2Update.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", lastFlags.attendeeMuteOnEntryState == 0 ? "1" : "0");
        }
        if (lastFlags.attendeeVideoState != 2) {
            tags2Update.put("MEET_ATTENDEE_WITHOUT_VIDEO", lastFlags.attendeeVideoState == 1 ? "1" : "0");
        }
        if (lastFlags.hostUnmuteState != 2) {
            tags2Update.put("MEET_HOST_ENABLE_UNMUTE_ALL", lastFlags.hostUnmuteState == 0 ? "1" : "0");
        }
        if (lastFlags.presenterUnmuteState != 2) {
            tags2Update.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", lastFlags.presenterUnmuteState == 0 ? "1" : "0");
        }

        // Tags are written only when at least one state is known; the result of the write is
        // ignored.
        if (tags2Update.size() > 0) {
            binderService.createTags(tags2Update, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * get Session Joined Chat Count
     * @return
     */
    public int getJoinedChatCount() {
        // Counts only messages from others received since the last reset.
        return joinedChatCount.get();
    }

    /**
     * Reset session Joined Chat Count
     */
    public void resetJoinedChatCount() {
        joinedChatCount.set(0);
    }

    private void postFileShareStarted() {
        // Posted after every successful share action, and after a file-share join made by
        // checkToJoinFileShare.
        MeetEventBus.post(new MeetEventBus.MeetQuadEvent(517));
    }

    /**
     * Shows a toast unless one is showing or the same text was shown within the last ten seconds.
     */
    private void showToast(String text) {
        // Worked example: a text shown at t=0 is dropped when repeated at t=8 s and shown again at
        // t=12 s. Any text is dropped while the previous toast's view is still visible.
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }
        if (text != null && StringUtils.equals(text, lastToastMessage) && System.currentTimeMillis() - lastToastTime < 10000L) {
            Log.w(TAG, "showToast: too short!");
            return;
        }
        lastToastTime = System.currentTimeMillis();
        lastToastMessage = text;
        toast = Toast.makeText(SdkDelegate.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void startShareExistedFiles(final AsyncCallback<Void> callback) {
        // Joins file presenting first when needed, then clears annotations. Every start-share
        // method here follows this join-then-act shape, fails with 274 without a session, and
        // posts the started event after the action succeeds.
        Log.d(TAG, "startShareExistedFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");
                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }

    private void shareExistedFiles(final AsyncCallback<Void> callback) {
        getFilePresentingProvider().clearAnnotations(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWhiteBoard(final String name, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    // The whiteboard is sized to the application's screen size, with width and
                    // height taken from the two array entries.
                    int[] size = AppUtils.getScreenSize(application);
                    shareWhiteBoard(size[0], size[1], name, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            int[] size = AppUtils.getScreenSize(application);
            shareWhiteBoard(size[0], size[1], name, callback);
        }
    }

    private void shareWhiteBoard(long width, long height, String name, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().addAnnotation(width, height, name, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWithFile(final String filePath, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");
        // checkFileSize returning true rejects the file with 772 before the session is even
        // checked.
        if (UsageLimits.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share files, join file share successfully!");
                    shareFile(filePath, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareFile(filePath, callback);
        }
    }

    private void shareFile(String filePath, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().shareFile(filePath, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareVideoFile(final String path, final String name, final long width, final long height,
                                    final String thumbnailPath, final String contentType, final long duration,
                                    final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // Same size check as for files: a true result from checkFileSize fails with 772 before the
        // session check.
        if (UsageLimits.checkFileSize(path)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share video file, join file share successfully!");
                    shareVideoFile(path, name, width, height, thumbnailPath, contentType, duration, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareVideoFile(path, name, width, height, thumbnailPath, contentType, duration, callback);
        }
    }

    private void shareVideoFile(String path, String name, long width, long height, String thumbnailPath,
                                String contentType, long duration, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().createAnnotationComment(path, name, width, height, thumbnailPath, contentType, duration, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Binder files are attached to the presentation by binder id; the same join-then-act flow as
     * the other share methods applies.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> files, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (getSessionProvider() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");
                    shareBinderFiles(binderId, files, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareBinderFiles(binderId, files, callback);
        }
    }

    private void shareBinderFiles(String binderId, List<BinderFile> files, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().attachFiles(binderId, files, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWebNote(final String content, final String name, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        // The content string itself is passed to checkFileSize, and a true result rejects it with
        // 772.
        if (UsageLimits.checkFileSize(content)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share web note, join file share successfully!");
                    shareWebNote(content, name, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareWebNote(content, name, callback);
        }
    }

    private void shareWebNote(String content, String name, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().deleteAnnotation(content, name, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareUrlFile(final String url, final String name, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share url files, join file share successfully!");
                    shareUrlFile(url, name, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareUrlFile(url, name, callback);
        }
    }

    private void shareUrlFile(String url, String name, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().moveAnnotation(url, name, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareGeoLocation(final String title, final String address, final long width, final long height,
                                      final String imagePath, final Map<String, String> attributes,
                                      final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");
                    shareGeoLocation(title, address, width, height, imagePath, attributes, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareGeoLocation(title, address, width, height, imagePath, attributes, callback);
        }
    }

    private void shareGeoLocation(String title, String address, long width, long height, String imagePath,
                                  Map<String, String> attributes, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().updateAnnotation(title, address, width, height, imagePath, attributes, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Agent files are loaded into the presentation from the given device and entry after the usual
     * join-if-needed step.
     */
    public void startShareAgentFiles(final ClientDevice agent, final BinderEntry file, final AsyncCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            joinFileShare(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");
                    shareAgentFiles(agent, file, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + error.getCode()
                            + ", error message is " + error.getMessage());
                }
            });
        } else {
            shareAgentFiles(agent, file, callback);
        }
    }

    private void shareAgentFiles(ClientDevice agent, BinderEntry file, final AsyncCallback<Void> callback) {
        getFilePresentingProvider().loadAnnotations(agent, file, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postFileShareStarted();
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void leaveFileShare(final AsyncCallback<Void> callback) {
        // fileShareProvider is dropped right after the quit request, without waiting for its
        // result; a 260 failure reaches the caller as success.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getFilePresentingProvider().quitShare(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (error.getCode() == 260) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
        fileShareProvider = null;
    }

    public void stopFileShare(final AsyncCallback<Void> callback) {
        // Annotations are saved and the provider is kept until that finishes. Only success or a
        // 260 failure drops it, so other failures leave file presenting joined.
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        getFilePresentingProvider().saveAnnotations(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                fileShareProvider = null;
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (error.getCode() == 260) {
                    fileShareProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void joinFileShare(final AsyncCallback<Void> callback) {
        // An already held provider counts as success. On success the provider gets the annotation
        // listener and its tool provider the tool listener. An ended presentation clears the
        // provider and posts 518.
        Log.d(TAG, "joinFileShare start");
        if (getSessionProvider() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }
        if (getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSessionProvider().log(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        try {
            getSessionProvider().joinFilePresenting(new FilePresentingSettings.FilePresentingListener() {
                @Override
                public void onFilePresentingEnded(FilePresentingSettings settings) {
                    fileShareProvider = null;
                    MeetEventBus.post(new MeetEventBus.MeetQuadEvent(518));
                }
            }, new AsyncCallback<FilePresentingSettings>() {
                @Override
                public void onCompleted(FilePresentingSettings settings) {
                    Log.i(TAG, "Join file presenting successfully!");
                    AnnotationSession provider = (AnnotationSession) settings;
                    fileShareProvider = provider;
                    provider.setAnnotationListener(fileShareListener);
                    settings.getToolProvider().setToolListener(cameraListener);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a message to the log of the current session.
     */
    public static void logToSession(String message) {
        // Messages are dropped when there is no manager or no session.
        if (instance == null) {
            return;
        }
        SessionProvider provider = instance.getSessionProvider();
        if (provider != null) {
            provider.log(TAG, message);
        }
    }

    public AnnotationSession getFilePresentingProvider() {
        return fileShareProvider;
    }


    /**
     * Enable or disable web editor.
     * @param page the page to be locked or unlocked
     * @param locked <code>true</code> to lock the web editor; <code>false</code> to unlock it
     * @param callback callback
     */
    public void lockWebEditor(final BinderPage page, boolean locked, final AsyncCallbacks.Callback<Void> callback) {
        // A null page returns without calling back. A new page service is attached for each call;
        // locking requests the editor and unlocking removes the lock.
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        ElementSubscriber service = new PageServiceImpl();
        service.attach(page, null);
        if (locked) {
            service.requestPageEditor(callback);
        } else {
            service.removePageEditorLock(callback);
        }
    }

    /**
     * Enable or disable web editor, logging the result.
     * @param page the page to be locked or unlocked
     * @param locked {@code true} to lock the web editor; {@code false} to unlock it
     */
    public void togglePageEditor(final BinderPage page, boolean locked) {
        // Chooses a callback that only logs, labelled for the lock or unlock path.
        lockWebEditor(page, locked, locked ? new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "requestPageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMessage);
            }
        } : new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "removePageEditor(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Update the web note.
     * @param page the page to be updated
     * @param vector the new vector data of the page
     */
    public void updateWebNote(final BinderPage page, String vector) {
        // An empty vector or a null page is ignored. The vector is sent with true as the second
        // argument, and the result is only logged.
        if (page == null || StringUtils.isEmpty((CharSequence) vector)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        ElementSubscriber service = new PageServiceImpl();
        service.attach(page, null);

        service.updateVector(vector, true, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     *
     * @param context
     */
    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");
        // Start and stop both go through startService and differ only in the intent action.
        // stopMeetService uses the SDK context instead of a passed one.
        Intent serviceIntent = new Intent(context, MeetService.class);
        serviceIntent.setAction("belrazo.intent.action.START_MEET");
        context.startService(serviceIntent);
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent intent = new Intent(SdkDelegate.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        SdkDelegate.getContext().startService(intent);
    }

    public static boolean isCurrentMeet(String val) {
        // Empty input is never the current meet.
        if (TextUtils.isEmpty(val)) {
            return false;
        }
        if (instance != null && instance.getSessionId() != null) {
            return TextUtils.equals(instance.getSessionId(), val);
        }
        return false;
    }

    public void releaseWakeLock() {
        // Reference counting is turned off before releasing, so a single release drops the lock
        // however often it was acquired. acquireWakeLock acquires only when the lock is not held.
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void saveAndLeaveVoip() {
        if (getSessionProvider() != null && getSessionProvider().getSessionId() != null) {
            Participant participant = getSessionProvider().getMyRoster();
            if (participant != null) {
                Log.i(TAG, "saveAndLeaveVoip: myself={}", participant);
                if (participant.getAudioComponentStatus() != Participant.AudioStatus.None) {
                    ConfigPrefs.putBoolean("KEY_MEET_SAVED_MUTE_STATUS", participant.getAudioComponentStatus() == Participant.AudioStatus.Mute);
                    ConfigPrefs.putString("KEY_MEET_SAVED_SESSION_ID", getSessionProvider().getSessionId());
                    leaveAudio(null);
                }
            }
        }
    }

    public void restoreVoip() {
        // The saved values are read and removed first, so a restore is tried at most once. VoIP is
        // rejoined only when the saved id matches the current session and my audio status is None;
        // the saved mute flag is passed as joinAudio's userFlag.
        boolean mute = ConfigPrefs.getBoolean("KEY_MEET_SAVED_MUTE_STATUS", false);
        String sessionId = ConfigPrefs.getString("KEY_MEET_SAVED_SESSION_ID", "");
        ConfigPrefs.removeValue("KEY_MEET_SAVED_MUTE_STATUS");
        ConfigPrefs.removeValue("KEY_MEET_SAVED_SESSION_ID");
        if (getSessionProvider() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionId);
            if (sessionId != null && !TextUtils.isEmpty(sessionId) && sessionId.equals(getSessionProvider().getSessionId())) {
                Participant participant = getSessionProvider().getMyRoster();
                if (participant != null) {
                    Log.i(TAG, "restoreVoip: myself={}", participant);
                    if (participant.getAudioComponentStatus() == Participant.AudioStatus.None) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        joinAudio(mute, true, null);
                    }
                }
            }
        }
    }

    public void restoreNotificationFlags() {
        // Without a prior suppress, both switches are turned on. The saved flag is cleared in
        // either case, and 1798 is posted.
        if (flagsSaved) {
            MeetSettings.getInstance().getNotificationSettings().videoEnabled = savedVideoFlag;
            MeetSettings.getInstance().getNotificationSettings().audioEnabled = savedAudioFlag;
        } else {
            MeetSettings.getInstance().getNotificationSettings().videoEnabled = true;
            MeetSettings.getInstance().getNotificationSettings().audioEnabled = true;
        }

        flagsSaved = false;

        MeetEventBus.post(new MeetEventBus.MeetDataEvent(1798));
    }

    public void suppressNotificationFlags() {
        // Calling this twice overwrites the snapshot with the already suppressed false values, so
        // a later restore keeps both off.
        flagsSaved = true;

        savedVideoFlag = MeetSettings.getInstance().getNotificationSettings().videoEnabled;
        savedAudioFlag = MeetSettings.getInstance().getNotificationSettings().audioEnabled;

        MeetSettings.getInstance().getNotificationSettings().videoEnabled = false;
        MeetSettings.getInstance().getNotificationSettings().audioEnabled = false;

        MeetEventBus.post(new MeetEventBus.MeetDataEvent(1799));
    }

    public boolean isRosterNotificationsEnabled() {
        return rosterNotifications;
    }

    public void setRosterNotificationsEnabled(boolean enabled) {
        rosterNotifications = enabled;
    }

    /**
     * Shows the names of at most two speakers other than myself.
     */
    private void showSpeakers(List<Participant> speakers) {
        // Worked example: for speakers [me, A, B, C], me is skipped, A and B are added, and C sets
        // isMoreUsers, giving "A, B..." plus the plural suffix. For [me, A] it gives "A" plus the
        // singular suffix, and for [me] alone nothing is shown.
        if (speakers == null || speakers.size() == 0) {
            return;
        }
        StringBuffer speakerString = new StringBuffer();
        List<String> speakerNames = new ArrayList<>(2);
        boolean isMoreUsers = false;
        for (Participant roster : speakers) {
            if (roster == null || roster.isMyself()) {
                continue;
            }
            if (speakerNames.size() == 2) {
                isMoreUsers = true;
                break;
            }
            speakerNames.add(((SessionRoster) roster).getFullName());
        }

        if (speakerNames.size() == 0) {
            return;
        }

        speakerString.append(StringUtils.join(speakerNames, ", "));

        if (isMoreUsers) {
            speakerString.append("...");
        }

        if (speakerNames.size() == 1) {
            speakerString.append(SdkDelegate.getString(R.string._is_speaking));
        } else {
            speakerString.append(SdkDelegate.getString(R.string._are_speaking));
        }

        if (!StringUtils.isEmpty(speakerString)) {
            showToast(speakerString.toString());
        }
    }

    private void notifyAudioStatus(SessionRoster roster) {
        // For an online participant other than me: not in VoIP or telephony gives the left-audio
        // toast; unmuted in both gives the unmuted toast; anything else gives the muted toast.
        if (!isRosterNotificationsEnabled()) {
            return;
        }

        if (roster != null && !roster.isMyself() && roster.isOnline()) {
            if (!roster.isInVoip() && !roster.isInTelephony()) {
                showToast(SdkDelegate.getFormattedString(R.string._left_audio_session, new Object[]{NameUtils.getFullName(roster)}));
            } else if (!roster.isMuted() && !roster.isTelephoneMuted()) {
                showToast(SdkDelegate.getFormattedString(R.string._is_unmuted, new Object[]{NameUtils.getFullName(roster)}));
            } else {
                showToast(SdkDelegate.getFormattedString(R.string._is_muted, new Object[]{NameUtils.getFullName(roster)}));
            }
        }
    }

    private void notifyRosterJoined(SessionRoster roster) {
        // Only rosters whose invite response is JOINED, that are not myself and not a team, get a
        // toast, and the join toast also needs them online.
        if (roster == null || !isRosterNotificationsEnabled()) {
            return;
        }
        if (roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED) {
            String displayName = NameUtils.getFullName(roster);
            if (!roster.isMyself() && roster.isOnline() && !roster.isTeam()) {
                NavigationUtils.showToastConditionally(SdkDelegate.getContext(), SdkDelegate.getFormattedString(R.string._joined_Meet, new Object[]{displayName}), false);
            }
        }
    }

    private void notifyRosterLeft(SessionRoster roster) {
        // Same filter as the join toast, except that being online is not required.
        if (roster == null || !isRosterNotificationsEnabled()) {
            return;
        }
        if (roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED) {
            String displayName = NameUtils.getFullName(roster);
            if (!roster.isMyself() && !roster.isTeam()) {
                NavigationUtils.showToastConditionally(SdkDelegate.getContext(), SdkDelegate.getFormattedString(R.string._left_Meet, new Object[]{displayName}), false);
            }
        }
    }

    @Override
    public void onForeground() {
        // Video is rejoined when the meet has video or mine was paused for background, and video
        // is not joined. After the join, the camera restarts on the saved facing and the pause
        // flag is cleared; a failed join keeps the flag set.
        if ((isVideoOn() || isVideoPausedForBackground()) && !isVideoJoined()) {
            joinVideo(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // reopen the camera paused when the app went to background
                    if (isVideoPausedForBackground() && getCameraPosition() != null) {
                        turnOnMyVideo(getCameraPosition(), new AsyncCallback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {

                            }

                            @Override
                            public void onFailed(MeetError error) {
                                Log.e(TAG, "Reopen camera failed after switching from background");
                            }
                        });
                        setVideoPausedForBackground(false);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}",
                            error.getCode(), error.getMessage());
                }
            });

        }
    }

    @Override
    public void onBackground() {
        // Video is left whenever it is joined. The facing and the pause flag are saved first,
        // since leaveVideo clears myVideoOn.
        if (isVideoJoined()) {
            if (isMyVideoOn()) {
                setCameraPosition(getCameraFacing());
                setVideoPausedForBackground(true);
            }

            leaveVideo();
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only bus events of type 167 are handled; they trigger resetSessionWithNewProxy.
        if (event.getType() == 167) {
            resetSessionWithNewProxy();
        }
    }

    public void showConnectingToast() {
        NavigationUtils.showToast(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Connecting));
    }


    public void onVideoDisconnected(MeetError error) {
        // Makes the same state changes as leaveVideo but does not ask the provider to quit and
        // keeps the video view. Error 1286 also shows a network toast.
        Log.e(TAG, "VideoDisconnected and error is " + error);
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;

        if (MeetState.getVideoStateListener() != null) {
            MeetState.getVideoStateListener().onVideoLeft();
        }
        myVideoOn = false;

        MeetEventBus.MeetSessionEvent mEvent = new MeetEventBus.MeetSessionEvent(1033);
        mEvent.payload = Boolean.FALSE;
        MeetEventBus.post(mEvent);

        if (error != null && error.getCode() == 1286) { // disconnected ...
            NavigationUtils.showToast(SdkDelegate.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    private void resetSessionWithNewProxy() {
        Log.i(TAG, "resetSessionWithNewProxy");
        // Stops the screen share and clears its provider right away, so checkToJoinScreenShare can
        // rejoin as a viewer (the presenter is skipped). Then video is left, and
        // checkToJoinOrLeaveVideo posts a join request if the meet's video is on.
        if (sessionProvider == null) {
            return;
        }

        stopScreenShare(null);

        checkToJoinScreenShare();

        leaveVideo();

        checkToJoinOrLeaveVideo();
    }

    /**
     * @return true if this is a personal room whose host has not joined yet
     */
    private boolean isWaitingForHost() {
        // True only for a personal room with a participant list and no host in it; without a
        // session, binder or list the answer is false.
        if (sessionProvider != null) {
            Binder binder = sessionProvider.getBinder();
            List<Participant> participants = sessionProvider.getParticipants();
            if (binder != null && participants != null) {
                if (binder.isPersonalRoom()) {
                    for (Participant p : participants) {
                        if (((SessionRoster) p).isHost()) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public void lockMeet(AsyncCallbacks.Callback<Void> callback) {
        // Lock, unlock and transferHost do nothing without a session, not even call back.
        if (getSessionProvider() != null) {
            getSessionProvider().lock(callback);
        }
    }

    public void unlockMeet(AsyncCallbacks.Callback<Void> callback) {
        if (getSessionProvider() != null) {
            getSessionProvider().unlock(callback);
        }
    }

    public boolean isMeetLocked() {
        if (getSessionProvider() != null) {
            return getSessionProvider().isLocked();
        }
        return false;
    }

    /**
     * Transfer host
     * @param roster
     * @param callback
     */
    public void transferHost(SessionRoster roster, AsyncCallbacks.Callback<Void> callback) {
        if (getSessionProvider() != null) {
            getSessionProvider().transferHost(roster, callback);
        }
    }

    public long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public void setSessionTimestamp(long time) {
        sessionTimestamp = time;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public void cancelReconnect() {
        // Posts 263 and then leaves the meet, which resets state when the leave returns.
        Log.i(TAG, "cancelReconnect: user click Cancel button");
        MeetEventBus.post(new MeetEventBus.MeetValueEvent(263));

        leaveMeet(null);
    }

    /**
     * @param context
     * @param lastLocation
     * @param inputNumber
     */
    public static void saveLastCallIn(Context context, String lastLocation, String inputNumber) {
        // Empty values are not written, so earlier stored values stay. commit writes
        // synchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences("last_user", Context.MODE_PRIVATE).edit();
        if (!StringUtils.isEmpty((CharSequence) lastLocation)) {
            editor.putString("last_call_in_location", lastLocation);
        }
        if (!StringUtils.isEmpty((CharSequence) inputNumber)) {
            editor.putString("last_call_in_num", inputNumber);
        }
        editor.commit();
    }

    public static String[] getLastCallIn(Context context) {
        // Returns a two-element array of location and number only when both keys are stored;
        // otherwise an empty array.
        SharedPreferences prefs = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("last_call_in_location") && prefs.contains("last_call_in_num")) {
            return new String[] {prefs.getString("last_call_in_location", null), prefs.getString("last_call_in_num", null)};
        }
        return new String[0];
    }

    public void setScreenShareHidden(boolean hide) {
        // The flag is stored for everyone, but only viewers act on it at once: hiding quits a
        // running share and un-hiding joins it.
        screenShareHidden = hide;

        if (isPresenter()) {
            return;
        }

        if (hide) {
            if (isScreenSharingStarted()) {
                stopScreenShare(null);
            }
        } else if (isScreenSharingStarted()) {
            joinScreenShare(null);
        }
    }

    public boolean isScreenShareHidden() {
        return screenShareHidden;
    }

    @Deprecated
    public void setNotifyRoster(boolean notified) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Holds what joinMeetWithAccount needs to finish once a host is present. audioRequested is
     * passed on as joinAudio's second parameter, which configures the VoIP manager's video-call
     * mode.
     */
    private class DeferredMeetStart {
        private SessionProvider provider;
        private JoinCallback joinCallback;
        private boolean audioRequested;
        private AudioJoinCallback audioCallback;

        public DeferredMeetStart(SessionProvider provider, JoinCallback joinCallback, boolean audioRequested, AudioJoinCallback audioCallback) {
            this.provider = provider;
            this.joinCallback = joinCallback;
            this.audioRequested = audioRequested;
            this.audioCallback = audioCallback;

        }

        public void invoke() {
            // Joins chat, then joins VoIP when VoIP is allowed and either auto-join is on or the
            // meet binder carries the call flag, then auto-starts video on the front camera and
            // clears the video flag.
            joinChat();
            BinderService binderService;
            boolean hasCallFlag;

            // determine whether we join audio or not
            if (provider != null &&
                    (binderService = provider.getMeetBinderService()) != null &&
                    binderService.isInitialized()) {
                hasCallFlag = true;
            } else {
                hasCallFlag = false;
            }

            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);

            if (!MeetFeatures.canUseVoIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioCallback != null) {
                    audioCallback.onAudioJoinFailed(MeetErrors.create(1025, "no VoIP privilege."));
                }
            } else if (isAutoJoinVoip() || hasCallFlag) {
                joinAudio(false, audioRequested, audioCallback);
            }

            if (isAutoStartVideo()) {
                Log.i(TAG, "auto start video.");
                startMyVideo(MXCamerasUtil.getFrontCameraId(), null);

                resetVideoFlag(); // reset the video flag anyway ...

            }
        }


    }

    public interface AudioJoinCallback {
        /**
         * onAudioJoined also fires when audio was already joined before the call.
         */
        void onAudioJoined();

        void onAudioJoinFailed(MeetError error);
    }

    /**
     * In this class onStatus only ever reports WAITING, for a personal room without a host;
     * onSessionReady carries the joined session id.
     */
    public interface JoinCallback {
        /**
         * @param  errorCode the error code
         * @param  errorMessage the error message
         */
        void onError(int errorCode, String errorMessage);

        /**
         * Report the status of the session
         * @param status
         */
        void onStatus(JoinStatus status);

        void onSessionReady(String sessionId);
    }

    public enum JoinStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }

    /**
     * onStarted runs before audio and video are requested; failures before or during the start
     * arrive through onStartFailed.
     */
    public interface StartCallback {
        /**
         * Start failed
         * @param errorCode the error code
         * @param errorMessage the detail message
         */
        void onStartFailed(int errorCode, String errorMessage);

        /**
         * Session started
         * @param sessionId session ID
         */
        void onStarted(String sessionId);

    }

    /**
     * Lifecycle values for videoStatus; Leaving is set only briefly inside leaveVideo before Left
     * replaces it.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

}
