/*
 * Binds one meet row in a RecyclerView list from a DatedNote's UserBoard. bind colours the row as
 * active or past, fills the times, topic and host, and shows a join, return or start button
 * depending on the meet's state. It also shows the recording indicator and then draws up to three
 * overlapping member avatars, with a "+n" count for the rest. The root view, the action and reject
 * buttons, and the play views all share one click listener. That listener tells them apart by
 * their tags: the meet itself on the root, and a MeetActionTag on the others.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.DatedNote;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MeetViewHolder extends RecyclerView.ViewHolder {
    /**
     * Tag for the play and action views. bind sets type to 0 for start, 1 for join and 2 for
     * return. Play tags keep the default of 0.
     */
    public static class MeetActionTag {
        public UserBoard meet;
        public int type;
    }

    /**
     * Position of the next avatar added. It sets both the child index and the left offset, and
     * bindAvatars resets it to zero on every bind.
     */
    private int avatarCount;
    /**
     * Avatar edge length before scaling by screen density in addAvatar.
     */
    public final int avatarSize;

    public TextView startTimeView;
    public TextView endTimeView;
    public TextView topicView;
    public TextView hostView;
    public TextView membersCountView;
    public TextView playView;
    public ImageView playIconView;
    public FrameLayout avatarLayout;
    public LinearLayout recordingLayout;
    public Button actionButton;
    public Button rejectButton;
    public View rootView;
    public Context context;
    /**
     * One listener is shared by every clickable view in the row, so it must branch on the view or
     * on its tag.
     */
    private final View.OnClickListener clickListener;
    public View dividerView;

    public MeetViewHolder(Context context,View view, View.OnClickListener listener) {
        super(view);
        avatarSize = 25;
        avatarCount = 0;
        rootView = view;
        this.context= context;
        clickListener = listener;
        startTimeView = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
        topicView = (TextView) view.findViewById(R.id.tv_meet_topic);
        hostView = (TextView) view.findViewById(R.id.tv_meet_host);
        membersCountView = (TextView) view.findViewById(R.id.tv_meet_members_count);
        playView = (TextView) view.findViewById(R.id.tv_play);
        playIconView = (ImageView) view.findViewById(R.id.iv_play);
        avatarLayout = (FrameLayout) view.findViewById(R.id.layout_avatar);
        recordingLayout = (LinearLayout) view.findViewById(R.id.layout_meet_recording);
        actionButton = (Button)view.findViewById(R.id.btn_action);
        rejectButton = (Button)view.findViewById(R.id.btn_reject);
        dividerView = view.findViewById(R.id.view_divide_line);
    }

    /**
     * obj must be a DatedNote, or the cast throws ClassCastException. A note without an entity
     * hides the whole row.
     */
    public void bind(Object obj) {
        DatedNote item = (DatedNote)obj;
        UserBoard meet = item.getEntity();
        if (meet == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        long start_time = BinderUtils.getStartTimeFallback(meet);
        long end_time = BinderUtils.getEndTimeFallback(meet);
        // A meet that has not started and is not upcoming is drawn entirely in the disabled
        // colour. Otherwise the row uses the normal colours, with the divider in the branding
        // colour.
        if(!meet.isMeetStarted() && !BinderUtils.isUpcoming(meet)) {
            startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            membersCountView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            dividerView.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));

        } else {
            startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
            membersCountView.setTextColor(context.getResources().getColor(R.color.mxGrey60));
            dividerView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
        }

        String endString = null;

        // For an ended past meet, the end field shows the duration instead of an end time. Each
        // timestamp is cut to whole seconds before subtracting. For example, a start of 1000700 ms
        // and an end of 2800200 ms give 1000 s and 2800 s, so 1800000 ms is formatted.
        if(!meet.isMeetStarted() && !BinderUtils.isUpcoming(meet) && meet.isMeetEnded()) {
            start_time = BinderUtils.getStartTime(meet);
            end_time = BinderUtils.getEndTime(meet);
            long durationInMillis = (end_time/1000 - start_time/1000) * 1000;
            endString = DurationFormatter.format(context, durationInMillis);
        } else {
            // Any other meet shows a dash followed by the 12-hour end time, using the fallback end
            // time.
            endString = "-" + DateUtils.formatDateTime(context, end_time, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_12HOUR);
        }

        // 1.1 bind text value
        topicView.setText(meet.getDisplayName());
        // getOwner() is dereferenced directly, so every bound meet needs an owner.
        hostView.setText(context.getResources().getString(R.string.Hosted_by, meet.getOwner().getFullName()));
        startTimeView.setText(DateUtils.formatDateTime(context, start_time, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_12HOUR));
        endTimeView.setText(endString);
        rootView.setOnClickListener(clickListener);
        // The root view carries the UserBoard itself, whereas the buttons and play views carry a
        // MeetActionTag.
        rootView.setTag(meet);

        // Both buttons are hidden first because holders are reused. Only the branches below show
        // the action button again, and the reject button stays hidden in every case.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(clickListener);
        rejectButton.setVisibility(View.GONE);
        rejectButton.setOnClickListener(clickListener);

        playIconView.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);

        // 1.2 bind ViewHolder Action: play, action
        // 1.2.1 Play
        MeetActionTag tag = new MeetActionTag();
        tag.meet = meet;
        playIconView.setTag(tag);
        playView.setTag(tag);
        playView.setText(context.getString(R.string.Play).toUpperCase());

        // 1.2.2 Join/Return or Start button
        if(BinderUtils.isJoinable(meet, true)) {
            actionButton.setVisibility(View.VISIBLE);
            MeetActionTag actionTag = new MeetActionTag();
            actionTag.meet = meet;
            actionButton.setTag(actionTag);
            String meetId = meet.getMeetSessionKey();
            if(MeetManager.isCurrentMeet(meetId)) {
                actionTag.type = 2;
                actionButton.setText(R.string.RETURN);
            } else {
                actionTag.type = 1;
                actionButton.setText(R.string.Join);
            }
        } else if(BinderUtils.isScheduled(meet)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.Start);
            MeetActionTag actionTag = new MeetActionTag();
            actionTag.type = 0;
            actionTag.meet = meet;
            actionButton.setTag(actionTag);
        }

        // 1.3 bind recording status
        if (meet.getMeetRecord()  != null) {
            recordingLayout.setVisibility(View.VISIBLE);

        } else {
            recordingLayout.setVisibility(View.GONE);
        }
        // 1.4 bind members
        bindAvatars(meet);
    }

    /**
     * Add Members' Avatar
     */
    @SuppressWarnings("deprecation")
    private void bindAvatars(UserBoard meet) {
        // Resetting the count makes the first avatar start at zero offset again after the layout
        // is cleared.
        avatarCount = 0;

        int dispalyCount = meet.getTotalMembers();
        final int membersAvatars = 3;

        // Shows at most three avatars. For example, 5 total members give "+2" and three avatars,
        // while 3 or fewer hide the count.
        if(dispalyCount > membersAvatars) {
            membersCountView.setText("+" + (dispalyCount - membersAvatars));
            membersCountView.setVisibility(View.VISIBLE);
            dispalyCount = membersAvatars;
        } else {
            membersCountView.setVisibility(View.GONE);
        }

        avatarLayout.removeAllViews();

        List<BoardMember> members = meet.getMembers();
        // Returns only after the count has been set and old avatars removed, so an empty member
        // list leaves an empty avatar area.
        if (members == null || members.isEmpty()) {
            return;
        }

        // Add Avatar
        for (int i = 0; i < dispalyCount; i++) {
            if (i < members.size()) {
                addAvatar(members.get(i));
            }
        }
    }

    private void addAvatar(BoardMember member) {
        final Context context = avatarLayout.getContext();
        final float density = context.getResources().getDisplayMetrics().density;

        MXAvatarImageView  avatarImageView = new MXAvatarImageView(context);
        // With density 2, each avatar is 50 px square. Each one is shifted by 25 × 2 × 0.6 = 30 px
        // more than the previous, so neighbours overlap by 20 px.
        int size = (int) (avatarSize * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = (int) (avatarCount * avatarSize * density * 0.6);
        avatarImageView.setLayoutParams(params);
        String picUrl = null;

        if (member != null) {
            picUrl = member.getPicture();
        }
        avatarImageView.setBorderWidth(2);
        // Editors and admins get the fixed team avatar drawable. Everyone else gets their picture
        // URL, with the index letter for their name.
        if (member != null && (member.isEditor() || member.isAdmin())) {
            avatarImageView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatarImageView.setAvatar(picUrl, NameUtils.getIndexLetter(member));
        }
        avatarImageView.setHighlighted(false);
        // Because the insert index equals the current count, each avatar is appended, so later
        // avatars draw over earlier ones in the FrameLayout.
        avatarLayout.addView(avatarImageView, avatarCount++);
    }
}
