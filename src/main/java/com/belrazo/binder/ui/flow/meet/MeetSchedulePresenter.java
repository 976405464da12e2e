/*
 * Drives the edit screen for an existing meet: it loads the meet's members through a
 * BinderInteractor, keeps the MeetView in step with member and board changes, and turns a save
 * into calls on a TaskService. attachData must run before attachView, because attachView reads the
 * meet and member manager that attachData sets up; release undoes both and the bus registration. A
 * non-owner's save only removes and invites members, while an owner's save first updates the meet
 * or schedules a new one and then sends member changes. The shared pendingRequests counter lets
 * whichever member request finishes last close the view.
 */
package com.belrazo.binder.ui.flow.meet;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.MeetManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <pre>
 *     Controller class for Schedule Meet
 * </pre>
 */
public class MeetSchedulePresenter implements MeetEditPresenter {
    private static final String TAG = "f";
    private UserBoard meet;
    private TaskService scheduler;
    private MeetView view;
    private BinderInteractor memberManager;
    private BinderInfoService binderService;
    private String meetId;
    /**
     * Member list from the latest completed load; null until the first load finishes, and compared
     * with the attendees by scheduleMeet to decide whether the board id is passed on.
     */
    private List<BoardMember> members = null;
    /**
     * Counts member removals and invite requests still in flight. Each is counted before its call
     * and counted down in both the success and the error callback, so whichever finishes last
     * hides progress and closes the view. It is never reset.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * Cleared only when a start change on a recurring meet splits the series; the update then
     * closes the view without member changes, and the new meet's schedule callback does not close
     * it. scheduleMeet sets it again when the attendee limit refuses the new meet.
     */
    boolean dismissOnComplete = true;

