/*
 * Shows a one-to-one call screen on top of the meet fragment base. It takes the Call from the
 * fragment arguments or, if none is given, from the session held by CallManager, wraps that
 * session in a MeetPresenterImpl, and attaches itself as the presenter's view once its views
 * exist. Status changes arrive through updateConnectionState, which sets the status text, drives
 * ringback and the keypad, and schedules the screen to close on final states. onResume and
 * onMeetConnecting each queue message 1004 on messageHandler one second ahead to refresh the call
 * duration. With more than two participants or no active call, it switches to the meet view
 * instead.
 */
package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.MeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.call.MeetCallController;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.sdk2.meet.model.AddressType;
import com.belrazo.util.Log;

import java.util.List;

public class CallFragment extends AbsMeetFragment {
    private final static String logTag = "d";

    /**
     * Call being shown. It stays null when neither the arguments nor the current session supply
     * one, and isSelfSharing then treats the call as outgoing.
     */
    private Call call;
    private String peerNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an initialised SDK the host activity is closed and the method returns before
        // meetController is created, so later callbacks check meetController for null.
        if (!SdkDelegate.isInitialized()) {
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }

        call = getCallArgument();
        peerNumber = getPeerNumberArgument();
        Log.i(logTag, "onCreate: mCall={}", call);
        AudioCall meetSession = CallManager.getInstance().getMeetSession();
        // Falls back to the Call held by the current session when no call_item argument was
        // passed; this only works for MeetCallController sessions.
        if (call == null && meetSession instanceof MeetCallController) {
            call = ((MeetCallController)meetSession).getCall();
        }

        meetController = new MeetPresenterImpl(meetSession);
        meetController.attachData(null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<Participant> rosters = MeetManager.getInstance().getParticipants();
        // && binds before ||, so the meet view is used when there are more than two participants
        // or when no call is active at all. For example, three participants switch to the meet
        // view even while a call is active.
        if (rosters != null && rosters.size() > 2 || !MeetManager.getInstance().hasActiveCall()) {
            switchToMeetView();
        } else if (FragmentUtils.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
            initCallView();
            keypadButton.setVisibility(View.VISIBLE);
            keypadButton.setEnabled(true);
        }
        // meetController is null here when onCreate returned early.
        if (meetController != null) {
            meetController.attachView(this);
        }
    }

    @Override
    public void onKeypadInput(String digits) {
        if (meetController != null) {
            meetController.sendKeypadInput(digits);
        }
    }

