package com.belrazo.binder.ui.agent;

/**
 * Passcode session holding the user id, passcode and timestamp.
 */

public class PasscodeSession {

    //id of the agent the session belongs to
    private String userId;
    //passcode user input: cache it.
    private String passcode;
    //last time of touching agent
    private long timestamp;
    //whether the passcode the user entered last was correct.
    private boolean verified;

    /**
     * Fields start as null, 0 and false. A timestamp of 0 is always more than five minutes old, so
     * a session never set up yields no passcode.
     */
    public PasscodeSession(){

    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
