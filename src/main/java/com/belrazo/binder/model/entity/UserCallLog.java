/*
 * Reads a call log entry's ids, state, type, times and peer details from entity properties. The
 * call id and session key are kept once a non-empty value has been read, and equals and hashCode
 * rest on the call id alone.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends Entity {

    /**
     * Null or empty means not read yet; once a non-empty value is read it is never read again.
     */
    private String callId;
    private String sessionKey;

    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getStringProperty("call_id");
        }

        return callId;
    }

    public boolean isCallActive() {
        int callState = getCallState();
        // Active means state 200, 210, 220, 230 or 240; e.g. 210 is active, while 205 and 250 are
        // not.
        return (callState == 200 || callState == 210
                || callState == 220 || callState == 230
                || callState == 240);
    }

    public int getCallType() {
        return super.getIntProperty("type");
    }

    public int getCallState() {
        return super.getIntProperty("status");
    }

    public long getStartTime() {
        return super.getLongProperty("start_time");
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public String getSessionKey() {
        if (StringUtils.isEmpty(sessionKey)) {
            sessionKey = super.getStringProperty("session_key");
        }
        return sessionKey;
    }

    public int getClientType() {
        return super.getIntProperty("client_type");
    }

    public String getPeerUserId() {
        return super.getStringProperty("peer_user_id");
    }

    public String getPeerFirstName() {
        return super.getStringProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getStringProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getStringProperty("peer_sip_address");
    }

    public int getPeerClientType() {
        return super.getIntProperty("peer_client_type");
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // getClass is compared, so a subclass instance never equals a plain UserCallLog. Two logs
        // that both lack a call id are equal, and hashCode gives 0 for both, keeping the two
        // methods consistent.
        if (o == null || getClass() != o.getClass())
            return false;

        UserCallLog that = (UserCallLog) o;
        return StringUtils.equals(this.getCallId(), that.getCallId());
    }

    @Override
    public int hashCode() {
        String id = this.getCallId();
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // The session key is printed under the label meetId.
        return "UserCallLog{" +
                "sequence='" + this.getSequence() + '\'' +
                ", meetId='" + this.getSessionKey() + '\'' +
                ", callState='" + this.getCallState() + '\'' +
                ", callType='" + this.getCallType() + '\'' +
                ", clientType='" + this.getClientType() + '\'' +
                ", peerClientType='" + this.getPeerClientType() + '\'' +
                ", peerUserId='" + this.getPeerUserId() + '\'' +
                '}';
    }
}
