/*
 * Backs a sectioned, filterable list of IndexedItem contacts. Each row shows a name, an optional
 * subtitle and an avatar drawn from initials, and a section letter header appears only on the
 * first row of each section. sort() orders items by section and then by name, and the section
 * lookups expect that order. ContactFilter takes one snapshot of the full list into originalItems
 * and swaps each filtered result into items, with matchesFilter deciding each entry. Clicks on
 * views tagged with an IndexedItem are passed to the ContactSelectListener.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.indexFastScrollView.util.SectionKeyMatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactListAdapter extends FilterableListAdapter implements OnClickListener, SectionIndexer {
    /**
     * Twenty-seven labels, A to Z and then #. getSections returns one label per character, so
     * index 26 is the # bucket that getSectionForPosition returns for any non-letter section.
     */
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private boolean sectionHeadersEnabled = false;

    /**
     * Equal sections are ordered by name, ignoring case. Otherwise "@" sorts before every other
     * section and "#" after every other section, so "@" against "B" gives -1 and "#" against "B"
     * gives 1. All remaining sections compare by plain string order, so "A" comes before "B".
     */
    private Comparator<IndexedItem> sortComparator = new Comparator<IndexedItem>() {
        @Override
        public int compare(IndexedItem o1, IndexedItem o2) {
            if (o1.getSection().equals(o2.getSection())) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
            if (o1.getSection().equals("@") || o2.getSection().equals("#")) {
                return -1;
            }
            if (o1.getSection().equals("#") || o2.getSection().equals("@")) {
                return 1;
            }
            int c = o1.getSection().compareTo(o2.getSection());
            if (c != 0) {
                return c;
            }
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    };

    public ContactListAdapter(Context context) {
        super(context);
    }

    /**
     * Call this after adding items so each section forms one contiguous run. The header logic in
     * bindView and the forward scan in getPositionForSection both find the first row of a section
     * and depend on that layout.
     */
    public void sort() {
        super.sort(sortComparator);
    }

    @Override
    public void add(Object item) {
        // Routes through addItem, so null items and instances already present are dropped. The
        // cast throws ClassCastException for anything that is not an IndexedItem.
        addItem((IndexedItem)item);
    }

    @Override
    protected boolean matches(Object object) {
        return matchesFilter((IndexedItem)object);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        IndexedItem item = (IndexedItem) super.getItem(position);
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        bindContact(convertView, item);
        // A header shows only when this row is the first row that getPositionForSection returns
        // for the row's section. With rows "Amy", "Ann", "Bob", only rows 0 and 2 get a header,
        // provided the sections are sorted.
        int section = getSectionForPosition(position);
        int sectionPos = getPositionForSection(section);
        if (position == sectionPos) {
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(item.getSection());
        } else {
            holder.catalogView.setVisibility(View.GONE);
        }
    }

    /**
     * Always passes a null picture, so the avatar shows initials only, and presence status is
     * turned off. A blank detail hides the subtitle view rather than leaving an empty line.
     */
    private void bindContact(View convertView, IndexedItem item) {
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        String name = item.getName();
        holder.nameView.setText(name);
        String subtitle = item.getDetail();
        if (!TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        String letters = NameUtils.getInitials(name, null);
        holder.avatarView.setAvatar((String) null, letters);
        holder.avatarView.setShowStatus(false);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        View rowView = null;
        rowView = LayoutInflater.from(context).inflate(
                R.layout.non_belrazo_contact_list_item, null);
        // The holder is stored as the row's tag, and bindView and bindContact read it back instead
        // of looking up subviews again.
        ContactViewHolder holder = new ContactViewHolder();
        holder.catalogView = (TextView) rowView.findViewById(R.id.catalog);
        holder.nameView = (TextView) rowView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) rowView.findViewById(R.id.tv_subtitle);

        holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.user_avatar);

        holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
        // The checkbox is never shown in this list. The invite label is the INVITE string with "+
        // " in front.
        holder.checkBox.setVisibility(View.GONE);
        holder.inviteView = (BrandingTextView) rowView.findViewById(R.id.invite_text);
        holder.inviteView.setText("+ " + SdkDelegate.getString(R.string.INVITE));
        rowView.setTag(holder);

        ViewBinder.bind(this, rowView);
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused, so the same ContactFilter keeps its originalItems snapshot
        // across queries.
        if (filter == null) {
            filter = new ContactFilter();
        }
        return filter;
    }

    /**
     * A null item never matches, and an empty filterText matches everything. Otherwise the test is
     * a case-insensitive substring check, first on the name and then on the subtitle, so "an"
     * matches the name "Dana" or the subtitle "Sales Manager". An item with an empty name never
     * matches, even when its subtitle would.
     */
    protected boolean matchesFilter(IndexedItem item) {
        if (item == null) {
            return false;
        }

        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Locale.ENGLISH keeps lowercasing the same whatever the device locale is, so results do
        // not change under locales with special case rules.
        String filter = filterText.toString().toLowerCase(Locale.ENGLISH);
        name = name.toLowerCase(Locale.ENGLISH);

        if (name.indexOf(filter) != -1) {
            return true;
        }

        String subtitle = item.getSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            return false;
        }

        subtitle = subtitle.toLowerCase(Locale.ENGLISH);
        if (subtitle.indexOf(filter) != -1) {
            return true;
        }

        return false;
    }

    public void addItem(IndexedItem item) {
        if (item == null) {
            return;
        }

        // check if already has the same item
        int count = getCount();
        // The duplicate test compares references, not equals(). A different object with the same
        // contents is still added, and each add scans every current item.
        for (int i = 0; i < count; ++i) {
            IndexedItem existing = (IndexedItem) getItem(i);
            if (existing == item) {
                return;
            }
        }

        super.add(item);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Clicks on views whose tag is not an IndexedItem are ignored, as are all clicks while
        // listener is null.
        if (tag instanceof IndexedItem) {
            if (listener != null) {
                listener.onContactClicked((IndexedItem) tag);
            }
        }
    }

    @Override
    public Object[] getSections() {
        // Builds a new array on every call, with one single-character String per entry of
        // sectionLetters.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }

        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int headerStart = 0;
        // Walks from the requested section back toward section 0 and returns the first row of the
        // nearest section that has rows, so an empty section jumps to the start of an earlier one.
        // When the walk reaches index 0 from a later section, rows are tested against the digits 0
        // to 9 instead of "A". If nothing matches, the result is 0. Each step rescans every row.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                IndexedItem item = (IndexedItem) super.getItem(j);
                // An empty section string throws StringIndexOutOfBoundsException here.
                char firstChar = item.getSection().toUpperCase().charAt(0);
                if (i == 0 && sectionIndex != 0) {
                    // Falling back from a later section, the first section matches items whose
                    // section starts with a digit
                    for (int k = 0; k <= 9; k++) {
                        if (SectionKeyMatcher.matches(String.valueOf(firstChar), String.valueOf(k))) {
                            headerStart = j;
                            return headerStart;
                        }
                    }

                } else {
                    if (SectionKeyMatcher.matches(String.valueOf(firstChar),
                            String.valueOf(sectionLetters.charAt(i)))) {
                        headerStart = j;
                        return headerStart;
                    }
                }
            }
        }
        return headerStart;
    }

    @Override
    public int getSectionForPosition(int position) {
        IndexedItem item = (IndexedItem) super.getItem(position);
        char firstChar = item.getSection().charAt(0);
        // Only uppercase A to Z map to 0 to 25. Every other first character maps to 26, including
        // lowercase letters, digits, "@" and "#", so "C" gives 2 and "7" gives 26.
        if (firstChar >= 'A' && firstChar <= 'Z') {
            return firstChar - 'A';
        }

        return 26;
    }

    public void setSectionHeadersEnabled(boolean sectionHeadersEnabled) {
        this.sectionHeadersEnabled = sectionHeadersEnabled;
    }

    private class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The first filter pass copies the unfiltered items. Every later pass filters from
            // that copy, not from the already narrowed items list.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<IndexedItem>(items);
                }
            }

            if (TextUtils.isEmpty(prefix)) {
                ArrayList<IndexedItem> list;
                synchronized (lock) {
                    list = new ArrayList<IndexedItem>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<IndexedItem> list;
                synchronized (lock) {
                    list = new ArrayList<IndexedItem>(originalItems);
                }
                final int count = list.size();
                final ArrayList<IndexedItem> newValues = new ArrayList<IndexedItem>();

                for (int i = 0; i < count; i++) {
                    final IndexedItem value = list.get(i);
                    // The match is decided by matchesFilter, which reads filterText. The prefix
                    // argument only chooses between this branch and returning the whole list.
                    if (matchesFilter(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // noinspection unchecked
            items = (List<?>) results.values;
            // A non-empty result refreshes the list. An empty one invalidates the data set
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

    private static class ContactViewHolder {
        TextView catalogView;
        TextView nameView;
        public TextView subtitleView;
        public BrandingTextView inviteView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
    }

    public interface ContactSelectListener {
        public void onContactClicked(IndexedItem item);
    }

    /**
     * While this is null, onClick drops every click.
     */
    private ContactSelectListener listener;
}
