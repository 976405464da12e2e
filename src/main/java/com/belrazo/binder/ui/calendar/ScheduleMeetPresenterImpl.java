package com.belrazo.binder.ui.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MeetManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules a meet from the form: the meet is created, its invitees are invited, and the form
 * then puts it into the device's calendar or closes. Invitees picked on the invite screen arrive
 * on the bus.
 */
public class ScheduleMeetPresenterImpl extends BasePresenter<ScheduleMeetView, Long> implements ScheduleMeetPresenter {
    private static final String TAG = "ScheduleMeetPresenterImpl";

    /**
     * A new meet lasts an hour.
     */
    static final long DEFAULT_DURATION = 60L * 60 * 1000;

    private TaskService scheduler;
    private final MeetInfo meetInfo = new MeetInfo();

    @Override
    public void attachData(Long startTime) {
        long start = startTime != null ? startTime : System.currentTimeMillis();
        meetInfo.setStartTime(new Date(start));
        meetInfo.setEndTime(new Date(start + DEFAULT_DURATION));
        scheduler = createScheduler();
        BusProvider.getBus().register(this);
    }

    TaskService createScheduler() {
        return new MeetManager();
    }

    @Override
    public void attachView(ScheduleMeetView view) {
        super.attachView(view);
        if (view != null) {
            view.showMeetInfo(meetInfo, MyProfileInteractorImpl.getInstance().getSettings().getFullName());
        }
    }

    @Override
    public void release() {
        super.release();
        if (scheduler != null) {
            scheduler.unsubscribeAll();
            scheduler = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // 166 carries the invitees picked on the invite screen.
        if (event.getType() == 166 && view != null) {
            view.updateInvitees((List<IndexedItem<?>>) event.getData());
        }
    }

    /**
     * A meet scheduled in a binder keeps the binder when its invitees are the binder's members.
     */
    @Override
    public void scheduleMeet(final MeetInfo meetInfo, final List<IndexedItem<?>> invitees, UserBoard meet,
                             List<BoardMember> inviteeEntities) {
        if (scheduler == null || meetInfo == null) {
            return;
        }
        final List<IndexedItem<?>> attendees = invitees != null ? invitees : new ArrayList<IndexedItem<?>>();
        if (UsageLimits.checkSessionUsersLimit(true, attendees.size())) {
            return;
        }
        if (UsageLimits.checkMeetDurationLimit(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
            return;
        }
        String binderId = meet != null && inviteeEntities != null && BinderUtils.areMembersEqual(inviteeEntities, attendees)
                ? meet.getBoardId() : null;
        showLoading();
        scheduler.scheduleMeet(meetInfo.getName(), meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(),
                binderId, meetInfo.getAgenda(), meetInfo.isAutoRecord(), meetInfo.getRrule(),
                new ApiCallbacks.Callback<UserBoard>() {
                    @Override
                    public void onCompleted(UserBoard createdMeet) {
                        if (scheduler != null && createdMeet != null && !attendees.isEmpty()) {
                            scheduler.inviteToMeet(createdMeet, null, toInvitees(attendees), null);
                        }
                        hideLoading();
                        if (view == null) {
                            return;
                        }
                        view.showScheduleSuccess();
                        if (meetInfo.isAddToCalendar() && createdMeet != null) {
                            view.addMeetToCalendar(createdMeet);
                        } else {
                            view.onCancel();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w(TAG, "scheduleMeet: errorCode={}, message={}", errorCode, message);
                        hideLoading();
                        if (view != null) {
                            view.onScheduleError(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Teams and team members are invited as their team; anyone else by email, else by phone
     * number.
     */
    static InviteesVO toInvitees(List<IndexedItem<?>> attendees) {
        List<String> emails = new ArrayList<>();
        List<String> phoneNumbers = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        for (IndexedItem<?> item : attendees) {
            if (item == null) {
                continue;
            }
            Object value = item.getValue();
            if (value instanceof UserTeam) {
                teamIds.add(((UserTeam) value).getTeamId());
            } else if (value instanceof BoardMember && ((BoardMember) value).isEditor()
                    && ((BoardMember) value).getGroup() != null) {
                UserTeam team = ((BoardMember) value).getGroup();
                if (team != null) {
                    teamIds.add(team.getTeamId());
                }
            } else if (!TextUtils.isEmpty(item.getSubtitle())) {
                emails.add(item.getSubtitle());
            } else if (!TextUtils.isEmpty(item.getAvatarUrl())) {
                phoneNumbers.add(item.getAvatarUrl());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setPhoneNumbers(phoneNumbers);
        invitees.setTeamIds(teamIds);
        return invitees;
    }
}
