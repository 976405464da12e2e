/*
 * Drives a screen that starts a call or meeting with a chosen set of members, or joins one by room
 * id. attachData registers on the event bus, creates the services and fills the selection, and
 * attachView then pushes that selection to the view, so the two run in that order. release
 * unsubscribes the services and unregisters from the bus. startMeet picks either a one-to-one
 * audio call or a meeting; the meeting path reuses a board where it can, then startMeeting starts
 * the meeting, invites the members and saves notes. Every view call is guarded by a null check,
 * because detachView can clear the view before a pending answer arrives.
 */
package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SimpleUser;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.CallEntry.CallOptions;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.call.MeetCallController;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Calendar meet presenter
 */

public class CalendarMeetPresenter implements MeetJoinPresenter {
    private final static String TAG = "k";

    /**
     * Null while no view is attached; callbacks that finish after detachView skip their UI work.
     */
    private CalendarMeetView view;
    /**
     * Filled together with selectedEntities by attachData. It is the list handed to the view in
     * attachView.
     */
    List<IndexedItem<?>> selectedItems = new ArrayList<>();
    /**
     * The members kept from attachData; startMeet compares them with the items it is given to
     * decide whether preSelectedBoard can be reused.
     */
    List<BoardMember> selectedEntities = new ArrayList<>();
    private BinderInfoService binderManager;
    /**
     * Created in attachData through createMeetingService; startMeeting uses it to save notes on a
     * new meeting, and release unsubscribes it and sets it to null.
     */
    private TaskService meetingService;
    /**
     * One instance per room join: createRoomUsers releases the previous one before replacing it,
     * and release frees the last one.
     */
    private BinderModelImpl roomUserManager;

    /**
     * Supplies the tag for every log call in this class, including those inside the anonymous
     * callbacks.
     */
    static String getTag() {
        return TAG;
    }

    /************************************presenter**************************************************/

    @Override
    public void attachData(List<TitleSubtitle> vos) {
        // Registering here lets onSubscribeEvent receive bus events; release is the matching
        // unregister.
        BusProvider.getBus().register(this);

        meetingService = createMeetingService();
        binderManager = MyProfileInteractorImpl.getInstance();

        if (vos != null) {
            for (TitleSubtitle vo : vos) {
                if (vo instanceof TodoItemVo) {
                    BoardMember member = ((TodoItemVo) vo).toEntity();
                    // TEAM or Group member
                    if (member.isEditor() || !member.isMyself()) {
                        // The current user is dropped unless the entry is an editor, so the user
                        // never shows as one of their own invitees; the entity and its display
                        // item are added together, so the two lists stay index-aligned.
                        selectedEntities.add(member);
                        selectedItems.add(IndexedItem.fromEntity(member));
                    }
                }
            }
        }
    }

    /**
     * Package-private and non-final, so it can be overridden to supply a different TaskService.
     */
    TaskService createMeetingService() {
        return new com.belrazo.binder.model.service.MeetManager();
    }

    /**
     * When view is null the field is simply cleared, which has the same effect as detachView.
     */
    @Override
    public void attachView(CalendarMeetView view) {
        // The current selection is pushed at once, so attachData has to run before attachView for
        // it to show.
        this.view = view;
        if (this.view != null) {
            this.view.showMembers(selectedItems);
        }
    }

    @Override
    public void detachView() {
        // Only the view reference is dropped; requests already running still complete, but their
        // callbacks then skip the UI.
        this.view = null;
    }

    @Override
    public void release() {

        // Each service is nulled after it is released, so callbacks that check meetingService
        // (such as the notes update) stop early once release has run.
        if (meetingService != null) {
            meetingService.unsubscribeAll();
            meetingService = null;
        }

        if (binderManager != null) {
            binderManager = null;
        }

        if (roomUserManager != null) {
            roomUserManager.release();
            roomUserManager = null;
        }

        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        switch (event.getType()) {
            case 166:
                List<IndexedItem<?>> items = (List<IndexedItem<?>>) event.getData();
                if (view != null) {
                    view.updateMembers(items);
                }
                break;
        }
    }

