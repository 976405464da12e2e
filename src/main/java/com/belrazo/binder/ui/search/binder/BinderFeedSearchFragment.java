/*
 * Shows message search results as child rows under a binder row in the result list. When `append`
 * is true, it finds the list item whose data is the searched binder. Each Feed becomes a row
 * titled "sender: comment text", one level deeper than that binder item. The rows are added after
 * the existing items, the list is expanded and the spinner is hidden. When `append` is false, it
 * clears the list. For a nonempty query it then rebuilds the list with a root item bound to the
 * binder in the loading state, and a later append call fills it.
 */
package com.belrazo.binder.ui.search.binder;

import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.vo.ListItem;

import java.util.ArrayList;
import java.util.List;

public class BinderFeedSearchFragment extends BinderSearchResultFragment{
    @Override
    public void onSearchResult(List<Feed> feedList, List<BinderPage> pageList,
            List<BinderFile> fileList, List<BinderTodo> todoList,
            Binder binder,
            String query,
            boolean append) {
        if (append) {
            ListItem binderItem = findBinderItem(binder);
            // With no matching binder row or no feeds, nothing is added and the loading view keeps
            // its current visibility.
            if (binderItem == null
                    || feedList == null) {
                return;
            }
            binderItem.loadState = ListItem.LoadState.ItemLoaded;
            // Children sit one level below their parent row. Row ids start at the current item
            // count, so with 5 items the new rows get ids 5, 6, 7 and so on.
            int offset = binderItem.getOffset() + 1;
            int parentId = binderItem.getRowId();
            int rowId = adapter.getItemCount();
            List<ListItem> items = new ArrayList<ListItem>();
            for (Feed m : feedList) {
                // A missing actor or a null full name leaves the sender as an empty string, never
                // null.
                String str = null;
                if (m.getActor() != null) {
                    str = m.getActor().getFullName();
                }

                String sender = "";
                if (str != null) {
                    sender = str;
                }
                String description = "";
                if (m.getBoardComment() != null) {
                    str = m.getBoardComment().getText();
                    if (str != null) {
                        description = str;
                    }
                }

                // A sender "A" with a comment "hello" gives "A: hello". When both are missing the
                // title is just ": ".
                String title = String.format("%s: %s", sender, description);
                // The constructor name is this combined title. `label` keeps the raw query,
                // presumably for highlighting matches.
                ListItem item = new ListItem(rowId, title, true, false, parentId, offset, false);
                item.data = m;
                item.section = ListItem.SectionType.SectionBinder;
                item.itemType = ListItem.ItemType.ItemBinderFeed;
                item.loadState = ListItem.LoadState.ItemLoaded;
                item.setVisible(true);
                item.label = query;
                item.parent = binderItem;
                items.add(item);
                rowId++;
            }
            // The binder row records how many child rows it now has.
            binderItem.setIndex(items.size());
            adapter.getItems().addAll(items);
            // The root was left in ItemLoading by the reset branch and is marked loaded once
            // results arrive.
            adapter.getRootItem().loadState = ListItem.LoadState.ItemLoaded;
            adapter.expandItems();
            adapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
        } else {
            adapter.clearItems();
            // An empty or null query only clears the list and hides the spinner. No root is
            // rebuilt, so nothing waits for results.
            if (TextUtils.isEmpty(query)) {
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                return;
            }
            // The root must be rebuilt before its data and state are set. `findBinderItem` later
            // finds this binder row when results are appended.
            adapter.rebuild();
            adapter.getRootItem().data = binder;
            adapter.getRootItem().loadState = ListItem.LoadState.ItemLoading;
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
