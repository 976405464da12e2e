package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

/**
 * The participant grid of the meet control: a cell per roster with its avatar, name and audio
 * state, then an invite cell for users who may invite.
 */
public class MeetControlAdapter extends ParticipantAdapter {
    private static final String TAG = "MeetControlAdapter";

    /**
     * The invite cell's item, matched by identity: it is never a real roster.
     */
    public static final SessionRoster INVITE_ITEM = new SessionRoster(null, "", "");

    private final LayoutInflater inflater;

    public MeetControlAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return getRosterCount() + (isInviteShown() ? 1 : 0);
    }

    @Override
    public SessionRoster getItem(int position) {
        if (position == getRosterCount() && isInviteShown()) {
            return INVITE_ITEM;
        }
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_meet_control_roster, parent, false);
        }
        MXRosterAvatarView avatarView = (MXRosterAvatarView) view.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) view.findViewById(R.id.tv_title);
        ImageView audioView = (ImageView) view.findViewById(R.id.iv_audio_state);

        SessionRoster roster = getItem(position);
        if (roster == INVITE_ITEM) {
            avatarView.setAvatarPictureResource(R.drawable.add_contact_button);
            nameView.setText(R.string.Invite);
            audioView.setVisibility(View.GONE);
            // Those who may mute everyone reach the invite through the action bar instead.
            view.setEnabled(!getMuteState());
            view.setAlpha(getMuteState() ? 0.5f : 1f);
            return view;
        }

        view.setEnabled(true);
        view.setAlpha(roster.isOnline() ? 1f : 0.5f);
        avatarView.setAvatar(roster.getPicture(), IndexedItem.displayNameOfUser(roster));
        String name = roster.getFullName();
        if (TextUtils.isEmpty(name)) {
            nameView.setText(R.string.Unknown);
        } else if (roster.isMyself()) {
            nameView.setText(name + String.format("(%s)", getContext().getString(R.string.Me)));
        } else {
            nameView.setText(name);
        }

        audioView.setVisibility(View.VISIBLE);
        if (roster.isInVoip()) {
            audioView.setImageResource(roster.getAudioComponentStatus() == Participant.AudioStatus.Mute
                    ? R.drawable.liveshare_audio_muted : R.drawable.liveshare_audio_on);
        } else if (roster.isInTelephony()) {
            audioView.setImageResource(roster.isTelephoneMuted()
                    ? R.drawable.liveshare_phone_muted : R.drawable.liveshare_phone_on);
        } else {
            audioView.setImageResource(R.drawable.audio_state_none);
        }
        return view;
    }

    /**
     * The invite cell shows for those who may invite: hosts when inviting participants is on,
     * attendees when inviting attendees is on too.
     */
    private boolean isInviteShown() {
        if (!MeetFeatures.canInviteParticipant()) {
            return false;
        }
        MeetManager manager = MeetManager.getInstance();
        return manager == null || !manager.isAttendee() || MeetFeatures.canInviteAttendee();
    }
}
