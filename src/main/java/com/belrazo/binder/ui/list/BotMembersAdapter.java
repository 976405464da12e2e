/*
 * Shows a board's bots as list rows, plus one extra add-bot row marked by a shared sentinel item.
 * newView picks the row layout and fills a BotMemberHolder with the views it needs, then stores
 * the holder in the view's tag. bindView reads that holder back and fills it from the item. Both
 * methods tell the add-bot row apart by identity with the sentinel, so they always agree on which
 * holder fields exist.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotMembersAdapter extends ItemListAdapter<BoardMember> {
    /**
     * Matched with == rather than equals, so only this one instance becomes the add-bot row; a
     * different BoardMember with equal data shows as a bot.
     */
    public static final BoardMember addBotItem = new BoardMember(); // placeholder item rendered as the add-bot row

    public static class BotMemberHolder {
        public TextView titleView;
        public MXAvatarImageView avatarView;
        public TextView nameView;
        public View dividerView;
        public BoardMember item;
    }

    public BotMembersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BotMemberHolder holder = (BotMemberHolder) view.getTag();
        final BoardMember item = getItem(position);
        holder.item = item;

        // This branch must match the one in newView: the add-bot holder has only titleView set,
        // and its other fields are null.
        if (item == addBotItem) {
            holder.titleView.setText(R.string.add_bot);
        } else {
            // The bot avatar gets its border, then the picture URL and initials taken from the
            // full name.
            holder.avatarView.setBorderWidth(2);
            final String botThumbUrl = item.getPicture();
            holder.avatarView.setAvatar(botThumbUrl, NameUtils.getInitials(item.getFullName(), ""));
            // Both branches set alpha and text, so the row's look depends only on the current item
            // and not on what the view held before. A disabled bot is dimmed to 0.2 and its name
            // goes through the disabled format string.
            if(item.isDisabled()){
                holder.avatarView.setAlpha(0.2f);
                holder.nameView.setAlpha(0.2f);
                holder.nameView.setText(String.format(context.getResources().getString(R.string.disabled), item.getFullName()));
            }else {
                holder.avatarView.setAlpha(1);
                holder.nameView.setAlpha(1);
                holder.nameView.setText(item.getFullName());
            }
            // getCount includes the add-bot row. With four entries, position 3 hides its divider.
            // If the add-bot row is that last entry, the bot before it keeps its divider.
            if (position == this.getCount() - 1) { // Ignore the last divider
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        BoardMember item = getItem(position);

        BotMemberHolder holder = new BotMemberHolder();
        View view;
        if (item == addBotItem) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_bot_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.tv_bot_name);
            holder.dividerView = view.findViewById(R.id.view_divide_line);
            view.setTag(holder);
        }
        return view;
    }
}
