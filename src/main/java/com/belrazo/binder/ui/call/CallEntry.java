package com.belrazo.binder.ui.call;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.AudioCall;

/**
 * Starts and joins audio calls; the callback gets the call once its audio has joined.
 */
public interface CallEntry {

    /**
     * How to start or join a meet or call.
     */
    class CallOptions {
        /** The chat the call belongs to; its board id names the meet. */
        public UserBoard binder;
        /** The chat a scheduled meet is started in. */
        public UserBoard meetParam;
        public boolean audioEnabled;
        public boolean videoEnabled;
        public boolean autoRecord;
        /** Start at once, rather than schedule. */
        public boolean startNow;
        /** Only join a meet that is already running. */
        public boolean joinOnly;
        public boolean startAsAttendee;
        /** The kind of call, copied to the session config. */
        public int callType;
        /** A meet setting tag read once the meet has started, and its default. */
        public String key;
        public String value;
        public Bundle extra;
    }

    /**
     * Starts a call with the user, in the peer's board when one is given, else in a new meet
     * named by name or after the current user.
     */
    void startCall(UserBoard peerBoard, User user, String name, CallOptions options, ApiCallback<AudioCall> callback);

    void joinCall(Meet meet, ApiCallback<AudioCall> callback);
}
