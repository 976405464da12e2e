/*
 * Lists EntityState entries to pick whom to dial, each row showing a display title, one phone
 * number and an avatar. newView inflates the row, hides the catalog header, checkbox and status
 * text, and stores a ChooserViewHolder as the row's tag. bindView reads that holder back and fills
 * it from the entry at the given position, so every row must come from newView.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

public class DialpadChooserAdapter extends ItemListAdapter<EntityState> {
    public DialpadChooserAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        EntityState item = super.getItem(position);
        // Relies on the holder that newView stored as the row's tag.
        ChooserViewHolder holder = (ChooserViewHolder) convertView.getTag();
        holder.bind(item, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View rowView = null;

        ChooserViewHolder holder = new ChooserViewHolder();

        rowView = LayoutInflater.from(context).inflate(
                R.layout.dialpad_chooser_list_item, null);
        holder.catalogView = (TextView) rowView.findViewById(R.id.catalog);
        holder.catalogView.setVisibility(View.GONE);

        holder.titleView = (TextView) rowView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) rowView.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
        holder.checkBox.setVisibility(View.GONE);
        holder.statusView = (TextView) rowView.findViewById(R.id.tv_status);
        holder.statusView.setVisibility(View.GONE);

        rowView.setTag(holder);

        return rowView;
    }

    private class ChooserViewHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;

        /**
         * Subtitle precedence is enabled, then visible, then pinned. If none applies, the text is
         * cleared.
         */
        public void bind(EntityState entity, int position) {
            titleView.setText(NameUtils.getDisplayTitle(entity));

            // Made visible on every bind because rows are recycled. When no number applies, the
            // subtitle stays visible but empty.
            subtitleView.setVisibility(View.VISIBLE);
            if (entity.isEnabled()) {
                subtitleView.setText(entity.getPhoneNumber());
            } else if (entity.isVisible()) {
                subtitleView.setText(entity.getExtensionPhoneNumber());
            } else if (entity.isItemPinned()) {
                subtitleView.setText(entity.getWorkPhoneNumber());
            } else {
                subtitleView.setText(null);
            }

            avatarView.setShapeType(0);
            String avatarUrl = entity.getPicture();
            avatarView.setAvatar(avatarUrl, NameUtils.getIndexLetter(entity));
            // The status indicator shows only when the entry is online and
            // MeetFeatures.canShowParticipantPanel() is also true. Offline entries always hide it.
            avatarView.setShowStatus(entity.isOnline() ? MeetFeatures.canShowParticipantPanel() : false);
        }
    }
}
