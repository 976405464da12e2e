/*
 * Shows a meeting's participant list and the waiting-room knock-in dialog, leaving the row adapter
 * to subclasses. A presenter is created in onCreate, attached to the view in onViewCreated,
 * detached in onDestroyView and released in onDestroy; between those points it calls back into the
 * ParticipantView methods here to add, update, remove or redraw rows. Tapping a row opens a
 * context menu that addContextMenuItems builds from the local user's role and audio state, and
 * onContextItemSelected sends the chosen item to the presenter. A separate list of waiting users,
 * changed by the waiting, approved, removed and roster callbacks, decides what the single reused
 * knock-in dialog shows.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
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
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.KnockInDialog;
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
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractParticipantFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionBarProvider, ParticipantView {
    private static final String TAG = "b";

    /**
     * Found in onViewCreated; the context-menu actions use it to turn a menu position back into
     * the SessionRoster of that row.
     */
    protected AbsListView listView;
    /**
     * Made by the subclass in onViewCreated and cleared in onDestroy, so presenter callbacks that
     * arrive outside that window check it for null.
     */
    private ParticipantAdapter adapter;
    /**
     * Lives from onCreate to onDestroy; most actions do nothing once it is null.
     */
    private ParticipantPresenter presenter;
    /**
     * The one knock-in dialog; showJoinDialog changes its text in place if it already exists, and
     * it is set to null whenever it is dismissed here, so the next call builds a new one.
     */
    private KnockInDialog joinDialog;
    /**
     * Set by denyAllPending so that later approved or removed updates close the dialog instead of
     * showing it again; cleared in onDestroy.
     */
    private boolean suppressDialog;

    /**
     * Looked up by session id in onCreate and may be null, in which case sessionConfig stays null
     * too.
     */
    protected MeetSessionControllerImpl sessionController;
    protected MeetSessionConfig sessionConfig;

    /**
     * Waiting-room users who are still pending; the dialog's approve and deny buttons act only on
     * the first entry.
     */
    private List<SessionRoster> participants = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ParticipantPresenterImpl();
        // The presenter starts with no data and no view; the view is attached later in
        // onViewCreated.
        presenter.attachData(null);

        // Fetched from a shared registry under the current session id and the name
        // "MeetSessionController"; a null sessionConfig is read by addContextMenuItems as
        // permission to show Invite again.
        sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(MeetManager.getInstance().getSessionId(), "MeetSessionController");
        if (sessionController != null) {
            sessionConfig = sessionController.getMeetSessionConfig();
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is unbound before the reference is dropped, and suppressDialog is reset so a
        // new instance starts without it.
        ViewBinder.unbind(adapter);
        adapter = null;
        suppressDialog = false;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap does not act on the row; it opens the row's context menu, so every per-row action
        // goes through onCreateContextMenu and onContextItemSelected.
        parent.showContextMenuForChild(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        // Subclass layouts must contain an AbsListView with the id android.R.id.list, or this cast
        // fails.
        listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        // Registers this fragment to build the context menu for list rows.
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
            // The first full load runs only when the enable_pmr flag is on; otherwise rows come
            // only from the join and update callbacks.
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)) {
                presenter.loadParticipants();
            }
        }
    }

    protected abstract ParticipantAdapter createAdapter();

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching here, while the view still exists, stops the presenter from calling into
            // views that are being destroyed.
            presenter.detachView();
        }
        // The dialog is a child fragment, so it goes away with this view.
        dismissJoinDialog();
        super.onDestroyView();
    }

    @Override
    public void showParticipants(List<Participant> participants) {
        // Null or empty input leaves the adapter as it is.
        if ((participants == null) || participants.isEmpty()) {
            return;
        }
        // The mute state comes from canMuteAll, which reads whether screen sharing has started.
        adapter.setMuteState(canMuteAll());
        // Change notifications are switched off for the batch so the adds and the sort are applied
        // together before they are turned back on.
        adapter.setNotifyOnChange(false);
        for (Participant participant : participants) {
            // Every Participant passed here must be a SessionRoster or the cast throws.
            adapter.addItem((SessionRoster)participant);
        }
        adapter.sort();
        adapter.setNotifyOnChange(true);
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity(), false);
    }

    @Override
    public void onParticipantJoined(SessionRoster sessionRoster) {
        if (sessionRoster == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }
        if (adapter != null) {
            // The roster is added and the list sorted, then one explicit notify redraws it.
            adapter.setNotifyOnChange(false);
            adapter.addItem(sessionRoster);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onParticipantUpdated(SessionRoster sessionRoster) {
        if (sessionRoster == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        // Dismiss the knock-in dialog when the own roster is not host
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_pmr)
                && sessionRoster.isMyself()
                && !sessionRoster.isHost()
                && joinDialog != null && joinDialog.isVisible()) {

            // Setting the reference to null makes the next showJoinDialog call build a new dialog.
            joinDialog.dismiss();
            joinDialog = null;
        }

        if (adapter != null) {
            adapter.setNotifyOnChange(false);
            // An update for a roster the adapter does not hold yet is handled like a join, added
            // and sorted; a roster it already holds only triggers a redraw, without a new sort.
            if (adapter.findItem(sessionRoster.getRosterId()) == null) {
                adapter.addItem(sessionRoster);
                adapter.sort();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onParticipantLeft(SessionRoster sessionRoster) {

        if (adapter != null) {
            adapter.removeItem(sessionRoster);
        }
        // A roster that had JOINED is also passed to the presenter's ejectParticipant once its row
        // has been removed.
        if (sessionRoster.getInviteResponse() == SessionRoster.InviteResponse.JOINED && presenter != null) {
            presenter.ejectParticipant(sessionRoster);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is registered on an AdapterView, so its menu info carries the position of the
        // pressed row.
        int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(position);
        if (roster == null) {
            return;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 13 are handled here; any other group goes to the base class.
        if (item.getGroupId() != 13) {
            return super.onContextItemSelected(item);
        }

        // Only the per-row actions read the position; the audio-join, mute-all and leave items
        // ignore it.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The item ids are the ones addContextMenuItems adds, for example 6 for Invite_again,
        // which runs inviteAgain, and 7 for make_host, which runs makeHost.
        switch (item.getItemId()) {
            case 9:
                MeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                // Joining audio by VoIP or dial-in is not done here; a state event is posted on
                // the meet event bus for whatever listens for it.
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4097));
                return true;
            case 10:
                MeetManager.logToSession("[UserAction]onParticipantFragment: MENU_ID_DIAL_IN");
                MeetEventBus.post(new MeetEventBus.MeetStateEvent(4098));
                return true;
            case 0:
                this.mute(mi);
                return true;
            case 5:
                this.unmute(mi);
                return true;
            case 7:
                this.makeHost(mi);
                return true;
            case 1:
                this.makePresenter(mi);
                return true;
            case 8:
                this.removeParticipant(mi);
                return true;
            case 2:
                this.muteAll();
                return true;
            case 6:
                this.inviteAgain(mi);
                return true;
            case 3:
                this.leaveVoip();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Every item is added with menuId as its group, so onContextItemSelected acts on them only
     * when that group is 13. isMenuAvailable checks the local user's roster first, while the
     * choices below read the host and presenter roles from MeetManager.
     */
    protected void addContextMenuItems(ContextMenu menu, SessionRoster roster, int menuId) {
        if (roster == null || !this.isMenuAvailable(roster)) {
            return;
        }


        SessionRoster.InviteResponse response = roster.getInviteResponse();

        // Invite again is offered only for offline rosters whose invite got no response or who
        // left, and only when there is no session config or the config allows inviting.
        if (!roster.isOnline()
                && (response == SessionRoster.InviteResponse.NO_RESPONSE
                        || response == SessionRoster.InviteResponse.LEFT)
                && (sessionConfig == null || sessionConfig.isInviteParticipantEnabled())) {
            menu.add(menuId, 6, 0, R.string.Invite_again);
        }

        boolean isHost = MeetManager.getInstance().isHost();
        boolean isPresenter = MeetManager.getInstance().isPresenter();

        if (isHost || isPresenter) {
            // Decides whether Mute All can appear, by scanning the adapter for a joined user who
            // is on audio.
            boolean isInAudio = this.hasJoinedAudioUser();

            // Offline rosters get none of the host or presenter items, only the Invite again item
            // above.
            if (roster.isOnline()) {
                // Make Host
                if (isHost && !roster.isHost() && FeatureFlags.getInstance().isEnabled(R.bool.enable_make_host)
                        && !roster.isGuest()) {
                    menu.add(menuId, 7, 0, R.string.make_host);
                }

                // Make Presenter
                if (!roster.isPresenter() && !roster.isGuest()) {
                    menu.add(menuId, 1, 0, R.string.Make_Presenter);
                }

                // Remove
                if (isHost && MeetManager.getInstance().getSessionInfo().canRemoveParticipant()) {
                    menu.add(menuId, 8, 0, R.string.Remove);
                }

                // If user can talk, add mute option.
                SessionRoster me = MeetManager.getInstance().getMyRoster();
                // The local user can mute others only while on audio; without audio, neither Mute
                // nor Mute All appears.
                boolean canTalk = me != null && (me.isInVoip() || me.isInTelephony());

                // VoIP is checked first. A roster on VoIP that is already muted still gets Mute if
                // it is also on a phone line that is not muted.
                if (canTalk && roster.isInVoip() && !roster.isMuted()) {
                    menu.add(menuId, 0, 0, R.string.Mute);
                } else if (canTalk && roster.isInTelephony() && !roster.isTelephoneMuted()) {
                    menu.add(menuId, 0, 0, R.string.Mute);
                }

                // Mute all user
                if (canTalk && isInAudio) {
                    menu.add(menuId, 2, 0, R.string.Mute_All);
                }

                // On the user's own row: Unmute and Leave Audio while on VoIP, Unmute while on the
                // phone, and the two ways to join audio when on neither.
                if (roster.isMyself()) {
                    // Unmute
                    if (roster.isInVoip()) {
                        if (roster.isMuted()) {
                            menu.add(menuId, 5, 0, R.string.Unmute);
                        }
                        // Leave VoIP
                        menu.add(menuId, 3, 0, R.string.Leave_Audio);
                    } // Add unmute menu item
                    else if (roster.isInTelephony()) {
                        if (roster.isTelephoneMuted()) {
                            menu.add(menuId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        // Call using Internet
                        if (MeetFeatures.canUseVoIP()) {
                            menu.add(menuId, 9, 0,
                                    R.string.Call_using_Internet_Audio);
                        }
                        // Dial In
                        if (MeetFeatures.canUseTelephony()) {
                            menu.add(menuId, 10, 0, R.string.Dial_in);
                        }
                    }

                } else if ((isHost && MeetFeatures.canUnmuteByHost())
                        || (isPresenter && MeetFeatures.canUnmuteByPresenter())) {
                    if (canTalk && roster.isInVoip() && roster.isMuted()) {
                        menu.add(menuId, 5, 0, R.string.Unmute);
                    } else if (canTalk && roster.isInTelephony() && roster.isTelephoneMuted()) {
                        menu.add(menuId, 5, 0, R.string.Unmute);
                    }
                }
            }

        } else {
            // The user can mute or unmute self.
            // Unmute
            boolean me = roster.isMyself();
            if (me) {
                if (roster.isInVoip()) {
                    if (roster.isMuted()) {
                        if (MeetFeatures.canUnmuteByAttendee()) {
                            menu.add(menuId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(menuId, 0, 0, R.string.Mute);
                    }
                    // Leave VoIP
                    menu.add(menuId, 3, 0, R.string.Leave_Audio);
                } // Add unmute menu item
                else if (roster.isInTelephony()) {
                    if (roster.isTelephoneMuted()) {
                        if (MeetFeatures.canUnmuteByAttendee()) {
                            menu.add(menuId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(menuId, 0, 0, R.string.Mute);
                    }
                } else {
                    // Call using Internet
                    if (MeetFeatures.canUseVoIP()) {
                        menu.add(menuId, 9, 0,
                                R.string.Call_using_Internet_Audio);
                    }
                    // Dial In
                    if (MeetFeatures.canUseTelephony()) {
                        menu.add(menuId, 10, 0, R.string.Dial_in);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Action bar buttons and the list's buttons share this handler and are told apart by view
        // id.
        if (id == R.id.btn_left_text) {
            close();

        } else if (R.id.btn_right_image == id) {
            inviteParticipant();

        } else if (R.id.btn_mute_all == id) {
            muteAll();

        } else if (R.id.btn_reclaim_host == id) {
            reclaimHost();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean customized) {

        // The invite button is hidden when inviting is off, or when the local user is an attendee
        // and attendees may not invite.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Participants);

                actionBarView.showLeftTextButton(R.string.Cancel);
                actionBarView.showRightImageButton(R.drawable.add_contact_button);

                // Hide the "add participant" button based on feature flags
                if (!MeetFeatures.canInviteParticipant()) {
                    actionBarView.hideRightButton();
                }
                final boolean isAttendee = MeetManager.getInstance().isAttendee();
                if (!MeetFeatures.canInviteAttendee() && isAttendee) {
                    actionBarView.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onMeetEnded() {
        if (adapter != null) {
            // When the meeting ends, rows are only re-sorted and redrawn; none are removed.
            adapter.setNotifyOnChange(false);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(int resId) {
        MXAlertDialog.showSimpleMessageDialog(this.getContext(), this.getString(resId), null);
    }

    @Override
    public void onInviteSent() {
        NavigationUtils.showToast(getContext(), R.string.Invitation_has_been_sent);
    }

    protected void inviteParticipant() {
        String meetUrl = MeetManager.getInstance().getMeetUrl();
        String sessId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessId, "MeetSessionController");
        // A listener registered on the session controller takes over the invite; otherwise a local
        // broadcast asks the app to open its invite page.
        if (controller != null && controller.getInviteMemberActionListener() != null) {
            controller.getInviteMemberActionListener().onAction(null, null);
            return;
        }
        // Open invite page
        Intent intent = new Intent(IntentActions.ACTION_INVITE_PEOPLE);
        intent.putExtra("invite_type", 5);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    private void muteAll() {
        MeetManager.logToSession("[UserAction]onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void reclaimHost() {
        MeetManager.logToSession("[UserAction]onReclaimHostPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.reclaimHost();
        }
    }

    private void mute(AdapterView.AdapterContextMenuInfo mi) {
        MeetManager.logToSession("[UserAction]onMute of ParticipantFragment");
        // The own row goes to muteSelf and any other row to muteParticipant.
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.muteSelf();
            } else {
                presenter.muteParticipant(roster);
            }
        }
    }

    private void unmute(AdapterView.AdapterContextMenuInfo mi) {
        MeetManager.logToSession("[UserAction]onUnmute of ParticipantFragment");
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        SessionRoster me = MeetManager.getInstance().getMyRoster();
        if (presenter != null) {
            if (roster.isMyself()) {
                presenter.unmuteSelf();
            } else if ((me.isHost() && MeetFeatures.canUnmuteByHost())
                    || (me.isPresenter() && MeetFeatures.canUnmuteByPresenter())) {
                presenter.unmuteParticipant(roster);
            }
        }
    }

    private void makeHost(AdapterView.AdapterContextMenuInfo mi) {
        MeetManager.logToSession("[UserAction]onMakeHost of ParticipantFragment");
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        // Unlike the other actions, this one checks the roster for null rather than the presenter.
        if (roster != null) {
            presenter.makeHost(roster);
        }
    }

    private void makePresenter(AdapterView.AdapterContextMenuInfo mi) {
        MeetManager.logToSession("[UserAction]onMakePresenter of ParticipantFragment");
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        if (presenter != null) {
            presenter.makePresenter(roster);
        }
    }

    private void inviteAgain(AdapterView.AdapterContextMenuInfo mi) {
        MeetManager.logToSession("[UserAction]onInviteAgain of ParticipantFragment");
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        // When a MeetState config exists, it handles the reinvite and gets the roster's group id
        // and unique id in a Bundle; otherwise the presenter reinvites.
        if (MeetState.getConfig() != null) {
            // Reinvite through the configured handler.
            String meetUrl = MeetManager.getInstance().getMeetUrl();
            String sessionId = MeetManager.getInstance().getSessionId();
            String orgId = roster.getGroupId();
            String uniqueId = roster.getUniqueId();
            Bundle extraParams = new Bundle();
            extraParams.putString("KEY_ORG_ID", orgId);
            extraParams.putString("KEY_UNIQUE_ID", uniqueId);
            MeetState.getConfig().inviteAgain(sessionId, meetUrl, extraParams);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}",
                    sessionId, meetUrl, orgId, uniqueId);
        } else {
            if (presenter != null) {
                presenter.inviteAgain(roster);
            }
        }
    }

    private void leaveVoip() {
        MeetManager.logToSession("[UserAction]onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }


    private void removeParticipant(AdapterView.AdapterContextMenuInfo mi) {
        SessionRoster roster = (SessionRoster)listView.getItemAtPosition(mi.position);
        if (presenter != null) {
            presenter.removeParticipant(roster);
        }
    }

    // Whether any context menu item applies to the given roster.
    private boolean isMenuAvailable(SessionRoster roster) {
        // Works out the same menu rules from the local user's roster to tell whether any item
        // would apply; with no local roster it returns false.
        SessionRoster self = MeetManager.getInstance().getMyRoster();
        if (roster == null || self == null) {
            return false;
        }

        boolean hasMenu = false;
        boolean isHost = self.isHost();
        boolean isPresenter = self.isPresenter();
        boolean isMyself = roster.isMyself();

        // canTalk here depends only on the local user's audio, so on the user's own row
        // canMuteSelf alone makes the menu available.
        final boolean canTalk = self.isInVoip() || self.isInTelephony();
        final boolean canMuteSelf = canTalk && isMyself;

        boolean canMakeHost;
        boolean canMakePresenter;
        boolean canMuteAll;
        boolean canMute;
        boolean canCallVoip;
        boolean canLeaveVoip;
        boolean canInviteAgain;

        if (isHost || isPresenter) {
            canMakeHost = isHost && !roster.isHost();
            canMakePresenter = !roster.isPresenter();

            if (!isMyself && canTalk) {
                if (roster.isInVoip()) {
                    canMute = !roster.isMuted();
                } else if (roster.isInTelephony()) {
                    canMute = !roster.isTelephoneMuted();
                } else {
                    canMute = false;
                }
            } else {
                canMute = false;
            }
            canMuteAll = canTalk;
        } else {
            canMakeHost = false;
            canMakePresenter = false;
            canMuteAll = false;
            canMute = false;
        }

        canLeaveVoip = isMyself && self.isInVoip();
        canCallVoip = isMyself && !self.isInVoip() && !self.isInTelephony();

        // An offline roster can only be invited again, and only after NO_RESPONSE or LEFT; every
        // other flag is cleared.
        if (!roster.isOnline()) {
            // A roster that is not in the session only keeps the invite again item.
            canInviteAgain = roster.getInviteResponse() == SessionRoster.InviteResponse.NO_RESPONSE
                    || roster.getInviteResponse() == SessionRoster.InviteResponse.LEFT;
            canCallVoip = false;
            canMakeHost = false;
            canMakePresenter = false;
            canMuteAll = false;
            canMute = false;
            canLeaveVoip = false;
        } else {
            canInviteAgain = false;
        }

        // For example, an attendee looking at another online user's row has every flag false, so
        // no menu is built.
        hasMenu = canMakeHost || canMakePresenter || canMute || canMuteSelf
        || canMuteAll || canLeaveVoip || canCallVoip
        || canInviteAgain || hasMenu;

        return hasMenu;
    }

    @Override
    public void onAudioStateChanged(List<AudioSession.MeetUserEvent> events) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSuccess(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWaitingList(List<SessionRoster> roster) {
        // Entries are appended as they arrive, so a user reported twice is counted twice; this
        // path does not check suppressDialog.
        participants.addAll(roster);
        if (participants.size() > 0) {
            Log.i(TAG, "onRoomUsersUpdate==" + participants);
            showJoinDialog(participants);
        }
    }

    @Override
    public void showApprovedList(List<SessionRoster> roster) {

        for (SessionRoster role : roster) {
            Iterator<SessionRoster> iterator = participants.iterator();
            while (iterator.hasNext()) {
                // An entry is removed only once the reported status is no longer pending; users
                // who are still pending stay in the list.
                if (iterator.next().getUserId().equals(role.getUserId())
                        && role.getWaitingRoomStatus() != ParticipantEnums.ApprovalState.pending)
                {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersUpdate==" + participants);
        // The dialog is shown again with the users still waiting unless it has been suppressed; an
        // empty list closes it.
        if (participants.size() > 0 && !suppressDialog) {
            showJoinDialog(participants);
        } else {
            dismissJoinDialog();
        }
    }

    @Override
    public void showRemovedList(List<SessionRoster> roster) {
        for (SessionRoster role : roster) {
            Iterator<SessionRoster> iterator = participants.iterator();
            while (iterator.hasNext()) {
                // Removal matches on user id alone, whatever the status.
                if (iterator.next().getUserId().equals(role.getUserId()))
                {
                    iterator.remove();
                }
            }
        }
        Log.i(TAG, "onRoomUsersDeleted==" + participants);
        if (participants.size() > 0 && !suppressDialog) {
            showJoinDialog(participants);
        } else {
            dismissJoinDialog();
        }
    }

    @Override
    public void showRoster(List<SessionRoster> roster) {
        for (SessionRoster session : roster) {
            // Only pending users from the full roster join the waiting list.
            if (session.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.pending) {
                participants.add(session);
            }
        }

        if (participants != null && participants.size() > 0) {
            showJoinDialog(participants);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void showJoinDialog(final List<SessionRoster> participants) {
        // The listener holds on to the list passed in, so approve and deny act on whichever user
        // is first at the time of the click.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the dialog first.
                dismissJoinDialog();

                // Deny the first waiting user
                if (view.getId() == R.id.btn_deny) {
                    if (presenter != null && participants.size() > 0) {
                        presenter.denyParticipant(participants.get(0));
                    }
                } else if (view.getId() == R.id.btn_approve) {
                    if (presenter != null && participants.size() > 0) {
                        presenter.approveParticipant(participants.get(0));
                    }
                } else if (view.getId() == R.id.bottom) {
                    // The bottom area opens the participant screen as a new stacked activity
                    // instead of deciding on one user.
                    NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), ParticipantFragment.class.getName(),
                            null);
                }
            }
        };

        KnockInDialog.CancelListener cancelListener = new KnockInDialog.CancelListener() {
            @Override
            public void onCancelled() {
                dismissJoinDialog();
            }
        };

        if (participants == null || participants.size() <= 0) {
            dismissJoinDialog();
            return;
        }

        // With three or more waiting, the dialog shows the first name and a count of the rest; for
        // example, 4 users waiting shows the first name and 3.
        if (participants.size() > 2) {
            if (joinDialog != null) {
                joinDialog.showJoinCount(participants.get(0).getFullName(), participants.size() - 1);
            } else {
                joinDialog = new KnockInDialog.Builder().setCount(participants.size() - 1).setMessage(participants.get(0).getFullName())
                        .setShowApprove(false).build(clickListener, cancelListener);
            }
        } else if (participants.size() == 2) {
            if (joinDialog != null) {
                joinDialog.showJoinNames(participants.get(0).getFullName(),
                        participants.get(1).getFullName());
            } else {
                joinDialog = new KnockInDialog.Builder().setMessage(participants.get(0).getFullName())
                        .setSecondMessage(participants.get(1).getFullName()).setShowApprove(false)
                        .build(clickListener, cancelListener);
            }
        } else {// ==1
            if (joinDialog != null) {
                joinDialog.showApprovePrompt(participants.get(0).getFullName());
            } else {
                joinDialog = new KnockInDialog.Builder().setMessage(participants.get(0).getFullName())
                        .setShowApprove(true)
                        .build(clickListener, cancelListener);
            }
        }

        // The dialog is shown only when it is not already visible, added or being removed; any
        // fragment still under the same tag is dismissed first, and a failure to show is logged
        // instead of thrown.
        if (null != joinDialog && !joinDialog.isVisible() && !joinDialog.isAdded() && !joinDialog.isRemoving()) {
            try {
                FragmentManager fm = getChildFragmentManager();
                DialogFragment prev = (DialogFragment)fm.findFragmentByTag("konckinMeetDlg");
                if (prev != null) {
                    prev.dismiss();
                }
                joinDialog.show(fm, "konckinMeetDlg");
            } catch (Exception e) {
                Log.e(TAG, "show dialog error");
            }
        }
    }

    public void denyAllPending() {
        if (participants != null) {
            // Set before the denials go out, so that the approved and removed updates they cause
            // close the dialog instead of showing it again.
            suppressDialog = true;
            // Each waiting user is denied, but the list itself is left for showApprovedList and
            // showRemovedList to shrink.
            for (SessionRoster role : participants) {
                if (presenter != null) {
                    presenter.denyParticipant(role);
                }
            }
        }
    }

    /**
     * Derived from presenter.isScreenSharingStarted. It is false when there is no presenter.
     */
    public boolean canMuteAll() {
        return (presenter != null) && presenter.isScreenSharingStarted();
    }

    @Override
    public void onMuteChanged(boolean allMuted) {
        if (adapter != null) {
            // A mute state pushed by the presenter replaces the value set in showParticipants.
            adapter.setMuteState(allMuted);
            adapter.notifyDataSetChanged();
        }
    }

    // Whether any joined participant is connected to audio.
    private boolean hasJoinedAudioUser() {
        if (adapter != null) {
            // Returns at the first joined user on VoIP or phone; with no adapter or no rows the
            // answer is false.
            for (int index = 0; index < adapter.getCount(); index++) {
                SessionRoster roster = adapter.getItem(index);
                if (roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED
                        && (roster.isInTelephony() || roster.isInVoip())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dismissJoinDialog() {
        try {
            // If dismiss throws, the exception is printed and the reference is kept.
            if (joinDialog != null) {
                joinDialog.dismiss();
                joinDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
