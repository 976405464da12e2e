package com.belrazo.binder.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Comparator;
import java.util.Locale;

/**
 * Rows of the device's address book (IndexedItem of ContentEntry): name, email or number, the
 * letter of the row's section above its first row, and either a check box (select mode) or an
 * Invite button that reports the row to the listener.
 */
public class ContactItemAdapter extends FilterableListAdapter<IndexedItem> implements SectionIndexer,
        View.OnClickListener {
    private static final String TAG = "ContactItemAdapter";

    /**
     * The letters of the index; "#" gathers every row that does not start with a letter.
     */
    private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    /**
     * Told when a row's Invite button is tapped.
     */
    public interface ContactSelectListener {
        void onContactSelected(IndexedItem contact);
    }

    private ContactSelectListener listener;
    private boolean selectMode;
    private boolean scrolling;

    /**
     * By section ("#" last), then by name ignoring case.
     */
    private final Comparator<IndexedItem> comparator = new Comparator<IndexedItem>() {
        @Override
        public int compare(IndexedItem item1, IndexedItem item2) {
            int section = sectionIndexOf(item1) - sectionIndexOf(item2);
            if (section != 0) {
                return section;
            }
            return nameOf(item1).compareToIgnoreCase(nameOf(item2));
        }
    };

    public ContactItemAdapter(Context context) {
        super(context);
    }

    public void setListener(ContactSelectListener listener) {
        this.listener = listener;
    }

    /**
     * In select mode rows show a check box instead of the Invite button.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * While the list flings, rows skip their avatars.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * Sorts the rows by section and name, and shows them again.
     */
    public void refreshItems() {
        sort(comparator);
    }

    /**
     * A case-insensitive substring of the name or of the email or number.
     */
    @Override
    protected boolean matches(IndexedItem item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }
        String filter = filterText.toString().toLowerCase(Locale.ENGLISH);
        return nameOf(item).toLowerCase(Locale.ENGLISH).contains(filter)
                || (item.getSubtitle() != null && item.getSubtitle().toLowerCase(Locale.ENGLISH).contains(filter));
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.non_belrazo_contact_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.catalog = (TextView) view.findViewById(R.id.catalog);
        holder.title = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatar = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.invite = (TextView) view.findViewById(R.id.invite_text);
        holder.invite.setText("+ " + SdkDelegate.getString(R.string.INVITE));
        holder.invite.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        IndexedItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        String name = nameOf(item);
        holder.title.setText(name);
        String subtitle = item.getSubtitle();
        holder.subtitle.setText(subtitle);
        holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        if (!scrolling) {
            holder.avatar.setAvatar((String) null, NameUtils.getInitials(name, null));
        }
        // The letter heads the first row of its section only.
        boolean first = getPositionForSection(getSectionForPosition(position)) == position;
        holder.catalog.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.catalog.setText(String.valueOf(SECTIONS.charAt(getSectionForPosition(position))));
        holder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(item.isSelected());
        holder.invite.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        holder.invite.setTag(item);
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof IndexedItem && listener != null) {
            listener.onContactSelected((IndexedItem) tag);
        }
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SECTIONS.length()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return sections;
    }

    /**
     * The first row of the section, or of the nearest section before it that has rows.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int section = sectionIndex; section >= 0; section--) {
            for (int i = 0; i < getCount(); i++) {
                if (sectionIndexOf(getItem(i)) == section) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexOf(getItem(position));
    }

    private static String nameOf(IndexedItem item) {
        String name = item.getName();
        return name != null ? name : "";
    }

    private static int sectionIndexOf(IndexedItem item) {
        String name = nameOf(item);
        char first = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        int index = SECTIONS.indexOf(first);
        return index >= 0 ? index : SECTIONS.length() - 1;
    }

    private static class ViewHolder {
        TextView catalog;
        TextView title;
        TextView subtitle;
        MXAvatarImageView avatar;
        CheckBox checkBox;
        TextView invite;
    }
}
