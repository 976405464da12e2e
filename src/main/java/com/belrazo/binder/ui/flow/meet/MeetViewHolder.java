/*
 * Binds one meet, held as a UserBoard, into a flow list row. The row shows the title, creation
 * time, agenda, start and end time with duration and recurrence, the meet link, and action
 * buttons. onBind lets the base class bind and then runs bindMeet on the inherited entity, while
 * setEditable re-runs only the button logic. Recordings and attendee avatars are filled by
 * separate calls from outside. updateButtons stores integer tags on the buttons, and onClick
 * decodes those tags into MeetActionListener calls; clicks on other views fall through to the base
 * holder.
 */
package com.belrazo.binder.ui.flow.meet;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.WhiteTextBadgeView;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.net.URLDecoder;
import java.util.List;

public class MeetViewHolder extends TodoItemViewHolder<UserBoard> implements View.OnClickListener {
    private static final String TAG = "h";
    private TextView dateTimeView;
    private TextView titleView;
    private TextView actorNameView;
    private ExpandableTextView agendaView;
    private TextView dateView;
    private TextView repeatView;
    private ImageView shareLinkView;
    private TextView linkView;
    private Button action1Button;
    private Button action2Button;
    private Button deleteButton;
    private LinearLayout attachmentContainer;

    private final LinearLayout recordList;
    private final RelativeLayout recordContainer;
    private RelativeLayout avatarLayout;

    private LinearLayout avatarCountLayout;
    /**
     * Avatar edge length in dp, converted to pixels by display density. At density 2.0 it is 50
     * px.
     */
    public final int avatarSize = 25; // dp
    /**
     * Insert index and overlap step for the next avatar. It is reset to 0 at the start of each
     * redraw in showAvatars.
     */
    private int avatarCount = 0;
    private RelativeLayout agendaLayout;

    /**
     * May be null. Every dispatch to it checks for null first.
     */
    private final MeetActionListener meetListener;

    public MeetViewHolder(Context context, View itemView, TodoItemViewHolder.TodoItemListener todoListener, MeetActionListener meetListener) {
        super(context, itemView, todoListener);
        titleView = (TextView) itemView.findViewById(R.id.tv_meet_title);
        dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
        actorNameView = (TextView) itemView.findViewById(R.id.tv_actor_name);
        agendaLayout = (RelativeLayout) itemView.findViewById(R.id.layout_agenda_info);
        agendaView = (ExpandableTextView) itemView.findViewById(R.id.tv_meet_des);
        agendaLayout.setLongClickable(false);
        dateView = (TextView) itemView.findViewById(R.id.tv_meet_date);
        repeatView = (TextView) itemView.findViewById(R.id.tv_meet_repeat);
        linkView = (TextView) itemView.findViewById(R.id.tv_url_link);
        shareLinkView = (ImageView)itemView.findViewById(R.id.iv_share_link);

        recordContainer = (RelativeLayout) itemView.findViewById(R.id.layout_record);
        recordList = (LinearLayout) itemView.findViewById(R.id.ll_records);
        action1Button = (Button) itemView.findViewById(R.id.btn_action_1);
        action1Button.setOnClickListener(this);
        action2Button = (Button) itemView.findViewById(R.id.btn_action_2);
        action2Button.setOnClickListener(this);
        deleteButton = (Button) itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);

        attachmentContainer = (LinearLayout) itemView.findViewById(R.id.layout_attachment_container);

