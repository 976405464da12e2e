/*
 * Shows the user's categories on the shelf tab and opens the screens that create, manage or browse
 * them. newInstance stores a lazy-load flag and the showBack choice. onCreateViewLazy then sets
 * the layout, and setupViews wires up the action bar, the list and the presenter, with lists
 * reaching the screen through showCategories. The more button opens a popup that starts
 * CreateCategoryFragment or CategoryManagerFragment, and a group 15 context item opens a board's
 * category in CategoryListFragment. The presenter is detached in onDestroyView and released in
 * onDestroy.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.category.CategoryListFragment;
import com.belrazo.binder.ui.category.CategoryPickerFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderCategory;
import com.belrazo.binder.ui.vo.CategoryItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.widget.AdapterView;

import org.parceler.Parcels;

public class ShelfFragment extends BaseFragment implements View.OnClickListener, ShelfView {
    private static final String TAG = "l";

    private ListView listView;
    private ShelfAdapter adapter;
    private ShelfPresenter presenter;
    private ActionBarView actionBar;

    public static ShelfFragment newInstance(boolean showBack) {
        Bundle args = new Bundle();
        args.putBoolean("intent_boolean_lazyLoad", true);
        // hasBackArgument reads showBack to choose between a back button and no left button.
        args.putBoolean("showBack", showBack);
        ShelfFragment fragment = new ShelfFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ShelfPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.fragment_tab_shelf);
        setupViews();
    }

    private void setupViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Categories);
        if (hasBackArgument()) {
            actionBar.showLeftBackButton(R.string.Back);
        } else {
            actionBar.hideLeftButton();
        }
        actionBar.showRightImageButton(R.drawable.nav_more_button, NavigationUtils.dpToPx(this.getContext(), 10.0F));
        actionBar.setOnClickListener(this);
        listView = (ListView) super.findViewById(R.id.lv_shelf_list);
        adapter = new ShelfAdapter(this.getActivity());
        listView.setAdapter(adapter);
        View emptyView = super.findViewById(R.id.empty);
        // When the adapter has no rows, this empty view is shown in place of the list.
        listView.setEmptyView(emptyView);

        listView.setOnCreateContextMenuListener(this);

        // The adapter exists before attachView, so any list passed to showCategories has an
        // adapter to fill.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The right image button opens the popup menu anchored at it; the left text button
        // finishes the activity.
        if (viewId == R.id.btn_right_image) {
            showMenu(v);
        } else if (viewId == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public void showCategories(List<BinderCategory> categories) {
        // A lone personal category without items is not shown.
        List<BinderCategory> curList = new ArrayList<>();
        // Example: a list holding only a personal category with no items leaves curList empty, so
        // the empty view shows. The same category holding one board, or any list of two or more
        // categories, is copied whole.
        if (categories == null || categories.size() != 1 || !categories.get(0).getCategory().isPersonal() || !categories.get(0).getItems().isEmpty()) {
            curList.addAll(categories);
        }
        if (adapter != null) {
            // Notifications stay off during clear, addAll and sortCategories, so the list is
            // refreshed only once, after sorting.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(curList);
            adapter.sortCategories();
            adapter.notifyDataSetChanged();
        }
    }

    public void showMenu(View popupAnchor) {
        PopupMenu popup = new PopupMenu(getActivity(), popupAnchor);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ids 0 and 1 match the menu items added below: 0 starts CreateCategoryFragment
                // and 1 starts CategoryManagerFragment, both in the same host activity class.
                switch (item.getItemId()) {
                    case 0: {
                        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), CreateCategoryFragment.class.getName(), null, CreateCategoryFragment.TAG);
                        break;
                    }
                    case 1: {
                        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), CategoryManagerFragment.class.getName(), null, "category_mgr_fragment");
                    }
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
        popup.getMenu().add(0, 0, 0, R.string.add_category);
        popup.getMenu().add(0, 1, 0, R.string.manage_categories);
        popup.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int groupId = item.getGroupId();
        // Only group 15 items are handled here, and every item still goes on to the superclass.
        if (groupId == 15) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    public boolean handleContextItem(MenuItem item) {
        int itemId = item.getItemId();
        ContextMenuInfo menuInfo = item.getMenuInfo();

        switch (itemId) {
            case 0:
                // The board is read from the views: the row's tag holds a BinderListAdapter
                // ViewHolder, and the tag on that holder's name view holds the UserBoard. Item 1
                // does nothing.
                AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
                View v = acmi.targetView;
                BinderListAdapter.ViewHolder holder = (BinderListAdapter.ViewHolder) v.getTag();
                View tvName = holder.nameText;
                UserBoard sel = (UserBoard) tvName.getTag();
                openCategoryDetail(sel);
                break;
            case 1:
                break;
        }

        // Returns true for every item id.
        return true;
    }

    private void openCategoryDetail(UserBoard board) {
        if (board == null) {
            return;
        }
        if (presenter != null) {
            // The presenter is told about the board before the screen opens. The board's category,
            // if it has one, is passed as a parcel under UserCategoryVO; without a category the
            // arguments stay empty.
            presenter.loadCategory(board);
        }
        BoardCategory cat = board.getCategory();
        CategoryPickerFragment categoryFragment = new CategoryPickerFragment();
        Bundle args = new Bundle();
        if (cat != null) {
            CategoryItemVo oldCat = new CategoryItemVo();
            oldCat.loadFrom(cat);
            args.putParcelable("UserCategoryVO", Parcels.wrap(oldCat));
        }
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), CategoryListFragment.class.getName(), args, "category_mgr_fragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens here, after onDestroyView has already detached the view. The presenter
        // is set to null so no later call reaches it.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    private boolean hasBackArgument() {
        // Missing arguments or a missing key both mean no back button.
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("showBack", false);
    }
}
