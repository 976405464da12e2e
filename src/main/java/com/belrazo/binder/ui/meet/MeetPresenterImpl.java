package com.belrazo.binder.ui.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

/**
 * The presenter of a phone call's screen. Beside what the meet presenter does, the keypad's tones
 * go to the call, and leaving hangs the call up before the meet is left.
 */
public class MeetPresenterImpl extends MeetController {
    private static final String TAG = "MeetPresenterImpl";

    public MeetPresenterImpl(AudioCall session) {
        super(session);
    }

    @Override
    public void sendKeypadInput(String digits) {
        if (session == null) {
            super.sendKeypadInput(digits);
            return;
        }
        if (digits == null) {
            return;
        }
        for (char digit : digits.toCharArray()) {
            session.sendDtmfCode(digit);
        }
    }

    /**
     * Hangs the call up, then leaves the meet that carried it.
     */
    @Override
    public void leaveMeet() {
        if (session == null) {
            super.leaveMeet();
            return;
        }
        session.hangup(new ApiCallback<String>() {
            @Override
            public void onCompleted(String meetId) {
                Log.i(TAG, "leaveMeet: call hung up, meetId=" + meetId);
                MeetPresenterImpl.super.leaveMeet();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "leaveMeet: hangup failed, errorCode=" + errorCode + ", message=" + message);
                MeetPresenterImpl.super.leaveMeet();
            }
        });
    }
}
