/*
 * Decides, for one board, whether to bring the current meet to full screen, join its audio call,
 * or open the meet join screen. When the board's session is already the current meet, the floating
 * meet switches to full screen. When the board has the call flag, the audio call is joined through
 * MeetManager after checking for a system phone call and another meet. On success CallManager gets
 * the session and the call screen starts with the board owner as peer. Otherwise the join screen
 * opens with the board's meet session key.
 */
package com.belrazo.binder.ui.audiocall;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

/**
 * Starting or joining a call
 */
public class CallStarter {

    private final static String TAG = "a";

    private final UserBoard binder;

    private final Context context;

    /**
     * Create an instance
     *
     * @param binder the target which should take the call
     */
    public CallStarter(Context context, UserBoard binder) {
        this.context = context;
        this.binder = binder;
    }

    /**
     * Start or join a call.
     * <p/>
     * Joining a call is prevented while there is a system phone call.
     *
     * @return return false if unable to start or join.
     */
    public boolean startOrJoinCall() {
        // A null binder does nothing and still returns true; false is returned only after a
        // blocking dialog was shown.
        if (binder != null) {
            // check the initial state
            if (MeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                // already in the call for the binder
                FloatingMeetManager.getInstance().switchToFullScreen();
            } else if (binder.hasCallFlag()) {
                if (AppUtils.isInCall(SdkDelegate.getContext())) {
                    Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                    MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Unable_to_access_microphone), null);
                    return false;
                }

                // Checked after the system call test; a meet in progress here is a different one,
                // because the current-meet case was handled above.
                if (MeetManager.isMeetInProgress()) {
                    MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), SdkDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), null);
                    return false;
                }

                // The progress HUD is dismissed in both callback branches, so it does not stay up
                // after either success or error.
                ProgressHud.show(context);
                final Meet meet = new MeetImpl(binder);
                MeetManager.getInstance().joinAudioCall(meet, new ApiCallback<AudioCall>() {
                    @Override
                    public void onCompleted(AudioCall session) {
                        Log.i(TAG, "joinAudioCall: completed");

                        ProgressHud.dismiss();

                        final CallManager callManager = CallManager.getInstance();
                        callManager.setMeet(session);

                        final Bundle bundle = new Bundle();
                        bundle.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                        // The peer user is built from the board owner and passed to the call
                        // screen under call_peer_user together with the meet.
                        FragmentTypes.startCall(context, meet, bundle);
                    }


                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        // On error only the HUD is dismissed and no message is shown, and the
                        // method's return value does not reflect this outcome.
                        ProgressHud.dismiss();
                    }
                });
            } else {
                // Same arguments as MeetLauncher.startMeet: the session key as the meet id, with
                // ID editing turned off.
                final Bundle bundle = new Bundle();
                bundle.putInt(MeetJoinFragment.argMeetType, 2);
                bundle.putBoolean(MeetJoinFragment.argMeetIdEditEnable, false);
                bundle.putString(MeetJoinFragment.argJoinMeetId, binder.getMeetSessionKey());

                NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(8),
                        MeetJoinFragment.class.getName(), bundle, MeetJoinFragment.TAG);
            }
        }

        return true;
    }

}
