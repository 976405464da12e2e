/*
 * Screen contract driven by the participant presenter: it shows the participant snapshot and
 * waiting-room lists and reacts to join, leave, update, mute, audio and meeting-end events. It
 * also reports success, error and invite results, using string resource ids for the messages.
 * Progress display is inherited from ProgressView.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.Participant;

import java.util.List;

/**
 * Participant View
 */
public interface ParticipantView extends ProgressView {
    void onParticipantJoined(SessionRoster roster);

    void showParticipants(List<Participant> rosterList);

    void onMeetEnded();

    void onAudioStateChanged(List<AudioSession.MeetUserEvent> userEvents);

    void onParticipantLeft(SessionRoster roster);

    /**
     * Receives the unboxed value from the presenter's mute event.
     */
    void onMuteChanged(boolean mute);

    void showSuccess(int resourceId);

    void onInviteSent();

    void showError(int resourceId);

    void showWaitingList(List<SessionRoster> rosterList);

    void onParticipantUpdated(SessionRoster roster);

    void showApprovedList(List<SessionRoster> rosterList);

    void showRemovedList(List<SessionRoster> rosterList);

    void showRoster(List<SessionRoster> rosterList);
}
