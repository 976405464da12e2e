package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.binder.ui.vo.ListItem.ItemType;
import com.belrazo.binder.ui.vo.ListItem.LoadState;
import com.belrazo.binder.ui.vo.ListItem.SectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result view that lists the todos found in a binder.
 */
public class BinderSearchResultsView extends BinderSearchResultFragment {
    @Override
    public void onSearchResult(List<Feed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> tasks, Binder binder, String keywordWhenStarted, boolean hasMore) {
        // hasMore=true carries real results; false is the presenter's clearing call, which is sent
        // with null lists before each search.
        if (hasMore) {
            ListItem binderItem = findBinderItem(binder);
            if (binderItem == null || tasks == null)
                return;

            binderItem.loadState = LoadState.ItemLoaded;

            int offset = binderItem.getOffset() + 1;
            int rowId = binderItem.getRowId();

            // Add search results
            List<ListItem> files_tmp = new ArrayList<>();

            int count = adapter.getItemCount();
            for (BinderTodo todo : tasks) {
                ListItem item = new ListItem(count, todo.getName(), true, false, rowId, offset, false);
                item.parent = binderItem;
                item.data = todo;
                item.section = SectionType.SectionBinder;
                item.itemType = ItemType.ItemBinderTodo;
                item.loadState = LoadState.ItemLoaded;
                item.label = keywordWhenStarted;
                files_tmp.add(item);
                count++;
            }

            binderItem.setIndex(files_tmp.size());
            adapter.getItems().addAll(files_tmp);
            adapter.getRootItem().loadState = LoadState.ItemLoaded;

            adapter.expandItems();
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);

        } else {
            adapter.clearItems();
            // An empty keyword leaves the list empty with no loading state; otherwise the root row
            // is rebuilt for this binder and marked as loading until results arrive.
            if (TextUtils.isEmpty(keywordWhenStarted)) {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            } else {
                adapter.rebuild();
                adapter.getRootItem().data = binder;
                adapter.getRootItem().loadState = LoadState.ItemLoading;
                // Show loading view
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
