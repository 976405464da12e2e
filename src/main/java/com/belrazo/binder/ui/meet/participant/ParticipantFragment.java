/*
 * Shows the meet's participants in a RecyclerView and turns taps on rows into context menus that
 * depend on the local user's role, audio state and MeetFeatures switches. The fragment is the view
 * half of a presenter pair. It creates a ParticipantPresenterImpl in onCreate, attaches itself as
 * the view in onViewCreated once the list and adapter exist, and releases the presenter in
 * onDestroy. The presenter reports roster, audio and waiting-room changes back through the
 * ParticipantView callbacks, which touch the adapter only while it exists. Menu items are added in
 * group 13 by addContextMenuItems, and onContextItemSelected maps each item id back to a presenter
 * call or a MeetEventBus event.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ParticipantFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, SectionedAdapter.OnChildClickListener, ParticipantListAdapter.ParticipantActionListener, ParticipantView {
    private static final String TAG = "i";
    /**
     * Built in onViewCreated and nulled in onDestroy, so callbacks that use it check for null
     * first.
     */
    private ParticipantListAdapter adapter;
    private RecyclerView participantList;
    /**
     * Captured when the action bar config is applied; stays null until then, which onMuteChanged
     * checks.
     */
    private ActionBarView actionBar;
    /**
     * Created in onCreate and nulled in onDestroy after release; most actions skip their work when
     * it is null.
     */
    private ParticipantPresenter presenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.presenter = new ParticipantPresenterImpl();
        this.presenter.attachData(null);
    }

    @Override
    public void onDestroy() {
        // Unbinds and drops the adapter and releases the presenter before the superclass teardown,
        // so any later callback that checks these fields does nothing.
        ViewBinder.unbind(this.adapter);
        this.adapter = null;
        if (this.presenter != null) {
            this.presenter.release();
            this.presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Kept in the base class's mRootView so onViewCreated can look up the list inside it.
        this.mRootView = layoutInflater.inflate(R.layout.fragment_meet_room_participant_list, viewGroup, false);
        return this.mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.participantList = (RecyclerView) this.mRootView.findViewById(R.id.participant_list);
        this.participantList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new ParticipantListAdapter(getActivity());
        this.adapter.setActionListener(this);
        this.adapter.setChildClickListener(this);
        this.participantList.setAdapter(this.adapter);
        // Registers the list for context menus, so a long press on a row opens the menu that
        // onCreateContextMenu builds.
        registerForContextMenu(this.participantList);
        // The presenter is attached only after the adapter is set, so its view callbacks reach a
        // live adapter; participants are loaded only when the enable_pmr flag is on.
        if (this.presenter != null) {
            this.presenter.attachView(this);
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
                this.presenter.loadParticipants();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The menu is built for the row at the pressed position, and no items are added for an
        // empty row, for the invite row, or for a participant whose waiting-room status is
        // pending.
        int i = ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position;
        SessionRoster participantAt = this.adapter.getParticipantAt(i);
        if (participantAt != null && participantAt != MeetControlAdapter.INVITE_ITEM) {
            if (participantAt == null || participantAt.getWaitingRoomStatus() != ParticipantEnums.ApprovalState.pending) {
                // Group 13 matters: onContextItemSelected handles only items in this group and
                // passes all others to the superclass.
                addContextMenuItems(contextMenu, participantAt, 13);
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The action bar is kept so that onMuteChanged can later show or hide its
                // right-hand invite button.
                ParticipantFragment.this.actionBar = actionBarView;
                actionBarView.setTitle(R.string.Participants);
                actionBarView.showLeftTextButton(R.string.Cancel);
                actionBarView.showRightTextButton(R.string.INVITE);
                boolean isAttendee = MeetManager.getInstance().isAttendee();
                // The invite button is hidden when invites are off, when the user is an attendee
                // without attendee invites, or when the presenter reports isScreenSharingStarted.
                if (!MeetFeatures.canInviteParticipant() || (!MeetFeatures.canInviteAttendee() && isAttendee)
                        || (ParticipantFragment.this.presenter != null && ParticipantFragment.this.presenter.isScreenSharingStarted())) {
                    actionBarView.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onChildClick(SectionedAdapter adapter, ItemViewHolder holder, int groupPosition, int childPosition, View view) {
        // A tap on any child row opens the same context menu that a long press would.
        if (this.participantList != null) {
            this.participantList.showContextMenuForChild(view);
        }
    }

    @Override
    public void onClick(View view) {
        // The left text button, labelled Cancel, closes the activity; the right one, labelled
        // INVITE, starts the invite flow.
        if (view.getId() == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (R.id.btn_right_text == view.getId()) {
            invite();
        }
    }

    @Override
    public void showParticipants(List<Participant> list) {
        // Each Participant is cast to SessionRoster, so any entry of another type would throw
        // ClassCastException. The adapter then gets the whole list and sections are inserted from
        // 0 for its full group count.
        List<SessionRoster> arrayList = new ArrayList<>();
        for (Participant sessionRoster : list) {
            arrayList.add((SessionRoster) sessionRoster);
        }
        if (this.adapter != null) {
            this.adapter.setParticipants(arrayList);
            this.adapter.insertSections(0, this.adapter.getGroupCount());
        }
    }

    @Override
    public void onParticipantJoined(SessionRoster sessionRoster) {
        // A null roster is logged and ignored.
        if (sessionRoster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (this.adapter != null) {
            this.adapter.addParticipant(sessionRoster);
        }
    }

    @Override
    public void onParticipantLeft(SessionRoster sessionRoster) {
        if (sessionRoster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }
        if (this.adapter != null) {
            // The roster is looked up by ssrc. If no entry has that ssrc it is added; if one
            // exists, the whole list is refreshed instead of being edited in place.
            if (this.adapter.findParticipant(sessionRoster.getSsrc()) == null) {
                this.adapter.addParticipant(sessionRoster);
            } else {
                this.adapter.refreshParticipants();
            }
        }
    }

    @Override
    public void onParticipantUpdated(SessionRoster sessionRoster) {
        // Removes the given roster from the adapter; a null roster or a missing adapter is
        // ignored.
        if (sessionRoster != null && this.adapter != null) {
            this.adapter.removeParticipant(sessionRoster);
        }
    }

    @Override
    public void onMeetEnded() {
        if (this.adapter != null) {
            // Only redraws the sections; there is no roster change to apply here.
            this.adapter.refreshSections();
        }
    }

    @Override
    public void showError(int i) {
        MXAlertDialog.showSimpleMessageDialog(getContext(), getString(i), null);
    }

    @Override
    public void onInviteSent() {
        NavigationUtils.showToast(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void onAudioStateChanged(List<AudioSession.MeetUserEvent> list) {
        if (this.adapter != null) {
            // The event list is not read; every audio change simply redraws all sections.
            this.adapter.refreshSections();
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        if (this.actionBar != null) {
            // true shows the right (invite) button and false hides it; nothing happens before the
            // action bar has been configured.
            if (mute) {
                this.actionBar.showRightButton();
            } else {
                this.actionBar.hideRightButton();
            }
        }
    }

    @Override
    public void showSuccess(int i) {
        Toast.makeText(getContext(), i, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds items in group i only when shouldShowMenu agrees. Invite again depends on the
     * participant's state alone. Host and presenter items appear only for online participants. An
     * attendee only ever gets items on their own row. Example: a host in VoIP, with
     * enable_make_host on and the binder unlocked, long-pressing an online, unmuted VoIP attendee
     * gets make host (7), Make Presenter (1), Mute All (2) and Mute (0).
     */
    protected void addContextMenuItems(ContextMenu contextMenu, SessionRoster sessionRoster, int i) {
        if (sessionRoster != null && shouldShowMenu(sessionRoster)) {
            SessionRoster.InviteResponse inviteResponse = sessionRoster.getInviteResponse();
            // Inviting again is offered only for an offline participant whose invite got no
            // response or who left.
            if (!sessionRoster.isOnline() && (inviteResponse == SessionRoster.InviteResponse.NO_RESPONSE || inviteResponse == SessionRoster.InviteResponse.LEFT)) {
                contextMenu.add(i, 6, 0, R.string.Invite_again);
            }
            boolean isHost = MeetManager.getInstance().isHost();
            boolean isPresenter = MeetManager.getInstance().isPresenter();
            if (isHost || isPresenter) {
                if (sessionRoster.isOnline()) {
                    if (isHost && (!sessionRoster.isHost())) {
                        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_make_host)) {
                            // Make host needs a local host, a target who is not host, the
                            // enable_make_host flag, and a target who is not a pure telephony
                            // roster.
                            if (!sessionRoster.isPureTelephonyRoster()) {
                                contextMenu.add(i, 7, 0, R.string.make_host);
                            }
                        }
                    }
                    if (!(sessionRoster.isPresenter() || sessionRoster.isPureTelephonyRoster())) {
                        contextMenu.add(i, 1, 0, R.string.Make_Presenter);
                    }
                    // Remove appears only for a local host while the binder is locked, and never
                    // on the local user's own row.
                    if (isHost && MeetManager.getInstance().getBinderObject().isLocked()) {
                        if (!(sessionRoster.isMyself())) {
                            contextMenu.add(i, 8, 0, R.string.Remove);
                        }
                    }
                    SessionRoster myself = MeetManager.getInstance().getMyRoster();
                    // inAudio is true when the local user is on VoIP or telephone audio. Mute All
                    // and muting others both require it.
                    boolean inAudio = myself != null && (myself.isInVoip() || myself.isInTelephony());
                    if (!(myself == null || !inAudio)) {
                        contextMenu.add(i, 2, 0, R.string.Mute_All);
                    }
                    // Muting someone needs the local user to be in audio and the target to be
                    // unmuted on the channel they use, VoIP or telephony.
                    if (inAudio && (sessionRoster.isInVoip() && (!sessionRoster.isMuted()))) {
                        contextMenu.add(i, 0, 0, R.string.Mute);
                    } else if (inAudio && (sessionRoster.isInTelephony() && (!sessionRoster.isTelephoneMuted()))) {
                        contextMenu.add(i, 0, 0, R.string.Mute);
                    }
                    // On the local user's own row, the options follow that user's audio state: in
                    // VoIP, Unmute when muted plus Leave Audio; on telephony, only Unmute when
                    // muted; with no audio, join options as features allow.
                    if (sessionRoster.isMyself()) {
                        if (sessionRoster.isInVoip()) {
                            if (sessionRoster.isMuted()) {
                                contextMenu.add(i, 5, 0, R.string.Unmute);
                            }
                            contextMenu.add(i, 3, 0, R.string.Leave_Audio);
                        } else if (sessionRoster.isInTelephony()) {
                            if (sessionRoster.isTelephoneMuted()) {
                                contextMenu.add(i, 5, 0, R.string.Unmute);
                            }
                        } else {
                            if (MeetFeatures.canUseVoIP()) {
                                contextMenu.add(i, 9, 0, R.string.Call_using_Internet_Audio);
                            }
                            if (MeetFeatures.canUseTelephony()) {
                                contextMenu.add(i, 10, 0, R.string.Dial_in);
                            }
                        }
                    } else if ((isHost && MeetFeatures.canUnmuteByHost()) || (isPresenter && MeetFeatures.canUnmuteByPresenter())) {
                        if (inAudio && (sessionRoster.isInVoip() && sessionRoster.isMuted())) {
                            contextMenu.add(i, 5, 0, R.string.Unmute);
                        } else if (inAudio && (sessionRoster.isInTelephony() && sessionRoster.isTelephoneMuted())) {
                            contextMenu.add(i, 5, 0, R.string.Unmute);
                        }
                    }
                }
            } else {
                // For attendees, only their own row gets items; a muted attendee may unmute only
                // when canUnmuteByAttendee allows it.
                if (sessionRoster.isMyself()) {
                    if (sessionRoster.isInVoip()) {
                        if (sessionRoster.isMuted()) {
                            if (MeetFeatures.canUnmuteByAttendee()) {
                                contextMenu.add(i, 5, 0, R.string.Unmute);
                            }
                        } else {
                            contextMenu.add(i, 0, 0, R.string.Mute);
                        }
                        contextMenu.add(i, 3, 0, R.string.Leave_Audio);
                    } else if (sessionRoster.isInTelephony()) {
                        if (sessionRoster.isTelephoneMuted()) {
                            if (MeetFeatures.canUnmuteByAttendee()) {
                                contextMenu.add(i, 5, 0, R.string.Unmute);
                            }
                        } else {
                            contextMenu.add(i, 0, 0, R.string.Mute);
                        }
                    } else {
                        if (MeetFeatures.canUseVoIP()) {
                            contextMenu.add(i, 9, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (MeetFeatures.canUseTelephony()) {
                            contextMenu.add(i, 10, 0, R.string.Dial_in);
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Decides whether a row gets a menu at all. Roles here come from the local roster's own flags,
     * while addContextMenuItems asks MeetManager and applies its own, separate conditions.
     * Example: an attendee viewing another online participant gets all role flags false, isMyself
     * false and canInviteAgain false, so the result is false and no menu is built.
     */
    private boolean shouldShowMenu(SessionRoster sessionRoster) {
        SessionRoster myRoster = MeetManager.getInstance().getMyRoster();
        // Without a local roster there is nothing to compare against, so no menu is shown.
        if (sessionRoster == null || myRoster == null) {
            return false;
        }
        boolean isHost = myRoster.isHost();
        boolean isPresenter = myRoster.isPresenter();
        boolean isMyself = sessionRoster.isMyself();
        boolean isMyselfInVoip = myRoster != null && myRoster.isInVoip() && isMyself;
        boolean canMakeHost;
        boolean canMakePresenter;
        boolean canMute;
        boolean canMuteAll;
        if (!isHost && !isPresenter) {
            canMakeHost = false;
            canMakePresenter = false;
            canMute = false;
            canMuteAll = false;
        } else {
            canMakeHost = isHost && !sessionRoster.isHost();
            canMakePresenter = !sessionRoster.isPresenter();
            canMute = sessionRoster.isInVoip() && !sessionRoster.isMuted() && !isMyself && myRoster != null && myRoster.isInVoip();
            canMuteAll = myRoster != null && myRoster.isInVoip();
        }
        boolean canLeaveAudio = isMyself && myRoster != null && myRoster.isInVoip();
        boolean canJoinAudio = isMyself && myRoster != null && !myRoster.isInVoip();
        boolean canInviteAgain;
        // An offline participant only offers inviting again
        if (sessionRoster != null && !sessionRoster.isOnline()) {
            // For an offline participant, every role and audio option is cleared, and only
            // re-invite, after no response or leaving, can enable the menu.
            canInviteAgain = sessionRoster.getInviteResponse() == SessionRoster.InviteResponse.NO_RESPONSE
                    || sessionRoster.getInviteResponse() == SessionRoster.InviteResponse.LEFT;
            canJoinAudio = false;
            canMakeHost = false;
            canMakePresenter = false;
            canMute = false;
            canMuteAll = false;
            canLeaveAudio = false;
        } else {
            canInviteAgain = false;
        }
        return canMakeHost || canMakePresenter || canMute || isMyselfInVoip || canMuteAll || canLeaveAudio || canJoinAudio || canInviteAgain;
    }

    protected void invite() {
        // The controller registered under the current session id is used if it has an invite
        // listener; otherwise an ACTION_INVITE_PEOPLE broadcast with invite_type 5 is sent through
        // LocalBroadcastManager.
        MeetManager.getInstance().getMeetUrl();
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl meetSessionControllerImpl = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (meetSessionControllerImpl == null || meetSessionControllerImpl.getInviteMemberActionListener() == null) {
            Intent intent = new Intent(IntentActions.ACTION_INVITE_PEOPLE);
            intent.putExtra("invite_type", 5);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            return;
        }
        meetSessionControllerImpl.getInviteMemberActionListener().onAction(null, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Item ids map as follows: 0 mute, 1 make presenter, 2 mute all, 3 leave audio, 5 unmute,
        // 6 invite again, 7 make host, 8 remove, 9 internet audio, 10 dial in. Unknown ids fall
        // through to the superclass.
        if (menuItem.getGroupId() != 13) {
            return super.onContextItemSelected(menuItem);
        }
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        switch (menuItem.getItemId()) {
            case 0:
                muteParticipant(menuInfo);
                return true;
            case 1:
                makePresenter(menuInfo);
                return true;
            case 2:
                muteAll();
                return true;
            case 3:
                leaveVoip();
                return true;
            case 5:
                unmuteParticipant(menuInfo);
                return true;
            case 6:
                inviteAgain(menuInfo);
                return true;
            case 7:
                makeHost(menuInfo);
                return true;
            case 8:
                removeParticipant(menuInfo);
                return true;
            case 9:
                // Joining audio does not go through the presenter: the action is logged to the
                // session and posted on MeetEventBus as a MeetStateEvent.
                MeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4097));
                return true;
            case 10:
                MeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    private void muteAll() {
        MeetManager.logToSession("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (this.presenter != null) {
            this.presenter.muteAll();
        }
    }

    private void muteParticipant(AdapterView.AdapterContextMenuInfo menuInfo) {
        MeetManager.logToSession("[UserAction]onMute of ParticipantFragment");
        // The row is looked up again from the menu position; the local user's own row goes to
        // muteSelf, and any other row goes to muteParticipant.
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        if (this.presenter != null) {
            if (participantAt.isMyself()) {
                this.presenter.muteSelf();
            } else {
                this.presenter.muteParticipant(participantAt);
            }
        }
    }

    private void unmuteParticipant(AdapterView.AdapterContextMenuInfo menuInfo) {
        MeetManager.logToSession("[UserAction]onUnmute of ParticipantFragment");
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        SessionRoster myRoster = MeetManager.getInstance().getMyRoster();
        if (this.presenter != null) {
            // Unmuting someone else repeats the role-and-feature check used when the menu was
            // built, so the action stays gated even if state changed while the menu was open.
            if (participantAt.isMyself()) {
                this.presenter.unmuteSelf();
            } else if ((myRoster.isHost() && MeetFeatures.canUnmuteByHost()) || (myRoster.isPresenter() && MeetFeatures.canUnmuteByPresenter())) {
                this.presenter.unmuteParticipant(participantAt);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo menuInfo) {
        MeetManager.logToSession("[UserAction]onMakeHost of ParticipantFragment");
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        // A position with no participant is ignored.
        if (participantAt != null) {
            this.presenter.makeHost(participantAt);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo menuInfo) {
        MeetManager.logToSession("[UserAction]onMakePresenter of ParticipantFragment");
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        if (this.presenter != null) {
            this.presenter.makePresenter(participantAt);
        }
    }

    private void inviteAgain(AdapterView.AdapterContextMenuInfo menuInfo) {
        MeetManager.logToSession("[UserAction]onInviteAgain of ParticipantFragment");
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        // When MeetState has a config, the re-invite goes through it with the session id, the meet
        // URL, and a bundle holding the participant's group id as KEY_ORG_ID and unique id as
        // KEY_UNIQUE_ID. The presenter is used only when there is no config.
        if (MeetState.getConfig() != null) {
            String meetUrl = MeetManager.getInstance().getMeetUrl();
            String sessionId = MeetManager.getInstance().getSessionId();
            String orgId = participantAt.getGroupId();
            String uniqueId2 = participantAt.getUniqueId();
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ORG_ID", orgId);
            bundle.putString("KEY_UNIQUE_ID", uniqueId2);
            MeetState.getConfig().inviteAgain(sessionId, meetUrl, bundle);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}", sessionId, meetUrl, orgId, uniqueId2);
            return;
        }
        if (this.presenter != null) {
            this.presenter.inviteAgain(participantAt);
        }
    }

    private void leaveVoip() {
        MeetManager.logToSession("[UserAction]onLeaveVoip of ParticipantFragment");
        if (this.presenter != null) {
            this.presenter.leaveVoip();
        }
    }

    @Override
    public void showWaitingList(List<SessionRoster> list) {
        // Waiting-room and roster lists are applied only when the local user is host.
        if (MeetManager.getInstance().isHost() && this.adapter != null) {
            this.adapter.addParticipants(list);
        }
    }

    @Override
    public void showApprovedList(List<SessionRoster> list) {
        // The approved list itself is not read; the adapter reloads its participants instead.
        if (MeetManager.getInstance().isHost() && this.adapter != null) {
            this.adapter.refreshParticipants();
        }
    }

    @Override
    public void showRemovedList(List<SessionRoster> list) {
        // A null removed list is ignored.
        if (MeetManager.getInstance().isHost() && list != null && this.adapter != null) {
            this.adapter.removeParticipants(list);
        }
    }

    @Override
    public void showRoster(List<SessionRoster> list) {
        if (MeetManager.getInstance().isHost() && this.adapter != null) {
            this.adapter.addParticipants(list);
        }
    }

    @Override
    public void onApprove(SessionRoster sessionRoster) {
        if (this.presenter != null) {
            this.presenter.approveParticipant(sessionRoster);
        }
    }

    /**
     * This forwards to the presenter's denyParticipant.
     */
    @Override
    public void onDeny(SessionRoster sessionRoster) {
        if (this.presenter != null) {
            this.presenter.denyParticipant(sessionRoster);
        }
    }

    private void removeParticipant(AdapterView.AdapterContextMenuInfo menuInfo) {
        // Unlike the other menu actions, nothing is logged to the session before the presenter
        // call.
        SessionRoster participantAt = this.adapter.getParticipantAt(menuInfo.position);
        if (this.presenter != null) {
            this.presenter.removeParticipant(participantAt);
        }
    }
}
