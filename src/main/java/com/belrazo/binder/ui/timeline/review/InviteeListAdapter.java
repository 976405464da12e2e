/*
 * Adapts ItemWrapper invitees into rows with an avatar, a name and a warning icon that is shown
 * while the item is checked. newView inflates a row and attaches an InviteeViewHolder as its tag,
 * and bindView fetches that holder to fill it for the current item. The checked flag lives on the
 * shared ItemWrapper objects, so a caller that changes it must notify the adapter to redraw.
 */
package com.belrazo.binder.ui.timeline.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.vo.ItemWrapper;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class InviteeListAdapter extends ItemListAdapter<ItemWrapper> {

    public InviteeListAdapter(Context context, List<ItemWrapper> invitees) {
        super(context);
        // A null list gives an empty adapter; otherwise each passed item is added and its checked
        // flag cleared, so rows start without warnings.
        if (invitees != null) {
            super.addAll(invitees);
            for (ItemWrapper inviteeItem : invitees) {
                inviteeItem.setChecked(false);
            }
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ItemWrapper invitee = super.getItem(position);
        // The holder was attached in newView, so a reused row keeps the child views it already
        // looked up.
        InviteeViewHolder holder = (InviteeViewHolder) view.getTag();
        holder.bind(invitee);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invited_member_v2, parent, false);
        view.setTag(new InviteeViewHolder(view));
        return view;
    }



    public static class InviteeViewHolder {

        private final MXAvatarImageView avatarView;
        private final TextView nameView;
        private final ImageView warningIcon;

        public InviteeViewHolder(View v) {
            avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_member_avatar);
            avatarView.setBorderEnabled(false);
            nameView = (TextView) v.findViewById(R.id.tv_member_name);
            warningIcon = (ImageView) v.findViewById(R.id.iv_warning);
        }

        public void bind(ItemWrapper invitee) {
            String name = invitee.getDisplayTitle();
            // Codes 1 and 3 draw the avatar from the name and section key, with 3 adding a border
            // of width 1 in 0xFFDDDDDD; code 7 uses the team picture with the same border, and any
            // other code clears the avatar.
            if (invitee.getTypeCode() == 1) {
                avatarView.setAvatar(name, invitee.getSectionKey());
            } else if (invitee.getTypeCode() == 3) {
                avatarView.setAvatar(name, invitee.getSectionKey());
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else if (invitee.getTypeCode() == 7) {
                //It is team item
                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                avatarView.setBorder(1, 0xFFDDDDDD);
            } else {
                avatarView.setAvatar(null, null);
            }

            nameView.setText(invitee.getSearchName());
            // A checked item shows the warning icon.
            warningIcon.setVisibility(invitee.isChecked() ? View.VISIBLE : View.GONE);
        }
    }
}
