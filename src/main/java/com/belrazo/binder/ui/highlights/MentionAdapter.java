/*
 * Backs the mention list: holds feeds sorted newest-updated first, appends a footer row when there
 * are items, and keeps a separate id index of feeds that bind skips. setItems replaces the list
 * and sorts it; removeItem and indexItems change the list and index without notifying, so callers
 * follow with sortAndRefresh or notifyDataSetChanged. Rows are HighlightViewHolders wired to the
 * shared listener, and the footer is an EmptyHighlightsHolder.
 */
package com.belrazo.binder.ui.highlights;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.feed.BinderProvider;
import com.belrazo.binder.ui.feed.EmptyHighlightsHolder;
import com.belrazo.binder.ui.feed.EntityCache;
import com.belrazo.binder.ui.widget.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionAdapter extends RecyclerView.Adapter {
    private List<Feed> items = new ArrayList<>();
    private HighlightViewHolder.OnItemActionListener listener;
    /**
     * Feeds by id, filled only by indexItems; a feed found here is not bound, and the fragment
     * shows its deleted-item dialog when such a feed is clicked.
     */
    private Map<String, Feed> itemsById = new HashMap<>();
    /**
     * Never changed in this class, so the footer is present whenever the list is non-empty.
     */
    private boolean showFooter = true;

    private Comparator<Feed> dateComparator = new Comparator<Feed>() {
        public int compare(Feed entity1, Feed entity2) {
            return compareFeeds(entity1, entity2);
        }

        // Orders by updated time descending: with times 9 and 5, compare(feed at 5, feed at 9)
        // returns 1, so the feed updated at 9 sorts first; equal times give 0 and Collections.sort
        // keeps their existing order.
        public int compareFeeds(final Feed entity1, final Feed entity2) {
            long time1 = entity1.getUpdatedTime();
            long time2 = entity2.getUpdatedTime();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }
    };
    private final BinderProvider store = new EntityCache();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BinderProvider getStore() {
        return store;
    }

    /**
     * View type 100 is the footer; any other type inflates a mention row. setListener must run
     * before rows are created, because the listener is copied into each holder only here.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 100 is the footer view type
        if (viewType == 100) {
            return createFooterHolder(parent);
        }
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_list_item_mention_me, parent, false);
        HighlightViewHolder viewHolder = new HighlightViewHolder(view, this);
        viewHolder.setListener(listener);
        return viewHolder;
    }

    /**
     * The footer is bound directly; a mention row is bound only when its feed's id is absent from
     * the index, so an indexed feed is not bound at all.
     */
    public void bindItem(final BaseViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 100) {
            EmptyHighlightsHolder holder = (EmptyHighlightsHolder) viewHolder;
            holder.bind(position);
        } else {
            final Feed feed = getItem(position);
            boolean contain = containsItem(feed);
            if (!contain) {
                viewHolder.bind(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows, not even the footer; otherwise the footer adds one, e.g. 3
        // feeds give 4 rows with the footer at position 3.
        int size = this.items.size();
        if (size == 0) {
            return 0;
        } else {
            return showFooter ? size + 1 : size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer (100) while showFooter holds; every other position is a
        // mention row (101).
        if (showFooter && position == getItemCount() - 1) {
            return 100;
        } else {
            return 101;
        }
    }

    public void setItems(final List<Feed> items) {
        // Keeps the caller's list object itself and sorts it in place, so later clear or
        // removeItem calls change that same list.
        this.items = items;
        sortAndRefresh();
    }

    public void clear() {
        // Empties both the list and the id index, then redraws every row.
        items.clear();
        itemsById.clear();
        super.notifyDataSetChanged();
    }

    public Feed getItem(final int position) {
        // The footer position has no feed and yields null; any other position outside the list
        // throws from List.get.
        if (showFooter && position == getItemCount() - 1) {
            // invalid for footer
            return null;
        }

        return items.get(position);
    }

    public void setListener(HighlightViewHolder.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the id from the index, then removes the first list entry that is the same object or
     * has an equal id and stops. The view is not notified, so callers refresh afterwards, as
     * showEntityListWithFlag does with sortAndRefresh.
     */
    public void removeItem(Feed item) {
        if (item != null && itemsById != null) {
            itemsById.remove(item.getId());
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items != null && !items.isEmpty() && item != null) {
            for (Iterator<Feed> iterator = items.iterator(); iterator.hasNext(); ) {
                Feed entity = iterator.next();
                if (entity == item || entity.getId().equals(item.getId())) {
                    iterator.remove();
                    return;
                }

            }
        }
    }

    /**
     * Sorts in place with the date comparator, then redraws every row.
     */
    public void sortAndRefresh() {
        Collections.sort(items, dateComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Adds each non-null feed to the index, replacing any earlier entry with the same id; the list
     * and the view are left unchanged.
     */
    public void indexItems(List<Feed> items) {
        if (items != null) {
            for (Feed entity : items) {
                if (entity != null) {
                    itemsById.put(entity.getId(), entity);
                }
            }
        }
    }

    public boolean containsItem(Feed item) {
        if (item != null) {
            return itemsById.containsKey(item.getId());
        }
        return false;
    }

    protected BaseViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_highlights_footer, parent, false);
        EmptyHighlightsHolder emptyHighlightsHolder = new EmptyHighlightsHolder(view, null, 1);
        return emptyHighlightsHolder;
    }
}