        avatarLayout = (RelativeLayout) itemView.findViewById(R.id.layout_flow_avatar);
        avatarCountLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_avatar_count);
        this.meetListener = meetListener;
    }
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Only the buttons are recomputed here; the other bound fields keep their text.
        refreshChecklist();
    }

    private void refreshChecklist() {
        updateButtons(entity);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        // entity is the item bound by the base class. When it is null, bindMeet returns early and
        // every view keeps its previous content.
        bindMeet(entity);
    }

    private void bindMeet(UserBoard meet) {
        if (meet == null) {
            return;
        }

        setMeetName(meet);
        setCreatedTime(meet);
        setMeetAgenda(meet);
        setMeetTimes(meet);
        setMeetLink(meet);
        updateButtons(meet);
    }

    private void setMeetName(UserBoard meet) {
        Log.i(TAG, "setMeetName");

        if (titleView != null) {
            titleView.setText(meet.getDisplayName());
        }
    }

    private void setCreatedTime(UserBoard meet) {
        Log.i(TAG, "setCreatedTime");

        String createTime = TimeUtils.formatTime(meet.getCreatedTime());
        if (dateTimeView != null) {
            // An empty formatted creation time shows as blank text.
            dateTimeView.setText(TextUtils.isEmpty(createTime) ? "" : createTime);
        }
    }

    public void setCreatorName(BoardMember member) {
        Log.i(TAG, "setCreatorName");

        // A null member clears the creator line. Otherwise the display name is placed into the
        // by_whom format string.
        if (member == null) {
            if (actorNameView != null) {
                actorNameView.setText("");
            }
            return;
        }

        if (actorNameView != null) {
            String name = NameUtils.getDisplayName(member);
            actorNameView.setText(SdkDelegate.getFormattedString(R.string.by_whom, name));
        }
    }


    private void setMeetAgenda(UserBoard meet) {
        Log.i(TAG, "setMeetAgenda");

        String agenda = meet.getMeetAgenda();
        if (agendaView != null) {
            agendaView.setText(TextUtils.isEmpty(agenda) ? "" : agenda);
            // The whole agenda block is hidden when the agenda is null or empty.
            agendaLayout.setVisibility(TextUtils.isEmpty(agenda) ? View.GONE : View.VISIBLE);
        }
    }

    private void setMeetTimes(UserBoard meet) {
        Log.i(TAG, "setMeetTimes");

        long startTimeVal = BinderUtils.getStartTime(meet);
        long endTimeVal = BinderUtils.getEndTime(meet);

        // The duration is computed in whole seconds, truncating each end separately. Start 1000900
        // ms and end 2800100 ms give 1000 s and 2800 s, so 1800000 ms is formatted, although the
        // raw difference is 1799200 ms.
        long seconds = endTimeVal / 1000 - startTimeVal / 1000;
        String time = DurationFormatter.format(context, seconds * 1000);

        if (dateView != null) {
            // The text is the start date, two spaces, the start clock time, " - ", the end clock
            // time, and then the duration in parentheses. Both clock times use the 12-hour form.
            dateView.setText(TimeUtils.formatDate(startTimeVal) + "  " //$NON-NLS-1$
                    + DateUtils.formatDateTime(context, startTimeVal, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR) + " - " //$NON-NLS-1$
                    + DateUtils.formatDateTime(context, endTimeVal, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR) + "(" + time + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Recurrence text needs the settings holder and a parsed rule. If either is missing,
        // repeatView keeps whatever it showed before.
        MeetContext meetContext = SdkDelegate.getInstance().getSettingsHolder();
        if (meetContext != null) {
            PagingState state = meetContext.getRruleCodec().parse(meet.getRrule());
            if (state != null) {
                // A page other than MODE_DEFAULT marks a repeating meet, which gets a second line
                // naming the end. The end is the state's updated date, or Never when the page size
                // is MODE_FOURTH. MODE_DEFAULT hides the repeat line.
                if (state.getPage() != PagingState.MODE_DEFAULT) {
                    if (repeatView != null) {
                        String summary = BinderUtils.getRecurrenceFlowSummary(state);
                        String until;
                        if (state.getPageSize() != PagingState.MODE_FOURTH) {
                            until = DateUtils.formatDateTime(context, state.getUpdated().getTime(), DateUtils.FORMAT_SHOW_WEEKDAY
                                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                    | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
                        } else {
                            until = context.getString(R.string.Never);
                        }
                        summary = summary + " \n" + context.getString(R.string.Flow_Msg_End_Repeat, until);
                        repeatView.setText(summary);
                        repeatView.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (repeatView != null) {
                        repeatView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setMeetLink(UserBoard meet) {
        Log.i(TAG, "setMeetLink");

        boolean isHost = false;
        UserBoard owner = MyProfileInteractorImpl.getInstance().getOwner();
        // The viewer counts as host when its owner board has the same meet session key as this
        // meet. Hosts see their personal URL; everyone else sees the meet URL.
        if (owner != null && StringUtils.isEqual(owner.getMeetSessionKey(),meet.getMeetSessionKey())){
            isHost = true;

        }

        if (linkView != null) {
            if (isHost) {
                try {
                    // The personal URL is URL-decoded for display only, while the share tag below
                    // keeps the raw value. If decoding throws, the stack trace is printed and the
                    // previous text stays.
                    String name = URLDecoder.decode(MyProfileInteractorImpl.getInstance().getPersonalUrl(),"UTf-8");
                    linkView.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                linkView.setText(meet.getMeetUrl());
            }
        }

        if (shareLinkView !=null) {
            if (isHost) {
                shareLinkView.setTag(MyProfileInteractorImpl.getInstance().getPersonalUrl());
            }else{
                shareLinkView.setTag(meet.getMeetUrl());
            }
            // onClick passes this view to onShareLinkClick, so the listener can read the URL from
            // the tag.
            shareLinkView.setOnClickListener(this);
        }
    }

    public void setRecords(List<Attachment> attachmentList, boolean isHistory) {
        if (recordContainer == null) {
            return;
        }

        // With recordings, the list is cleared and rebuilt with one row per attachment. With none,
        // a history meet gets a single placeholder row and any other meet hides the section.
        if (!attachmentList.isEmpty()) {
            recordList.removeAllViews();
            recordContainer.setVisibility(View.VISIBLE);
            for(final Attachment record : attachmentList) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
                TextView info = (TextView)view.findViewById(R.id.tv_record_info);
                ImageView playImage = (ImageView)view.findViewById(R.id.iv_play);
                ImageView moreImage = (ImageView)view.findViewById(R.id.iv_record_more);

                String recordInfo = record.getResourceName();
                info.setText(recordInfo);
                info.setTextColor(BrandingManager.getInstance().getBrandingColor());

                playImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meetListener != null) {
                            // The attachment's own id is passed, under the listener's meetId
                            // parameter.
                            meetListener.onRecordPlay(v, record.getId());
                        }
                    }
                });

                moreImage.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (meetListener != null) {
                            meetListener.onRecordMore(v, record.getId());
                        }
                        // After the listener is notified, the row's long-click handling is fired
                        // as well.
                        itemView.performLongClick();
                    }
                });

                recordList.addView(view);
            }
        } else {
            if (isHistory) {
                recordList.removeAllViews();
                // This placeholder row hides both icons and does not set the info text, so the
                // layout's default text shows.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
                ImageView playImage = (ImageView)view.findViewById(R.id.iv_play);
                ImageView moreImage = (ImageView)view.findViewById(R.id.iv_record_more);

                playImage.setVisibility(View.GONE);
                moreImage.setVisibility(View.GONE);
                recordList.addView(view);
                recordContainer.setVisibility(View.VISIBLE);
            }else{
                recordContainer.setVisibility(View.GONE);
            }
        }
    }

    // Button tags: 1 start, 2 join, 3 accept, 4 decline, 5 edit
    private void updateButtons(final UserBoard meet) {
        // A missing button or a null meet skips the update entirely.
        if (action1Button == null || action2Button == null || deleteButton == null || meet == null) {
            return;
        }

        // When enabled is false, all three buttons are hidden.
        if (enabled) {
            boolean startVisible = false;
            boolean otherActionVisible = false;
            boolean deleteVisible = true;
            // The checks run in priority order. A joinable meet gets Join (tag 2), otherwise a
            // scheduled meet gets Start (tag 1), otherwise a meeting entry gets Accept (tag 3)
            // with Decline (tag 4) on action 1; in every other case action 2 is hidden.
            boolean btn2Visible = BinderUtils.isJoinable(meet, false);
            if (btn2Visible) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Join_Meet);
                action2Button.setTag(2);
                startVisible = true;
            } else if (BinderUtils.isScheduled(meet)) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Start_Meet);
                action2Button.setTag(1);
                startVisible = true;
            } else if (BinderUtils.isMeetingEntry(meet)) {
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Accept);
                action2Button.setTag(3);

                action1Button.setVisibility(View.VISIBLE);
                action1Button.setEnabled(true);
                action1Button.setText(R.string.Decline);
                action1Button.setTag(4);
                otherActionVisible = true;
            } else {
                action2Button.setVisibility(View.GONE);
            }

            // When Accept and Decline are not shown, action 1 becomes Edit (tag 5) for a meet
            // joinable with a link, which also suppresses Delete. For an owner with Join or Start
            // showing, action 1 is only disabled and keeps its prior visibility, text and tag.
            // Otherwise action 1 is hidden.
            if (!otherActionVisible) {
                if (BinderUtils.isJoinableWithLink(meet)) {
                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setEnabled(true);
                    action1Button.setText(R.string.Edit_meet);
                    action1Button.setTag(5);
                    deleteVisible = false;
                } else if (meet.isOwner() && startVisible) {
                    action1Button.setEnabled(false);
                } else {
                    action1Button.setVisibility(View.GONE);
                }
            }

            // Delete shows only when Edit did not replace it and BinderUtils.isActiveItem accepts
            // the bound entity.
            deleteButton.setVisibility((deleteVisible && BinderUtils.isActiveItem(entity)) ? View.VISIBLE : View.GONE);

        } else {
            action1Button.setVisibility(View.GONE);
            action2Button.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int eventAction) {
    }

    protected void bindAttendees(List<BoardMember> attendees) {
        // A null or empty list returns early, leaving the earlier avatars and click handler in
        // place.
        if(attendees == null || attendees.isEmpty()) return;

        if(avatarLayout != null) {
            avatarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (meetListener != null) {
                        meetListener.onAttendeesClick();
                    }
                }
            });
        }

        // A click anywhere on the avatar strip reports onAttendeesClick rather than a single
        // attendee.
        showAvatars(attendees);
    }

    private void showAvatars(final List<BoardMember> attendees) {
        if(attendees == null || attendees.isEmpty()) {
            return;
        }
        // The drawing is posted, so it runs later on the UI thread and reads the attendee list as
        // it stands at that time.
        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                int length = attendees.size();
                avatarCount = 0;
                avatarLayout.removeAllViews();
                avatarCountLayout.removeAllViews();
                // With more than three attendees, a "+N" badge avatarSize dp tall shows the
                // remainder and only the first three get avatars. For example, five attendees draw
                // three avatars and "+2".
                if(length > 3) {
                    WhiteTextBadgeView badgeView = new WhiteTextBadgeView(context);
                    badgeView.setText("+" + String.valueOf(length - 3));
                    badgeView.setBackgroundResource(R.drawable.badge_blue_bg);
                    badgeView.setGravity(Gravity.CENTER);
                    float scale = avatarLayout.getContext().getResources().getDisplayMetrics().density;
                    badgeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(avatarSize * scale)));
                    avatarCountLayout.addView(badgeView);

                    length = 3;
                }

                if(attendees != null && !attendees.isEmpty()){
                    for (int i = 0; i < length; i++) {
                        if(i < attendees.size()) {
                            addAvatar(createAvatar(attendees.get(i)));
                        }
                    }
                }
            }
        });
    }

    private View createAvatar(BoardMember attendee) {
        MXAvatarImageView avatar = new MXAvatarImageView(context);
        String url = null;
        if(attendee != null) {
            url = attendee.getPicture();
        }
        avatar.setBorderWidth(2);
        // Editors and admins show the team picture. Everyone else shows their picture URL with
        // name initials.
        if(attendee.isEditor() || attendee.isAdmin()){
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        }else {
            avatar.setAvatar(url, NameUtils.getAvatarInitials(attendee));
        }

        avatar.setBorderEnabled(false);
        return avatar;
    }

    private void addAvatar(View v) {
        float scale = avatarLayout.getContext().getResources().getDisplayMetrics().density;
        int width = (int)(avatarSize * scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        // Each avatar is aligned to the right and shifted left by 80% of an avatar width per
        // earlier avatar, so neighbours overlap by 20%. At density 2 the avatars are 50 px wide
        // and sit at right margins 0, 40 and 80 px.
        lp.rightMargin = (int)(avatarCount * avatarSize * scale * 0.8d);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.setLayoutParams(lp);
        // The avatar is inserted at the current count, which then advances to give the next avatar
        // its offset.
        avatarLayout.addView(v, avatarCount++);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_action_2) {
            // The action comes from the integer tag that updateButtons stored, not from the
            // button's id.
            int action = (Integer)v.getTag();
            if(action == 2) {
                if (meetListener != null) {
                    meetListener.onJoinClick();
                }
            } else if(action == 1) {
                if (meetListener != null) {
                    meetListener.onStartClick();
                }
            } else if(action == 3) {
                if (meetListener != null) {
                    meetListener.onAcceptClick();
                }
            }

        } else if(v.getId() == R.id.btn_action_1) {
            int action = (Integer)v.getTag();
            if(action == 5) {
                if (meetListener != null) {
                    meetListener.onEditClick();
                }
            } else if(action == 4) {
                if (meetListener != null) {
                    meetListener.onDeclineClick();
                }
            }
        } else if (v.getId() == R.id.btn_delete_meet) {
            if (meetListener != null) {
                meetListener.onDeleteClick();
            }

        } else if (v.getId() == R.id.iv_share_link) {

            if (meetListener != null) {
                meetListener.onShareLinkClick(v);
            }
        } else {
            // Clicks on any other view go to the base holder.
            super.onClick(v);
        }
    }

    /**
     * Receives the row's user actions. Record callbacks carry the clicked icon and the attachment
     * id.
     */
    public interface MeetActionListener {
        void onStartClick();
        void onDeclineClick();
        void onAcceptClick();
        void onJoinClick();
        void onDeleteClick();
        void onEditClick();
        void onRecordPlay(View view, String meetId);
        void onRecordMore(View view, String meetId);
        void onAttendeesClick();
        void onShareLinkClick(View view);
    }
}
