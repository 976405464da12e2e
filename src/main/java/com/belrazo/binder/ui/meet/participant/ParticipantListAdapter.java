/*
 * Feeds a sectioned RecyclerView list of meet participants split into three fixed sections:
 * waiting for approval, joined, and invited. setParticipants sorts the backing list by role and
 * name, then rebuilds groups. The SectionedAdapter base reads groups through getGroupCount,
 * getChildCount and hasHeader when it rebuilds its sections. The add, remove and refresh methods
 * change participants under lock, re-split the list, and call refreshSections so the base marks
 * its sections dirty and notifies the view. bindChild fills each row by section: approve/deny
 * buttons for waiting rows, dimmed status rows for invited, and role text, audio icon and network
 * warning for joined.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.ParticipantEnums;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.AudioSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The meet participant list adapter
 */
public class ParticipantListAdapter extends SectionedAdapter {
    /** Child view types of the participant sections */
    private static final int PARTICIPANTS_WAIT_FOR_APPROVAL = 1;
    /**
     * These values double as RecyclerView view types. getChildViewType maps section index 0, 1 and
     * 2 to them, matching the order in which setParticipants adds the groups.
     */
    private static final int PARTICIPANTS = 2;
    private static final int PARTICIPANTS_INVITED = 3;

    /**
     * A raw Comparator that casts both sides to SessionRoster and defers entirely to
     * compareByRole.
     */
    private static Comparator<SessionRoster> participantComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            final SessionRoster lhsSessionRoster = (SessionRoster) lhs;
            final SessionRoster rhsSessionRoster = (SessionRoster) rhs;
            return compareRosters(lhsSessionRoster, rhsSessionRoster);
        }

        public int compareRosters(SessionRoster o1, SessionRoster o2) {
            return compareByRole(o1, o2);
        }
    };

    /**
     * Serialises the mutators and sortParticipants. setParticipants re-enters it through
     * sortParticipants while a mutator already holds it, which works because Java monitors are
     * reentrant.
     */
    protected final Object lock = new Object();
    /** The participant action listener */
    private ParticipantActionListener actionListener;
    /** The group list */
    private List<ParticipantGroup> groups = new ArrayList<ParticipantGroup>();
    /**
     * The participants which join or to be joined into the meet
     */
    private List<SessionRoster> participants = new ArrayList<>();

    public ParticipantListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        // groups starts as an empty list, so this is 0 before the first setParticipants and 3
        // after a non-empty one.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildCount(int sectionIndex) {
        // sectionIndex must be below getGroupCount(), since groups is indexed directly.
        List<SessionRoster> sessionRosters = groups.get(sectionIndex).getRosters();

        return sessionRosters == null ? 0 : sessionRosters.size();
    }

    @Override
    public boolean hasHeader(int sectionIndex) {
        // A section gets a header row only when it has rosters, so empty sections take up no rows
        // at all.
        return groups.get(sectionIndex).getRosters().size() > 0;
    }

    @Override
    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int type) {
        if (type == PARTICIPANTS) {
            return R.layout.item_meet_participant_list;
        } else if (type == PARTICIPANTS_WAIT_FOR_APPROVAL) {
            return R.layout.item_meet_participant_list_waiting;
        } else if (type == PARTICIPANTS_INVITED) {
            // Invited rows reuse the waiting layout; bindChild hides its approve and deny buttons
            // for them.
            return R.layout.item_meet_participant_list_waiting;
        }
        return 0;
    }

    @Override
    public int getChildViewType(int sectionIndex, int childIndex) {
        if (sectionIndex == 0) {
            return PARTICIPANTS_WAIT_FOR_APPROVAL;
        }
        if (sectionIndex == 1) {
            return PARTICIPANTS;
        }
        if (sectionIndex == 2) {
            return PARTICIPANTS_INVITED;
        }
        // A section past index 2 falls back to the base TYPE_CHILD. That is 2, the same as
        // PARTICIPANTS, so such rows would get the joined layout.
        return super.getChildViewType(sectionIndex, childIndex);
    }

    @Override
    public void bindHeader(ItemViewHolder holder, int sectionIndex) {
        ParticipantGroup group = groups.get(sectionIndex);
        // The header title is written only when the inflated layout actually contains tv_header.
        if ((TextView) holder.findView(R.id.tv_header) != null) {
            holder.setText(R.id.tv_header, group.getTitle());
        }
    }

    @Override
    public void bindFooter(ItemViewHolder holder, int sectionIndex) {
    }

    @Override
    public void bindChild(ItemViewHolder holder, int sectionIndex, int childIndex) {
        // The roster is read from the current groups at bind time. A null roster leaves the
        // recycled row showing whatever it held before.
        final SessionRoster roster = groups.get(sectionIndex).getRosters().get(childIndex);
        int contactType = getChildViewType(sectionIndex, childIndex);
        if (roster != null) {
            final MXRosterAvatarView avatarView = (MXRosterAvatarView) holder.findView(R.id.iv_avatar);
            // Without an avatar view the row is left unbound.
            if (avatarView == null) {
                return;
            }

            TextView nameView = (TextView) holder.findView(R.id.tv_title);
            TextView emailView = (TextView) holder.findView(R.id.tv_subtitle);
            // Team rosters show their name, or the Unknown string if it is empty, with the fixed
            // team avatar and no subtitle.
            if (roster.isTeam()) {
                String name = roster.getFullName();
                nameView.setText(TextUtils.isEmpty(name) ? SdkDelegate.getString(R.string.Unknown) : name);
                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                emailView.setVisibility(View.GONE);
            } else {
                avatarView.setAvatar(roster.getPicture(), IndexedItem.displayNameOfUser(roster));
                String name = roster.getFullName();
                // show external indicator
                ImageView externalIndicator = (ImageView) holder.findView(R.id.external_indicator);
                // The external badge appears only if the layout has it. It shows when the flag is
                // enabled, the profile is locked, and the roster's group id differs from the
                // profile URL.
                if (externalIndicator != null) {
                    // Marks participants from another org only when the feature flag is on and the
                    // profile is locked. The group id may be null.
                    if (FeatureFlags.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isLocked()
                            && !TextUtils.equals(roster.getGroupId(), MyProfileInteractorImpl.getInstance().getUrl())) {
                        externalIndicator.setVisibility(View.VISIBLE);

                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    nameView.setText(R.string.Unknown);
                } else {
                    if (roster.isMyself()) {
                        // Appends the Me string in parentheses with no space before it. For
                        // example, if that string reads Me, Ann becomes Ann(Me).
                        String meTips = String.format("(%s)", SdkDelegate.getString(R.string.Me));
                        nameView.setText(name + meTips);
                    } else {
                        nameView.setText(name);
                    }
                }
            }

            // Invited rows are drawn at half opacity. The subtitle reads Invited for
            // WAIT_FOR_RESPONSE and NO_RESPONSE and Left for LEFT, the only three responses
            // setParticipants puts in this section.
            if (contactType == PARTICIPANTS_INVITED) {
                avatarView.setAlpha(0.5f);
                nameView.setAlpha(0.5f);
                emailView.setAlpha(0.5f);
                if (roster.getInviteResponse() == SessionRoster.InviteResponse.WAIT_FOR_RESPONSE) {
                    emailView.setText(SdkDelegate.getString(R.string.Invited));
                } else if (roster.getInviteResponse() == SessionRoster.InviteResponse.NO_RESPONSE) {
                    emailView.setText(SdkDelegate.getString(R.string.Invited));
                } else if (roster.getInviteResponse() == SessionRoster.InviteResponse.LEFT) {
                    emailView.setText(SdkDelegate.getString(R.string.Left));
                }
                holder.findView(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.findView(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (contactType == PARTICIPANTS_WAIT_FOR_APPROVAL) {
                // Opacity is reset to full because rows of the same view type are recycled.
                avatarView.setAlpha(1f);
                nameView.setAlpha(1f);
                emailView.setAlpha(1f);
                emailView.setText(SdkDelegate.getString(R.string.Waiting_to_join));
                holder.findView(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                // On click, the current waiting list is read from groups rather than from bind
                // time. If it holds more than one roster, onDeny fires for every waiting roster
                // whose user id equals this row's, once per match. With a single roster, onDeny
                // gets this row's roster directly.
                holder.findView(R.id.iv_participant_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            List<SessionRoster> waitingList = groups.get(0).getRosters();
                            if (waitingList.size() > 1) {
                                for (SessionRoster item : waitingList) {
                                    if (TextUtils.equals(item.getUserId(), roster.getUserId())) {
                                        actionListener.onDeny(item);
                                    }
                                }
                            } else {
                                actionListener.onDeny(roster);
                            }
                        }
                    }
                });
                holder.findView(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                // Same selection rule as the deny button, but it calls onApprove.
                holder.findView(R.id.iv_participant_participant_approve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            List<SessionRoster> waitingList = groups.get(0).getRosters();
                            if (waitingList.size() > 1) {
                                for (SessionRoster item : waitingList) {
                                    if (TextUtils.equals(item.getUserId(), roster.getUserId())) {
                                        actionListener.onApprove(item);
                                    }
                                }
                            } else {
                                actionListener.onApprove(roster);
                            }
                        }
                    }
                });
            } else {
                // Joined rows use fixed grey text colours.
                nameView.setTextColor(SdkDelegate.getColor(R.color.mxGrey90));
                emailView.setTextColor(SdkDelegate.getColor(R.color.mxGrey40));
                // The subtitle shows Host, or "Host, Presenter" for a host who presents, or
                // Presenter alone. Otherwise it is hidden.
                if (roster.isHost()) {
                    emailView.setVisibility(View.VISIBLE);
                    if (!roster.isPresenter()) {
                        // HOST
                        emailView.setText(String.format("%s", SdkDelegate.getString(R.string.Host)));
                    } else {
                        // HOST & PRESENTER
                        emailView.setText(String.format("%s, %s", SdkDelegate.getString(R.string.Host), SdkDelegate.getString(R.string.Presenter)));
                    }
                } else if (roster.isPresenter()) {
                    emailView.setVisibility(View.VISIBLE);
                    emailView.setText(String.format("%s", SdkDelegate.getString(R.string.Presenter)));
                } else {
                    emailView.setVisibility(View.GONE);
                }

                holder.findView(R.id.iv_indicator).setVisibility(View.VISIBLE);

                boolean inAudio = roster.isInTelephony() || roster.isInVoip();
                // Rows with no audio icon (-1) keep the indicator's space but make it INVISIBLE.
                // Otherwise the icon is tinted grey and set, and getAudioStateIcon is evaluated a
                // second time to get it.
                if (getAudioStateIcon(roster, false) == -1) {
                    ((ImageView) holder.findView(R.id.iv_indicator)).setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) holder.findView(R.id.iv_indicator)).setVisibility(View.VISIBLE);
                    ((ImageView) holder.findView(R.id.iv_indicator)).setColorFilter(SdkDelegate.getColor(R.color.mxGrey40));
                    ((ImageView) holder.findView(R.id.iv_indicator)).setImageResource(getAudioStateIcon(roster, false));
                }

                // the network indicator is only shown for a participant in audio with bad quality
                boolean showNetworkIndicator = false;
                if (inAudio) {
                    // Network quality is looked up by roster id only for participants in telephony
                    // or VoIP, and the warning shows only for Bad quality.
                    AudioSession.NetworkQuality quality = MeetManager.getInstance().getNetworkQuality(roster.getRosterId());
                    showNetworkIndicator = (quality == AudioSession.NetworkQuality.Bad);
                }
                holder.findView(R.id.iv_network_indicator).setVisibility(showNetworkIndicator ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Set the session roster list to the adapter and categolize by roster's APPROVAL_STATE.
     * @param sessionRosters The participant lists
     */
    public void setParticipants(List<SessionRoster> sessionRosters) {
        // Keeps the caller's list object itself and sorts it in place, so the caller sees the new
        // order. It does not notify the view; every caller in this class follows it with
        // refreshSections.
        this.participants = sessionRosters;
        sortParticipants(participantComparator);

        // groups is cleared before the empty check, so a null or empty list leaves zero sections
        // rather than three empty ones.
        groups.clear();

        List<SessionRoster> waiting = new ArrayList<>();
        List<SessionRoster> joined = new ArrayList<>();
        List<SessionRoster> invited = new ArrayList<>();
        if (participants == null || participants.size() <= 0) {
            return;
        }

        for (SessionRoster item : participants) {
            // Order matters: a pending waiting-room status wins over any invite response. A JOINED
            // roster is shown only with approval state none. Rosters matching no branch stay in
            // participants but appear in no section.
            if (item.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.pending) {
                waiting.add(item);
            } else if (item.getInviteResponse() == SessionRoster.InviteResponse.WAIT_FOR_RESPONSE
                    || item.getInviteResponse() == SessionRoster.InviteResponse.NO_RESPONSE
                    || item.getInviteResponse() == SessionRoster.InviteResponse.LEFT) {
                invited.add(item);
            } else if (item.getInviteResponse() == SessionRoster.InviteResponse.JOINED) {
                if (item.getWaitingRoomStatus() == ParticipantEnums.ApprovalState.none) {
                    joined.add(item);
                }
            }
        }

        // The fixed group order waiting, joined, invited is what getChildViewType's indices 0, 1
        // and 2 assume.
        groups.add(new ParticipantGroup(SdkDelegate.getString(R.string.Waiting), waiting));
        groups.add(new ParticipantGroup(SdkDelegate.getString(R.string.Joined), joined));
        groups.add(new ParticipantGroup(SdkDelegate.getString(R.string.Invited), invited));

    }

    /**
     * Add a roster into participant list.
     * @param participant The participant.
     */
    public void addParticipant(SessionRoster participant) {
        synchronized (lock) {
            // No duplicate check is made, so adding the same roster twice lists it twice.
            participants.add(participant);
            setParticipants(participants);  // re-categolize the participants
            refreshSections();
        }
    }

    /**
     * Add rosters into partcipat list.
     * @param roster The roster list to be added.
     */
    public void addParticipants(List<SessionRoster> roster) {
        synchronized (lock) {
            participants.addAll(roster);
            setParticipants(participants);
            refreshSections();
        }
    }

    /**
     * Re-categorize the participants and refresh the list.
     */
    public void refreshParticipants() {
        synchronized (lock) {
            setParticipants(participants);
            refreshSections();
        }
    }

    /**
     * Remove a roster from participant list.
     * @param participant The participant to be removed.
     */
    public void removeParticipant(SessionRoster participant) {
        synchronized (lock) {
            // Removes every entry whose roster id equals the given one, not just the first.
            Iterator<SessionRoster> it = participants.iterator();
            while (it.hasNext()) {
                if (it.next().getRosterId().equals(participant.getRosterId())) {
                    it.remove();
                }
            }
            setParticipants(participants);
            refreshSections();
        }
    }

    /**
     * Remove rosters from participant list.
     * @param sessionRosters The participant to be removed.
     */
    public void removeParticipants(List<SessionRoster> sessionRosters) {
        synchronized (lock) {
            // Unlike removeParticipant, this matches by getId. It scans the whole list once per
            // roster to remove.
            for (SessionRoster participant : sessionRosters) {
                Iterator<SessionRoster> it = participants.iterator();
                while (it.hasNext()) {
                    if (it.next().getId().equals(participant.getId())) {
                        it.remove();
                    }
                }
            }
            setParticipants(participants);
            refreshSections();
        }
    }

    /**
     * Sort participants by comparator
     * @param comparator The comparator
     */
    public void sortParticipants(Comparator comparator) {
        synchronized (lock) {
            if (participants != null) {
                // Sorts the backing list in place; a null list is left alone.
                Collections.sort(participants, comparator);
            }
        }
    }

    /**
     * Compare participant by role
     * @param o1 The left participant
     * @param o2 The right participant
     * @return Return 1 if right participatn is higher than left.
     */
    static int compareByRole(SessionRoster o1, SessionRoster o2) {
        /* The order is : me -> host -> presenter -> others (alphabetical ordering) */
        if (o1.isMyself() && !o2.isMyself()) {
            // Ranking is myself first, then host, then presenter. Each check only decides when
            // exactly one side has the role, so ties fall through to the next check.
            return -1;
        }
        if (!o1.isMyself() && o2.isMyself()) {
            return 1;
        }
        if (o1.isHost() && !o2.isHost()) {
            return -1;
        }
        if (!o1.isHost() && o2.isHost()) {
            return 1;
        }
        if (o1.isPresenter() && !o2.isPresenter()) {
            return -1;
        }
        if (!o1.isPresenter() && o2.isPresenter()) {
            return 1;
        }

        /* the name can be null if participant has not joined yet */
        final String name1 = o1.getFullName();
        final String name2 = o2.getFullName();
        if (name1 != null && name2 != null) {
            // String.compareTo orders by UTF-16 code, so uppercase letters sort before lowercase.
            // For example, Zed (Z is 90) sorts before adam (a is 97).
            return name1.compareTo(name2);
        } else {
            // If either name is null the two compare equal and keep their relative order, because
            // Collections.sort is stable.
            return 0;
        }
    }

    /**
     * Search the participant from list by SSRC
     * @param id The participant's SSRC
     * @return The found result
     */
    public SessionRoster findParticipant(long id) {
        // A linear scan that skips null entries and returns the first roster whose SSRC equals id,
        // or null if there is none.
        for (int i = 0, sz = participants.size(); i < sz; i++) {
            SessionRoster participant = participants.get(i);
            if (participant == null) {
                continue;
            }
            long ssrc = participant.getSsrc();
            if (id == ssrc) {
                return participant;
            }
        }

        return null;
    }

    /**
     * Get the participant's audio state icon by roster
     * @param participant The participant
     * @param audioStateChanged Not used
     * @return The icon resource id, or -1 if the participant has no audio.
     */
    protected int getAudioStateIcon(SessionRoster participant, boolean audioStateChanged) {
        // VoIP is checked before telephony. A VoIP roster whose audio status is neither Mute nor
        // Unmute falls through to -1.
        if (participant.isInVoip()) {
            if (participant.getAudioComponentStatus() == Participant.AudioStatus.Mute) {
                return R.drawable.audio_state_muted;
            } else if (participant.getAudioComponentStatus() == Participant.AudioStatus.Unmute) {
                return R.drawable.audio_state_unmuted;
            }
        } else if (participant.isInTelephony()) {
            if (!participant.isTelephoneMuted()) {
                return R.drawable.phone_state_unmuted;
            } else {
                return R.drawable.phone_state_muted;
            }
        }
        return -1;
    }

    /**
     * Get SessionRoster object for certain position.
     * @param position The position.
     * @return The participant
     */
    public SessionRoster getParticipantAt(int position) {
        // Positions are resolved against the base adapter's last-built sections. Header and footer
        // positions return null.
        if (getRowType(position) == TYPE_CHILD) {
            int sectionIndex = getSectionIndex(position);
            int childIndex = getChildIndex(sectionIndex, position);
            return groups.get(sectionIndex).getRosters().get(childIndex);
        }
        return null;
    }

    /**
     * Set the participant action listener
     * @param listener The listener
     */
    public void setActionListener(ParticipantActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The participant action listener.
     */
    public interface ParticipantActionListener {
        /**
         * On the pending participants to be joined by host.
         * @param participant The participant to be approved
         */
        void onApprove(SessionRoster participant);

        /**
         * On the pending participants to be rejected by host.
         * @param participant The participant to be denied
         */
        void onDeny(SessionRoster participant);
    }
}
