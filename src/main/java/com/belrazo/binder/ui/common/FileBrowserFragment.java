/*
 * Browses a hierarchy one level at a time and lets the user check several leaf items for import.
 * Each opened level is a KeyedAdapter that openFolder pushes on navStack and shows in the list.
 * navigateBack pops a level and shows the one below it, or pops the whole fragment when no level
 * is left. Subclasses load items, build adapters, judge folders, formats and sizes, and receive
 * the checked items through fillAdapter when Import is pressed. The right action-bar button
 * switches between Cancel and Import as rows are checked, and each button's tag enum tells onClick
 * what to do.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.list.KeyedAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class FileBrowserFragment<T> extends BaseSupportFragment implements View.OnClickListener, ActionBarProvider,
        SwipeRefreshLayout.OnRefreshListener {
    protected ActionBarView actionBar;
    /**
     * One adapter per opened level, with the visible one on top. It is set to null in onDestroy,
     * and every method that reads it checks for null first.
     */
    protected Stack<KeyedAdapter<T>> navStack;
    /**
     * The adapter that openFolder or navigateBack last put into the list; item clicks and
     * getSelectedItems need it to be non-null.
     */
    protected KeyedAdapter<T> currentAdapter;
    /**
     * The last folder item the user clicked; openFolder hands it to the new level's adapter
     * through setValue.
     */
    protected T selectedItem;
    private SwipeRefreshLayout refreshLayout;

    public FileBrowserFragment(){
        navStack = new Stack<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_file_browser, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be an MXStackActivity, or this cast throws.
        actionBar = ((MXStackActivity)getActivity()).getActionBarView();
        // Multiple choice lets checked rows build up across clicks, and getSelectedItems later
        // reads them from the list.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        loadInitialItems();
    }

    /**
     * The user pulled the list down: the spinner shows until the subclass, which reloads the
     * level, calls setRefreshing(false).
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
    }

    protected void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the subclass state and the Cancel/Import choice, because the checked rows may
        // differ from when the fragment was last shown.
        onStateChanged();
        updateUploadButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the stack is null, so isAtRoot reports true and openFolder and navigateBack
        // return early.
        if(navStack != null) {
            this.navStack.clear();
            this.navStack = null;
        }
        this.currentAdapter = null;
    }

    private void refreshActionBar() {
        if (actionBar == null) return;
        // An empty stack means no level is open, so the left button is hidden; with one or more
        // levels open it becomes Back.
        if (isAtRoot()) {
            actionBar.hideLeftButton();
        } else {
            actionBar.showLeftTextButton(R.string.Back, NavAction.BACK);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean homeAsUpParam) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView bar) {
                // The bar passed in replaces the one taken from the activity, so later button
                // updates go to this bar.
                actionBar = bar;
                onStateChanged();
                updateUploadButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_left_text) {
            // The button's tag must be a NavAction (or null), or the cast throws.
            NavAction action = (NavAction)view.getTag();
            if (action == NavAction.SIGN_OUT) {
                onSignOut();
            } else if (action == NavAction.BACK) {
                navigateBack();
            }
        } else if (viewId == R.id.btn_right_text) {
            RightAction action = (RightAction)view.getTag();
            if (action == RightAction.CANCEL) {
                // Cancel closes the hosting activity with RESULT_CANCELED and no data.
                NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_CANCELED, null);
            } else if (action == RightAction.UPLOAD) {
                // Import passes every checked item at the current level to the subclass.
                List<T> items = getSelectedItems();
                fillAdapter(items);

            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // While no level is open, any row click reloads the initial items instead of selecting
        // anything.
        if (isAtRoot()) {
            loadInitialItems();
        } else if (currentAdapter != null) {
            T item = (T)l.getAdapter().getItem(position);
            // The list has already toggled the row's check, so a leaf that fails the format or
            // size test is unchecked again and a toast tells the user why. An accepted leaf only
            // refreshes the Cancel/Import button.
            if (!isFolder(item)) {
                if (!isFormatSupported(item))  {
                    l.setItemChecked(position, false);
                    NavigationUtils.showToast(getActivity(), getString(R.string.This_file_format_is_not_currently_supported));
                } else {
                    if (!isSizeExceeded(item)) {
                        updateUploadButton();
                    } else {
                        l.setItemChecked(position, false);
                        NavigationUtils.showToast(getActivity(), getString(R.string.You_have_exceeded_the_limit_on_file_size));
                    }
                }
            } else {
                // Folders are not treated as selections; they become selectedItem and go to the
                // subclass through onItemPicked.
                selectedItem = item;
                onItemPicked(item);
            }
        }
        // Runs after every click path, so the left button tracks the stack depth even when the
        // stack did not change.
        refreshActionBar();
        onStateChanged();
    }

    protected abstract void loadInitialItems();

    protected void replaceItems(final List<T> all) {
        // Does nothing until a level exists. The list keeps checked positions by index, so the
        // button is recomputed against the new contents.
        if (currentAdapter != null) {
            currentAdapter.clear();
            currentAdapter.addAll(all);
            updateUploadButton();
        }
    }

    protected abstract void onItemPicked(T item);

    protected abstract boolean isFolder(T item);

    protected abstract boolean isFormatSupported(T item);

    protected abstract boolean isSizeExceeded(T item);

    protected abstract void fillAdapter(List<T> items);

    protected void openFolder(String label) {
        // An empty label, or a fragment that has already been destroyed, opens nothing.
        if (TextUtils.isEmpty(label)) return;
        if (navStack == null) return;

        if(actionBar != null) {
            actionBar.setTitle(label);
            actionBar.showRightTextButton(R.string.Cancel, RightAction.CANCEL);
        }

        KeyedAdapter<T> adapter = createAdapter(label);
        currentAdapter = adapter;
        // setValue runs before the push, so the new level carries the folder item that led to it.
        currentAdapter.setValue(selectedItem);
        navStack.push(adapter);
        getListView().setAdapter(adapter);
    }

    protected abstract KeyedAdapter<T> createAdapter(final String label);

    /**
     * Example: with levels [A, B], B is popped and A is shown again under its own label. With only
     * [A], the pop empties the stack and the fragment itself is popped. An empty stack pops the
     * fragment straight away.
     */
    public void navigateBack() {
        if ( this.navStack == null) return;
        if (actionBar != null) {
            actionBar.showRightTextButton(R.string.Cancel, RightAction.CANCEL);
        }
        if (navStack.isEmpty()) {
            NavigationUtils.popFragment(getActivity());
        } else {
            navStack.pop();
            if (!navStack.isEmpty()) {
                refreshActionBar();
                onStateChanged();
                KeyedAdapter<T> adapter = navStack.peek();
                currentAdapter = adapter;
                super.getListView().setAdapter(adapter);
                if (actionBar != null) {
                    actionBar.setTitle(adapter.getLabel());
                }
            } else {
                NavigationUtils.popFragment(getActivity());
            }

        }
    }

    private SparseBooleanArray checkedPositions() {
        // getCheckedItemPositions can return null when the list has no choice mode, which
        // getSelectedItems checks for.
        return getListView() == null ? new SparseBooleanArray() : getListView().getCheckedItemPositions();
    }

    protected List<T> getSelectedItems() {
        List<T> selectedFiles = new ArrayList<T>();
        SparseBooleanArray checkedItems = checkedPositions();
        if (checkedItems == null) return selectedFiles;
        if (checkedItems.size() == 0) return selectedFiles;
        if (currentAdapter == null) return selectedFiles;
        for (int i = 0; i < checkedItems.size(); i++) {
            // The sparse array can keep entries for rows that were unchecked, with the value
            // false, so only true entries count.
            if (checkedItems.valueAt(i)) {
                int filePos = checkedItems.keyAt(i);
                // Skips checked positions past the current adapter's end; for example, position 5
                // is ignored when a replaced list holds only 3 items.
                if(filePos < getListView().getAdapter().getCount()) {
                    selectedFiles.add((T) getListView().getAdapter().getItem(filePos));
                }
            }
        }
        return selectedFiles;
    }

    private void updateUploadButton() {
        List<T> selectedFiles = getSelectedItems();
        if (actionBar == null) return;

        // No checked rows shows Cancel, and one or more shows Import.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            actionBar.showRightTextButton(R.string.Cancel, RightAction.CANCEL);
        } else {
            actionBar.showRightTextButton(R.string.Import, RightAction.UPLOAD);
        }
    }

    protected boolean isAtRoot() {
        // A destroyed fragment counts as being at the root.
        if(navStack == null) return true;
        return navStack.isEmpty();
    }

    public boolean hasParentLevel() {
        // True only with two or more levels, while isAtRoot is false with just one.
        return navStack != null && navStack.size() > 1;
    }

    protected void onStateChanged() {
    }

    protected void updateNavButtons(boolean signIn) {
        // Unlike refreshActionBar, Back appears here only from two levels up. Below that, the left
        // button is Sign Out when signIn is true and hidden otherwise.
        if (navStack == null ||navStack.size() < 2) {
            if(signIn) {
                actionBar.showLeftTextButton(getSignOutTextRes(), NavAction.SIGN_OUT);
            } else {
                actionBar.hideLeftButton();
            }
        } else {
            actionBar.showLeftTextButton(R.string.Back, NavAction.BACK);
        }
    }

    /**
     * Subclasses can override this to change the Sign Out label.
     */
    protected int getSignOutTextRes() {
        return R.string.Sign_Out;
    }

    protected abstract void onSignOut();

    /**
     * Tags for the right button, which onClick reads to choose between closing and importing.
     */
    private enum RightAction
    {
        CANCEL, UPLOAD
    }

    /**
     * Tags for the left button, read in onClick.
     */
    public enum NavAction
    {
        BACK, SIGN_OUT,
    }

    @Override public ListView getListView() {
        return super.getListView();
    }
}
