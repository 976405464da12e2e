/*
 * Shows a one-on-one audio call screen and keeps it in step with the current call. onCreate takes
 * the call's meet and peer from the CallManager singleton and builds a MeetController, which
 * onViewCreated attaches to this fragment. onViewCreated chooses between the full meet view and
 * the call view. onResume and onMeetConnecting keep a one-second elapsed-time label fed from
 * MeetManager's stored session timestamp. updateConnectionState turns end states into status text
 * and a delayed finish, and plays ringback for the host until the call connects.
 */
package com.belrazo.binder.ui.call.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.MeetController;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

public class CallFragment extends AbsMeetFragment {

    private static final String TAG = "a";

    private Meet meet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK is not initialized, meetController stays null, so onViewCreated skips
        // attaching it.
        if (!SdkDelegate.isInitialized()) {
            return;
        }

        AudioCall session = CallManager.getInstance().getMeet();
        if (session != null) {
            this.meet = session.getMeet();
            this.currentUser = session.getPeer();
            // The peer from the session wins; the "call_peer_user" argument is only a fallback
            // when the session has none.
            if (currentUser == null) {
                this.currentUser = getPeerUserArgument();
            }
        }
        // Built even when no session exists, so a controller is always present once the SDK is
        // initialized.
        this.meetController = new MeetController(session);
        this.meetController.attachData(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Participant> participants = MeetManager.getInstance().getParticipants();
        boolean audioMode;
        // More than two participants, or no active call in MeetManager, moves to the meet view;
        // for example, three participants take this branch.
        if ((participants != null && participants.size() > 2) || !MeetManager.getInstance().hasActiveCall()) {
            super.switchToMeetView();
            audioMode = true;
        } else {
            // An existing child fragment in meet_control_container also counts as audioMode, so
            // the call view is not built a second time.
            if (FragmentUtils.findFragmentById(super.getRetainedChildFragmentManager(),
                    R.id.meet_control_container) != null) {
                audioMode = true;
            } else {
                audioMode = false;
            }
        }

        // initCallView runs only when audioMode is false: two or fewer participants, an active
        // call, and no control fragment yet.
        if (!audioMode) {
            initCallView();
        }

        if (meetController != null) {
            meetController.attachView(this);
        }
    }