    @Override
    public void onResume() {
        // resume the duration updates of a connected call
        if (messageHandler != null && call != null && call.getStatus() == CallStatus.CONNECTED) {
            connectStartTime = call.getTimestamp();
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000L);
        }
        super.onResume();
    }

    @Override
    protected void onQuitMeet() {
        if (!MeetManager.getInstance().hasActiveCall()) {
            super.finishMeetActivity();
        }
    }

    /**
     * Maps each CallStatus to status text and a delayed close; CONNECTED and any status not listed
     * fall through to the base class. A null status skips the switch but still stops ringback for
     * own calls and hides the keypad.
     */
    @Override
    protected void updateConnectionState(CallStatus status) {
        Log.i(logTag, "updateCallState: state={}", status);
        if (status != null) {
            // show call state
            if (callStatusView != null) {
                callStatusView.setVisibility(View.VISIBLE);
            }
            switch (status) {
                case INITIALIZED:
                    break;
                case RINGING:
                    if (callStatusView != null) {
                        // Status texts for ringing, canceled, declined and no answer appear only
                        // on own calls (outgoing or unknown); an incoming call keeps its current
                        // text.
                        if (isSelfSharing()) {
                            callStatusView.setText(R.string.Ringing);
                        }
                    }
                    break;
                case CANCELED:
                    if (callStatusView != null) {
                        if (isSelfSharing()) {
                            callStatusView.setText(R.string.UC_Call_canceled);
                        }
                    }
                    // finishWithDelay gets 2 * 1000L, which is 2000, as its delay, so the final
                    // text stays visible before the screen closes.
                    finishWithDelay(0, 2 * 1000L);
                    break;
                case DECLINED:
                    if (callStatusView != null) {
                        if (isSelfSharing()) {
                            callStatusView.setText(R.string.Call_busy);
                        }
                    }

                    // Only an outgoing declined call leaves the meet here.
                    if (call != null && call.isOutgoing()) {
                        if (meetController != null) {
                            meetController.leaveMeet();
                        }
                    }
                    finishWithDelay(0, 2 * 1000L);
                    break;
                case NO_ANSWER:
                    if (callStatusView != null) {
                        if (isSelfSharing()) {
                            callStatusView.setText(R.string.No_Response);
                        }
                    }
                    finishWithDelay(0, 2 * 1000L);
                    break;
                case FAILED:
                    if (callStatusView != null) {
                        // Unlike the other texts, the failure text is set for incoming calls too.
                        callStatusView.setText(R.string.Call_failed);
                    }

                    // For own calls, a dialog explains the failure and the screen closes with zero
                    // delay only after the dialog's callback runs. Incoming calls close after
                    // 2000.
                    if (isSelfSharing()) {
                        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.DialogCallback() {
                            @Override
                            public void doPostExecute() {
                                finishWithDelay(0, 0L);
                            }
                        });
                    } else {
                        finishWithDelay(0, 2 * 1000L);
                    }
                    break;
                case ENDED:
                    if (callStatusView != null) {
                        callStatusView.setText(R.string.UC_Call_ended);
                    }

                    // Only calls with a PHONE address type leave the meet when they end, and only
                    // while the fragment is still added.
                    if (call != null) {
                        AddressType callType = call.getAddressType();
                        if (callType == AddressType.PHONE) {
                            if (isAdded() && meetController != null) {
                                meetController.leaveMeet();
                            }
                        }
                    }
                    finishWithDelay(0, 2 * 1000L);
                    break;

                default:
                    super.updateConnectionState(status);
                    break;
            }
        }

        // Ringback plays only while an own call is RINGING; every other status, including null,
        // stops it.
        if (isSelfSharing()) {
            if (status == CallStatus.RINGING) {
                playRingback();
            } else {
                stopRingback();
            }
        }

        // update keypad
        boolean isEnabled = status == CallStatus.CONNECTED;
        if (call != null) {
            call.getAddressType();
        }
        if (keypadButton != null) {
            int visibility = status != CallStatus.CONNECTED ? View.GONE : View.VISIBLE;
            keypadButton.setVisibility(visibility);
            keypadButton.setEnabled(isEnabled);
        }
    }

    /**
     * Refreshes the duration and status pair. With a start time above zero and a CONNECTED call it
     * shows the elapsed time and hides the status text; otherwise it does the reverse. It then
     * queues message 1004 one second ahead.
     */
    @Override
    protected void onMeetConnecting() {
        if (call == null) {
            Log.w(logTag, "updateCallDuration: no call object");
            return;
        }

        if (connectStartTime > 0L && call.getStatus() == CallStatus.CONNECTED) {
            if (durationView != null) {
                // Example: 65000 ms since connectStartTime gives 65 seconds, which
                // formatElapsedTime renders as 01:05.
                long duration = System.currentTimeMillis() - connectStartTime;
                durationView.setText(DateUtils.formatElapsedTime(duration / 1000L));
                durationView.setVisibility(View.VISIBLE);
            }
            // hide call state
            if (callStatusView != null) {
                callStatusView.setVisibility(View.GONE);
            }
        } else {
            if (durationView != null) {
                durationView.setVisibility(View.GONE);
            }
            // show call state
            if (callStatusView != null) {
                callStatusView.setVisibility(View.VISIBLE);
            }
        }

        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(1004, 1004, 0);
            messageHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Reads the Parcelable stored under call_item, the same key IncomingCallActivity.createIntent
     * uses for its extra. Returns null when the fragment has no arguments.
     */
    private Call getCallArgument() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String getPeerNumberArgument() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    /**
     * True for outgoing calls and when no Call is known; only a known incoming call yields false.
     */
    private boolean isSelfSharing() {
        if (call == null || call.isOutgoing()) {
            return true;
        }

        return false;
    }

    @Override
    public void onMeetViewUpdated() {
    }

    @Override
    public void onProgress(int rotation, int originRotation) {
    }

}
