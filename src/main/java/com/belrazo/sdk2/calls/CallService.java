package com.belrazo.sdk2.calls;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.Call;

/**
 * Phone calls through the PBX: starting one to a user's number, joining or rejecting one that
 * rings, and watching the calls.
 */
public interface CallService {
    void startPBXCall(User user, String number, ApiCallback<AudioCall> callback);

    void joinCall(Call call, ApiCallback<AudioCall> callback);

    void rejectCall(Call call, ApiCallback<Void> callback);

    void setCallListener(CallObserver.Listener listener);
}
