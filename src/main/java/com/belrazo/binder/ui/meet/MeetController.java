package com.belrazo.binder.ui.meet;

import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.audio.AudioController;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.BinderEntry;
import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SvgTag;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderFileFolderInteractor;
import com.belrazo.binder.model.service.ElementSubscriber;
import com.belrazo.binder.model.service.FileRepositoryImpl;
import com.belrazo.binder.model.service.PageServiceImpl;
import com.belrazo.binder.ui.annotation.model.ShapeDrawTool;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.media.MediaInfo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.PageItemVo;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.MeetAnnotationTool;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The presenter of the meet screen. It carries out what the screen asks through MeetManager, and
 * turns the meet's events on MeetEventBus into the screen's updates. With a call's session it
 * also follows the call's status.
 */
public class MeetController implements MeetView<Void>, FileActionListener {
    private static final String TAG = "MeetController";

    protected MeetViewCallback view;
    protected final AudioCall session;
    private boolean registered;
    private final AtomicReference<List<SvgTag>> elements = new AtomicReference<>();
    private BinderPage elementsPage; // the page whose annotations elements holds; guarded by elements

    public MeetController() {
        this(null);
    }

    public MeetController(AudioCall session) {
        this.session = session;
    }

    //==============================================================================================
    // Presenter
    //==============================================================================================

    /**
     * Starts listening to the meet's events, and to the binder picked on the app's bus for End and
     * Save; they reach the view once it is attached.
     */
    @Override
    public void attachData(Void data) {
        if (!registered) {
            MeetEventBus.register(this);
            BusProvider.getBus().register(this);
            if (session != null) {
                // the call's manager stays the session's listener and hands its status on
                EventBus.getDefault().register(this);
            }
            registered = true;
        }
    }

