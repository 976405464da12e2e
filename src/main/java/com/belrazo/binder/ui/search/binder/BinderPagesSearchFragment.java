/*
 * Shows page and file search results under a binder row. It follows the same append-or-reset flow
 * as the feed tab, with one difference: in the append case, pages are added first and then files,
 * all as children of the binder item with consecutive row ids. Page rows get a localized "Page"
 * prefix plus a display name, and files keep their own names. The reset case clears the list,
 * returns early for an empty query, and otherwise rebuilds a loading root bound to the binder and
 * shows the spinner.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class BinderPagesSearchFragment extends BinderSearchResultFragment {

    @Override
    public void onSearchResult(List<Feed> feedList, List<BinderPage> pageList,
            List<BinderFile> fileList, List<BinderTodo> todoList,
            Binder binder,
            String query,
            boolean append) {

        if (append) {
            ListItem binderItem = findBinderItem(binder);
            // Only a null page list aborts the append. The file list is iterated afterwards
            // without its own check.
            if (binderItem == null
                    || pageList == null) {
                return;
            }
            binderItem.loadState = ListItem.LoadState.ItemLoaded;
            // For example, a binder row at offset 0 gives children at offset 1, and with 4
            // existing items the first page row gets id 4.
            int offset = binderItem.getOffset() + 1;
            int parentId = binderItem.getRowId();
            int rowId = adapter.getItemCount();
            List<ListItem> items = new ArrayList<ListItem>();

            for (BinderPage m : pageList) {
                ListItem item = new ListItem(rowId, m.getName(),
                        true, false, parentId, offset, false);
                item.parent = binderItem;
                item.data = m;
                item.section = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderPage;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = query;
                // The localized Page string has its " %1$d" placeholder removed so it works as a
                // bare label. The entity's display name from BinderItemUtils is then appended.
                String title = String.format("%1$s %2$s", getString(R.string.Page).replace(" %1$d", ""),
                        BinderItemUtils.getDisplayName((Entity) m));
                // The name is chosen in this order: the page name, then the original resource
                // name, then the bare title. Each of the first two is joined to the title as
                // "title: name".
                if (!TextUtils.isEmpty(m.getName())) {
                    item.setName(
                            String.format("%1$s: %2$s", title, m.getName()));
                } else if (!TextUtils.isEmpty(m.getOriginalResourceName())) {
                    item.setName(
                            String.format("%1$s: %2$s", title, m.getOriginalResourceName()));
                } else {
                    item.setName(title);
                }
                items.add(item);
                rowId++;
            }
            // File rows continue the row id sequence after the last page row, so ids stay unique
            // across both loops.
            for (BinderFile file : fileList) {
                ListItem item = new ListItem(rowId, file.getName(),
                        true, false, parentId, offset, false);
                item.parent = binderItem;
                item.data = file;
                item.section = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderFile;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.label = query;
                // An empty file name keeps whatever name the constructor was given.
                if (!TextUtils.isEmpty(file.getName())) {
                    item.setName(file.getName());
                }
                items.add(item);
                rowId++;
            }

            // The child count covers pages and files together. For example, 2 pages and 3 files
            // give 5.
            binderItem.setIndex(items.size());
            adapter.getItems().addAll(items);
            adapter.getRootItem().loadState = ListItem.LoadState.ItemLoaded;
            adapter.expandItems();
            adapter.notifyDataSetChanged();

            loadingView.setVisibility(View.GONE);
        } else {
            adapter.clearItems();
            if (TextUtils.isEmpty(query)) {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                return;
            }

            adapter.rebuild();
            adapter.getRootItem().data = binder;
            adapter.getRootItem().loadState = ListItem.LoadState.ItemLoading;

            loadingView.setVisibility(View.VISIBLE);
        }

    }

}
