/*
 * Presents a meeting's participant list and moderation actions to a ParticipantView, joining
 * meeting-bus events, the MeetManager singleton and a BinderModelImpl that tracks waiting-room
 * users. attachData registers on MeetEventBus, and release unregisters and drops the loader.
 * attachView shows a snapshot of the current participants and remembers the host and self entries;
 * muteSelf and unmuteSelf later use the self entry. Mute, invite, host and approval actions are
 * sent asynchronously, and each callback that touches the view first checks it for null, because
 * detachView may clear it before the reply arrives. Approve, deny and eject do nothing until
 * loadParticipants has created the loader.
 */
package com.belrazo.binder.ui.meet.participant;

import android.text.TextUtils;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.BinderModelImpl;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Participant Presenter.
 */
public class ParticipantPresenterImpl implements ParticipantPresenter {
    private final static String TAG = "k";
    private ParticipantView view;
    /**
     * The local user's entry, set by attachView from the participant snapshot and null until then;
     * the peer paths of muteSelf and unmuteSelf put it into the request list as it is.
     */
    private SessionRoster myself = null;
    /**
     * Set by attachView; if several entries report isHost, the last one in list order wins.
     */
    private SessionRoster host = null;
    /**
     * Waiting-room users that onUsersUpdated reported as approved. Each update appends without
     * checking, so one user can appear more than once; ejectParticipant removes every match.
     */
    private List<SessionRoster> approvedList = new ArrayList<>();
    /**
     * Waiting-room loader created by loadParticipants; null before loading and after release.
     */
    private BinderModelImpl rosterLoader;

    @Override
    public void attachData(Void param) {
        // Registration makes the @Subscribe methods below receive meeting events; release must
        // undo it.
        MeetEventBus.register(this);
    }

    @Override
    public void release() {
        MeetEventBus.unregister(this);
        // Nulling the loader after release makes later approve and deny calls skip their work.
        if (rosterLoader != null) {
            rosterLoader.release();
            rosterLoader = null;
        }
    }

    @Override
    public void attachView(ParticipantView view) {
        this.view = view;
        // One-time snapshot; later changes reach the view through the bus events, not through this
        // list.
        List<Participant> rosterList = MeetManager.getInstance().getParticipants();
        this.view.showParticipants(rosterList);
        for (Participant participant : rosterList) {
            // Each participant is cast to SessionRoster, so any other participant type throws
            // ClassCastException here.
            SessionRoster roster = (SessionRoster) participant;
            // The two checks are independent, so one entry can be both host and myself.
            if (roster.isHost()) {
                host = roster;
            }
            if (participant.isMyself()) {
                myself = roster;
            }
        }
    }

