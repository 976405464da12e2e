/*
 * Presenter behind the home screen: it turns Otto and EventBus events, profile-service callbacks
 * and SDK sync changes into calls on a MainView. It also runs the server flows started from that
 * screen, such as creating, accepting or declining binders, resolving invite tokens, copying files
 * into a binder and starting or joining a meeting. attachData must run before any flow that uses
 * binderManager. attachView registers the presenter with both buses, the profile service and the
 * SDK sync listeners, and detachView undoes all four. Callbacks that touch the view re-check the
 * view field first, so work that finishes after detach skips the UI. A second strand keeps
 * roomUsers, the pending waiting-room users of an observed room: observeRoomUsers fills it from a
 * subscription, while a ten-minute Timer and removeExpiredUsers deny users who wait too long
 * through showMembers.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.api.AnonymousApi;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.CategoryService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Besides presenting, it listens to profile-service binder events and SDK sync state, so the same
 * object must be registered and unregistered with each of those sources through attachView and
 * detachView.
 */
public class HomePresenter implements BinderInfoService.BinderEventListener, HomeView, SdkApi.SyncListener {

    private static final String TAG = "e";

    /**
     * Screen being driven; set by attachView and set to null by detachView, so any callback that
     * outlives the screen must check it before use.
     */
    private MainView view;

    /**
     * Created in attachData, then reset and dropped in release; the flows that dereference it
     * directly assume attachData has already run and release has not.
     */
    private GroupMemberApi binderManager;
    /**
     * Meeting room binder fetched by hideLoading; hideText goes no further than showing progress
     * until this is set.
     */
    private Binder meetRoom;
    /**
     * Pending waiting-room users of the observed room, kept in arrival order; filled by the
     * subscription callbacks and emptied by the cleanup task, which posts to the main looper
     * before touching it.
     */
    List<SessionRoster> roomUsers = new ArrayList<>();
    /**
     * Only one Timer is kept: resetCleanupTimer cancels the old one before scheduling a new task.
     */
    private Timer cleanupTimer;
    private RoomUsersCleanupTask cleanupTask;
    /**
     * Live subscription to the observed room's waiting users; showMembers needs it to send denials
     * and sends nothing while it is null.
     */
    private BinderModelImpl roomUsersSubscriber;

    /**
     * Shared by the invite-token retry loop and the binder-fetch retry loop; each resets it to
     * zero when it succeeds, gives up or hands over to the next stage.
     */
    private int retryCount = 0;

