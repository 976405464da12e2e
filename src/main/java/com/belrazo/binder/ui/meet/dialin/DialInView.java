/*
 * Screen contract through which the dial-in presenter fills in meeting details and starts calls.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.ProgressView;

public interface DialInView extends ProgressView {

    void setMeetId(String meetId);

    void setLocationAndNumber(String location, String number);

    void setParticipantNumber(String participantNumber);

    void startCall(String phoneNumber);
}
