/*
 * Supplies a RecyclerView with bookmarked feeds: one row per DecoratedFeed, sorted by favorite
 * timestamp, plus a trailing footer row. Each feed's type number is mapped to a view type,
 * createHolder picks a holder class from that view type, and bindHolder skips footer and
 * unsupported rows. Separately, the entries map holds feeds marked by addItems; the fragment
 * checks that map with containsItem before acting on a row, and removeItem and clear drop rows and
 * marks together. Call setListener before the list creates holders, because each holder copies the
 * listener only when it is built.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.feed.EmptyHighlightsHolder;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends RecyclerView.Adapter {

    private static final String TAG = "a";

    private Context context;
    private List<DecoratedFeed> items = new ArrayList<>();
    /**
     * Starts true and nothing in this class changes it, so every non-empty list gets the footer as
     * its last position.
     */
    private boolean footerEnabled = true;
    private BookmarkViewHolder.BookmarkActionListener listener;
    // feeds that are gone, keyed by id + object id
    private Map<String, Feed> entries = new HashMap<>();

    public BookmarkAdapter(Context context) {
        this.context = context;
    }

    /**
     * View type 7 takes the footer layout, and every other type shares one row layout and differs
     * only by holder class. For -1 the holder wraps an empty View, so unsupported feeds show as
     * blank rows that bindHolder leaves unbound.
     */
    public BaseViewHolder createHolder(final ViewGroup parent, int viewType) {
        // 7 is the footer view type
        if (viewType == 7) {
            return createFooterHolder(parent);
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_bookmark_list_item_common, parent, false);
        BookmarkViewHolder holder;
        switch (viewType) {
            case 1:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_PAGE");
                holder = new BookmarkFileViewHolder(context, layout, this);
                break;
            case 0:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_COMMENT");
                holder = new BookmarkTextViewHolder(context, layout, this);
                break;
            case 3:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_TODO");
                holder = new TodoDetailHolder(context, layout, this);
                break;
            case -1:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_INVALID");
                holder = new BookmarkViewHolder(context, new View(context), this);
                break;
            case 4:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SESSION");
                holder = new BookmarkMeetViewHolder(context, layout, this);
                break;
            case 5:
                Log.i(TAG, "onCreateViewHolder: ITEM_VIEW_TYPE_SIGNATURE");
                holder = new SignatureDetailHolder(context, layout, this);
                break;
            default:
                holder = new BookmarkViewHolder(context, layout, this);
                break;
        }

        // Copies the current listener into the holder, so a later setListener call on the adapter
        // does not reach holders that already exist.
        holder.setListener(listener);
        return holder;
    }

    protected BaseViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_highlights_footer, parent, false);
        return new EmptyHighlightsHolder(view, null, 3);
    }

    public void bindHolder(BaseViewHolder holder, int position) {

        if (getItemViewType(position) == 7) {
            // The cast holds because createHolder builds an EmptyHighlightsHolder for view type 7.
            EmptyHighlightsHolder emptyHolder = (EmptyHighlightsHolder) holder;
            emptyHolder.bind(position);
            return;
        }

        if (getItemViewType(position) == -1) {
            return;
        }
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // With no rows the count is 0, so an empty list shows no footer either; with 3 rows and
        // the footer on, the count is 4 and the footer sits at position 3.
        int size = items.size();
        if (size == 0)
            return 0;
        return  footerEnabled ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test must come before getItem, which returns null for the last position when
        // the footer is on.
        if (footerEnabled && position == getItemCount() - 1) {
            return 7;
        }
        Feed item = getItem(position).getFeed();
        int type = item.getType();
        // 0 comment, 1 page, 3 todo, 4 session, 5 signature, -1 unsupported
        switch (type) {
            case 200:
            case 201:
            case 230:
            case 240:
            case 300:
                return 1;
            case 102:
            case 260:
            case 605:
                return 0;
            case 600:
            case 601:
            case 602:
            case 604:
            case 606:
            case 608:
            case 609:
            case 610:
                return 3;
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
                return 4;
            case 1200:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Matches by reference rather than equals, and returns -1 for a null feed or one not in the
     * list. Because the footer is last, a list index equals its adapter position.
     */
    public int indexOf(DecoratedFeed feed) {
        synchronized (items) {
            for (int idx = 0; idx < items.size(); ++idx) {
                if (feed != null && feed == items.get(idx)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps the given list rather than a copy, then sorts that list in place and redraws
     * everything.
     */
    public void setItems(List<DecoratedFeed> items) {
        this.items = items;
        sortItems();
    }

    /**
     * Drops the feed's mark, then removes at most one row: the first whose feed is the same object
     * or has an equal id. Nothing is notified here, so callers must follow with sortItems or
     * notifyDataSetChanged, as updateFeeds does.
     */
    public void removeItem(Feed entry) {
        if(entry != null && entries != null) {
            entries.remove(entry.getId() + entry.getObjectId());
        }
        if(items == null) {
            items = new ArrayList<>();
        }

        if (items != null && !items.isEmpty() && entry != null) {
            Iterator<DecoratedFeed> iterator = items.iterator();
            while (iterator.hasNext()) {
                DecoratedFeed feed = iterator.next();
                if (feed.getFeed() == entry || feed.getFeed().getId().equals(entry.getId())) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * Only records marks under id plus object id; no rows are added and nothing is redrawn. A
     * repeated key overwrites the earlier feed.
     */
    public void addItems(List<Feed> feeds) {
        if (feeds != null) {
            for (Feed item : feeds) {
                if (item != null) {
                    entries.put(item.getId() + item.getObjectId(), item);
                }
            }
        }
    }

    public void clear() {
        items.clear();
        entries.clear();
        super.notifyDataSetChanged();
    }

    public boolean containsItem(Feed entry) {
        if (entry != null) {
            // Uses the same key as addItems: a feed with id "a" and object id "b" is looked up as
            // "ab".
            return entries.containsKey(entry.getId() + entry.getObjectId());
        }
        return false;
    }

    public DecoratedFeed getItem(int position) {
        if (footerEnabled && position == getItemCount() - 1) {
            return null;
        }
        return items.get(position);
    }

    public void setListener(BookmarkViewHolder.BookmarkActionListener listener) {
        this.listener = listener;
    }

    // newest favorite first
    private Comparator<DecoratedFeed> comparator = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed o1, DecoratedFeed o2) {
            return compareFeeds(o1, o2);
        }

        // Larger timestamp first: comparing 5 with 9 gives 1, so the 9 row goes before the 5 row.
        // Equal timestamps give 0 and keep their order, since Collections.sort is stable.
        public int compareFeeds(DecoratedFeed left, DecoratedFeed right) {
            long t1 = left.getFeed().getFavoriteTimestamp();
            long t2 = right.getFeed().getFavoriteTimestamp();
            if (t1 < t2) {
                return 1;
            }
            return (t1 > t2) ? -1 : 0;
        }
    };

    /**
     * The full data-change notice sent after sorting is also how removals made by removeItem reach
     * the screen.
     */
    public void sortItems() {
        Collections.sort(items, comparator);
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
