/*
 * Declares the actions a participant-list screen hands to its presenter, with ParticipantView as
 * the view type and Void as the second type argument. ParticipantFragment calls these from its
 * context menu, its action bar and its approve or deny handlers, and asks isScreenSharingStarted
 * to decide whether to hide the invite button.
 */
package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.Presenter;

public interface ParticipantPresenter extends Presenter<ParticipantView, Void> {
    boolean isScreenSharingStarted();

    void ejectParticipant(SessionRoster sessionRoster);

    void inviteAgain(SessionRoster sessionRoster);

    void leaveVoip();

    void loadParticipants();

    void makeHost(SessionRoster sessionRoster);

    void makePresenter(SessionRoster sessionRoster);

    void muteAll();

    void muteAllParticipants();

    void muteParticipant(SessionRoster sessionRoster);

    void muteSelf();

    /**
     * Takes the host role back for the meet's owner.
     */
    void reclaimHost();

    void approveParticipant(SessionRoster sessionRoster);

    void denyParticipant(SessionRoster sessionRoster);

    void removeParticipant(SessionRoster sessionRoster);

    void unmuteParticipant(SessionRoster sessionRoster);

    void unmuteSelf();
}
