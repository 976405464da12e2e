package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A file that its signees sign in turn.
 */
public interface SignFile extends File {

    /**
     * The state of the whole file, from the file's status code.
     */
    enum SignFileState {
        CREATED(0), PREPARING(10), IN_PROGRESS(20), COMPLETED(30), DECLINED(40);

        private final int code;

        SignFileState(int code) {
            this.code = code;
        }

        public static SignFileState valueOf(int code) {
            for (SignFileState state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown sign file status: " + code);
        }
    }

    /**
     * Where one signee stands, from the signee's signing status code.
     */
    enum FileSigneeState {
        NONE(0), WAITING(1), SIGNING(2), DECLINED(3), SIGNED(4), STOPPED(5);

        private final int code;

        FileSigneeState(int code) {
            this.code = code;
        }

        public static FileSigneeState valueOf(int code) {
            for (FileSigneeState state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown signing status: " + code);
        }
    }

    List<User> getAllSignees();

    /**
     * The signee whose turn it is, or null when no one is to sign.
     */
    User getCurrentSignee();

    User getOwner();

    SignFileState getState();

    FileSigneeState getStateForSignee(User signee);

    long getUpdatedTimeForSignee(User signee);

    String getDeclineReason();

    long getDeclineTime();
}