    /**
     * Sticky, so a call event posted before this presenter registered is delivered as soon as
     * attachView registers it; detachView removes the sticky event so it is not replayed on the
     * next attach. Only INCOMING events reach the view, which is asked to end that call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onCallEvent(CallManager.CallListEvent event) {
        CallManager.CallEventType type = event.getType();
        if (type == CallManager.CallEventType.INCOMING) {
            Log.i(TAG, "onCallsReceived");
            if (view != null) {
                view.endCall(event.getCall());
            }
        }
    }

    @Override
    public void attachData(Void v) {
        // Must run before startIntent, showBundle, showBinder and the other flows that call
        // binderManager without a null check.
        binderManager = new UserBindersManager();
    }

    @Override
    public void attachView(MainView mView) {
        view = mView;
        // Registered with both the Otto bus (onSubscribeEvent) and greenrobot EventBus
        // (onCallEvent); detachView must unregister from each, or the presenter keeps receiving
        // events after the screen is gone.
        BusProvider.getBus().register(this);
        EventBus.getDefault().register(this);
        MyProfileInteractorImpl.getInstance().addListener(this);
        // The screen is unlocked right away when no upgrade is running or the upgrade has
        // finished; in any other state it waits for onUnlocked from the profile service.
        BinderInfoService.UpgradeState state = MyProfileInteractorImpl.getInstance().getUpgradeState();
        if (state == BinderInfoService.UpgradeState.NONE
                || state == BinderInfoService.UpgradeState.UPGRADE_COMPLETED) {
            if (view != null) {
                view.onUnlocked();
            }

        }
        view.showPage(MyProfileInteractorImpl.getInstance().getSettings());
        // Sync listener added last; onSyncStateChanged prunes expired waiting users whenever the
        // SDK comes back online.
        BinderSdk.getSdk().addSyncListener(this);
    }

    @Override
    public void detachView() {
        MyProfileInteractorImpl.getInstance().removeListener(this);
        BusProvider.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
        // Drops the sticky call event so the next attachView does not receive an old incoming call
        // again.
        EventBus.getDefault().removeStickyEvent(CallManager.CallListEvent.class);
        BinderSdk.getSdk().removeSyncListener(this);
        // Cleared last so callbacks still in flight see null and skip the UI.
        view = null;
    }

    @Override
    public void release() {
        // Releases the model side only; listeners are removed in detachView, so a full teardown
        // needs both calls.
        if (binderManager != null) {
            binderManager.reset();
            binderManager = null;
        }
        if (roomUsersSubscriber != null) {
            roomUsersSubscriber.release();
            roomUsersSubscriber = null;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Dispatches on the integer event type; types not listed fall to default and are ignored.
        switch (event.getType()) {
            case 148: {
                // The data is unboxed from Integer, so an event of this type must carry a non-null
                // Integer.
                int toggleTabId = (Integer) event.getData();
                if (view != null) {
                    view.selectTab(toggleTabId);
                }
                break;
            }
            case 170:
                if (view != null) {
                    view.openIntent(null);
                }
                // The upgrade is started even when no view is attached.
                MyProfileInteractorImpl.getInstance().startUpgrade();
                break;
            case 172:
                if (view != null) {
                    view.showBundle(event.getExtras());
                }
                break;
            case 173:
                if (view != null) {
                    view.saveBundle(event.getExtras());
                }
                break;
            case 174: {
                Bundle bundle = event.getExtras();
                if (bundle != null) {
                    // Both token flows read the token from the same bundle key; this one checks
                    // the invite info first, the next resolves an anonymous group token.
                    String groupToken = bundle.getString("key_view_token");
                    queryInviteInfo(groupToken);
                }
                break;
            }
            case 175: {
                Bundle bundle = event.getExtras();
                if (bundle != null) {
                    String groupToken = bundle.getString("key_view_token");
                    queryGroupByToken(groupToken);
                }
                break;
            }
            case 176:
                // Goes through the presenter's private saveBundle, which looks up the binder and
                // opens a file in it, not through the view.
                saveBundle(event.getExtras());
                break;
            case 177:
                if (view != null) {
                    view.restoreState(event.getExtras());
                }
                break;
            case 178:
                if (view != null) {
                    final Bundle meetBundle = event.getExtras();
                    // Looks up the binder, wraps it as a BinderItemVo in the same bundle under
                    // UserBinderVO and hands the bundle to the view; lookup errors are dropped.
                    BinderUtils.getBinderById(meetBundle.getString("key_binder_id"), new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard userBoard) {
                            BinderItemVo userBinderVO = new BinderItemVo();
                            userBinderVO.loadFrom(userBoard);
                            meetBundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                            if (view != null) {
                                view.saveState(meetBundle);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
                break;
            case 195:
                if (view != null) {
                    // The data is unboxed from Boolean, so it must be present.
                    view.setLoading((Boolean) event.getData());
                }
                break;
            case 199:
                // The waiting list is shown only when the user owns the meet and it is not
                // running. Example: owner, meet not in progress and two users in roomUsers gives
                // applyBundleWithMembers with those two; with an empty list it falls back to
                // showLoading. A null result or an error leaves the view untouched.
                UserBinderUtils.queryMeetByMeetId((String) event.getData(), new ApiCallback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard userBinder) {
                        if (userBinder != null) {
                            if (userBinder.isMeetInProgress() || !userBinder.isOwner()) {
                                if (view != null) {
                                    view.showLoading();
                                }
                            } else {
                                if (roomUsers.size() > 0) {
                                    if (view != null) {
                                        view.applyBundleWithMembers(event.getExtras(), roomUsers);
                                    }
                                } else {
                                    if (view != null) {
                                        view.showLoading();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void openIntent(final Intent intent) {
        // Unlike most methods here this one requires an attached view and throws otherwise,
        // because it starts by showing progress.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        view.showProgress();
        BinderInfoService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            // The intent is opened only after getCount succeeds; on error progress is hidden and
            // the intent is dropped. startUpgrade runs even if the view went away meanwhile.
            service.getCount(new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.openIntent(intent);
                    }
                    MyProfileInteractorImpl.getInstance().startUpgrade();
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

    }

    @Override
    public void showTextWithBundle(final String binderId, final Bundle bundle) {
        if (view != null) {
            view.showProgress();
        }

        // A throwaway interactor loads the binder; its setLoading callback is taken as the signal
        // that the binder is ready, whatever the flag, and the interactor is released there or in
        // onError so each load is released once.
        final BinderInteractor interactor = new BinderModelImpl();
        interactor.setListeners(new BinderInteractor.BinderListener() {

            @Override
            public void setLoading(boolean load) {
                if (view != null) {
                    view.hideProgress();
                }
                // Read before release so the board comes from the still-live interactor.
                UserBoard userBinder = interactor.getBinder().getUserBoard();
                if (view != null) {
                    view.showBinderWithArgs(userBinder, bundle);
                }
                interactor.release();
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
                interactor.release();
            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onUserTyping(BoardMember oldMember, long eventState) {

            }

            @Override
            public void onFatalError(int errorCode, String message) {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {

            }
        });
        // Starts the load; with a null callback the listener above is the only way to learn the
        // outcome.
        interactor.switchBinderById(binderId, null);

    }

    @Override
    public void startIntent(Intent intent) {
        // Assumes the intent has extras holding an InviteesVO; the lists inside it are changed in
        // place below.
        Bundle extras = intent.getExtras();
        final InviteesVO inviteesVO = extras.getParcelable(InviteesVO.KEY);
        final boolean startDirectly = extras.getBoolean("key_start_conversation_directly", false);

        List<String> emails;
        List<String> userIds;
        BinderInfoService service = MyProfileInteractorImpl.getInstance();
        String myEmail = service.getSettings().getEmail();
        String userId = service.getSettings().getUserId();
        emails = inviteesVO.getEmails();
        // Email invitees take precedence: the user id list is read only when the email list is
        // null or empty.
        if (emails != null && !emails.isEmpty()) {
            boolean found = false;
            for (String x : emails) {
                if (x.equals(myEmail)) {
                    found = true;
                    break;
                }
            }
            // Adds the current user so the chat includes them. Example: invitees [b@x] from a@x
            // become [b@x, a@x] and go on, while [a@x] alone stays at size one and the method logs
            // and returns.
            if (!found) {
                emails.add(myEmail);
            }
            if (emails.size() <= 1) {
                Log.e(TAG, "Error startPrivateChat emails is less than one");
                return;
            }
        } else {
            // When emails are empty the id list is dereferenced without a null check, so it must
            // be present.
            userIds = inviteesVO.getUserIds();
            // check if myself contained.
            boolean found = false;
            for (String id : userIds) {
                if (id.equals(userId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                userIds.add(userId);
            }
            if (userIds.size() <= 1) {
                Log.e(TAG, "Error startPrivateChat user ids is less than one");
                return;
            }
        }

        // resendInvites is asked for existing binders with these invitees: a null or empty result
        // creates a new private chat, otherwise the first returned binder is passed to
        // view.hideBinder.
        binderManager.resendInvites(inviteesVO, new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> userBinders) {
                if (view != null) {
                    view.hideProgress();
                }

                if (userBinders == null || userBinders.isEmpty()) {
                    createPrivateChat(inviteesVO, startDirectly);
                } else {
                    // go to user binder
                    if (view != null) {
                        view.hideBinder(userBinders.get(0));
                    }
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void createPrivateChat(InviteesVO inviteesVO, boolean startDirectly) {
        // Nothing happens after release, when binderManager is null.
        if (inviteesVO == null || binderManager == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // startDirectly is passed through to the manager unchanged.
        binderManager.inviteSingle(inviteesVO, startDirectly, new Callback<UserBoard>() {
            @Override
            public void onCompleted(final UserBoard userBinder) {
                if (view != null) {
                    view.hideProgress();
                    view.hideBinder(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void showBundle(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A topic is required; without one nothing is created and no progress is shown.
        final String title = bundle.getString("topic_for_create_binder");
        final boolean isPublic = bundle.getBoolean("is_public_conversation", false);
        if (TextUtils.isEmpty(title)) {
            Log.e(TAG, "Topic is empty when create binder.");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        boolean orgMembersOnly = bundle.getBoolean("org_member_only", false);
        // A public binder is never restricted to org members. Example: is_public true with
        // org_member_only true still passes false.
        binderManager.createBinder(title, isPublic ? false : orgMembersOnly, new Callback<UserBoard>() {
            @Override
            public void onCompleted(final UserBoard newUserBinder) {
                if (view != null) {
                    view.hideProgress();
                }
                // For a public binder the only invitee is the current user, by email if set and by
                // user id otherwise, plus their group id as a team; for other binders an
                // invitee_vo from the bundle is used if present.
                InviteesVO invitees = null;
                if (isPublic) {
                    invitees = new InviteesVO();
                    OrgUser user = MyProfileInteractorImpl.getInstance().getSettings();
                    if (TextUtils.isEmpty(user.getEmail())) {
                        invitees.setUserIds(Collections.singletonList(user.getUserId()));
                    } else {
                        invitees.setEmails(Collections.singletonList(user.getEmail()));
                    }
                    invitees.setTeamIds(Collections.singletonList(user.getGroupId()));
                } else if (bundle.containsKey("invitee_vo")) {
                    invitees = bundle.getParcelable("invitee_vo");
                }
                // The follow-up steps below (invites, cover, category, notification level) are
                // started one after another and none of their results is awaited before the new
                // binder is shown.
                if (invitees != null) {
                    inviteMembers(newUserBinder, invitees);
                }
                if (bundle.containsKey("cover_path_create_binder")) {
                    String path = bundle.getString("cover_path_create_binder");
                    String coverName = bundle.getString("binder_cover_image");
                    uploadCover(newUserBinder, path, coverName);
                }
                if (bundle.containsKey("UserCategoryVO")) {
                    // Assumes the UserCategoryVO entry wraps a CategoryItemVo.
                    CategoryItemVo categoryItemVO = Parcels.unwrap(bundle.getParcelable("UserCategoryVO"));
                    setCategory(newUserBinder, categoryItemVO.getCategory());
                }
                if (isPublic) {
                    binderManager.setNotificationLevel(newUserBinder, 20, null);
                }

                if (view != null) {
                    view.showBinder(newUserBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // Lets UsageLimits react to the error code before progress is hidden.
                UsageLimits.checkBoardJoinError(errorCode);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void inviteMembers(UserBoard newUserBinder, InviteesVO inviteesVO) {
        if (binderManager != null && newUserBinder != null && inviteesVO != null) {
            // No callback is passed, so the outcome of the invite is not reported here.
            binderManager.inviteMember(newUserBinder, inviteesVO, 200, null, false, false, null);
        }
    }

    private void uploadCover(final UserBoard newBinder, final String coverPath, final String coverName) {
        if (TextUtils.isEmpty(coverPath) || newBinder == null) {
            return;
        }
        // Another temporary interactor: the cover is uploaded only after the new binder has been
        // switched to and setLoading fires, and each end path (upload done, upload failed, load
        // failed) releases the interactor.
        final BinderInteractor interactor = new BinderModelImpl();
        interactor.setListeners(new BinderInteractor.BinderListener() {

            @Override
            public void setLoading(boolean load) {
                interactor.uploadBoardCover(coverPath, coverName, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (interactor != null) {
                            interactor.release();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (interactor != null) {
                            interactor.release();
                        }
                    }
                });
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {

            }

            @Override
            public void onError(int errorCode, String message) {
                if (interactor != null) {
                    interactor.release();
                }
            }

            @Override
            public void onMembersUpdated(List<BoardMember> members) {

            }

            @Override
            public void onUserTyping(BoardMember oldMember, long eventState) {

            }

            @Override
            public void onFatalError(int errorCode, String message) {

            }

            @Override
            public void onBoardDeleted() {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onThumbnailUpdated() {

            }

            @Override
            public void onUpToDate() {

            }

            @Override
            public void onMembersAdded(List<BoardMember> members) {

            }

            @Override
            public void onMembersRemoved(List<BoardMember> members) {

            }
        });
        // Starts the load that triggers setLoading above.
        interactor.switchBinder(newBinder, null);

    }

    private void setCategory(UserBoard categorizedBinder, BoardCategory newCategory) {
        if (categorizedBinder == null || newCategory == null) {
            return;
        }
        // A short-lived CategoryManager, cleared once the update finishes either way.
        final CategoryService service = new CategoryManager();
        service.addListener((CategoryService.Listener) null);
        service.updateItem(categorizedBinder, newCategory, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (service != null) {
                    service.clear();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (service != null) {
                    service.clear();
                }
            }
        });
    }

    @Override
    public void onChanged() {
        // Profile settings changed, so the page is redrawn from the current settings.
        if (view != null) {
            view.showPage(MyProfileInteractorImpl.getInstance().getSettings());
        }
    }


    @Override
    public void onBinderChanged(final Binder binder) {
        // Any binder change from the profile service replaces the room-user subscription with one
        // for the new binder.
        if (binder != null) {
            observeRoomUsers(binder);
        }
    }

    @Override
    public void onLocked() {
        if (view != null) {
            view.onLocked();
        }
    }

    @Override
    public void onUnlocked() {
        if (view != null) {
            view.onUnlocked();
        }
    }

    @Override
    public void showBinderAction(String sourceId, final UserBoard binder, String folders, final String pageSequence, final String clientId) {
        // Only sourceId and binder are checked; folders, sequence and clientId may be null.
        if (sourceId == null || binder == null) {
            Log.e(TAG, "Error, files or binder is null when import pages from binder.");
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        // Copies the files into the target binder, then opens the copied file. The string the copy
        // returns is passed to openMeetRoom as its client id, and the page sequence goes through
        // parseLong, so a missing one becomes 0. Only error 406 shows the server message; other
        // errors just hide progress.
        AnonymousApi.copyAllFilesTo(sourceId, binder.getBoardId(), folders, parseLong(pageSequence), clientId, new Callback<String>() {
            @Override
            public void onCompleted(String result) {
                if (view != null) {
                    openMeetRoom(binder, pageSequence, result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    if (errorCode == 406) {
                        view.showError(message);
                    }
                }
            }
        });
    }

    @Override
    public void openIntentWithExtras(Intent intent, final String sourceId, final String folders, final String pageSequence, final String clientId) {
        Bundle extras = intent.getExtras();
        final InviteesVO inviteesVO = extras.getParcelable(InviteesVO.KEY);

        // Unlike startIntent this path uses user ids only and stops when there are none.
        String userId = MyProfileInteractorImpl.getInstance().getSettings().getUserId();
        List<String> userIds = inviteesVO.getUserIds();
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        // check if myself contained.
        boolean found = false;
        for (String id : userIds) {
            if (id.equals(userId)) {
                found = true;
                break;
            }
        }
        // The current user is appended, so a list holding only someone else grows to two entries,
        // while a list holding only the current user stays at one and is rejected.
        if (!found) {
            userIds.add(userId);
        }
        if (userIds.size() <= 1) {
            Log.e(TAG, "Error startPrivateChat emails is less than one");
            return;
        }
        if (inviteesVO == null || binderManager == null || sourceId == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // inviteLegacy yields the new binder, the source files are copied into it, and the copy
        // result goes to openMeetRoom as in showBinderAction.
        binderManager.inviteLegacy(inviteesVO, new Callback<UserBoard>() {
            @Override
            public void onCompleted(final UserBoard newUserBinder) {
                AnonymousApi.copyAllFilesTo(sourceId, newUserBinder.getBoardId(), folders, parseLong(pageSequence), clientId, new Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        if (view != null) {
                            openMeetRoom(newUserBinder, pageSequence, result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == 406) {
                                view.showError(message);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void queryGroupByToken(String groupToken) {
        AnonymousApi.queryAnonymousGroupByToken(groupToken, new Callback<Map<String, String>>() {

            @Override
            public void onCompleted(Map<String, String> result) {
                String userId = result.get("group_user_id");
                String groupId = result.get("group_id");
                Member member = new Member(groupId, userId);
                // The token's group user is compared with the signed-in user id: a different user
                // leads to loadBundle(null), the same user to removePage with the group and user
                // ids. Errors are ignored.
                if (!MyProfileInteractorImpl.getInstance().getSettings().getUserId().equals(member.getUserId())) {
                    if (view != null) {
                        view.loadBundle(null);
                    }
                } else {
                    if (view != null) {
                        view.removePage(member);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private void queryInviteInfo(final String token) {
        // On success the retry count is reset and the binder behind the token is fetched.
        AnonymousApi.queryInviteInfoByToken(token, 2, new Callback<Object>() {
            @Override
            public void onCompleted(Object result) {
                retryCount = 0;
                fetchBinderWithRetry(token);
            }

            @Override
            public void onError(int errorCode, String message) {

                Log.i(TAG, "errorCode==" + errorCode + "  ,message==" + message);
                // 404 is treated as final and reported through onDeleted without retrying.
                if (errorCode == 404) {
                    if (view != null) {
                        view.onDeleted();
                    }
                } else {
                    // Other errors retry once a second. Counting from zero, a token that keeps
                    // failing is tried six times in all before retryCount is reset and onDeleted
                    // is shown.
                    retryCount ++;
                    if (retryCount <= 5) {
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the retry is posted there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryInviteInfo(token);
                            }
                        }, 1000);
                    } else {
                        retryCount = 0;
                        if (view != null) {
                            view.onDeleted();
                        }
                    }
                }
            }
        });
    }

    private void fetchBinderWithRetry(final String token) {

        if (view != null) {
            view.showProgress();
        }
        // Decodes the token into the invited email and board id; the board is looked up only when
        // the invited email matches the signed-in user's email, and a mismatch or a decode error
        // gives loadBundle(null).
        AnonymousApi.decodeInvitationToken(token, new Callback<Map<String, String>>() {
            @Override
            public void onCompleted(Map<String, String> result) {
                String receive_email = result.get("email");
                String binderId = result.get("boardid");
                String email = MyProfileInteractorImpl.getInstance().getSettings().getEmail();
                // The signed-in email is dereferenced, so settings must hold one.
                if (email.equals(receive_email)) {
                    BinderUtils.getBinderById(binderId, new Callback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard userBinder) {
                            // A null board is retried every second using the shared retryCount;
                            // once the count passes five it is reset and the result is handed to
                            // openBinder as is.
                            if (userBinder == null){
                                retryCount ++;
                                if (retryCount <= 5) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchBinderWithRetry(token);
                                        }
                                    }, 1000);
                                } else {
                                    retryCount = 0;
                                    if (view != null) {
                                        view.hideProgress();
                                        view.openBinder(userBinder);
                                    }
                                }
                            }else {
                                if (view != null) {
                                    retryCount = 0;
                                    view.hideProgress();
                                    view.openBinder(userBinder);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "querytBinder errorCode {} message {}", errorCode, message);
                            // A lookup error stops the retries and only hides progress.
                            retryCount = 0;
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
                } else {
                    if (view != null) {
                        view.hideProgress();
                        view.loadBundle(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.loadBundle(null);
                }
            }
        });
    }

    @Override
    public void showBinder(final UserBoard binder) {
        if (view != null) {
            view.showProgress();
        }
        // Accepts the invitation first; the binder is shown only if it is no longer pending
        // afterwards, and a still-pending or null binder returns without touching the view.
        binderManager.acceptBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (binder != null) {
                    if (!binder.isPending()) {
                        if (view != null) {
                            view.hideProgress();
                            view.showBinder(binder);
                        }
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "acceptBinder errorCode {} message {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void hideBinder(final UserBoard binder) {
        if (binder == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // Declines the binder; success and failure both only hide progress.
        binderManager.declineBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void hideBinderAction(final String sourceId, final UserBoard binder, String folders, String pageSequence, final String clientId) {
        if (view != null) {
            view.showProgress();
        }
        // Accept, then copy files into the accepted binder, then open the copied file; each stage
        // starts only after the previous one succeeded, and only a copy error of 406 shows its
        // message.
        binderManager.acceptBinder(binder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                AnonymousApi.copyAllFilesTo(sourceId, binder.getBoardId(), folders, parseLong(pageSequence), clientId, new Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        if (view != null) {
                            openMeetRoom(binder, pageSequence, result);
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            if (errorCode == 406) {
                                view.showError(message);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "acceptBinder errorCode {} message {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void showBinderWithTitle(final UserBoard userBinder, final String sourceId, final String sequence, final String clientId) {
        // Same accept-then-check as showBinder, but a non-pending binder opens the file at
        // sequence through openMeetRoom instead of showing the binder itself.
        binderManager.acceptBinder(userBinder, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (userBinder != null) {
                    if (!userBinder.isPending()) {
                        if (view != null) {
                            openMeetRoom(userBinder, sequence, clientId);
                        }
                    } else {
                        return;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "acceptBinder errorCode {} message {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void openMeetRoom(final UserBoard binder, final String sequence, final String clientId) {
        // A fresh model per call switches to the binder; it is released on each of the three end
        // paths below.
        final BinderModelImpl model = new BinderModelImpl();
        model.switchBinder(binder, new Callback<ParticipantEnums.BinderDetail>() {
            @Override
            public void onCompleted(ParticipantEnums.BinderDetail binderDetail) {
                // Only the board id is copied into this Binder, which is what the file query uses
                // and what the view receives with the file.
                final Binder binderobj = new Binder();
                binderobj.setObjectId(binder.getBoardId());
                AnonymousApi.queryAnonymousFile(binderobj.getObjectId(), parseLong(sequence), clientId, new Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile document) {
                        // When no file comes back the view is not touched; only the model is
                        // released.
                        if (document != null) {
                            if (view != null) {
                                view.hideProgress();
                                view.showItem(binderobj, document);
                            }
                        }
                        if (model != null) {
                            model.release();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                        }
                        if (model != null) {
                            model.release();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "errorCode=" + errorCode + " ,message=" + message);
                if (view != null) {
                    view.hideProgress();
                }
                if (model != null) {
                    model.release();
                }
            }
        });

    }

    private void saveBundle(Bundle bundle) {
        // Needs both a bundle and an attached view; reads the binder id, file sequence and client
        // id, looks up the binder and opens that file through openMeetRoom.
        if (bundle == null || view == null) {
            return;
        }
        view.showProgress();
        final String binderId = bundle.getString("key_binder_id");
        final String sequence = bundle.getString("key_file_sequence");
        final String clientId = bundle.getString("key_client_id");
        BinderUtils.getBinderById(binderId, new Callback<UserBoard>() {
            @Override
            public void onCompleted(final UserBoard userBinder) {
                if (view != null) {
                    openMeetRoom(userBinder, sequence, clientId);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "querytBinder errorCode {} message {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Turns a missing or malformed number into 0 rather than failing. Example: "42" gives 42, null
     * or "" gives 0 without parsing, and "4x" throws NumberFormatException inside, which is caught
     * and also gives 0.
     */
    private long parseLong(String value) {
        long result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void showText(String binderhost) {
        // Appends the fixed path /client/android/version.txt to the given host.
        String VERSION_URL = binderhost + "/client/android/version.txt";

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(VERSION_URL)
                .build();
        // Asynchronous request; network failures are only printed and responses other than 200 are
        // ignored.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                e.printStackTrace();

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        if (result != null && view != null) {
                            // optString returns an empty string for a missing key, so the view may
                            // get empty version or name values.
                            final String version = result.optString("version");
                            final String url = result.optString("name");
                            // OkHttp calls back on its own thread; the view is shown on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (view != null) {
                                        view.showMessage(version, url);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    @Override
    public void onLimitAlertDismissed() {
        // Forwards the dismissal as a bus event of type 200; this presenter also receives it on
        // the same bus, but its handler has no case for that type.
        BusEvent event = new BusEvent(200);
        BusProvider.getBus().post(event);

    }

    /**
     * Fires on the Timer's own background thread and hands the work to the main thread, where the
     * room user events change the list too. It denies every user still waiting, then empties the
     * list.
     */
    class RoomUsersCleanupTask extends TimerTask {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (roomUsers.size() > 0) {
                        // Denials are sent before clearing so showMembers still sees the users;
                        // the view is then given the now-empty list.
                        showMembers(roomUsers);
                        roomUsers.clear();
                        if (view != null) {
                            view.showMembers(roomUsers);
                        }
                    }
                }
            });
        }
    }

    // denies the waiting room users ten minutes after the last change
    private void resetCleanupTimer() {
        // Cancelling the old Timer also ends its thread, so each reset leaves at most one pending
        // cleanup.
        if (cleanupTimer != null) {
            cleanupTimer.cancel();
            cleanupTimer.purge();
            cleanupTimer = null;
        }

        cleanupTimer = new Timer();
        cleanupTask = new RoomUsersCleanupTask();
        // One-shot schedule; every new arrival calls this again and pushes the deadline out by the
        // full delay.
        cleanupTimer.schedule(cleanupTask, 600000L);
    }

    @Override
    public void onSyncStateChanged(SdkApi.DataState dataState, int code) {
        // Only the ONLINE state triggers pruning; other states and the code are ignored.
        if (dataState == SdkApi.DataState.ONLINE) {
            removeExpiredUsers();
        }
    }

    /**
     * Removes, through the iterator so the loop can go on, every user whose creation time is ten
     * minutes or more behind the device clock, then denies them. Example: a user created 660000 ms
     * ago is removed and denied, one created 300000 ms ago stays.
     */
    public void removeExpiredUsers() {
        if (roomUsers.size() > 0) {
            Iterator<SessionRoster> it = roomUsers.iterator();
            List<SessionRoster> expiredUser = new ArrayList<>();
            SessionRoster roomUser = null;
            while (it.hasNext()) {
                roomUser = it.next();
                if (System.currentTimeMillis() - roomUser.getCreatedTime() >= 600000L) {
                    expiredUser.add(roomUser);
                    it.remove();
                }
            }
            showMembers(expiredUser);
        }
    }

    @Override
    public void onMemberAdded(ConversationEvent event) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onUpgraded() {

    }

    @Override
    public void showMembers(List<SessionRoster> users) {
        // Sends a denied status for each given user through the room subscription; with no
        // subscription nothing is sent. Each callback hides progress, so a list of three users
        // gives three hide calls.
        if (roomUsersSubscriber == null) {
            return;
        }
        for (SessionRoster user : users) {
            roomUsersSubscriber.setRoomUserStatus(user, ParticipantEnums.ApprovalState.denied, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void hideLoading() {
        // Needs an owner board from the profile service; its meet session key is used to fetch the
        // meeting room binder, which is stored in meetRoom and then observed for waiting users.
        // Errors are only logged.
        UserBoard myInformalBinder = MyProfileInteractorImpl.getInstance().getOwner();
        if (myInformalBinder != null) {
            MyProfileInteractorImpl.getInstance().fetchBinder(myInformalBinder.getMeetSessionKey(), new Callback<Binder>() {
                @Override
                public void onCompleted(Binder binder) {
                    if (binder != null) {
                        meetRoom = binder;
                        observeRoomUsers(binder);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    private void observeRoomUsers(final Binder binder) {
        // Only one subscription lives at a time: the previous one is released before a new model
        // is built for this binder.
        if (roomUsersSubscriber != null) {
            roomUsersSubscriber.release();
            roomUsersSubscriber = null;
        }
        roomUsersSubscriber = new BinderModelImpl(binder);
        // The listener is set before subscribing so it is in place when the subscription starts
        // delivering changes.
        roomUsersSubscriber.setWaitingUserListener(new BinderInteractor.RoomUsersListener() {
            @Override
            public void onUsersAdded(List<SessionRoster> roomUsersRet) {
                Log.i(TAG, "onRoomUsersCreated()" + roomUsersRet);
                // The timer restarts on every addition, even when the additions are then skipped
                // below.
                resetCleanupTimer();
                // While the current user is in their own room's meeting, list changes are not
                // applied or shown; this needs an owner board and the same check recurs in each
                // callback.
                if (MeetManager.isMeetInProgress()) {
                    if (MeetManager.getInstance().getSessionId().equals(MyProfileInteractorImpl.getInstance().getOwner().getMeetSessionKey())) {
                        return;
                    }
                }
                if (roomUsersRet != null && roomUsersRet.size() > 0) {
                    // Added users are appended without a duplicate check.
                    roomUsers.addAll(roomUsersRet);
                    if (view != null) {
                        view.showMembers(roomUsers);
                    }
                }
            }

            @Override
            public void onUsersUpdated(List<SessionRoster> roomUsersRet) {
                Log.i(TAG, "onRoomUsersUpdated()" + roomUsersRet);
                // Each updated user is matched by id: a still-pending status keeps the entry, any
                // other status removes it. Example: an update with status denied for an id in the
                // list removes it. The removal happens before the host check, so the list stays
                // current even when the view is not refreshed.
                for (SessionRoster roomUser : roomUsersRet) {
                    Iterator<SessionRoster> it = roomUsers.iterator();
                    while (it.hasNext()) {
                        SessionRoster user = it.next();
                        if (user.getId().equals(roomUser.getId())) {
                            if (roomUser.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.pending) {
                                continue;
                            } else {
                                it.remove();
                            }
                        }
                    }
                }
                if (MeetManager.isMeetInProgress()) {
                    if (MeetManager.getInstance().getSessionId().equals(MyProfileInteractorImpl.getInstance().getOwner().getMeetSessionKey())) {
                        return;
                    }
                }
                // The refresh here also needs view.onUpgraded() to return true.
                if (view != null && view.onUpgraded()) {
                    view.showMembers(roomUsers);
                }
            }

            @Override
            public void onUsersRemoved(List<SessionRoster> roomUsersRet) {
                Log.i(TAG, "onRoomUsersDeleted()" + roomUsersRet);
                // Removed users are dropped by id regardless of status; as with updates, the list
                // changes even when the host check below skips the view.
                for (SessionRoster roomUser : roomUsersRet) {
                    Iterator<SessionRoster> it = roomUsers.iterator();
                    while (it.hasNext()) {
                        SessionRoster user = it.next();
                        if (user.getId().equals(roomUser.getId())) {
                            it.remove();
                        }
                    }
                }
                if (MeetManager.isMeetInProgress()) {
                    if (MeetManager.getInstance().getSessionId().equals(MyProfileInteractorImpl.getInstance().getOwner().getMeetSessionKey())) {
                        return;
                    }
                }
                if (view != null) {
                    view.showMembers(roomUsers);
                }
            }
        });
        // Initial load: the list is rebuilt from scratch, but left empty while the user is hosting
        // their own meeting.
        roomUsersSubscriber.subscribeRoomUsers(new Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> roomUsersRet) {
                Log.i(TAG, "onCompleted==" + roomUsersRet);
                roomUsers.clear();
                if (MeetManager.isMeetInProgress() && MeetManager.getInstance().getSessionId().equals(MyProfileInteractorImpl.getInstance().getOwner().getMeetSessionKey())) {
                    return;
                }
                if (roomUsersRet != null && roomUsersRet.size() > 0 && view != null) {
                    List<SessionRoster> enableUsers = new ArrayList<>();
                    List<SessionRoster> disableUsers = new ArrayList<>();

                    // Only pending users are kept, and only when settings exist. Those created
                    // more than ten minutes before the server time are denied at once; the rest
                    // are listed and start the cleanup timer. Example: with server time T, a user
                    // created at T-700000 is denied and one at T-100000 is listed.
                    for (SessionRoster roomUserRet : roomUsersRet) {
                        if (roomUserRet.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.pending) {
                            if (MyProfileInteractorImpl.getInstance().getSettings() != null) {
                                if (MyProfileInteractorImpl.getInstance().getSettings().getAppproxyServerTime() - roomUserRet.getCreatedTime() > 600000L) {
                                    disableUsers.add(roomUserRet);
                                } else {
                                    enableUsers.add(roomUserRet);
                                }
                            }
                        }

                    }
                    if (disableUsers.size() > 0) {
                        showMembers(disableUsers);
                    }
                    if (enableUsers.size() > 0) {
                        roomUsers.addAll(enableUsers);
                        resetCleanupTimer();
                    }

                }
                // The view gets the list even when it stayed empty, clearing any entries it showed
                // before.
                if (view != null) {
                    view.showMembers(roomUsers);

                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeMeetRoomUser with: errorCode = {}, message = {}", errorCode, message);
            }

        });
    }

    @Override
    public void hideText(String meetId) {
        if (view != null) {
            view.showProgress();
        }
        // Nothing more happens until hideLoading has stored the meeting room.
        if (meetRoom == null) {
            return;
        }
        final UserBoard userBoard = MyProfileInteractorImpl.getInstance().getOwner();
        // If the owner's meeting is already running it is joined. Otherwise any other meeting in
        // progress is left or ended first and a new one is then started from meetId; a failed
        // leave starts nothing.
        if (userBoard.isMeetInProgress()) {
            MeetManager.getInstance().joinMeet(userBoard.getMeetSessionKey(), new MeetManager.JoinCallback() {
                @Override
                public void onSessionReady(String s) {
                    if (view != null) {
                        view.hideProgress();
                        view.showCall((Call) null);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onStatus(MeetManager.JoinStatus joinStatus) {

                }
            }, null);
        } else {
            if (MeetManager.isMeetInProgress()) {
                MeetManager.getInstance().leaveOrEndMeet(new AsyncCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        startMeet(meetId);
                    }

                    @Override
                    public void onFailed(MeetError meetError) {

                    }
                });
            } else {
                startMeet(meetId);
            }

        }

    }

    private void startMeet(String meetId) {
        // Starts a meeting from meetId; on success the view is told to show the call before
        // progress is hidden, and a start failure only hides progress.
        MeetManager.getInstance().startMeetWithName(meetId, null, true, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String sessionId) {
                if (view != null) {
                    view.showCall((Call) null);
                    view.hideProgress();
                }
            }

            @Override
            public void onStartFailed(int error, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }
}
