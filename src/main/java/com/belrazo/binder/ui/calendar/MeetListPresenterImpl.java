package com.belrazo.binder.ui.calendar;

import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MeetManager;
import com.belrazo.binder.model.service.TaskService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.MeetLauncher;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.binder.ui.vo.DatedNote;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Loads the user's meets from some days back to some weeks ahead and follows their changes. The
 * calendar strip gets every day from today to the end of that span, and the past days that had
 * meets; the list gets one row per meet, under its day, and an empty row for a day without meets
 * that is today.
 */
public class MeetListPresenterImpl extends BasePresenter<MeetListView, Void>
        implements MeetListPresenter, TaskService.TaskListener {
    private static final String TAG = "MeetListPresenterImpl";

    /**
     * How far back and ahead of today the meets are listed.
     */
    static final int DAYS_BACK = 14;
    static final int DAYS_AHEAD = 60;

    private TaskService meetService;
    private Date selectedDate;
    private long rangeStart;
    private long rangeEnd;
    private boolean loaded;
    private boolean paused;
    /**
     * Set when meets changed while paused, so that resume loads them again.
     */
    private boolean changedWhilePaused;

    @Override
    public void attachData(Void data) {
        meetService = createMeetService();
        meetService.setListener(this);
        selectedDate = startOfDay(System.currentTimeMillis(), 0);
    }

    TaskService createMeetService() {
        return new MeetManager();
    }

    @Override
    public void attachView(MeetListView view) {
        super.attachView(view);
        if (view != null) {
            view.setTitle(formatTitle(selectedDate));
            load();
        }
    }

    @Override
    public void release() {
        super.release();
        if (meetService != null) {
            meetService.setListener(null);
            meetService.unsubscribeAll();
            meetService = null;
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (changedWhilePaused) {
            changedWhilePaused = false;
            load();
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void refresh(boolean force) {
        load();
    }

    private void load() {
        if (meetService == null) {
            return;
        }
        long now = System.currentTimeMillis();
        rangeStart = startOfDay(now, -DAYS_BACK).getTime();
        rangeEnd = startOfDay(now, DAYS_AHEAD + 1).getTime() - 1;
        meetService.retrieveMeetList(rangeStart, rangeEnd, new ApiCallbacks.Callback<Collection<UserBoard>>() {
            @Override
            public void onCompleted(Collection<UserBoard> meets) {
                loaded = true;
                showMeets(meets != null ? meets : Collections.<UserBoard>emptyList());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "load: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.hideRefreshing();
                }
                showErrorMessage(message);
            }
        });
    }

    private void showMeets(Collection<UserBoard> meets) {
        if (view == null) {
            return;
        }
        Date today = startOfDay(System.currentTimeMillis(), 0);
        // The days of the strip by their formatted date, in date order.
        TreeMap<Long, DateState> days = new TreeMap<>();
        for (int i = 0; i <= DAYS_AHEAD; i++) {
            Date day = startOfDay(today.getTime(), i);
            days.put(day.getTime(), new DateState(day, false));
        }
        List<DatedNote> notes = new ArrayList<>();
        boolean todayHasMeet = false;
        for (UserBoard meet : meets) {
            long displayTime = BinderUtils.getDisplayTime(meet);
            if (displayTime < rangeStart || displayTime > rangeEnd) {
                continue;
            }
            String yyMMdd = DateFormatUtils.formatDate(displayTime);
            Date day = DateFormatUtils.parseDate(yyMMdd);
            DateState state = days.get(day.getTime());
            if (state == null) {
                state = new DateState(day, true);
                days.put(day.getTime(), state);
            }
            state.setHasMeet(true);
            todayHasMeet |= DateUtils.isToday(day.getTime());
            notes.add(new DatedNote(day, yyMMdd, meet));
        }
        if (!todayHasMeet) {
            notes.add(new DatedNote(today, DateFormatUtils.formatDate(today.getTime()), null));
        }
        Collections.sort(notes, new java.util.Comparator<DatedNote>() {
            @Override
            public int compare(DatedNote a, DatedNote b) {
                long timeA = a.getEntity() != null ? BinderUtils.getDisplayTime(a.getEntity()) : a.getDate().getTime();
                long timeB = b.getEntity() != null ? BinderUtils.getDisplayTime(b.getEntity()) : b.getDate().getTime();
                return Long.compare(timeA, timeB);
            }
        });

        List<DateState> dayList = new ArrayList<>(days.values());
        view.setCalendarDays(dayList, indexOfDay(dayList, selectedDate));
        view.setMeetListItems(notes, indexOfNote(notes, selectedDate));
        view.hideRefreshing();
    }

    private static int indexOfDay(List<DateState> days, Date date) {
        String target = DateFormatUtils.formatDate(date.getTime());
        for (int i = 0; i < days.size(); i++) {
            if (target.equals(DateFormatUtils.formatDate(days.get(i).getDate().getTime()))) {
                return i;
            }
        }
        return 0;
    }

    private static int indexOfNote(List<DatedNote> notes, Date date) {
        for (int i = 0; i < notes.size(); i++) {
            if (!notes.get(i).getDate().before(date)) {
                return i;
            }
        }
        return Math.max(0, notes.size() - 1);
    }

    /**
     * @return the start of the day that is days after the day of time, in the local time zone
     */
    static Date startOfDay(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    private static String formatTitle(Date date) {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
    }

    // ======================== the meets' changes ========================

    @Override
    public void onMeetsAdded(List<UserBoard> added) {
        if (view == null || paused) {
            changedWhilePaused = true;
            return;
        }
        view.addScheduledMeets(added);
    }

    @Override
    public void onMeetsUpdated(List<UserBoard> updated) {
        if (view == null || paused) {
            changedWhilePaused = true;
            return;
        }
        view.updateMeetsForDays(updated);
    }

    @Override
    public void onMeetsDeleted(List<UserBoard> deleted) {
        if (view == null || paused) {
            changedWhilePaused = true;
            return;
        }
        view.updateMeets(deleted);
    }

    // ======================== the selected day ========================

    @Override
    public void resetToToday() {
        selectDate(startOfDay(System.currentTimeMillis(), 0));
    }

    @Override
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * The end of the listed span: later meets are not shown.
     */
    @Override
    public long getCurrentTimeMillis() {
        return loaded ? rangeEnd : startOfDay(System.currentTimeMillis(), DAYS_AHEAD + 1).getTime() - 1;
    }

    @Override
    public void selectDate(Date date) {
        if (date == null) {
            return;
        }
        selectedDate = date;
        if (view != null) {
            view.setTitle(formatTitle(date));
        }
    }

    // ======================== what the screen asks ========================

    @Override
    public void openMeet(UserBoard meet) {
        if (view != null && meet != null) {
            view.openMeet(meet);
        }
    }

    /**
     * Declines the meet, then offers to leave a message for its host.
     */
    @Override
    public void sendInvitation(UserBoard meet, final InviteesVO invitees) {
        showLoading();
        meetService.declineMeet(meet, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard result) {
                hideLoading();
                if (view != null) {
                    view.showLeaveMessageDialog(invitees);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                showErrorMessage(message);
            }
        });
    }

    @Override
    public void startCall(UserBoard meet) {
        MeetLauncher.startMeet(SdkDelegate.getContext(), meet);
    }

    /**
     * Joins the call of a call meet; the call screen opens once the session is there.
     */
    @Override
    public void startMeetCall(final UserBoard meet) {
        if (view != null) {
            view.showStarting();
        }
        com.belrazo.binder.ui.meet.MeetManager.getInstance().joinAudioCall(new MeetImpl(meet), new ApiCallback<AudioCall>() {
            @Override
            public void onCompleted(AudioCall session) {
                CallManager.getInstance().setMeet(session);
                hideLoading();
                if (view != null) {
                    view.openMeetCall(meet);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "startMeetCall: errorCode={}, errorMessage={}", errorCode, errorMessage);
                hideLoading();
                showErrorMessage(errorMessage);
            }
        });
    }

    @Override
    public void deleteMeet(final UserBoard meet) {
        showLoading();
        meetService.deleteMeet(meet, new ApiCallbacks.Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard result) {
                hideLoading();
                if (view != null) {
                    List<UserBoard> deleted = new ArrayList<>();
                    deleted.add(meet);
                    view.updateMeets(deleted);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideLoading();
                showErrorMessage(message);
            }
        });
    }
}