    @Override
    public void attachView(MeetViewCallback view) {
        this.view = view;
        refreshView();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {
        if (registered) {
            MeetEventBus.unregister(this);
            BusProvider.getBus().unregister(this);
            if (session != null) {
                EventBus.getDefault().unregister(this);
            }
            registered = false;
        }
    }

    @Override
    public void destroy() {
        release();
        detachView();
    }

    @Override
    public void onViewResumed() {
        refreshView();
    }

    /**
     * Puts the meet's current state on the view: lock, recording, my audio, the presenter, the
     * meet's ID and link, unread chat and, for a call, its peer and status.
     */
    protected void refreshView() {
        if (view == null || !MeetManager.isMeetInProgress()) {
            return;
        }
        MeetManager manager = MeetManager.getInstance();
        view.setLockState(manager.isMeetLocked());
        view.setRecordingStatus(manager.getRecordingStatus());
        view.setAudioButtonStatus(manager.getMyRoster());
        view.onPresenterChanged(manager.getPresenter());
        view.showTitle(manager.getSessionId());
        view.setMeetLink(manager.getMeetUrl());
        view.setSharingEnabled(MeetFeatures.canShareDocument() || MeetFeatures.canShareScreen());
        AudioController audioController = manager.getAudioController();
        if (audioController != null) {
            view.setSpeakerOn(audioController.isSpeakerOn());
        }
        showUnreadCount(manager.getJoinedChatCount());
        if (session != null) {
            User peer = session.getPeer();
            if (peer != null) {
                String name = (peer.getFirstName() == null ? "" : peer.getFirstName()) + " " + (peer.getLastName() == null ? "" : peer.getLastName());
                view.setTitleText(name.trim());
                view.setCalleeAvatar(name.trim(), peer.getEmail());
            }
            if (session.getCallStatus() != null) {
                view.onMeetStateChanged(session.getCallStatus());
            }
        }
    }

    //==============================================================================================
    // State the screen asks for
    //==============================================================================================

    /**
     * Connected to a running meet that is not reconnecting.
     */
    @Override
    public boolean isConnected() {
        return MeetManager.isMeetInProgress() && !MeetManager.getInstance().isReconnecting();
    }

    /**
     * Whether this user shares (the screen asks it as its own sharing): the presenter, while a
     * share runs.
     */
    @Override
    public boolean isSelfSharing() {
        return MeetManager.getInstance().isPresenter() && MeetManager.getInstance().isSharingStarted();
    }

    /**
     * Whether another participant shares (the screen asks it as the others' sharing).
     */
    @Override
    public boolean isOtherSharing() {
        return !MeetManager.getInstance().isPresenter() && MeetManager.getInstance().isSharingStarted();
    }

    /**
     * Whether this user leads the meet: ending it for everyone, locking and recording it are
     * theirs.
     */
    @Override
    public boolean isHost() {
        return MeetManager.getInstance().isHost();
    }

    /**
     * Whether the meet offers any audio, by VoIP or by phone.
     */
    @Override
    public boolean isAudioAvailable() {
        return MeetFeatures.canUseVoIP() || MeetFeatures.canUseTelephony();
    }

    /**
     * Whether I am in the meet's audio.
     */
    @Override
    public boolean isAudioEnabled() {
        return MeetManager.getInstance().isAudioJoined();
    }

    @Override
    public boolean isVideoEnabled() {
        return MeetFeatures.canUseVideo();
    }

    /**
     * Whether the meet is being recorded now.
     */
    @Override
    public boolean isRecordingActive() {
        SessionHandle.RecordingState state = MeetManager.getInstance().getRecordingState();
        return state == SessionHandle.RecordingState.STARTED || state == SessionHandle.RecordingState.RESUMED;
    }

    /**
     * Whether the meet's access is locked, which the lock indicator shows.
     */
    @Override
    public boolean isMeetLocked() {
        return MeetManager.getInstance().isMeetLocked();
    }

    /**
     * Only the meet's owner may save its recording and files.
     */
    @Override
    public boolean canSaveRecording() {
        return MeetManager.getInstance().isOwner();
    }

    @Override
    public SessionRoster getMyRoster() {
        return MeetManager.getInstance().getMyRoster();
    }

    @Override
    public SessionHandle.RecordingState getRecordingStatus() {
        return MeetManager.getInstance().getRecordingState();
    }

    //==============================================================================================
    // The meet
    //==============================================================================================

    /**
     * Ends the meet for everyone when I am the host, else leaves it.
     */
    @Override
    public void endMeet() {
        MeetManager.logToSession("[UserAction]endMeet");
        MeetManager.getInstance().leaveOrEndMeet(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onMeetEndRequested();
                }
            }
        });
    }

    @Override
    public void leaveMeet() {
        MeetManager.logToSession("[UserAction]leaveMeet");
        MeetManager.getInstance().leaveMeet(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onSessionEnded();
                }
            }
        });
    }

    @Override
    public void lockMeet() {
        MeetManager.getInstance().lockMeet(new LockCallback(true));
    }

    @Override
    public void unlockMeet() {
        MeetManager.getInstance().unlockMeet(new LockCallback(false));
    }

    @Override
    public void startRecording() {
        SessionHandle.RecordingState state = MeetManager.getInstance().getRecordingState();
        // A paused recording goes on where it stopped.
        MeetManager.getInstance().setRecordingStatus(state == SessionHandle.RecordingState.PAUSED
                ? SessionHandle.RecordingState.RESUMED : SessionHandle.RecordingState.STARTED);
    }

    @Override
    public void stopRecording() {
        MeetManager.getInstance().setRecordingStatus(SessionHandle.RecordingState.STOPPED);
    }

    @Override
    public void openChat() {
        MeetManager.getInstance().joinChat();
        MeetManager.getInstance().resetJoinedChatCount();
        showUnreadCount(0);
    }

    //==============================================================================================
    // Audio and video
    //==============================================================================================

    /**
     * Joins the meet's VoIP, muted when the meet asks attendees to join muted.
     */
    @Override
    public void joinVoip(boolean autoConnect) {
        if (view != null) {
            view.showLoading();
        }
        boolean autoStartVideo = autoConnect && MeetManager.getInstance().isAutoStartVideo();
        MeetManager.getInstance().joinAudio(MeetFeatures.canJoinVoIPMuted(), autoStartVideo,
                new MeetManager.AudioJoinCallback() {
                    @Override
                    public void onAudioJoined() {
                        if (view != null) {
                            view.hideLoading();
                            view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                        }
                    }

                    @Override
                    public void onAudioJoinFailed(MeetError error) {
                        Log.e(TAG, "joinVoip failed: " + error);
                        if (view != null) {
                            view.hideLoading();
                            view.onMeetError(error);
                        }
                    }
                });
    }

    @Override
    public void leaveAudio() {
        MeetManager.getInstance().leaveAudio(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                }
            }
        });
    }

    @Override
    public void mute() {
        setMyselfMuted(true);
    }

    @Override
    public void unmute() {
        setMyselfMuted(false);
    }

    /**
     * Mutes or unmutes me: my VoIP when I am on it, else my phone line.
     */
    private void setMyselfMuted(boolean muted) {
        MeetManager manager = MeetManager.getInstance();
        ViewCallback<Void> callback = new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                }
            }
        };
        SessionRoster me = manager.getMyRoster();
        AudioSession audio = manager.getAudioProvider();
        if (audio != null && me != null && me.isInVoip()) {
            if (muted) {
                audio.muteSelf(callback);
            } else {
                audio.unmuteSelf(callback);
            }
        } else if (me != null && me.isInTelephony()) {
            List<Participant> peers = Collections.<Participant>singletonList(me);
            if (muted) {
                manager.mutePeers(peers, callback);
            } else {
                manager.unmutePeers(peers, callback);
            }
        } else {
            Log.w(TAG, "setMyselfMuted: no audio to mute");
        }
    }

    @Override
    public void muteAll() {
        MeetManager.getInstance().muteAll(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                }
            }
        });
    }

    @Override
    public void startVideo(int cameraId) {
        MeetManager.getInstance().startMyVideo(cameraId, new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onVideoStart();
                }
            }
        });
    }

    @Override
    public void stopVideo() {
        MeetManager.getInstance().turnOffMyVideo(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onVideoStop();
                }
            }
        });
    }

    /**
     * Sends the digits to the meet's phone conference, one tone each.
     */
    @Override
    public void sendKeypadInput(String digits) {
        if (digits == null) {
            return;
        }
        for (char digit : digits.toCharArray()) {
            MeetManager.getInstance().sendDtmfCode(digit);
        }
    }

    //==============================================================================================
    // Sharing
    //==============================================================================================

    @Override
    public void startScreenShare(Object projection) {
        MeetManager.getInstance().startScreenShare(projection, new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.onSharingStarted();
                }
            }
        });
    }

    /**
     * Ends the sharing of another participant: a screen share, else a file share.
     */
    @Override
    public void stopOthersSharing(AsyncCallback<Void> callback) {
        if (MeetManager.getInstance().isScreenSharingStarted()) {
            MeetManager.getInstance().forceEndScreenShare(callback);
        } else {
            MeetManager.getInstance().stopFileShare(callback);
        }
    }

    /**
     * Ends my own sharing: my screen share, else my file share.
     */
    @Override
    public void stopOwnSharing(AsyncCallback<Void> callback) {
        if (MeetManager.getInstance().getScreenShareProvider() != null
                && MeetManager.getInstance().isScreenSharingStarted()) {
            MeetManager.getInstance().stopScreenShare(callback);
        } else {
            MeetManager.getInstance().stopFileShare(callback);
        }
    }

    /**
     * Ends my sharing; with showSheet the screen goes back to the meet's controls afterwards.
     */
    @Override
    public void stopSharing(final boolean showSheet) {
        stopOwnSharing(new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.setSharingActive(false);
                    if (showSheet) {
                        view.showStatusCode(1);
                    }
                }
            }
        });
    }

    /**
     * Makes way for sharing files: a running screen share of mine ends first.
     */
    @Override
    public void prepareFileSharing() {
        if (MeetManager.getInstance().getScreenShareProvider() != null
                && MeetManager.getInstance().isScreenSharingStarted()) {
            MeetManager.getInstance().stopScreenShare(null);
        }
    }

    /**
     * Shares the file at the given path.
     */
    @Override
    public void setSubject(String path) {
        MeetManager.getInstance().startShareWithFile(path, new ShareCallback());
    }

    /**
     * Shares a new whiteboard with the given title.
     */
    @Override
    public void setMeetTitle(String title) {
        MeetManager.getInstance().startShareWhiteBoard(title, new ShareCallback());
    }

    @Override
    public void addWebPage(String url, String name) {
        MeetManager.getInstance().startShareUrlFile(url, name, new ShareCallback());
    }

    @Override
    public void createWebNote(String path, String title) {
        MeetManager.getInstance().startShareWebNote(path, title, new ShareCallback());
    }

    @Override
    public void importPages(String binderId, List<BinderFile> pages) {
        MeetManager.getInstance().startShareBinderFiles(binderId, pages, new ShareCallback());
    }

    @Override
    public void attachBinder(ClientDevice device, BinderEntry entry) {
        MeetManager.getInstance().startShareAgentFiles(device, entry, new ShareCallback());
    }

    /**
     * Shares a picked video.
     */
    @Override
    public void attachBinder(MediaInfo.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        MeetManager.getInstance().startShareVideoFile(videoInfo.path, videoInfo.name, videoInfo.width,
                videoInfo.height, videoInfo.thumbnail, URLConnection.guessContentTypeFromName(videoInfo.path),
                videoInfo.duration, new ShareCallback());
    }

    /**
     * Shares a picked place: its map picture, named by the label.
     */
    @Override
    public void attachBinder(MediaInfo.ImageInfo imageInfo, String label) {
        if (imageInfo == null) {
            return;
        }
        MeetManager.getInstance().startShareGeoLocation(label, imageInfo.name, imageInfo.width,
                imageInfo.height, imageInfo.path, imageInfo.attributes, new ShareCallback());
    }

    /**
     * The annotations of a shared page as the page service has them now; the retrieval that this
     * starts keeps them for the next call for the same page.
     */
    @Override
    public List<SvgTag> getSvgTags(final BinderPage page) {
        ElementSubscriber subscriber = new PageServiceImpl();
        subscriber.attach(page, null);
        subscriber.retrieveElements(new ApiCallbacks.Callback<List<SvgTag>>() {
            @Override
            public void onCompleted(List<SvgTag> tags) {
                synchronized (elements) {
                    elementsPage = page;
                    elements.set(tags);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getSvgTags: errorCode=" + errorCode + ", message=" + errorMessage);
            }
        });
        synchronized (elements) {
            boolean samePage = elementsPage == page || (page != null && page.equals(elementsPage));
            if (samePage && elements.get() != null) {
                return elements.get();
            }
        }
        return new ArrayList<SvgTag>();
    }

    //==============================================================================================
    // The meet's events
    //==============================================================================================

    @Subscribe
    public void onValueEvent(MeetEventBus.MeetValueEvent event) {
        if (view == null) {
            return;
        }
        switch (event.getCode()) {
            case 257: // the session ended
                view.onSessionEnded();
                break;
            case 265: // reconnecting
                view.showLoading();
                break;
            case 264: // reconnected
                view.hideLoading();
                refreshView();
                break;
            case 267: // the lock changed
                view.setLockState(Boolean.TRUE.equals(event.value));
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSessionEvent(MeetEventBus.MeetSessionEvent event) {
        switch (event.getCode()) {
            case 1030: // the meet's video is on: join it
                MeetManager.getInstance().joinVideo(new ViewCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideNetworkError();
                        }
                    }
                });
                break;
            case 1031: // the meet's video is off: leave it
                MeetManager.getInstance().leaveVideo();
                if (view != null) {
                    view.showEndPrompt();
                }
                break;
            case 1032: // my video stopped
                if (view != null) {
                    view.onVideoStop();
                }
                break;
            case 1033: // video joined (TRUE) or left (FALSE)
                if (view != null && Boolean.TRUE.equals(event.payload)) {
                    view.hideNetworkError();
                } else if (view != null) {
                    view.showEndPrompt();
                }
                break;
            case 1025: // a roster entered
            case 1026: // a roster changed
            case 1027: // a roster left
                if (view != null && event.roster != null && event.roster.isMyself()) {
                    view.setAudioButtonStatus(event.roster);
                }
                break;
            case 1028: // the presenter changed
            case 1034: // the host changed
                if (view != null) {
                    view.onPresenterChanged(MeetManager.getInstance().getPresenter());
                    view.showToolbar();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onShareEvent(MeetEventBus.MeetQuadEvent event) {
        if (view == null) {
            return;
        }
        switch (event.getCode()) {
            case 519: // a screen share started
                view.onSharingStarted();
                break;
            case 520: // the screen share stopped
                view.onSharingStopped();
                break;
            case 517: // a file share started
                view.onPageShareStarted();
                break;
            case 518: // the file share ended
                view.onFileShareEnded();
                break;
            case 523: // an annotation was drawn or selected: its bounds, tool and whether several are
                if (event.second instanceof RectF) {
                    view.updateAnnotationBounds((RectF) event.second, (ShapeDrawTool) event.third,
                            Boolean.TRUE.equals(event.fourth));
                }
                break;
            case 525: // the bubble tool was tapped on the page: the bubble to place there is picked
                view.showPayload(event.second);
                break;
            case 526: // a bubble on the page was tapped: it opens in its editor
                view.updatePayload(event.second);
                break;
            case 527: // the selection changed
                if (Boolean.TRUE.equals(event.second) && event.third instanceof RectF) {
                    view.updateAnnotationBounds((RectF) event.third, null, false);
                } else {
                    view.hideSelectContextMenu();
                }
                break;
            case 528: // the image tool was tapped on the page: the picture to place there is picked
                view.onAddImageRequested();
                break;
            case 529: // a signature was asked for on the page: the signature screen opens
                view.onSignatureRequested();
                break;
            case 514: // the annotations were cleared
                view.hideSelectContextMenu();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        if (view == null) {
            return;
        }
        switch (event.getCode()) {
            case 1800: // joining audio
                view.showLoading();
                break;
            case 1794: // audio joined
                view.hideLoading();
                view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                AudioController audioController = MeetManager.getInstance().getAudioController();
                if (audioController != null) {
                    view.setSpeakerOn(audioController.isSpeakerOn());
                }
                break;
            case 1795: // audio left, with the error when it failed
                view.hideLoading();
                view.setAudioButtonStatus(MeetManager.getInstance().getMyRoster());
                if (event.payload instanceof MeetError) {
                    view.onMeetError((MeetError) event.payload);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onRecordingEvent(MeetEventBus.MeetCloseEvent event) {
        if (view != null && event.getCode() == 1281) {
            view.setRecordingStatus((MeetSdkTypes.RecordingStatus) event.getData());
        }
    }

    @Subscribe
    public void onChatEvent(MeetEventBus.MeetUserEvent event) {
        if (event.getCode() == 2058) { // chat messages came
            showUnreadCount(MeetManager.getInstance().getJoinedChatCount());
        }
    }

    @Subscribe
    public void onStateEvent(MeetEventBus.MeetStateEvent event) {
        if (view == null) {
            return;
        }
        if (event.getCode() == 4097) { // the participants' menu: call using VoIP
            view.onJoinDialogRequested();
        } else if (event.getCode() == 4098) { // the participants' menu: dial in
            view.onInviteDialogRequested();
        }
    }

    /**
     * The people picked on the invite screen that the meet opened are invited into it: by email
     * where the pick shows one, else a member by user id and a team by its id.
     */
    @Subscribe
    public void onInviteesPicked(BusEvent event) {
        if (event.getType() != 137) {
            return;
        }
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        for (IndexedItem<?> picked : (List<IndexedItem<?>>) event.getData()) {
            Object entity = picked.getValue();
            if (!TextUtils.isEmpty(picked.getSubtitle())) {
                emails.add(picked.getSubtitle());
            } else if (entity instanceof Member) {
                userIds.add(((Member) entity).getUserId());
            } else if (entity instanceof UserTeam) {
                teamIds.add(((UserTeam) entity).getTeamId());
            }
        }
        MeetManager.getInstance().inviteUsers(emails, userIds, null, teamIds, null, null, new ViewCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onInviteesPicked: invited");
            }
        });
    }

    /**
     * End and Save: the meet's files are copied into the binder and folder picked for them; once
     * they are saved, the view says so and the meet ends as End ends it. A failed copy is told and
     * leaves the meet going, to be saved again or ended.
     */
    @Subscribe
    public void onSaveBinderPicked(BusEvent event) {
        if (event.getType() != 139 || event.getData() == null) {
            return;
        }
        List<BinderFile> files = MeetManager.getInstance().getAllFiles();
        if (files == null || files.isEmpty()) {
            Log.i(TAG, "onSaveBinderPicked: no files to save");
            endMeet();
            return;
        }
        PageItemVo folderVo = Parcels.unwrap(event.getExtras().getParcelable("BinderFolderVO"));
        BinderFolder folder = folderVo == null ? null : folderVo.toEntity();
        BinderFileFolderInteractor interactor = new FileRepositoryImpl();
        interactor.initialize(MeetManager.getInstance().getBinderObject(), null, null);
        boolean suppressFeed = FeatureFlags.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        interactor.copyFiles(files, (UserBoard) event.getData(), folder, suppressFeed, false,
                new ApiCallbacks.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> copied) {
                        if (view != null) {
                            view.onSaveCompleted();
                        }
                        endMeet();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onSaveBinderPicked: copy failed, errorCode=" + errorCode + ", message=" + message);
                        if (view != null) {
                            view.onSaveFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * The shared file's undo or redo state changed: the sharing panel's undo and redo follow the
     * annotation tool's. A tool change (2305) comes from the panel itself, so nothing follows it.
     */
    @Subscribe
    public void onToolEvent(MeetEventBus.MeetPairEvent event) {
        if (view != null && event.getCode() == 2306) {
            MeetAnnotationTool tool = (MeetAnnotationTool) event.first;
            view.setUndoRedoEnabled(tool.isUndoable(), tool.isRedoable());
        }
    }

    private void showUnreadCount(int count) {
        if (view == null) {
            return;
        }
        try {
            view.updateUnreadBadge(count);
        } catch (MeetViewCallback.MeetException e) {
            // The chat is open, so there is nothing unread to show.
            Log.d(TAG, "showUnreadCount: " + e.getMessage());
        }
    }

    //==============================================================================================
    // The call
    //==============================================================================================

    /**
     * The call's status, as the call's manager hands it on; its end and reconnects come with the
     * meet's.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onCallStateEvent(CallManager.CallStateEvent event) {
        if (view != null && event.getType() == CallManager.CallEvent.CALL_STATE_CHANGED) {
            view.onMeetStateChanged((CallStatus) event.getPayload());
        }
    }

    //==============================================================================================
    // Callbacks
    //==============================================================================================

    /**
     * Reports a failure to the view; subclasses say what a success shows.
     */
    private abstract class ViewCallback<T> implements AsyncCallback<T> {
        @Override
        public void onFailed(MeetError error) {
            Log.e(TAG, "request failed: " + error);
            if (view != null) {
                view.onMeetError(error);
                if (error != null && error.getMessage() != null) {
                    view.showErrorMessage(error.getCode(), error.getMessage());
                }
            }
        }
    }

    /**
     * A share started: the sharing panel shows it.
     */
    private class ShareCallback extends ViewCallback<Void> {
        @Override
        public void onCompleted(Void result) {
            if (view != null) {
                view.onPageShareStarted();
            }
        }
    }

    /**
     * The lock request's outcome shows on the lock indicator.
     */
    private class LockCallback implements AsyncCallbacks.Callback<Void> {
        private final boolean locked;

        LockCallback(boolean locked) {
            this.locked = locked;
        }

        @Override
        public void onCompleted(Void result) {
            if (view != null) {
                view.setLockState(locked);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "lock failed: " + errorCode + " " + message);
            if (view != null) {
                view.showErrorMessage(errorCode, message);
            }
        }
    }
}
