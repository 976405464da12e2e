/*
 * Feeds a filter list of board categories, one row per category showing its name and rank, with
 * the selected row drawn in the branding color. Each category falls into one of four view types
 * (public, team, personal, other). That type picks the label format in bindView and the sort order
 * that updateCategories applies. The owner supplies data through updateCategories and marks the
 * active filter through setSelectedCategory. newView builds each row with its ViewHolder, and
 * bindView fills it.
 */
package com.belrazo.binder.ui.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.EntityUtils;

import java.util.Comparator;
import java.util.List;

/**
 * Adapter for category filter
 *
 */
public class CategoryFilterAdapter extends ItemListAdapter<BoardCategory> {

    /**
     * Caches the row's views; stored as the row tag in newView and read back in bindView.
     */
    private class ViewHolder {

        private final ImageView icon;
        private final TextView nameView;
        private final TextView countView;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.filter_icon);
            nameView = (TextView) view.findViewById(R.id.filter_name);
            countView = (TextView) view.findViewById(R.id.filter_num);
        }
    }

    /**
     * If true, business and team categories will not be added to filter
     */
    private boolean hideDefaults = false;

    /**
     * Category drawn in the branding color; null means no row is highlighted.
     */
    private BoardCategory selectedCategory = null;

    /**
     * Sorts by the view type of each category's current row, so public categories come first, then
     * team, then personal, then the rest; differences of values 0 to 3 cannot overflow. Example: a
     * team category (1) against a public one (0) gives 1, so the public one is placed ahead.
     */
    private Comparator<? super BoardCategory> categoryOrder = new Comparator<BoardCategory>() {

        @Override
        public int compare(BoardCategory category1, BoardCategory category2) {
            return (getItemViewType(getPosition(category1)) - getItemViewType(getPosition(category2)));
        }

    };

    /**
     * Branding color read once in the constructor and used for the selected row's text.
     */
    private final int defaultColor;

    /**
     * Constructs adapter
     *
     * @param context       context
     * @param hideDefaults  if true, business and team categories will not be added to filter
     */
    public CategoryFilterAdapter(final Context context, final boolean hideDefaults) {
        super(context);
        this.hideDefaults = hideDefaults;
        this.defaultColor = BrandingManager.getInstance().getBrandingColor();
    }

    /**
     * Checks public, then team, then personal, so a category flagged as more than one takes the
     * first match; anything else is type 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isPublicCategory()) {
            return 0;
        }
        if (getItem(position).isTeamCategory()) {
            return 1;
        }
        if (getItem(position).isPersonal()) {
            return 2;
        }
        return 3;
    }

    /**
     * Reports seven view types; getItemViewType only yields values 0 to 3, which lie within that
     * count.
     */
    @Override
    public int getViewTypeCount() {
        return 8 - 1;
    }

    @Override
    protected void bindView(final View view, final Context context, final int position) {
        final BoardCategory category = super.getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The icon is hidden for every row, whatever its type.
        holder.icon.setVisibility(View.GONE);
        // Text defaults to dark gray; only the row matching selectedCategory gets the branding
        // color.
        int color = SdkDelegate.getColor(R.color.mxDarkgray);
        if (isSelected(category)) {
            color = defaultColor;
        }
        if (category != null) {
            switch (getItemViewType(position)) {
                case 0:
                    // Public categories carry the business label in parentheses, e.g. a category
                    // named Sales shows as Sales(Business).
                    holder.nameView.setText(category.getName() + "(" + SdkDelegate.getString(R.string.Business) + ")");
                    holder.nameView.setTextColor(color);
                    // In every type the count column shows the category's rank as text.
                    holder.countView.setText(String.valueOf(category.getRank()));
                    holder.countView.setTextColor(color);
                    break;
                case 1:
                    holder.nameView.setTextColor(color);
                    holder.nameView.setText(category.getName());
                    holder.countView.setText(String.valueOf(category.getRank()));
                    holder.countView.setTextColor(color);
                    break;
                case 2:
                    holder.nameView.setTextColor(color);
                    // Personal categories show the fixed default category label instead of their
                    // own name.
                    holder.nameView.setText(R.string.Default_Category);
                    holder.countView.setText(String.valueOf(category.getRank()));
                    holder.countView.setTextColor(color);
                    break;
                case 3:
                    holder.nameView.setTextColor(color);
                    holder.nameView.setText(category.getName());
                    holder.countView.setText(String.valueOf(category.getRank()));
                    holder.countView.setTextColor(color);
                    break;
            }
        }
    }

    private boolean isSelected(BoardCategory category) {
        // With nothing selected every row is unselected; otherwise EntityUtils.areEntitiesEqual
        // decides the match.
        if (selectedCategory == null) {
            return false;
        }
        return EntityUtils.areEntitiesEqual(selectedCategory, category);
    }

    /**
     * Sets selected category
     *
     * @param category selected category.
     */
    public void setSelectedCategory(final BoardCategory category) {
        // Only stores the value; rows show the new highlight the next time they are bound.
        this.selectedCategory = category;
    }

    @Override
    protected View newView(final Context context, final int position, final ViewGroup parent, final int viewType) {
        // The row is inflated without a parent; its holder is stored as tag for bindView.
        final View view = inflater.inflate(R.layout.timeline_filter_item, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    /**
     * Updates categories list
     *
     * @param categories categories to add to list.
     */
    public void updateCategories(final List<BoardCategory> categories) {
        // Adds to whatever the adapter already holds; nothing here removes earlier items.
        if (hideDefaults) {
            for (final BoardCategory category : categories) {
                // With hideDefaults set, team and public categories are skipped, e.g. [personal A,
                // team B, public C] adds only A.
                if (category.isTeamCategory() || category.isPublicCategory()) {
                    continue;
                }
                super.add(category);
            }
        } else {
            super.addAll(categories);
        }
        // Sorting runs after every update, so the whole list, older items included, is regrouped
        // by type; with hideDefaults off, the example above ends as C, B, A.
        super.sort(categoryOrder);
    }

}