    @Override
    public void onResume() {
        // The timer starts only when a meet was found in onCreate; with no handler or meet, no
        // refresh is posted.
        if (messageHandler != null) {
            if (meet != null) {
                // The start time is read from MeetManager rather than kept in the fragment, so a
                // recreated fragment continues from the session's stored start.
                connectStartTime = MeetManager.getInstance().getSessionTimestamp();
                Message msg = messageHandler.obtainMessage(1004, 1004, 0);
                messageHandler.sendMessageDelayed(msg, 1000);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onMeetConnecting() {
        // The duration shows only when a start time is stored and the call status is
        // CONNECTED or CONNECTING. Otherwise the status text shows. For example, a start 65,000 ms
        // ago gives 65 s, formatted as "01:05".
        if (isMeetControlAttached()) {
            if (connectStartTime > 0 && isCallConnectedOrConnecting()) {
                long duration = System.currentTimeMillis() - connectStartTime;
                durationView.setText(DateUtils.formatElapsedTime(duration / 1000));
                durationView.setVisibility(View.VISIBLE);
                callStatusView.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.GONE);
                callStatusView.setVisibility(View.VISIBLE);
            }
        } else {
            if (infoTimeView != null) {
                if (connectStartTime > 0 && isCallConnectedOrConnecting()) {
                    long duration = System.currentTimeMillis() - connectStartTime;
                    infoTimeView.setText(DateUtils.formatElapsedTime(duration / 1000));
                    infoTimeView.setVisibility(View.VISIBLE);
                } else {
                    infoTimeView.setVisibility(View.GONE);
                }
            }
        }

        // Message 1004 is posted again one second later, the same message onResume posts, so the
        // label keeps refreshing while a handler exists.
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void onQuitMeet() {
        // Quitting finishes the activity only when MeetManager has no active call left.
        if (!MeetManager.getInstance().hasActiveCall()) {
            super.finishMeetActivity();
        }
    }

    @Override
    protected void updateConnectionState(CallStatus state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // Without an activity or an attached meet control, neither status text nor ringback is
        // handled.
        if (getActivity() == null || !isMeetControlAttached()) {
            return;
        }

        // The current user counts as host only when the meet's host is this user; that decides the
        // FAILED dialog and ringback below.
        boolean isHost = false;
        if (meet != null) {
            User host = meet.getHost();
            if (host != null && host.isMyself()) {
                isHost = true;
            }
        }

        if (state != null) {
            if (callStatusView != null) {
                callStatusView.setVisibility(View.VISIBLE);
            }

            switch (state) {
                case INITIALIZED:
                    break;

                case NO_ANSWER: {
                    if (callStatusView != null) {
                        callStatusView.setText(R.string.No_Response);
                    }
                    // Terminal states leave the status text up for 2000 ms before finishing with
                    // RESULT_CANCELED.
                    finishWithDelay(Activity.RESULT_CANCELED, 2000L);
                    break;
                }

                case CANCELED: {
                    if (callStatusView != null) {
                        callStatusView.setText(R.string.UC_Call_canceled);
                    }
                    finishWithDelay(Activity.RESULT_CANCELED, 2000L);
                    break;
                }

                case ENDED: {
                    // Zeroing the start time here and in MeetManager makes later onMeetConnecting
                    // calls hide the duration.
                    connectStartTime = 0;
                    MeetManager.getInstance().setSessionTimestamp(connectStartTime);

                    if (callStatusView != null) {
                        callStatusView.setText(R.string.UC_Call_ended);
                    }
                    finishWithDelay(Activity.RESULT_CANCELED, 2000L);
                    break;
                }

                case FAILED: {
                    if (callStatusView != null) {
                        callStatusView.setText(R.string.Call_failed);
                    }
                    // The host sees a dialog and the screen finishes with no delay once it is
                    // dismissed; others get the usual 2000 ms delay.
                    if (isHost) {
                        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                                SdkDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.DialogCallback() {
                                    @Override
                                    public void doPostExecute() {
                                        finishWithDelay(Activity.RESULT_CANCELED, 0);
                                    }
                                });
                    } else {
                        finishWithDelay(Activity.RESULT_CANCELED, 2000L);
                    }
                    break;
                }

                default:
                    // States not handled here, such as CONNECTED, go to the base class.
                    super.updateConnectionState(state);
                    break;
            }
        }

        boolean isActive = (state == CallStatus.CONNECTED) || (state == CallStatus.CONNECTING) ;
        if (isHost) {
            // A null state means no status yet; the host then sees "Calling" and hears ringback
            // until a connected or connecting state stops it.
            if (state == null) {
                callStatusView.setText(R.string.Calling_);
                playRingback();
            }

            if (isActive) {
                stopRingback();
            }
        }
    }

    @Override
    public void switchToMeetView() {
        super.switchToMeetView();
        // Ringback stops whenever the call view gives way to the meet view.
        stopRingback();
    }

    /**
     * Reads the live status of CallManager's current session, not the meet stored in onCreate;
     * with no session it returns false.
     */
    private boolean isCallConnectedOrConnecting() {
        AudioCall session = CallManager.getInstance().getMeet();
        return (session != null && (session.getCallStatus() == CallStatus.CONNECTED || session.getCallStatus() == CallStatus.CONNECTING));
    }

    /**
     * Returns null when the fragment has no arguments or the key is absent.
     */
    private User getPeerUserArgument() {
        if (getArguments() == null) return null;
        return (User) super.getArguments().getParcelable("call_peer_user");
    }
}
