/*
 * Lets the user rename, delete and drag-reorder their own categories in a drag-sort list. onCreate
 * builds a CategoryManagerPresenterImpl and calls attachData, which creates its model.
 * onViewCreated sets up the adapter and then attaches this fragment as the view, which starts
 * loading, and onDestroyView detaches it. A tap or long press on a row opens a context menu. Each
 * choice opens an AlertDialogFragment whose tag and arguments carry the action and the category
 * ids, and getView and onClickPositive read them back to pass a rename or delete to the presenter.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

public class CategoryManagerFragment extends BaseSupportFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionBarProvider,
        CategoryListView {
    private CategoryManagerPresenter presenter;
    /**
     * Null until onViewCreated; the methods that fill or read it check for null, except the drop
     * listener, which is installed only after the adapter exists.
     */
    private CategoryAdapter adapter = null;

    public ListView getAdapterView() {
        return getListView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryManagerPresenterImpl();
        // attachData must run before attachView because it creates the model; without it, loading,
        // renaming and deleting all return without doing anything.
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_mgr, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new CategoryAdapter(getActivity());
        getListView().setAdapter(adapter);

        DragSortListView lv = getListView();
        lv.setDropListener(dropListener);

        // The adapter is set first because attachView starts loading at once, and the result is
        // handed to showCategories, which fills this adapter.
        if (presenter != null) {
            presenter.attachView(this);
        }

        // Registering the fragment as the context-menu listener makes a long press call
        // onCreateContextMenu for that row.
        lv.setOnCreateContextMenuListener(this);
        lv.setOnItemClickListener(this);
    }

    @Override
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean localCache) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Categories);
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void showCategories(List<BoardCategory> categories) {
        if (adapter != null && categories != null) {
            // Notifications are turned off so that clear and addAll do not each refresh the list;
            // the single notifyDataSetChanged below refreshes it once with the full list. A null
            // list leaves the old rows in place.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(categories);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right text button is handled; closeScreen finishes the host activity.
        switch (v.getId()) {
            case R.id.btn_right_text:
                closeScreen();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the same context menu as a long press, so Rename and Delete can be
        // reached either way.
        parent.showContextMenuForChild(view);
    }

    public void finishActivity() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void closeScreen() {
        finishActivity();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = acmi.position;
        if (adapter != null) {
            BoardCategory category = adapter.getItem(position);
            // Entries are added only for categories that are not personal, public or team; for any
            // other category the menu stays empty. Group 14 and item ids 1 for Rename and 0 for
            // Delete must match the values checked in onContextItemSelected.
            if (category != null && !category.isPersonal() && !category.isPublicCategory() && !category.isTeamCategory()) {
                menu.add(14, 1, 0, R.string.Rename);
                menu.add(14, 0, 0, R.string.Delete);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position in the menu info selects the adapter row. Whatever was chosen, the call
        // still goes on to the superclass.
        if (item.getGroupId() == 14) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            switch (item.getItemId()) {
                case 0:
                    if (adapter != null) {
                        confirmDelete(adapter.getItem(menuInfo.position));
                    }
                    break;
                case 1:
                    if (adapter != null) {
                        startRename(adapter.getItem(menuInfo.position));
                    }
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void startRename(BoardCategory category) {
        // Repeats part of the menu filter and returns for a null, personal or public category.
        if (category == null || category.isPersonal() || category.isPublicCategory()) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Rename_Category);
        builder.setCustomView(this);
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // Only the two ids go into the dialog; getCategoryFromDialog reads them back under the
        // same keys, so both places must use matching keys.
        Bundle arguments = new Bundle();
        arguments.putString("objectId", category.getObjectId());
        arguments.putString("itemId", category.getId());
        builder.putArguments(arguments);
        // getView and onClickPositive compare the dialog tag with "rename_category" to decide how
        // this dialog behaves.
        super.showDialog(builder.build(), "rename_category");
    }

    private void confirmDelete(BoardCategory category) {
        if (category == null || category.isPersonal() || category.isPublicCategory()) {
            return;
        }
        String message = getString(R.string.Delete_category, category.getName());
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle arguments = new Bundle();
        arguments.putString("objectId", category.getObjectId());
        arguments.putString("itemId", category.getId());
        builder.putArguments(arguments);
        // onClickPositive checks for the "delete_category" tag to send the confirmation to
        // presenter.deleteCategory.
        super.showDialog(builder.build(), "delete_category");
    }

    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        // Only the rename dialog gets a custom body: an edit field whose text is fully selected,
        // so typing replaces it. Any other tag returns null.
        String tagString = dialogFragment.getTag();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if ("rename_category".equals(tagString)) {
            View dialogView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) dialogView.findViewById(R.id.editText);
            BoardCategory category = getCategoryFromDialog(dialogFragment);
            if (category != null) {
                editText.setText(category.getName());
                editText.selectAll();
            }
            return dialogView;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialogFragment) {
        String tagString = dialogFragment.getTag();
        if ("rename_category".equals(tagString)) {
            BoardCategory category = getCategoryFromDialog(dialogFragment);
            // The field comes from the custom view that getView inflated. An empty entry is
            // dropped later in renameCategory.
            EditText editText = (EditText) dialogFragment.getCustomView().findViewById(R.id.editText);
            String newCategoryName = editText.getText().toString();
            if (category != null) {
                renameCategory(category, newCategoryName);
            }
        } else if ("delete_category".equals(tagString)) {
            BoardCategory category = getCategoryFromDialog(dialogFragment);
            if (category != null && presenter != null) {
                // The category passed on carries only the ids taken from the dialog arguments.
                presenter.deleteCategory(category);
            }
        }
    }

    // Builds a category stub from the ids stored in the dialog arguments.
    private BoardCategory getCategoryFromDialog(AlertDialogFragment dialogFragment) {
        Bundle arguments = dialogFragment.getArguments();
        String objectId = arguments.getString("objectId");
        String id = arguments.getString("itemId");
        BoardCategory ret = new BoardCategory();
        ret.setObjectId(objectId);
        ret.setId(id);
        return ret;
    }

    protected void renameCategory(BoardCategory category, String newName) {
        // TextUtils.isEmpty tests only for null or zero length, so a name made of spaces still
        // goes on to the presenter.
        if (TextUtils.isEmpty(newName)) {
            return;
        }

        if (category == null) {
            return;
        }

        if (presenter != null) {
            presenter.updateCategoryName(category, newName);
        }
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop at the starting position changes nothing. Otherwise the item is removed and
            // inserted again at the target index: dragging index 2 to 0 turns [a, b, c] into [c,
            // a, b]. The move changes only the adapter's list.
            if (from == to) {
                return;
            }
            BoardCategory item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        }
    };
}