    @Override
    public void attachData(UserBoard meet) {
        // The bus registration made here is undone in release, which unregisters without checking.
        BusProvider.getBus().register(this);
        scheduler = createScheduler();
        binderService = MyProfileInteractorImpl.getInstance();
        this.meet = meet;
        // meetId holds the original board id; saveMeet hands it to scheduleMeet, and getBinderName
        // looks the name up by it.
        this.meetId = meet.getMeetOriginalBoardId();
        this.memberManager = new BinderModelImpl();
        // Both callbacks are empty, so the result of the owner cap fetch is not used by this
        // class.
        UserCapManager.getInstance().fetchSessionOwnerCap2(meet.getMeetSessionKey(), new ApiCallbacks.SimpleCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Package-private factory, so a subclass can supply a different TaskService; attachData calls
     * it once per attach.
     */
    TaskService createScheduler() {
        return new MeetManager();
    }

    @Override
    public void attachView(MeetView meetView) {
        this.view = meetView;
        // Error, fatal error and loading signals all re-render the meet with the current
        // auto-record flag. Any member change, and each loading signal, reloads the list through
        // loadMembers.
        memberManager.setListeners(new BinderInteractor.BinderListener() {
            @Override
            public void onError(int code, String message) {
                if (null != view) {
                    view.onMeetUpdated(meet, memberManager.isAutoRecordingEnabled());
                }
            }

            @Override
            public void onUserEntered(BinderInteractor.BinderEvent event) {
            }

            @Override
            public void onFatalError(int code, String error) {
                if (null != view) {
                    view.onMeetUpdated(meet, memberManager.isAutoRecordingEnabled());
                }
            }

            @Override
            public void setLoading(boolean force) {
                if (null != view) {
                    view.onMeetUpdated(meet, memberManager.isAutoRecordingEnabled());
                }
                loadMembers();
            }

            @Override
            public void onUpToDate() {
            }

            @Override
            public void onMembersAdded(List<BoardMember> j) {
                loadMembers();
            }

            @Override
            public void onMembersUpdated(List<BoardMember> j) {
                loadMembers();
            }

            @Override
            public void onMembersRemoved(List<BoardMember> j) {
                loadMembers();
            }

            @Override
            public void onBoardDeleted() {
                Log.d(TAG, "onBinderDeleted");
                if (null != view) {
                    // A deleted board closes the edit screen.
                    view.close();
                }
            }

            @Override
            public void onUserTyping(BoardMember m, long pageNo) {

            }

            @Override
            public void onBoardUpdated() {

            }

            @Override
            public void onThumbnailUpdated() {
            }
        });
        // Binds the member manager to this meet; attachData must have run, because meet and
        // memberManager are read here.
        memberManager.switchBinder(meet, null);
    }

    @Override
    public void detachView() {
        // Every async callback checks view for null, so after this they skip UI work while the
        // counter still counts down.
        this.view = null;
    }

    @Override
    public void release() {
        // After release, saveMeet and deleteMeet return early on the null scheduler, loadMembers
        // does nothing and canEdit returns false.
        if (null != scheduler) {
            scheduler.unsubscribeAll();
            scheduler = null;
        }
        if (null != binderService) {
            binderService = null;
        }
        if (null != memberManager) {
            memberManager.release();
            memberManager = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean hasChanges(MeetInfo meetInfo) {
        // Compares the form with the stored meet and the live auto-record flag; any single
        // difference counts as a change. isSameInstant throws IllegalArgumentException on a null
        // date, so meetInfo must have both times set.
        Date startDate = new Date(meet.getScheduledStartTime());
        Date endDate = new Date(meet.getScheduledEndTime());
        String agenda = meet.getMeetAgenda();
        boolean autoRecord = memberManager.isAutoRecordingEnabled();
        return !TextUtils.equals(meetInfo.getName(), meet.getDisplayName())
                || !org.apache.commons.lang3.time.DateUtils.isSameInstant(meetInfo.getStartTime(), startDate)
                || !org.apache.commons.lang3.time.DateUtils.isSameInstant(meetInfo.getEndTime(), endDate)
                || !TextUtils.equals(agenda, meetInfo.getAgenda())
                || autoRecord != meetInfo.isAutoRecord()
                || !TextUtils.equals(meetInfo.getRrule(), meet.getRrule());
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Type 105 carries an invitee list for the view and type 194 only closes it; all other
        // types are ignored.
        switch (event.getType()) {
            case 105:
                List<IndexedItem<?>> invitees = (List<IndexedItem<?>>) event.getData();
                if (view != null) {
                    view.showInvitees(invitees);
                }
                break;
            case 194:
                if (view != null) view.close();
                break;
        }
    }

    /**
     * Starts one removal per deleted member. A failed removal is counted down the same way as a
     * success, so the view closes even when some removals fail.
     */
    private void removeMembers(MeetInfo meetInfo, List<IndexedItem<?>> attendeesVO, List<IndexedItem<?>> inviteesVO, List<BoardMember> deletedMembers) {
        for (BoardMember m : deletedMembers) {
            if (null != memberManager) {
                pendingRequests.incrementAndGet();
                memberManager.removeMember(m, new ApiCallbacks.SimpleCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "removeMember success");
                        if (pendingRequests.decrementAndGet() <= 0 && view != null) {
                            view.hideProgress();
                            view.close();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "removeMember errorCode{} message{}", errorCode, errorMessage);
                        if (pendingRequests.decrementAndGet() <= 0 && view != null) {
                            view.hideProgress();
                            view.close();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void saveMeet(MeetInfo meetInfo, List<IndexedItem<?>> attendeesVO, List<IndexedItem<?>> inviteesVO, List<BoardMember> deletedMembers) {
        // Nothing is saved before attachData or after release.
        if (null == meet || null == scheduler) {
            return;
        }
        // For a non-owner the meet's own fields are left alone; only member removals and invites
        // are sent.
        if (!meet.isOwner()) {
            if (null != deletedMembers && !deletedMembers.isEmpty()) {
                removeMembers(meetInfo, attendeesVO, inviteesVO, deletedMembers);
            }
            if (null != inviteesVO && !inviteesVO.isEmpty()) {
                inviteMembers(meetInfo, attendeesVO, inviteesVO);
            }
            // Closes at once when the counter is 0, as when both lists are empty; otherwise the
            // last request callback closes the view.
            if (pendingRequests.get() <= 0 && view != null) {
                view.hideProgress();
                view.close();
            }
            return;
        } else {
            // A refused duration returns before progress is shown, so the form stays open.
            if (UsageLimits.checkMeetDurationLimit(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
                return;
            }
            if (view != null) {
                view.showProgress();
            }
            // Reset on every owner save, because an earlier split may have left it false.
            dismissOnComplete = true;
            // The stored times are compared with the edited ones to pick which branch sets sTime
            // and eTime.
            Date startTime = new Date(meet.getScheduledStartTime());
            Date endTime = new Date(meet.getScheduledEndTime());
            // An ended one-off meet that is given a rule is not updated; a new meet is scheduled
            // with meetId instead, and the old meet stays as it is.
            if (meet.isMeetEnded() && !meet.isRecurringMeet() && !TextUtils.isEmpty(meetInfo.getRrule())) {
                scheduleMeet(meetInfo, attendeesVO, meetId);
                return;
            }

            // Both stay 0 when start, end and rrule are all unchanged, as when only the title or
            // agenda changed, and 0 is what updateMeet receives.
            long sTime = 0;
            long eTime = 0;
            if (!org.apache.commons.lang3.time.DateUtils.isSameInstant(meetInfo.getStartTime(), startTime)) {
                // Moving the start of an occurrence that differs from the series meet: a new meet
                // is scheduled with the edited values, and the existing series is updated with its
                // old fields and a cut-off rule. When the attendee limit refuses the new meet,
                // nothing is saved.
                if (meet.isRecurringMeet() && !BinderUtils.isSameRecurringMeet(meet.createRecurringMeetBoard(), meet)) {
                    dismissOnComplete = false;
                    scheduleMeet(meetInfo, attendeesVO, meetId);
                    // Read right after the call: true here means scheduleMeet's attendee-limit
                    // check refused the new meet, so the series is left untouched.
                    if (dismissOnComplete) {
                        return;
                    }
                    MeetContext context;
                    // Without a settings holder the edited rule is sent unchanged.
                    if ((context = SdkDelegate.getInstance().getSettingsHolder()) != null) {
                        PagingState pagingState = context.getRruleCodec().parse(meet.getRrule());
                        // The cut-off is the last millisecond of the day before the old start, in
                        // the device's time zone: an old start of 10 March 09:00 gives 9 March
                        // 23:59:59.999.
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(startTime.getTime());
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        cal.set(Calendar.SECOND, 59);
                        cal.set(Calendar.MILLISECOND, 999);
                        Date date = cal.getTime();
                        pagingState.setUpdated(date);
                        pagingState.setPageSize(PagingState.MODE_FIFTH);
                        meetInfo.setRrule(context.getRruleCodec().format(pagingState));
                    }

                    // The series keeps its own start and end; createRecurringMeetBoard is called
                    // again for each value.
                    sTime = meet.createRecurringMeetBoard().getScheduledStartTime();
                    eTime = meet.createRecurringMeetBoard().getScheduledEndTime();
                    // meetInfo is changed in place, so showMeet below and the caller's object end
                    // up holding the series values rather than the edits.
                    meetInfo.setName(meet.getDisplayName());
                    meetInfo.setAgenda(meet.getMeetAgenda());
                    if (meetInfo != null) {
                        meetInfo.setAutoRecord(memberManager.isAutoRecordingEnabled());
                    }
                } else {
                    // A one-off meet, or the series meet itself, takes the edited times directly.
                    sTime = meetInfo.getStartTime().getTime();
                    eTime = meetInfo.getEndTime().getTime();
                }
            } else if (!org.apache.commons.lang3.time.DateUtils.isSameInstant(meetInfo.getEndTime(), endTime)) {
                if (meet.isRecurringMeet()) {
                    sTime = meet.createRecurringMeetBoard().getScheduledStartTime();
                    // Only the end moved, so the series end shifts by the same amount while the
                    // series start stays: moving this occurrence's end from 10:00 to 10:30 adds
                    // 1,800,000 ms to the series end.
                    eTime = meet.createRecurringMeetBoard().getScheduledEndTime() + (meetInfo.getEndTime().getTime() - endTime.getTime());
                } else {
                    sTime = meetInfo.getStartTime().getTime();
                    eTime = meetInfo.getEndTime().getTime();
                }
            } else if (!TextUtils.equals(meetInfo.getRrule(), meet.getRrule())) {
                // With only the rule changed, a recurring meet keeps the series times and a
                // one-off meet sends its own.
                if (meet.isRecurringMeet()) {
                    sTime = meet.createRecurringMeetBoard().getScheduledStartTime();
                    eTime = meet.createRecurringMeetBoard().getScheduledEndTime();
                } else {
                    sTime = meetInfo.getStartTime().getTime();
                    eTime = meetInfo.getEndTime().getTime();
                }
            }
            // meetInfo's rule is either the edited rule or, after a split, the cut-off rule built
            // above.
            scheduler.updateMeet(meet, meet.getMeetOriginalBoardId(), meetInfo.getName(), sTime, eTime,
                    meetInfo.getAgenda(), meetInfo.isAutoRecord(), meetInfo.getRrule(), new ApiCallbacks.SimpleCallback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard userBoard) {
                            // Member changes follow the update only on a normal save; after a
                            // split they are not sent and the view just closes.
                            if (dismissOnComplete) {
                                if (null != deletedMembers && !deletedMembers.isEmpty()) {
                                    removeMembers(meetInfo, attendeesVO, inviteesVO, deletedMembers);
                                }
                                if (null != inviteesVO && !inviteesVO.isEmpty()) {
                                    inviteMembers(meetInfo, attendeesVO, inviteesVO);
                                }
                                // As on the non-owner path, the view closes here only when no
                                // member request is outstanding.
                                if (pendingRequests.get() <= 0 && view != null) {
                                    view.hideProgress();
                                    view.close();
                                }
                            } else if (view != null) {
                                view.hideProgress();
                                view.close();
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "updateMeetInfo errorCode{} message{}", errorCode, errorMessage);
                            // On failure the view stays open with progress hidden, and no member
                            // changes are sent.
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
            // Runs right after updateMeet is called, whether or not its callback has run, and
            // shows the values now in meetInfo with editing allowed.
            if (view != null) {
                view.showMeet(meetInfo, true);
            }

        }
    }

    /**
     * Sorts invitees into team ids, emails and phone numbers and sends them in one inviteToMeet
     * request, counted in pendingRequests. Null items are skipped. A UserTeam gives its team id
     * and an editor BoardMember its group's team id; any other item gives its subtitle as an
     * email, else its avatar url as a phone number, else nothing.
     */
    public void inviteMembers(MeetInfo meetInfo, List<IndexedItem<?>> attendeesVO, List<IndexedItem<?>> inviteesVO) {
        // Returns without counting a request, so the caller's close check sees the count
        // unchanged.
        if (inviteesVO == null || meet == null) {
            return;
        }
        List<String> otherEmails = new ArrayList<>();
        List<String> otherPhoneNumbers = new ArrayList<>();
        List<String> groupIds = new ArrayList<>();
        for (IndexedItem<?> item : inviteesVO) {
            if (item != null) {
                if (item.getValue() instanceof UserTeam) {
                    groupIds.add(((UserTeam) item.getValue()).getTeamId());
                    continue;
                } else if (item.getValue() instanceof BoardMember) {
                    if (((BoardMember) item.getValue()).isEditor()) {
                        groupIds.add(((BoardMember) item.getValue()).getGroup().getTeamId());
                        continue;
                    }
                }
                String email = item.getSubtitle();
                String phoneNumber = item.getAvatarUrl();
                if (!TextUtils.isEmpty(email)) {
                    otherEmails.add(email);
                } else if (!TextUtils.isEmpty(phoneNumber)) {
                    otherPhoneNumbers.add(phoneNumber);
                }
            }
        }
        final InviteesVO inviteesMember = new InviteesVO();
        inviteesMember.setEmails(otherEmails);
        inviteesMember.setPhoneNumbers(otherPhoneNumbers);
        inviteesMember.setTeamIds(groupIds);
        // One request is counted and sent even when all three lists are empty.
        pendingRequests.incrementAndGet();
        scheduler.inviteToMeet(meet, null, inviteesMember, new ApiCallbacks.SimpleCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "inviteToMeet success");
                if (pendingRequests.decrementAndGet() <= 0 && view != null) {
                    view.hideProgress();
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteToMeet errorCode{} message{}", errorCode, errorMessage);
                if (pendingRequests.decrementAndGet() <= 0 && view != null) {
                    view.hideProgress();
                    view.close();
                }
            }
        });
    }

    /**
     * Creates a new meet from meetInfo and, once it exists, invites the attendees to it. The third
     * argument is meetId in both calls in saveMeet. attendeesVO must not be null, since its size
     * is read first.
     */
    private void scheduleMeet(final MeetInfo meetInfo, final List<IndexedItem<?>> attendeesVO,
                              String rrule) {
        if (null != scheduler && null != meetInfo) {
            // With a non-empty id one attendee is left out of the limit count: 5 attendees give a
            // size of 4.
            int size = TextUtils.isEmpty(rrule) ? attendeesVO.size() : attendeesVO.size() - 1;
            if (UsageLimits.checkSessionUsersLimit(true, size)) {
                if (view != null) {
                    view.hideProgress();
                }
                dismissOnComplete = true;
                return;
            }
            if (UsageLimits.checkMeetDurationLimit(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
                return;
            }
            String mRrule = rrule;
            // The id reaches scheduler.scheduleMeet only when the attendees match the last loaded
            // members; otherwise null is sent in its place.
            if (!TextUtils.isEmpty(rrule) && !BinderUtils.areMembersEqual(this.members, attendeesVO)) {
                mRrule = null;
            }

            if (view != null) {
                view.showProgress();
            }
            // mRrule goes in the fourth argument and meetInfo's own rule in the seventh.
            scheduler.scheduleMeet(meetInfo.getName(), meetInfo.getStartTime().getTime(),
                    meetInfo.getEndTime().getTime(), mRrule, meetInfo.getAgenda(), meetInfo.isAutoRecord(),
                    meetInfo.getRrule(), new ApiCallbacks.SimpleCallback<UserBoard>() {
                        @Override
                        public void onCompleted(UserBoard createdMeet) {
                            Log.i(TAG, "schedule onCompleted()");
                            if (attendeesVO != null) {
                                List<String> otherEmails = new ArrayList<>();
                                List<String> otherPhoneNumbers = new ArrayList<>();
                                List<String> groupIds = new ArrayList<>();
                                // Same sorting as inviteMembers, applied to the attendees of the
                                // new meet.
                                for (IndexedItem<?> item : attendeesVO) {
                                    if (item != null) {
                                        if (item.getValue() instanceof UserTeam) {
                                            groupIds.add(((UserTeam) item.getValue()).getTeamId());
                                            continue;
                                        } else if (item.getValue() instanceof BoardMember) {
                                            if (((BoardMember) item.getValue()).isEditor()) {
                                                groupIds.add(((BoardMember) item.getValue()).getGroup().getTeamId());
                                                continue;
                                            }
                                        }
                                        String email = item.getSubtitle();
                                        String phoneNumber = item.getAvatarUrl();
                                        if (!TextUtils.isEmpty(email)) {
                                            otherEmails.add(email);
                                        } else if (!TextUtils.isEmpty(phoneNumber)) {
                                            otherPhoneNumbers.add(phoneNumber);
                                        }
                                    }
                                }
                                final InviteesVO inviteesMember = new InviteesVO();
                                inviteesMember.setEmails(otherEmails);
                                inviteesMember.setPhoneNumbers(otherPhoneNumbers);
                                inviteesMember.setTeamIds(groupIds);
                                if (scheduler != null) {
                                    // This invite has no callback and is not counted, so closing
                                    // the view does not wait for it.
                                    scheduler.inviteToMeet(createdMeet, null, inviteesMember, null);
                                }
                            }

                            NavigationUtils.showToast(SdkDelegate.getContext(),
                                    SdkDelegate.getString(R.string.Schedule_Meet_successfully));
                            if (null != view) {
                                // onScheduled puts the meet in the device's calendar, when asked
                                // to and a meet came back.
                                if (meetInfo.isAddToCalendar() && createdMeet != null) {
                                    view.onScheduled(createdMeet);
                                }
                                view.hideProgress();
                                // dismissOnComplete is read when this callback runs, not when
                                // scheduling started.
                                if (dismissOnComplete) {
                                    view.close();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.i(TAG, "schedule onError(), errorCode={}, message={}",
                                    errorCode, errorMessage);

                            if (view != null) {
                                view.hideProgress();
                            }

                            // The server message is shown only when checkMeetJoinError returns
                            // false for the code.
                            if (!UsageLimits.checkMeetJoinError(errorCode)) {
                                NavigationUtils.showToast(SdkDelegate.getContext(), errorMessage);
                            }
                        }
                    });
        }
    }

    @Override
    public void deleteMeet() {
        if (scheduler != null && meet != null) {
            Log.i(TAG, "deleteMeet");
            // The presenter does nothing on success; an error is shown as a toast with the server
            // message.
            scheduler.deleteMeet(meet, new ApiCallbacks.SimpleCallback<UserBoard>() {
                @Override
                public void onCompleted(UserBoard userBoard) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteMeet errorCode{} message{}", errorCode, errorMessage);
                    NavigationUtils.showToast(SdkDelegate.getContext(), errorMessage);
                }
            });
        }
    }

    /**
     * Reloads the member list, shows it and caches it for scheduleMeet's attendee comparison; an
     * error keeps the previous cache. Does nothing after release.
     */
    private void loadMembers() {
        if (this.memberManager != null) {
            memberManager.loadMembers(new ApiCallbacks.SimpleCallback<List<BoardMember>>() {
                @Override
                public void onCompleted(List<BoardMember> boardMembers) {
                    if (view != null) {
                        view.showMembers(boardMembers);
                    }
                    members = boardMembers;
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public boolean canEdit() {
        if (this.memberManager != null) {
            // After release the member manager is null and editing is refused.
            return memberManager.isBinderActive();
        }
        return false;
    }

    @Override
    public String getBinderName() {
        // Builds a Binder holding only meetId and returns its name; a null or empty meetId gives
        // an empty string.
        if (!TextUtils.isEmpty(meetId)) {
            Binder binder = new Binder();
            binder.setObjectId(meetId);
            return binder.getName();
        }
        return "";
    }
}
