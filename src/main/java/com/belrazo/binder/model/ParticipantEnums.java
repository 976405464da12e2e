package com.belrazo.binder.model;

/**
 * States shared by the binder model and the meet participants.
 */
public class ParticipantEnums {

    /**
     * The waiting room state of a user who asks to join a meet. The host moves a pending user to
     * approved or denied; the state is sent by its name and read back as its number.
     */
    public enum ApprovalState {
        none(0),
        pending(1),
        approved(2),
        denied(3);

        private final int value;

        ApprovalState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Numbers that name no state give none, the same result as 0.
         */
        public static ApprovalState fromValue(int value) {
            for (ApprovalState state : ApprovalState.values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return none;
        }
    }

    /**
     * How far the open binder has loaded: NONE before the first answer, READY once it has
     * subscribed, UPTODATE once its content is in sync, and MEET_UPTODATE when the binder of a
     * meet is.
     */
    public enum BinderDetail {
        NONE,
        READY,
        UPTODATE,
        MEET_UPTODATE
    }
}
