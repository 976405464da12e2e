/*
 * Supplies the rows of a timeline filter list: three fixed pseudo-categories (all, favorites,
 * unread) followed by the board categories that are neither personal nor public. addAll rebuilds
 * the whole list, and the comparator keeps the three fixed entries on top, then sorts names
 * case-insensitively with names containing Chinese characters placed after the rest. updateCounts
 * fills the totals shown on the fixed rows, while every other row shows its category's rank.
 * setSelectedFilter decides which row bindView paints in the branding color. Neither updateCounts
 * nor setSelectedFilter triggers a redraw by itself.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterAdapter extends ItemListAdapter<BoardCategory> {
    /**
     * Sentinel entries that the comparator, getItemViewType and bindView recognise by identity
     * (==), not by content. They are static, so every adapter instance shares the same three
     * objects.
     */
    public static final BoardCategory allItem = new BoardCategory();
    public static final BoardCategory favoritesItem = new BoardCategory();
    public static final BoardCategory unreadItem = new BoardCategory();

    /**
     * Totals for the three fixed rows. They stay 0, which hides the count, until updateCounts
     * runs.
     */
    private int allCount = 0;
    private int favoritesCount = 0;
    private int unreadCount = 0;

    /**
     * When null, no row is drawn as selected.
     */
    private BoardCategory selectedFilter;

    /**
     * Orders all, favorites, unread, then the remaining categories. Example: for "Zeta", "alpha"
     * and a name containing Chinese characters, the result is alpha, Zeta, then the Chinese name.
     */
    private Comparator<BoardCategory> filterComparator = new Comparator<BoardCategory>() {

        public int compare(BoardCategory filter0, BoardCategory filter1) {
            if (filter0 == allItem)
                return -1;
            if (filter1 == allItem)
                return 1;

            if (filter0 == favoritesItem)
                return -1;
            if (filter1 == favoritesItem)
                return 1;

            if (filter0 == unreadItem)
                return -1;
            if (filter1 == unreadItem)
                return 1;

            String name0 = filter0.getName();
            String name1 = filter1.getName();

            // sort chinese characters at last
            if (NameUtils.containsChinese(name0) && !NameUtils.containsChinese(name1))
                return 1;
            if (NameUtils.containsChinese(name1) && !NameUtils.containsChinese(name0))
                return -1;

            // Both names are on the same side of the Chinese rule here, so plain case-insensitive
            // order decides.
            return name0.compareToIgnoreCase(name1);
        }
    };

    /**
     * Both branding values are read once, when the adapter is built, and reused for every
     * highlighted row.
     */
    private final ColorFilter selectedColorFilter = BrandingManager.getInstance()
            .getBrandingColorFilter();
    private final int selectedColor = BrandingManager.getInstance().getBrandingColor();

    public FilterAdapter(Context context) {
        super(context);
    }

    /**
     * Counts are taken from the board list rather than from the categories. Example: with three
     * boards, where one is a favorite with 5 unread and another has 0 unread, the totals become
     * all 3, favorites 1 and unread 1.
     */
    public void updateCounts(List<UserBoard> boards) {
        if (boards == null)
            return;

        // The favorite and unread totals are reset first so that repeated calls do not accumulate.
        // allCount is simply overwritten below.
        favoritesCount = 0;
        unreadCount = 0;
        for (UserBoard board : boards) {
            if (board.isFavorite())
                favoritesCount++;

            if (board.getFeedUnreadCount() > 0)
                unreadCount++;
        }
        allCount = boards.size();
    }

    @Override
    public void addAll(Collection<? extends BoardCategory> objects) {
        setNotifyOnChange(false);
        clear();
        // super.add is used so that the fixed entries skip filterVisible. Otherwise they would be
        // treated like ordinary categories.
        super.add(allItem);
        super.add(favoritesItem);
        super.add(unreadItem);
        super.addAll(filterVisible(objects));
        // The sort, not the insertion order, is what keeps the three fixed entries at the top.
        sort(filterComparator);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list, so the caller's collection is left unchanged.
     */
    private List<BoardCategory> filterVisible(Collection<? extends BoardCategory> array) {
        List<BoardCategory> list = new ArrayList<BoardCategory>();
        for (BoardCategory i : array) {
            // filter personal and public category
            if (i.isPersonal() || i.isPublicCategory())
                continue;
            list.add(i);
        }

        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: the sentinels are matched first by identity, then public
        // before team before personal. A category that is both public and team therefore gets type
        // 3.
        BoardCategory filter = getItem(position);
        if (filter == allItem) {
            return 0;
        } else if (filter == favoritesItem) {
            return 1;
        } else if (filter == unreadItem) {
            return 2;
        } else if (filter.isPublicCategory()) {
            return 3;
        } else if (filter.isTeamCategory()) {
            return 4;
        } else if (filter.isPersonal()) {
            return 5;
        } else
            return 6;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 6), so that recycled rows are
        // matched to their own type.
        return 7;
    }

    /**
     * The selected row uses the branding color and every other row uses dark gray, for both the
     * name and the count.
     */
    private int filterColor(Context ctx, BoardCategory filter) {
        if (isSelected(filter)) {
            return selectedColor;
        }
        return ContextCompat.getColor(ctx, R.color.mxDarkgray);
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        BoardCategory filter = super.getItem(position);
        if (filter == null) {
            return;
        }

        // The holder was attached as the tag in newView.
        FilterViewHolder holder = (FilterViewHolder) view.getTag();
        holder.nameView.setTextColor(filterColor(context, filter));
        holder.countView.setTextColor(filterColor(context, filter));

        // The count defaults to 0, which hides it. The visibility resets matter because recycled
        // rows reach this method already bound to an earlier item.
        int count = 0;
        holder.icon.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);

        switch (getItemViewType(position)) {
            case 0:
                holder.icon.setImageResource(R.drawable.common_timeline);
                holder.nameView.setText(R.string.All);
                count = allCount;
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.common_dropdown_favorite);
                holder.nameView.setText(R.string.Favorites);
                count = favoritesCount;
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.common_dropdown_unread);
                holder.nameView.setText(R.string.Unread);
                count = unreadCount;
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                // Public categories get the Business label in parentheses, for example "Sales(" +
                // label + ")".
                holder.nameView
                        .setText(filter.getName() + "(" + view.getResources().getString(R.string.Business) + ")");
                // For real categories the displayed number is the category's rank, not a board
                // total.
                count = filter.getRank();
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.common_dropdown_team);
                holder.nameView.setText(filter.getName());
                count = filter.getRank();
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameView.setText(R.string.Default_Category);
                count = filter.getRank();
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.common_dropdown_category);
                holder.nameView.setText(filter.getName());
                count = filter.getRank();
                break;
        }
        // Unselected rows get a null filter, so that a recycled row does not keep an earlier tint.
        holder.icon.setColorFilter(isSelected(filter) ? selectedColorFilter : null);
        // INVISIBLE rather than GONE keeps the count's space in the layout, so the names stay
        // aligned.
        holder.countView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.countView.setText(String.valueOf(count));
    }

    private boolean isSelected(BoardCategory filter) {
        // Selection uses BoardCategory.equals, and the null check lets the selection be cleared.
        return (selectedFilter != null && selectedFilter.equals(filter));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {

        FilterViewHolder holder = new FilterViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        holder.icon = (ImageView) view.findViewById(R.id.filter_icon);
        holder.nameView = (TextView) view.findViewById(R.id.filter_name);
        holder.countView = (TextView) view.findViewById(R.id.filter_num);

        // The holder is stored as the tag because bindView reads it back with a cast.
        if (view != null) {
            view.setTag(holder);
        }

        return view;
    }

    public void setSelectedFilter(BoardCategory filter) {
        this.selectedFilter = filter;
    }

    static {
        // Each sentinel gets its own random id and the same object id.
        allItem.setId(UUID.randomUUID().toString());
        allItem.setObjectId("mock");
        favoritesItem.setId(UUID.randomUUID().toString());
        favoritesItem.setObjectId("mock");
        unreadItem.setId(UUID.randomUUID().toString());
        unreadItem.setObjectId("mock");
    }

    /**
     * Keeps the child views found in newView so that bindView can update them without looking them
     * up again.
     */
    private static class FilterViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView countView;
    }
}
