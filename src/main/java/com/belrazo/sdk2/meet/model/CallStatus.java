/*
 * Maps the numeric call-log state to a status, with codes from 100 to 130 for calls in progress
 * and from 200 to 240 for finished calls.
 */
package com.belrazo.sdk2.meet.model;

public enum CallStatus {
    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int code;

    CallStatus(int i) {
        code = i;
    }

    /**
     * True for the five codes from 200 up, and false for INVALID and the four in-progress states.
     */
    public boolean isFinished() {
        return code == CANCELED.code
                || code == NO_ANSWER.code
                || code == DECLINED.code
                || code == ENDED.code
                || code == FAILED.code;
    }

    /**
     * Any code not listed, including 0, returns INVALID, e.g. 150 gives INVALID.
     */
    public static CallStatus fromCode(int code) {
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
        }
        return INVALID;
    }

    public int getCode() {
        return code;
    }
}
