package com.belrazo.binder.ui.meet.ring;

import android.os.Handler;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.model.service.MeetJoinStatusInteractor;
import com.belrazo.binder.model.service.MeetJoinStatusService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.UserBindersManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Drives the ring screen. It listens for join status of the ringing meet and for deletion of its
 * binder, and closes the screen 30 seconds after the view attaches if nothing else has closed it.
 */
public class RingPresenter implements MeetJoinStatusInteractor.JoinStatusListener, GroupMemberApi.MemberListener, RingPresenterView {

    private static final String TAG = "b";
    private RingView view;
    private GroupMemberApi statusChecker;
    private MeetJoinStatusInteractor call;
    private UserBoard meetBinder;
    private BinderModelImpl roomUsers;

    private Handler handler = new Handler();
    private Runnable timeoutTask = null;

    @Override
    public void attachData(UserBoard meetBinder) {
        this.meetBinder = meetBinder;

        call = new MeetJoinStatusService();
        call.bindMeet(meetBinder, this);
        call.subscribeJoinStatus();

        statusChecker = new UserBindersManager();
        statusChecker.addMemberListener(this);
        statusChecker.listMembers(false, null);
    }

    @Override
    public void onMembersRemoved(List<UserBoard> binders) {
        if (binders != null) {
            for (UserBoard binder : binders) {
                Log.i(TAG, "onUserBindersDeleted: binder={}, mMeetBinder={}", binder, meetBinder);
                if (view != null && binder != null && binder.equals(meetBinder)) {
                    view.onRingTimeout();
                    return;
                }
            }
        }
    }

    @Override
    public void onMembersAdded(List<UserBoard> binders) {

    }

    @Override
    public void onMembersUpdated(List<UserBoard> binders) {

    }

    @Override
    public void release() {
        if (call != null) {
            call.unsubscribeJoinStatus();
            call = null;
        }
        if (statusChecker != null) {
            statusChecker.reset();
            statusChecker = null;
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            handler = null;
            timeoutTask = null;
        }
        if (roomUsers != null) {
            roomUsers.release();
            roomUsers = null;
        }
    }

    @Override
    public void attachView(RingView view) {
        this.view = view;
        // close the ring screen if nobody answers in time
        handler.postDelayed(timeoutTask = new Runnable() {
            @Override
            public void run() {
                // The view may have been detached before the 30 * 1000 = 30,000 ms delay elapses.
                if (RingPresenter.this.view != null) {
                    RingPresenter.this.view.onRingTimeout();
                }
            }
        }, 30 * 1000);
    }

    @Override
    public void detachView() {
        view = null;
        // Passing null removes every pending callback on this handler, including the ring timeout.
        // A detached ring therefore never times out later.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A failed join is only logged; the view hears only about success.
     */
    public void joinMeet() {
        MeetManager.getInstance().joinScheduledMeet(meetBinder, new MeetManager.JoinCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onMeetJoinFailed: errCode={}, errMsg={}", errCode, errMsg);
            }

            @Override
            public void onSessionReady(String binderId) {
                Log.i(TAG, "onMeetJoined: meetId={}", binderId);
                if (view != null) {
                    view.onMeetJoined();
                }
            }

            @Override
            public void onStatus(MeetManager.JoinStatus status) {
            }
        });
    }

    @Override
    public void onRosterAdded(SessionRoster roster) {
        Log.i(TAG, "onUserRosterEnter()");
        if (view != null) {
            view.onRosterEnter();
        }
    }

    @Override
    public void onRosterRemoved(SessionRoster roster) {
        Log.i(TAG, "onUserRosterLeft()");
    }

    @Override
    public void onUserNotJoined() {
        Log.i(TAG, "onUserNotJoin()");
    }

    @Override
    public void onMeetEnded() {
        Log.i(TAG, "onMeetEnded()");
        if (view != null) {
            view.onMeetEnded();
        }
    }

    @Override
    public void onUserDeclined() {
        if (view != null) {
            view.onRingTimeout();
        }
    }

    @Override
    public void checkJoin(final String binderId) {
        if (meetBinder != null && meetBinder.getInnerBoard().isPersonalRoom()) {
            call.unsubscribeJoinStatus();
            MyProfileInteractorImpl.getInstance().fetchBinder(binderId, new AsyncCallbacks.Callback<Binder>() {
                @Override
                public void onCompleted(Binder binder) {
                    if (binder != null) {
                        if (binder.isLockedFlag()) {
                            if (view != null) {
                                view.onAlreadyJoined(binder);
                            }
                        } else {
                            joinRoom(binder, binderId);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError checkJoin with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            // Without a room, the scheduled meet is joined directly.
            joinMeet();
        }

    }

    @Override
    public void declineBinder() {
        if (meetBinder != null && meetBinder.isUcBinder()) {
            new UserBindersManager().declineBinder(meetBinder, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    Log.i(TAG, "declineBinder: completed");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "declineBinder: errorCode={}, message={}", errorCode, message);
                }
            });
        }
        if (view != null) {
            view.onRingTimeout();
        }
    }

    private void joinRoom(final Binder binder, final String binderId) {
        // Kept in a field so release can drop the room-user subscription.
        roomUsers = new BinderModelImpl(binder);
        roomUsers.subscribeRoomUsers(new AsyncCallbacks.Callback<List<SessionRoster>>() {
            @Override
            public void onCompleted(List<SessionRoster> rosters) {
                // A null or empty roster counts as an empty room.
                if (rosters != null && rosters.size() > 0) {
                    joinMeet();
                } else {
                    // In an empty room, a room user is created first, and then the view is asked
                    // to confirm the join.
                    roomUsers.createRoomUser(null, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void param) {
                            if (view != null) {
                                view.onJoinRequired(binder, binderId);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError createRoomUser with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError subscribeRoomUsers with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }
}