    @Override
    public void startMeet(final String subject, final UserBoard preSelectedBoard, final String notes,
                          final boolean audioOnly, final CallOptions callOptions,
                          final List<IndexedItem<?>> items) {
        boolean isCall = false;
        Member toMember = null;
        if (items != null) {
            if (items.size() == 1) {
                Object value = items.get(0).getValue();
                // && binds tighter than ||, so this reads: a UserTeam, or a BoardMember that is an
                // editor.
                if (value instanceof UserTeam || value instanceof BoardMember && ((BoardMember) value).isEditor()) {
                    // don't support start call to Team or Group
                    isCall = false;
                } else if (value instanceof Member) {
                    isCall = true;
                    toMember = (Member) value;
                } else if (value instanceof ContentEntry) {
                    isCall = true;
                    ContentEntry entry = (ContentEntry) value;
                    // A ContentEntry has no member object, so a SimpleUser is built from its
                    // description and name, with every other field left empty.
                    toMember = new SimpleUser("", "", entry.getDescription(), entry.getName(), "");
                }
            }
        }
        if (isCall && MeetFeatures.canUseVoIP() && !audioOnly && toMember != null) {
            // start call
            if (view != null) {
                view.showConnectingProgress();
            }
            if (callOptions != null) {
                // The preselected board travels with the call through callOptions; nothing is
                // attached when callOptions is null.
                callOptions.binder = preSelectedBoard;
            }
            // A final copy is needed because the anonymous callback below reads it.
            final Member callMember = toMember;
            MeetManager.getInstance().startAudioCall(subject, new UserImpl(toMember), callOptions, new ApiCallback<AudioCall>() {

                @Override
                public void onCompleted(AudioCall meet) {
                    onCallSession(meet);
                }

                // The call is handed to CallManager before the view opens the call screen.
                public void onCallSession(AudioCall meet) {
                    CallManager.getInstance().setMeet(meet);
                    if (view != null) {
                        view.startCall(callMember);
                        view.hideProgress();
                        view.dismiss();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // A failed call only hides the progress; the dialog stays open and no error is
                    // shown.
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            if (items != null && items.size() > 0) {
                // When checkSessionUsersLimit returns true for this item count, the method returns
                // before any progress is shown or anything is started.
                if (UsageLimits.checkSessionUsersLimit(true,items.size())) {
                    return;
                }
            }
            if (view != null) {
                view.showStartingProgress();
            }

            // Stays null unless a board was preselected and the items still match the members
            // loaded in attachData; in that case the meeting runs in that board.
            String boardId = null;
            // check if private or multiple users meet
            if (preSelectedBoard != null && BinderUtils.areMembersEqual(selectedEntities, items)) {
                // reuse preSelectedBoard
                boardId = preSelectedBoard.getBoardId();
            }
            // Reached with a non-null toMember only for a single-member selection, so an existing
            // private chat with that person is looked up; if the lookup fails, the meeting is
            // started with no board.
            if (boardId == null && toMember != null) {
                // try to reuse private chat first
                MeetCallController.checkPrivateChatExisting(new UserImpl(toMember), new ApiCallbacks.Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard board) {
                        onChatChecked(board);
                    }

                    public void onChatChecked(UserBoard board) {
                        startMeeting(subject, board.getBoardId(), audioOnly, items, notes, callOptions);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.i(getTag(), "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, message);
                        startMeeting(subject, null, audioOnly, items, notes, callOptions);
                    }
                });
            } else {
                startMeeting(subject, boardId, audioOnly, items, notes, callOptions);
            }
        }
    }

    private void startMeeting(final String subject, String boardId, final boolean audioOnly,
                              final List<IndexedItem<?>> items, final String notes, final CallOptions callOptions) {
        // Video is off when callOptions is null.
        final boolean withVideo = callOptions != null && callOptions.videoEnabled;

        MeetManager.getInstance().startMeet(subject, null,
                boardId, audioOnly,
                withVideo,
                new MeetManager.StartCallback() {
                    @Override
                    public void onStarted(final String meetId) {
                        // invite the selected users
                        if (items != null && items.size() > 0) {

                            List<String> userOrTeams = new ArrayList<>();
                            List<String> emails = new ArrayList<>();
                            List<String> teamIds = new ArrayList<>();
                            List<String> phoneNumbers = new ArrayList<>();
                            for (IndexedItem<?> item : items) {
                                if (item == null) {
                                    continue;
                                }
                                Object value = item.getValue();
                                if (value instanceof UserTeam) {
                                    teamIds.add(((UserTeam) value).getTeamId());
                                } else if (value instanceof BoardMember && ((BoardMember) value).isEditor()
                                        && ((BoardMember) value).getGroup() != null) {
                                    UserTeam group = ((BoardMember) value).getGroup();
                                    if (group != null)
                                        teamIds.add(group.getTeamId());
                                } else {
                                    String userId = item.getSubtitle();
                                    String email = item.getAvatarUrl();
                                    String phoneNumber = item.getTitleKey();
                                    if (!TextUtils.isEmpty(userId)) {
                                        userOrTeams.add(userId);
                                    } else if (!TextUtils.isEmpty(email)) {
                                        emails.add(email);
                                    } else if (!TextUtils.isEmpty(phoneNumber)) {
                                        phoneNumbers.add(phoneNumber);
                                    }
                                }
                            }
                            InviteesVO vo = new InviteesVO();
                            vo.setUserIds(userOrTeams);
                            vo.setEmails(emails);
                            vo.setTeamIds(teamIds);
                            vo.setPhoneNumbers(phoneNumbers);

                            // Progress is hidden whether the invite succeeds or fails; on failure
                            // the error code is also passed to UsageLimits.checkMeetJoinError.
                            MeetManager.getInstance().invite(vo, null, new AsyncCallback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    onInvited(aVoid);
                                }

                                public void onInvited(Void aVoid) {
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                }

                                @Override
                                public void onFailed(final MeetError error) {
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                    Log.e(getTag(), "onError called with: errorCode = {}, message = {}",
                                              error.getCode(), error.getMessage());

                                    UsageLimits.checkMeetJoinError(error.getCode());
                                }
                            });
                        } else {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        // Notes are saved after the meeting exists: its board is looked up by
                        // meetId and then rescheduled with only the notes and video flag, with
                        // zero times and null for the other arguments.
                        if (!TextUtils.isEmpty(notes)) {
                            // call updateMeet
                            new UserBindersManager().queryMeet(meetId, new ApiCallbacks.Callback<UserBoard>() {
                                @Override
                                public void onCompleted(UserBoard userBoard) {
                                    onBoardFound(userBoard);
                                }

                                @Override
                                public void onError(int i, String s) {
                                    Log.e(getTag(), "onError findMemberByEmail: errorCode = {}, message = {}", i, s);
                                }

                                public void onBoardFound(UserBoard board) {
                                    // Checked again because release may have cleared
                                    // meetingService while the lookup was running.
                                    if (meetingService == null || TextUtils.isEmpty(notes)) {
                                        return;
                                    }

                                    meetingService.rescheduleMeet(board, null, 0,
                                            0, notes, withVideo, null, new ApiCallbacks.Callback<UserBoard>() {
                                                @Override
                                                public void onCompleted(UserBoard userBoard) {
                                                    onUpdated(userBoard);
                                                }

                                                @Override
                                                public void onError(int errorCode, String message) {
                                                    Log.e(getTag(), "onError updateMeet: errorCode = {}, message = {}", errorCode, message);
                                                }

                                                public void onUpdated(UserBoard board) {

                                                }
                                            });
                                }
                            });
                        }

                        // The meeting is launched and the dialog dismissed right away, without
                        // waiting for the invites or the notes update, which finish in the
                        // background.
                        if (view != null) {
                            view.launchMeet();
                            view.dismiss();
                        }
                    }

                    @Override
                    public void onStartFailed(int errorCode, String message) {
                        // conflict: join the own meet and invite the users there
                        if (errorCode == 409 && audioOnly) {
                            inviteUsers(items);
                        } else {
                            ProgressHud.dismiss();

                            if (view != null) {
                                view.showNetworkError();
                                view.hideProgress();
                            }
                        }
                    }
                });
    }

    @Override
    public void joinMeetById(final String roomId) {

        if (view != null) {
            view.showProgress();
        }
        MyProfileInteractorImpl.getInstance().findBinder(roomId, new ApiCallbacks.Callback<Binder>() {
            @Override
            public void onCompleted(Binder binder) {
                onBinderFound(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                joinMeet(roomId, null);
            }

            public void onBinderFound(final Binder binder) {
                MyProfileInteractorImpl.getInstance().fetchBinder(roomId, new ApiCallbacks.Callback<Binder>() {
                    @Override
                    public void onCompleted(Binder binder) {
                        onBinderLoaded(binder);
                    }

                    public void onBinderLoaded(Binder binder) {
                        // Only a meet room goes on. For a null binder or any other kind, only
                        // progress is hidden.
                        if (binder != null && binder.isPersonalRoom()) {
                            if (binder.isLocked()) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.startBinderMeet(binder);
                                }
                            } else {
                                createRoomUsers(binder, roomId);
                            }
                        } else if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(getTag(), "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);

                        if (view != null) {
                            view.hideProgress();
                            view.onStartFailed(errorCode, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Has to run in order: release the old manager, build a new one for the binder, set the
     * listener, subscribe to room users, create this user's room entry, and only then open the
     * meeting. The listener callbacks only log. Here name is the room id from joinMeetById.
     */
    private void createRoomUsers(final Binder binder, final String name) {
        if (roomUserManager != null) {
            roomUserManager.release();
        }
        roomUserManager = new BinderModelImpl(binder);
        roomUserManager.setWaitingUserListener(new BinderInteractor.RoomUsersListener() {
            @Override
            public void onUsersAdded(List<SessionRoster> users) {
                Log.i(getTag(), "onRoomUsersCreated==" + users);
            }

            @Override
            public void onUsersUpdated(List<SessionRoster> users) {
                Log.i(getTag(), "onRoomUsersUpdated==" + users);
            }

            @Override
            public void onUsersRemoved(List<SessionRoster> users) {
                Log.i(getTag(), "onRoomUsersDeleted==" + users);
            }
        });
        roomUserManager.subscribeRoomUsers(new ApiCallbacks.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> users) {
                onSubscribed(users);
            }

            @Override
            public void onError(final int errorCode, final String message) {
                Log.e(getTag(), "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);

                if (view != null) {
                    view.hideProgress();
                    view.onStartFailed(errorCode, message);
                }
            }

            public void onSubscribed(List<SessionRoster> users) {
                // The room user is created only after the subscription succeeds; a failure at
                // either step hides the progress and reports through onStartFailed.
                roomUserManager.createRoomUser(null, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onCreated(aVoid);
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        Log.e(getTag(), "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);

                        if (view != null) {
                            view.hideProgress();
                            view.onStartFailed(errorCode, message);
                        }
                    }

                    public void onCreated(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                            view.openBinderMeetWithSession(binder, name);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void joinMeet(String subject, final CallOptions callOptions) {
        if (view != null) {
            view.showProgress();
        }

        MeetManager.getInstance().joinMeet(subject, new MeetManager.JoinCallback() {
            @Override
            public void onSessionReady(String meetId) {
                if (view != null) {
                    view.hideProgress();

                    view.proceedWithMeet();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();

                    view.onJoinFailed(errorCode, message);
                }
            }

            @Override
            public void onStatus(MeetManager.JoinStatus joinStatus) {

            }
        }, null);
    }

    private void inviteUsers(final List<IndexedItem<?>> items) {
        // Does nothing when there is no owner profile. Otherwise it joins the owner's own meeting
        // by its session key, invites the items sorted the same way as in startMeeting, and
        // launches it. Invite failures are only logged and passed to UsageLimits.
        if (MyProfileInteractorImpl.getInstance().getOwner() != null) {
            MeetManager.getInstance().joinMeet(
                    MyProfileInteractorImpl.getInstance().getOwner().getMeetSessionKey(), new MeetManager.JoinCallback() {
                        @Override
                        public void onSessionReady(String meetId) {
                            // invite the selected users into the joined meet
                            if (view != null) {
                                // With no view attached, neither the invites nor the launch
                                // happen, even though the join itself succeeded.
                                if (items != null && items.size() > 0) {

                                    List<String> userOrTeams = new ArrayList<>();
                                    List<String> emails = new ArrayList<>();
                                    List<String> teamIds = new ArrayList<>();
                                    List<String> phoneNumbers = new ArrayList<>();
                                    for (IndexedItem<?> item : items) {
                                        if (item == null) {
                                            continue;
                                        }
                                        Object value = item.getValue();
                                        if (value instanceof UserTeam) {
                                            teamIds.add(((UserTeam) value).getTeamId());
                                        } else if (value instanceof BoardMember && ((BoardMember) value).isEditor()
                                                && ((BoardMember) value).getGroup() != null) {
                                            UserTeam group = ((BoardMember) value).getGroup();
                                            if (group != null)
                                                teamIds.add(group.getTeamId());
                                        } else {

                                            String userId = item.getSubtitle();
                                            String email = item.getAvatarUrl();
                                            String phoneNumber = item.getTitleKey();
                                            if (!TextUtils.isEmpty(userId)) {
                                                userOrTeams.add(userId);
                                            } else if (!TextUtils.isEmpty(email)) {
                                                emails.add(email);
                                            } else if (!TextUtils.isEmpty(phoneNumber)) {
                                                phoneNumbers.add(phoneNumber);
                                            }
                                        }
                                    }
                                    InviteesVO vo = new InviteesVO();
                                    vo.setUserIds(userOrTeams);
                                    vo.setEmails(emails);
                                    vo.setTeamIds(teamIds);
                                    vo.setPhoneNumbers(phoneNumbers);

                                    MeetManager.getInstance().invite(vo, null, new AsyncCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void aVoid) {
                                            onInvited(aVoid);
                                        }

                                        public void onInvited(Void aVoid) {
                                        }

                                        @Override
                                        public void onFailed(final MeetError error) {
                                            Log.e(getTag(), "onError called with: errorCode = {}, message = {}",
                                                    error.getCode(), error.getMessage());

                                            UsageLimits.checkMeetJoinError(error.getCode());
                                        }
                                    });
                                }

                                view.launchMeet();
                                view.dismiss();
                            }
                        }

                        // Join failures here hide progress and are reported to the view.
                        @Override
                        public void onError(int i, String s) {
                            Log.e(getTag(), "onError joinMeet with: errorCode = {}, message = {}", i, s);
                            if (view != null) {
                                view.hideProgress();
                                view.onStartFailed(i, s);
                            }
                        }

                        @Override
                        public void onStatus(MeetManager.JoinStatus joinStatus) {

                        }
                    }, null);
        }
    }

    @Override
    public void showMeetRoomName(String displayName) {
        MyProfileInteractorImpl.getInstance().createBinder(new ApiCallbacks.Callback<String>() {
            @Override
            public void onCompleted(final String name) {
                onNameLoaded(name);
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            public void onNameLoaded(String name) {
                if (name != null) {
                    if (view != null) {
                        view.updatePersonalMeetUrl(name);
                    }
                }
            }
        }, displayName);
    }
}
