/*
 * Shows one row per BinderCategory, each with a title, a horizontal strip of that category's
 * binders, an arrow and an "add binders" button. For each row, bind builds a fresh
 * BinderListAdapter, sets its display mode from the category type, then fills and sorts it. It
 * also wires item clicks to open the binder, and a context menu that offers to set the binder's
 * category. The arrow and button carry the row's BoardCategory as their tag, and onClick reads
 * that tag back to open the binder selection screen for that category. sortCategories orders the
 * rows by category type, highest first.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.category.CategoryPickerFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.vo.BinderCategory;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Comparator;

import org.parceler.Parcels;

public class ShelfAdapter extends ItemListAdapter<BinderCategory> implements View.OnClickListener {
    private static final String TAG = "q";
    /**
     * Kept so that navigation started from clicks in the nested strips uses the adapter's own
     * context rather than a row's.
     */
    private Context adapterContext;

    public ShelfAdapter(Context context) {
        super(context);
        adapterContext = context;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Log.d(TAG, "bindView(), position = {}", position);
        BinderCategory category = getItem(position);
        int type = getItemViewType(position);
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
        // getItemViewType always returns 0, so every row is bound; the click listeners below are
        // set again on each bind, after bind has set the tags they read.
        if (type == 0) {
            holder.bind(context, category, position);
        }
        holder.arrow.setOnClickListener(this);
        holder.moreButton.setOnClickListener(this);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        Log.d(TAG, "newView(), position = {}", position);
        View view = null;
        CategoryViewHolder holder = this.new CategoryViewHolder();
        int type = getItemViewType(position);
        if (type == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.row_shelf_item, null);
            holder.title = (TextView) view.findViewById(R.id.tv_shelf_item_title);
            holder.binderList = (HListView) view.findViewById(R.id.lv_shelf_item_binders_list);
            holder.moreButton = (TextView) view.findViewById(R.id.tv_shelf_item_more);
            holder.arrow = (ImageView) view.findViewById(R.id.iv_shelf_item_arrow);
        }
        ViewBinder.bind(this, view);
        // bindView casts this tag back to CategoryViewHolder on every rebind.
        view.setTag(holder);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A single row layout, so newView always inflates row_shelf_item.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class CategoryViewHolder {
        public TextView title;
        public HListView binderList;
        public TextView moreButton;
        public ImageView arrow;
        /**
         * Replaced on every bind, and the item click and context menu listeners read this field
         * when they fire, so they always use the adapter for the row's current category.
         */
        private BinderListAdapter binderAdapter = null;

        public void bind(Context context, BinderCategory category, int position) {
            title.setText(category.getTitle());
            moreButton.setText(SdkDelegate.getString(R.string.add_binders));
            // A new adapter on each bind means the strip shows exactly this category's current
            // items, sorted newest first by BinderListAdapter's comparator.
            binderAdapter = new BinderListAdapter(context);
            binderAdapter.setDisplayMode(category.getType());
            binderAdapter.addAll(category.getItems());
            binderAdapter.sortBinders();
            binderList.setAdapter(binderAdapter);

            binderList.setFocusable(false);
            binderList.setClickable(false);
            binderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes binderAdapter, which was sorted before being set, so it
                    // matches the order shown in the strip.
                    Navigator.navigateToBinderScreen(adapterContext, binderAdapter.getItem(position));
                }
            });

            binderList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    if (binderList == null || binderAdapter == null)
                        return;

                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int pos = info.position;
                    UserBoard binder = binderAdapter.getItem(pos);
                    if (binder != null) {
                        // Two-member conversations get no menu; every other binder gets a single
                        // item, in group 15 with id 0, labelled with set_category.
                        if (binder.isConversation() && binder.getTotalMembers() == 2) {
                            return;
                        }

                        menu.add(15, 0, 0, R.string.set_category);
                        return;
                    }
                }

            });

            // Only categories of type 0 and 3 show the arrow and button, and only they get the
            // category set as the views' tag, which onClick later reads.
            if (category.getType() == 0 || category.getType() == 3) {
                arrow.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                arrow.setTag(category.getCategory());
                moreButton.setTag(category.getCategory());
            } else {
                arrow.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Orders by type descending, so a category of type 5 comes before one of type 4, which comes
     * before type 0; equal types compare as 0.
     */
    private Comparator<BinderCategory> categoryComparator = new Comparator<BinderCategory>() {
        @Override
        public int compare(BinderCategory lhs, BinderCategory rhs) {
            int type1 = lhs.getType();
            int type2 = rhs.getType();
            if (type1 < type2) {
                return 1;
            } else if (type1 > type2) {
                return -1;
            }
            return 0;
        }
    };

    public void sortCategories() {
        super.sort(categoryComparator);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_shelf_item_arrow || id == R.id.tv_shelf_item_more) {
            // The tag set in bind is the row's BoardCategory; when it is null, the opened screen
            // gets an empty bundle with no category.
            BoardCategory category = (BoardCategory) view.getTag();

            new CategoryPickerFragment();
            Bundle arg = new Bundle();
            if (category != null) {
                CategoryItemVo vo = new CategoryItemVo();
                vo.loadFrom(category);
                arg.putParcelable("UserCategoryVO", Parcels.wrap(vo));
            }

            // Opens SelectBindersFragment in the stack activity class that FragmentTypes gives,
            // under the tag "category_add_binders_fragment", passing the category, if any, under
            // the "UserCategoryVO" key.
            NavigationUtils.startStackActivity(adapterContext, FragmentTypes.getActivityClass(8), SelectBindersFragment.class.getName(), arg,
                    "category_add_binders_fragment");
        }
    }

}
