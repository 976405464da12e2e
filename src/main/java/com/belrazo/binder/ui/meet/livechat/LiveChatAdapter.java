/*
 * Turns chat comments into list rows, with one layout for the current user's messages and another
 * for everyone else's. getItemViewType picks the kind from the comment's participant. newView
 * inflates the matching layout, styles its bubble background and stores a ViewHolder in the row's
 * tag. bindView reads that tag back to fill in the name and time, the text and the avatar.
 * getViewTypeCount must stay equal to the number of kinds so recycled rows keep the right layout.
 */
package com.belrazo.binder.ui.meet.livechat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.CommentRoster;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

public class LiveChatAdapter extends ItemListAdapter<CommentRoster> {
    public LiveChatAdapter(Context context) {
        super(context);
    }

    // 0 for messages sent by the current user, 1 for everyone else's
    @Override
    public int getItemViewType(int position) {
        CommentRoster message = this.getItem(position);
        if (message != null) {
            Participant roster = message.getRoster();
            if (roster == null) {
                return 1;
            } else {
                return roster != null && roster.isMyself() ? 0 : 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        CommentRoster message = super.getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Passing true for other people's rows shows the sender's name, while the current user's
        // rows show only the time.
        this.bindMessage(holder, message, this.getItemViewType(position) == 1);
    }

    private void bindMessage(ViewHolder holder, CommentRoster message, boolean showName) {
        if (message != null) {
            // The participant is cast to SessionRoster to read its full name and picture; it may
            // be null, and each use below checks for that.
            SessionRoster sender = (SessionRoster) message.getRoster();
            if (holder.actorName != null) {
                if (showName) {
                    if (sender != null) {
                        // For example, a sender named Ann Lee gives "Ann Lee - " followed by the
                        // formatted creation time.
                        holder.actorName.setText(sender.getFullName() + " - " + TimeUtils.formatTime(message.getCreatedTime()));
                    } else {
                        holder.actorName.setText(TimeUtils.formatTime(message.getCreatedTime()));
                    }
                } else {
                    holder.actorName.setText(TimeUtils.formatTime(message.getCreatedTime()));
                }
            }

            holder.content.setText(message.getText());
            String avatarUrl = null;
            if (sender != null) {
                avatarUrl = sender.getPicture();
            }

            if (holder.avatar != null) {
                // The sender is kept on the avatar view as its tag, so code that holds the view
                // can find whom it shows.
                holder.avatar.setTag(sender);
                holder.avatar.setAvatar(avatarUrl, IndexedItem.displayNameOfUser(sender));
                holder.avatar.setShowStatus(false);
            }

        } else {
            // Clears the text so a recycled row does not keep a previous message.
            holder.content.setText("");
        }
    }


    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        int viewTag = this.getItemViewType(position);
        RelativeLayout retView = null;
        ViewHolder holder = new ViewHolder();
        float cornerRadius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        switch (viewTag) {
            case 0:
                retView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, (ViewGroup) null);
                holder.actorName = retView.findViewById(R.id.tv_actor_name);
                holder.content = retView.findViewById(R.id.tv_talk_content_flex);
                holder.content.setTextColor(-1);
                holder.avatar = retView.findViewById(R.id.avatar);
                holder.content.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.content.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));

                GradientDrawable r_shape = (GradientDrawable) retView.findViewById(R.id.layout_talk_content).getBackground();
                r_shape.setColor(context.getResources().getColor(R.color.white));
                r_shape.setStroke(1, context.getResources().getColor(R.color.mxGrey20));
                // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so every corner of this bubble is rounded except bottom-right.
                r_shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                break;
            case 1:
                retView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, (ViewGroup) null);
                holder.actorName = retView.findViewById(R.id.tv_actor_name);
                holder.actorName.setTextColor(-16777216);
                holder.content = retView.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = retView.findViewById(R.id.avatar);
                holder.content.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.content.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));

                GradientDrawable l_shape = (GradientDrawable) retView.findViewById(R.id.layout_talk_content).getBackground();
                // Here the last pair is zero, so only the bottom-left corner is square, which
                // mirrors the current user's bubble.
                l_shape.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                break;
        }

        // retView stays null only for a kind other than 0 or 1, and getItemViewType never returns
        // one.
        if (retView != null) {
            retView.setTag(holder);
        }

        return retView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the views of one row so bindView does not search the layout again; bindMessage checks
     * actorName and avatar for null before using them.
     */
    private class ViewHolder {
        public TextView actorName;
        FlexibleRichTextView content;
        MXAvatarImageView avatar;

        private ViewHolder() {
        }
    }
}
