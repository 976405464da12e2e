/*
 * Shows OrderedItem entries as people rows with a checkbox. createView inflates the row and fills
 * a PeopleRowHolder, which it stores in the tag. bindView reads that holder back and fills the
 * name, avatar, selection and a subtitle built from several item fields. This adapter always hides
 * the row's catalog header, call button and status label.
 */
package com.belrazo.binder.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class PeopleListAdapter extends FilterableListAdapter<OrderedItem> {
    private class PeopleRowHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        ImageButton callButton;
        CheckBox checkBox;
        TextView statusView;
    }

    /**
     * Read at bind time; the setter does not refresh the list, so rows already shown keep their
     * checkbox state until they are bound again.
     */
    private boolean hideCheckbox = false;

    public PeopleListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        OrderedItem item = super.getItem(position);

        PeopleRowHolder holder = (PeopleRowHolder) view.getTag();

        // Catalog, call button and status are hidden on every bind. Only title, avatar, checkbox
        // and subtitle carry data.
        holder.catalogView.setVisibility(View.GONE);
        holder.titleView.setText(item.getFullName());
        holder.avatarView.setShapeType(0);
        // The avatar gets the picture and an index letter taken from the item.
        holder.avatarView.setAvatar(item.getPicture(), NameUtils.getIndexLetter(item));
        holder.callButton.setVisibility(View.GONE);
        if (hideCheckbox) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // The checkbox's checked state follows isSelected even when the checkbox is hidden.
        holder.checkBox.setChecked(item.isSelected());
        holder.statusView.setVisibility(View.GONE);

        // Worked cases: subtitle "Sales" with description "Lead" gives "Sales | Lead". An empty
        // subtitle with "Lead" gives "Lead". "Sales" with an empty description stays "Sales". If
        // both are empty, the contact info is used.
        String subtitle = item.getSubtitle();
        String desc = item.getDescription();
        if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(desc))
            subtitle = String.format("%s | %s", subtitle, desc);
        else if (TextUtils.isEmpty(subtitle))
            subtitle = !TextUtils.isEmpty(desc) ? desc : item.getContactInfo();
        // If the contact info is empty as well, the subtitle line is hidden rather than left
        // blank.
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }


    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        PeopleRowHolder holder = new PeopleRowHolder();
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.people_list_item, null);
        holder.catalogView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);
        // Set once here because bindView only hides the status view and never changes its text.
        holder.statusView.setText(R.string.Pending);
        ViewBinder.bind(this, view);
        view.setTag(holder);
        return view;
    }

    public void setHideCheckbox(boolean hide) {
        hideCheckbox = hide;
    }

}