    @Override
    public void detachView() {
        // Only the view is cleared; bus registration stays until release, and the null checks turn
        // later events and callbacks into no-ops.
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetSessionEvent event) {
        // Session codes map to view callbacks: two codes both end the meeting on the view, and any
        // code not listed is ignored.
        switch (event.getCode()) {
            case 1028:
            case 1034:
                if (view != null) {
                    view.onMeetEnded();
                }
                break;
            case 1025:
                if (view != null) {
                    view.onParticipantJoined(event.roster);
                }
                break;
            case 1026:
                if (view != null) {
                    view.onParticipantLeft(event.roster);
                }
                break;
            case 1027:
                if (view != null) {
                    view.onParticipantUpdated(event.roster);
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetValueEvent event) {
        switch (event.getCode()) {
            case 267:
                if (view != null) {
                    // The value must be a non-null Boolean, because it is unboxed for
                    // onMuteChanged.
                    view.onMuteChanged((Boolean) event.value);
                }
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MeetEventBus.MeetDataEvent event) {
        switch (event.getCode()) {
            case 1797:
                if (null != view) {
                    // Unchecked cast: the payload is passed to the view as a list of user audio
                    // events without verification.
                    view.onAudioStateChanged((List<AudioSession.MeetUserEvent>) event.payload);
                }
                break;
        }
    }

    @Override
    public void muteParticipant(SessionRoster roster) {

        if (view != null) {
            view.showProgress();
        }

        // Muting yourself goes through the audio provider when one exists. Any other participant,
        // or yourself when there is no provider, goes through MeetManager.mutePeers.
        if (roster.isMyself() && MeetManager.getInstance().getAudioProvider() != null) {
            Log.i(TAG, "mute: sent mute request to mms.");
            MeetManager.getInstance().getAudioProvider().muteSelf(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void result) {

                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }

                }
            });
            // Returning here keeps the request from also being sent through the peer path.
            return;
        }
        Log.i(TAG, "mute: sent mute request to biz.");
        // mutePeers takes a list, so the single target is wrapped in a one-element list.
        List<Participant> rosters = new ArrayList<>();
        rosters.add(roster);
        MeetManager.getInstance().mutePeers(rosters, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                    // Only the peer path shows an error message; the provider path just hides
                    // progress.
                    view.showError(R.string.Audio_connection_failed_Please_try_again);
                }
            }
        });
    }

    @Override
    public void muteSelf() {

        // With an audio provider no progress is shown and a null callback is passed, so completion
        // is not observed here.
        if (MeetManager.getInstance().getAudioProvider() != null) {

            Log.i(TAG, "muteMyself: send mute request to mms.");
            MeetManager.getInstance().getAudioProvider().muteSelf(null);
            return;
        }
        Log.i(TAG, "muteMyself: send mute request to biz.");
        if (view != null) {
            view.showProgress();
        }
        List<Participant> rosters = new ArrayList<>();
        // myself comes from attachView and is still null if no view has been attached.
        rosters.add(myself);
        MeetManager.getInstance().mutePeers(rosters, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(R.string.Audio_connection_failed_Please_try_again);
                }
            }
        });
    }

    @Override
    public void unmuteSelf() {
        if (view != null) {
            view.showProgress();
        }

        // Same split as muteSelf: the provider handles the request when present, otherwise
        // MeetManager receives the self entry as the peer to unmute.
        if (MeetManager.getInstance().getAudioProvider() != null) {

            Log.i(TAG, "unmuteMyself: send unmute request to mms.");
            MeetManager.getInstance().getAudioProvider().unmuteSelf(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        //unmute successfully.
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
            return;
        }
        Log.i(TAG, "unmuteMyself: send unmute request to biz.");
        if (view != null) {
            view.showProgress();
        }
        List<Participant> rosters = new ArrayList<>();
        rosters.add(myself);
        MeetManager.getInstance().unmutePeers(rosters, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showError(R.string.Audio_connection_failed_Please_try_again);
                }
            }
        });
    }

    @Override
    public void unmuteParticipant(SessionRoster roster) {
        List<Participant> rosters = new ArrayList<>();
        rosters.add(roster);
        if (view != null) {
            view.showProgress();
        }
        // Unlike muteParticipant there is no provider path for self, and a failure only hides
        // progress, with no error message.
        MeetManager.getInstance().unmutePeers(rosters, new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void makeHost(SessionRoster roster) {
        MeetManager.getInstance().setHostTo((Participant) roster);
    }

    @Override
    public void makePresenter(SessionRoster roster) {
        MeetManager.getInstance().setPresenterTo(roster);
    }

    @Override
    public void inviteAgain(final SessionRoster roster) {
        // A null roster is logged and ignored rather than producing an empty invite.
        if (roster == null) {
            Log.w(TAG, "reInvite(), <roster> cannot be null!");
            return;
        }

        String email = roster.getEmail();
        String id = roster.getRosterId();
        String uniqueId = roster.getUniqueId();

        List<String> emails = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();

        // An individual is invited by one identifier only, preferring email, then unique id, then
        // roster id; a team is invited only by its team id. Example: a roster with an empty email
        // and unique id u1 ends up only in uniqueIds.
        if (!roster.isTeam()) {
            if (!StringUtils.isEmpty(email)) {
                emails.add(email);
            } else if (!StringUtils.isEmpty(uniqueId)) {
                uniqueIds.add(uniqueId);
            } else if (!StringUtils.isEmpty(id)) {
                ids.add(id);
            }
        } else {
            UserTeam team = roster.getTeam();
            if (team != null && !StringUtils.isEmpty(team.getTeamId())) {
                teamIds.add(team.getTeamId());
            }
        }
        // At most one list holds an entry; when every identifier is empty nothing is sent and a
        // warning is logged.
        if (emails.size() > 0 || ids.size() > 0 || teamIds.size() > 0 || uniqueIds.size() > 0) {
            // The two nulls are passed through unchanged; success notifies the view, while failure
            // is only logged.
            MeetManager.getInstance().inviteUsers(emails, ids, uniqueIds, teamIds, null, null,
                    new AsyncCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (view != null) {
                                view.onInviteSent();
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "invite(), errorCode={}, message={}", error.getCode(), error.getMessage());
                        }
                    });
        } else {
            Log.w(TAG, "reInvite(), invalid parameters!");
        }
    }

    @Override
    public void muteAllParticipants() {

        // Unlike muteAll, this sends without checking the audio provider or meeting state, and
        // reports only failure.
        MeetManager.getInstance().muteAll(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {

            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.showError(R.string.Failed_to_Mute);
                }
            }
        });
    }

    @Override
    public void muteAll() {
        // With no audio provider, or with no meeting in progress, nothing happens and nothing is
        // reported.
        if (MeetManager.getInstance().getAudioProvider() == null) {
            return;
        }

        if (MeetManager.getInstance().isMeetInProgress()) {
            MeetManager.getInstance().muteAll(new AsyncCallback<Void>() {
                @Override
                public void onCompleted(Void result) {

                    if (view != null) {
                        view.showSuccess(R.string.Muted_Successfully);
                    }
                }

                @Override
                public void onFailed(MeetError error) {

                    if (view != null) {
                        view.showError(R.string.Failed_to_Mute);
                    }
                }
            });
        }
    }

    @Override
    public void leaveVoip() {
        if (view != null) {
            view.showProgress();
        }
        // Progress is hidden on both outcomes; a failure shows no error.
        MeetManager.getInstance().leaveAudio(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void reclaimHost() {
        if (view != null) {
            view.showProgress();
        }
        MeetManager.getInstance().reclaimHost(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                // The failure is logged with the error and shown as a generic failure message.
                Log.e(TAG, "reclaimHost failed: " + error);
                if (view != null) {
                    view.hideProgress();
                    view.showError(R.string.Failed);
                }
            }
        });
    }

    @Override
    public void loadParticipants() {
        // Each call builds a fresh loader bound to the meeting's current binder object and
        // replaces the field.
        rosterLoader = new BinderModelImpl(MeetManager.getInstance().getBinderObject());

        // Waiting-room changes arrive through this listener; the subscribe callback below delivers
        // the list shown through showRoster.
        rosterLoader.setWaitingUserListener(new BinderInteractor.RoomUsersListener() {
            @Override
            public void onUsersAdded(List<SessionRoster> list) {

                if (view != null) {
                    List<Participant> rosterList = MeetManager.getInstance().getParticipants();
                    // Waiting users whose user id matches a participant already JOINED are
                    // auto-approved and removed from the list in place through the iterator. Users
                    // with an empty user id never match. Example: if waiting users A and B arrive
                    // and A has already joined, A is approved and only B is shown.
                    Iterator<SessionRoster> it = list.iterator();
                    // With a null or empty snapshot no matching is done, so every waiting user
                    // stays in the list.
                    if (rosterList != null && rosterList.size() > 0) {
                        while (it.hasNext()) {
                            SessionRoster roster = it.next();
                            if (!StringUtils.isEmpty(roster.getUserId())) {
                                for (Participant participant : rosterList) {
                                    SessionRoster item = (SessionRoster) participant;
                                    if (roster.getUserId().equals(item.getUserId())
                                            && item.getInviteResponse() == SessionRoster.InviteResponse.JOINED) {
                                        it.remove();
                                        approveParticipant(roster);
                                        // Stops after the first match, so each waiting user is
                                        // approved at most once per batch.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The view is told only when someone remains waiting; a batch that was fully
                    // auto-approved shows nothing.
                    if (list.size() > 0) {
                        view.showWaitingList(list);
                    }
                }
            }

            @Override
            public void onUsersUpdated(List<SessionRoster> list) {

                if (list != null && list.size() > 0) {
                    for (SessionRoster roster :list ) {
                        // Only approved entries are kept for ejectParticipant, but the view
                        // receives the whole updated list.
                        if (roster.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.approved) {
                            approvedList.add(roster);
                        }
                    }
                }
                if (view != null) {
                    view.showApprovedList(list);
                }
            }

            @Override
            public void onUsersRemoved(List<SessionRoster> list) {
                if (view != null) {
                    view.showRemovedList(list);
                }
            }
        });
        rosterLoader.subscribeRoomUsers(new AsyncCallbacks.Callback<List<SessionRoster>>() {

            @Override
            public void onCompleted(List<SessionRoster> list) {
                // A null list from the subscription is not shown.
                if (view != null && list != null) {
                    view.showRoster(list);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Subscription errors are only logged; the view is not told.
                Log.e(TAG, "onError subscribeMeetRoom with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void denyParticipant(SessionRoster roster) {
        // Without a loader, deny does nothing; the outcome of the status change is ignored either
        // way.
        if (rosterLoader != null) {
            rosterLoader.setRoomUserStatus(roster, ParticipantEnums.ApprovalState.denied, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void approveParticipant(SessionRoster roster) {
        if (view != null) {
            view.showProgress();
        }
        if (rosterLoader != null) {
            // Progress is hidden on both success and error, and error details are not shown.
            rosterLoader.setRoomUserStatus(roster, ParticipantEnums.ApprovalState.approved, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void removeParticipant(SessionRoster roster) {

        // Removal goes through MeetManager, not the loader, so it does not depend on
        // loadParticipants; both outcomes are only logged.
        MeetManager.getInstance().removeParticipant(roster, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onRemoveParticipant sucess");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "invonRemoveParticipantite(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void ejectParticipant(SessionRoster roster) {
        // Every approved entry with the same user id is denied and dropped; TextUtils.equals
        // treats two null ids as equal. Example: approvedList [u1, u2, u1] with roster u1 denies
        // twice and leaves [u2].
        if (roster != null && approvedList.size() > 0) {
            Iterator<SessionRoster> it = approvedList.iterator();
            while(it.hasNext()) {
                SessionRoster item = it.next();
                if (TextUtils.equals(roster.getUserId(), item.getUserId())){
                    denyParticipant(item);
                    it.remove();
                }
            }
        }
    }

    @Override
    public boolean isScreenSharingStarted() {
        return MeetManager.getInstance().isScreenSharingStarted();
    }
}
