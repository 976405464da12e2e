/*
 * Holds the rows in the FilterableListAdapter's list and orders them only when sortItems is
 * called. The order puts the "@" section first and "#" last, other sections in string order, then
 * team names ignoring case. bindView draws a section header only on the first row of each section,
 * found by matching first characters through getSectionForPosition and getPositionForSection.
 * Filtering copies the full list into originalItems once, then rebuilds items from that copy using
 * matchesQuery against the current filterText, so setFilterText must come before the filter is
 * applied.
 */
package com.belrazo.binder.ui.team;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for team rows. Each item is an IndexedItem whose value is a UserTeam. Rows are grouped by
 * section, skipped on add when already present, and filtered by name substring.
 */
public class TeamListAdapter extends FilterableListAdapter
    implements SectionIndexer
{
    private static final String TAG = "b";

    /**
     * Set by the fragment before the adapter is attached. bindView shows either the checkbox or
     * the accessory image, never both.
     */
    private boolean showCheckBoxes = false;
    private TeamListAdapterListener listener;

    /**
     * Stored in each row's tag by createView, so bindView reuses the looked-up views.
     */
    private static class TeamViewHolder
    {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        ImageView accessoryView;
    }

    /**
     * Trace: sections "@", "B", "#", "A" sort to "@", "A", "B", "#". Two rows in "A" named "beta"
     * and "Alpha" sort as Alpha, beta. The special cases run first, so "@" and "#" are placed by
     * rule, not by character code.
     */
    private Comparator<IndexedItem> itemComparator = new Comparator<IndexedItem>()
    {
        @Override
        public int compare(IndexedItem lhs, IndexedItem rhs)
        {
            return compareItems(lhs, rhs);
        }

        public int compareItems(IndexedItem lhs, IndexedItem rhs)
        {
            if (lhs.getSection().equals("@") && !rhs.getSection().equals("@")) {
                return -1;
            }
            if (rhs.getSection().equals("#") && !lhs.getSection().equals("#")) {
                return -1;
            }
            if (lhs.getSection().equals("#") && !rhs.getSection().equals("#")) {
                return 1;
            }
            if (rhs.getSection().equals("@") && !lhs.getSection().equals("@")) {
                return 1;
            }
            // Reached when both sections are ordinary or both are the same special one; equal
            // sections fall through to the name comparison.
            int order = lhs.getSection().compareTo(rhs.getSection());
            if (order != 0) {
                return order;
            }
            // Every value is cast to UserTeam; any other value type throws ClassCastException here.
            order = ((UserTeam)lhs.getValue()).getName().compareToIgnoreCase(((UserTeam)rhs.getValue()).getName());
            return order;
        }
    };

    public TeamListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected boolean matches(Object object)
    {
        // Delegates to matchesQuery, so it follows the same filterText rule.
        return matchesQuery((IndexedItem) object);
    }

    @Override
    public void add(Object item)
    {
        // Sends every add through the duplicate check.
        addUniqueItem((IndexedItem)item);
    }

    public void addUniqueItem(IndexedItem item)
    {
        Object value = item.getValue();
        // Linear scan by value equality, so adding n items costs O(n²) comparisons. A duplicate is
        // logged and dropped, and the first copy is kept.
        for (int i = 0; i < this.getCount(); i++) {
            if (((IndexedItem)getItem(i)).getValue().equals(value)) {
                Log.d(TAG, "add: has the item");
                return;
            }
        }
        super.add(item);
    }

    /**
     * Returns the adapter position of the first row whose value equals team, or -1. These
     * positions do not count ListView header rows.
     */
    public int indexOfTeam(Entity team){
        for (int i = 0; i < this.getCount(); i++) {
            if (((IndexedItem<UserTeam>)getItem(i)).getValue().equals(team)) {
                Log.d(TAG, "add: has the item");
                return i;
            }
        }
        return -1;
    }

    public void sortItems()
    {
        // Sorting is not automatic; callers run it after adding items.
        super.sort(itemComparator);
    }


    @Override
    public int getPositionForSection(int section)
    {
        // Returns the first row whose upper-cased section initial equals the given character code,
        // e.g. 65 ('A') finds the first row in section "A". Returns -1 when there is none.
        for (int i = 0; i < super.getCount(); i++) {
            IndexedItem indexedItem = (IndexedItem)super.getItem(i);
            String indexString = indexedItem.getSection();
            if (indexString.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Returns the first character of the section as an int, e.g. "B" gives 66; an empty
        // section string throws.
        return (((IndexedItem)super.getItem(position)).getSection()).charAt(0);
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int type)
    {
        TeamViewHolder viewHolder = new TeamViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
        viewHolder.catalogView = (TextView)view.findViewById(R.id.catalog);
        viewHolder.titleView = (TextView)view.findViewById(R.id.tv_title);
        viewHolder.subtitleView = (TextView)view.findViewById(R.id.tv_subtitle);
        viewHolder.indicatorView = (ImageView)view.findViewById(R.id.iv_indicator);
        viewHolder.avatarView = (MXAvatarImageView) view.findViewById(R.id.team_avatar);
        // Border width 1 in opaque light grey.
        viewHolder.avatarView.setBorder(1, 0xFFDDDDDD);
        viewHolder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        viewHolder.accessoryView = (ImageView) view.findViewById(R.id.iv_accessory);
        // Ties the row to this adapter; the fragment calls ViewBinder.unbind(adapter) in
        // onDestroy.
        ViewBinder.bind(this, view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, Context context, int position)
    {
        final TeamViewHolder viewHolder = (TeamViewHolder)view.getTag();
        IndexedItem item = (IndexedItem)getItem(position);
        // The value is cast to UserTeam, so every row must hold a team.
        UserTeam team = (UserTeam) item.getValue();
        String name = team.getName();
        boolean showOwner = team.isOwner();
        if(showOwner){
            // Teams the user owns get the localized "Owned" label, which has its parentheses.
            name += " " + SdkDelegate.getString(R.string.Owned);
        }
        viewHolder.titleView.setText(name);
        // The subtitle is the member count, a space and the Members string, e.g. 5 followed by
        // that string.
        viewHolder.subtitleView.setText(team.getMembersCount()+" " + SdkDelegate.getString(R.string.Members));

        viewHolder.avatarView.setShapeType(0);
        viewHolder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);

        viewHolder.checkBox.setVisibility(showCheckBoxes ? View.VISIBLE : View.GONE);
        // Shows the item's own selected flag, which the fragment's toggleChecked flips.
        viewHolder.checkBox.setChecked(item.isSelected());

        viewHolder.accessoryView.setVisibility(showCheckBoxes ? View.GONE : View.VISIBLE);

        bindSectionHeader(item, viewHolder, position);
    }


    @Override
    public Filter getFilter()
    {
        // Created on first request and reused after that.
        if (filter == null) {
            filter = new TeamFilter();
        }

        return filter;
    }

    public void setListener(TeamListAdapterListener lsn)
    {
        listener = lsn;
    }

    private class TeamFilter extends Filter
    {

        @Override
        protected FilterResults  performFiltering(CharSequence query)
        {
            FilterResults results = new FilterResults();
            // The unfiltered list is copied once, on the first filter pass. Every later pass
            // starts from that copy.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<Object>(items);
                }
            }
            // An empty query gives a fresh copy of the whole snapshot.
            if (TextUtils.isEmpty(query)) {
                List<Object> list;
                synchronized (lock) {
                    list = new ArrayList<Object>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String filter = query.toString().toLowerCase();
                List<Object> list;
                synchronized (lock) {
                    list = new ArrayList<Object>(originalItems);
                }
                int count = list.size();
                final List<Object> newValues = new ArrayList<Object>();
                // matchesQuery reads the adapter's filterText field, which the fragment sets just
                // before applying the filter.
                for (int i = 0; i < count; i++) {
                    IndexedItem item = (IndexedItem)list.get(i);
                    if (matchesQuery(item)) {
                        newValues.add(item);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence query, FilterResults results)
        {
            //noinspection unchecked
            items = (List<Object>) results.values;
            // When nothing matches, the data set is invalidated instead of notified as changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    protected boolean matchesQuery(IndexedItem<Entity> item)
    {
        if (item == null) {
            return false;
        }
        // Empty filter text accepts every non-null item. Once a filter is set, an item with an
        // empty name is rejected.
        if (TextUtils.isEmpty(filterText)) {
            return true;
        }

        String token = item.getName();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // Case-insensitive substring test under English locale rules, e.g. filter "ea" matches
        // "Team A".
        String lowerToken = token.toLowerCase(Locale.ENGLISH);
        String lowerFilter = filterText.toString().toLowerCase(Locale.ENGLISH);
        if (lowerToken.indexOf(lowerFilter) != -1) {
            return true;
        }
        return false;
    }

    public void setShowCheckBoxes(final boolean show)
    {
        showCheckBoxes = show;
    }

    public void removeTeam(Entity item){
        for (int i = 0; i < this.getCount(); i++) {
            // Matches by reference rather than equals, and removes only the first match.
            if ( ((IndexedItem<UserTeam>)getItem(i)).getValue() == item) {
                super.remove(getItem(i));
                break;
            }
        }
    }

    private void bindSectionHeader(IndexedItem item, TeamViewHolder viewHolder, int position)
    {
        // Only the first row of a section shows the header, e.g. rows A1, A2, B1 show headers on
        // A1 and B1.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(item.getSection());
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }
    }

    public interface TeamListAdapterListener {
    }
}
