/*
 * Shows a horizontal strip of DateState items in a RecyclerView and tracks which item is selected.
 * Callers supply the list and a ViewHolderFactory. The inner adapter creates holders through that
 * factory and binds each item with currentPosition so the holder can mark the selection. Scrolling
 * to a position, whether asked for by date or index or done as a snap after a user drag, goes
 * through computeScrollX. That method aligns an item to the left edge, updates currentPosition,
 * refreshes the old and new selected items and reports the position to the CalendarListener. The
 * data list is held by reference, so setDatas, getDataList and the add, sort and remove methods
 * all act on the caller's list.
 */
package com.belrazo.binder.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.calendar.BaseItemHolder;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends RelativeLayout {

    private static final String TAG = CalendarView.class.getSimpleName();
    private RecyclerView recyclerView;
    private ViewHolderFactory viewHolderFactory;
    private CalendarAdapter mAdapter;
    /**
     * The same manager installed on recyclerView in init; computeScrollX reads the first visible
     * position from it.
     */
    LinearLayoutManager layoutManager;
    /**
     * Index last marked selected, kept so computeScrollX can redraw it when the selection moves.
     */
    private int mSelectedPosition = 0;
    /**
     * Selected index passed to every bound holder; set by the idle-scroll snap and by
     * computeScrollX.
     */
    private int currentPosition = 0;
    /**
     * Set on a finger move and cleared when scrolling settles, so only user drags trigger the
     * snap.
     */
    private boolean userScrolling = false;
    private CalendarListener listener;
    /**
     * May be null until data is set; getItemCount then reports zero.
     */
    private List<DateState> dataList;

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public interface ViewHolderFactory {
        BaseItemHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public interface CalendarListener {
        void onPositionChanged(int currentPosition);

        void onCalendarTouch(View v, MotionEvent event);
    }

    class CalendarAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Assumes every holder came from the factory and is a BaseItemHolder.
            bindHolder((BaseItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BaseItemHolder createHolder(ViewGroup parent, int viewType) {
            // Returns null when no factory has been set, so setViewHolderInterface has to be
            // called before data is shown.
            if (viewHolderFactory != null) {
                return viewHolderFactory.createViewHolder(parent, viewType);
            } else {
                return null;
            }
        }


        public void bindHolder(BaseItemHolder holder, final int position) {
            if (holder != null) {
                // currentPosition lets each holder compare its own index with the selected one.
                holder.bindData(dataList.get(position), position, currentPosition);
            }
        }

        @Override
        public int getItemCount() {
            return (dataList != null) ? dataList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // With stable ids enabled, each item's id is simply its index.
            return position;
        }
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new CalendarAdapter();
        mAdapter.setHasStableIds(true);
        setAdapter(mAdapter);
        this.addView(recyclerView);

        // Returning false leaves the event to the RecyclerView; the listener still sees every
        // touch.
        recyclerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        userScrolling = true;
                        break;
                }
                if (listener != null) {
                    listener.onCalendarTouch(v, event);
                }
                return false;
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After a user drag settles, the first visible item is taken as the target;
                // computeScrollX may move the selection one further if that item is more than half
                // off screen.
                if (userScrolling && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int pos1 = linearLayoutManager.findFirstVisibleItemPosition();
                        int pos2 = linearLayoutManager.findLastVisibleItemPosition();
                        currentPosition = pos1;
                        smoothScrollToPosition(pos1);

                    }
                    // Cleared right after starting the snap, so the snap's own smooth scroll does
                    // not start another snap when it goes idle.
                    userScrolling = false;
                }
            }
        });
    }

    private void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout != null && recyclerView != null) {
            recyclerView.setLayoutManager(layout);
        }
    }

    private void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setDatas(List<DateState> datas) {
        this.dataList = datas;
        notifyDataChanged();
    }

    /**
     * index must be between 0 and the list size, as List.addAll requires; items at and after index
     * shift right.
     */
    public void addDatas(List<DateState> dateList, int index) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.addAll(index, dateList);
        notifyDataChanged();
    }

    public void scrollToDate(Date date) {
        if (this.dataList != null) {
            int scrollPos = 0;
            // Items are matched on the formatted date string; placeholder days have no date and
            // match none. With no match, nothing is scrolled.
            for (DateState item : dataList) {
                String itemDate = item.getDate() != null ? DateFormatUtils.formatDate(item.getDate().getTime()) : null;
                String targetDate = DateFormatUtils.formatDate(date.getTime());
                if (TextUtils.equals(targetDate, itemDate))
                    break;
                else
                    scrollPos++;
            }
            // scrollPos equals the size only when no item matched.
            if (scrollPos >= dataList.size()) {
                return;
            }

            // A target already on screen is reached with an animated scroll; one farther away is
            // jumped to directly.
            int firstItem = getFirstItemPosition();
            int lastItem = getLastItemPosition();
            if (scrollPos >= firstItem && scrollPos <= lastItem) {
                Log.d(TAG, "onGlobalLayout smoothScrollToPosition pos = " + scrollPos);
                smoothScrollToPosition(scrollPos);
            } else {
                Log.d(TAG, "onGlobalLayout scrollToPosition pos = " + scrollPos);
                scrollToPosition(scrollPos);
            }
        }
    }

    /**
     * Orders dated items ascending and puts undated items after them.
     */
    public void sortDatas() {
        if (this.dataList != null) {
            Collections.sort(dataList, dateComparator);
            notifyDataChanged();
        }
    }

    /**
     * Passing notify as false lets callers add several items and refresh once, e.g. before
     * sortDatas.
     */
    public void addData(DateState dateState, boolean notify) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.add(dateState);

        if (notify) {
            notifyDataChanged();
        }
    }

    /**
     * d is compared with DateFormatUtils.formatDate of each item's date, and only the first match
     * is handled: a future date is kept but marked inactive, while today or a past date is
     * removed. Every item checked must have a date.
     */
    public void removeDataByDate(String d, boolean notifyChanged) {
        if (dataList != null) {
            Iterator<DateState> it = dataList.iterator();
            while (it.hasNext()) {
                DateState dateState = it.next();
                Date date = dateState.getDate();
                String formatDate = DateFormatUtils.formatDate(date.getTime());
                if (TextUtils.equals(d, formatDate)) {
                    if (date.after(new Date())) {
                        dateState.setActive(false);
                    } else {
                        dataList.remove(dateState);
                    }
                    // Leaving the loop right after the removal keeps the iterator from advancing
                    // over the changed list.
                    break;
                }
            }
        }
        if (notifyChanged) {
            notifyDataChanged();
        }
    }

    public List<DateState> getDataList() {
        return dataList;
    }

    private Comparator<DateState> dateComparator = new Comparator<DateState>() {

        @Override
        public int compare(DateState lhs, DateState rhs) {
            return compareDates(lhs, rhs);
        }

        // Null items and items without a date compare after dated ones, and two undated items
        // compare equal; returning -1 or 1 from the sign of the long difference avoids truncating
        // it to int.
        public int compareDates(DateState o1, DateState o2) {
            if (o1 != null && o1.getDate() != null) {
                if (o2 != null && o2.getDate() != null) {
                    long ts1 = o1.getDate().getTime();
                    long ts2 = o2.getDate().getTime();
                    if (ts1 == ts2) {
                        return 0;
                    } else {
                        long tsDiff = ts1 - ts2;
                        return tsDiff <= 0 ? -1 : 1;
                    }
                } else {
                    return -1;
                }
            } else {
                return (o2 != null && o2.getDate() != null) ? 1 : 0;
            }
        }
    };


    public void setViewHolderInterface(ViewHolderFactory factory) {
        this.viewHolderFactory = factory;
    }

    /**
     * Both position scrolls turn the index into a pixel offset from the current layout, so the
     * target ends at the left edge as computed by computeScrollX.
     */
    public void scrollToPosition(int position) {
        Log.d(TAG, "scrollToPosition position = " + position + " mAdapter = " + mAdapter.getItemCount());
        if (recyclerView != null) {
            int x = computeScrollX(position);
            scrollByOffset(x);
        }
    }

    public void smoothScrollToPosition(int position) {
        Log.d(TAG, "smoothScrollToPosition position = " + position + " mAdapter = " + mAdapter.getItemCount());
        if (recyclerView != null) {
            int x = computeScrollX(position);
            smoothScrollToOffset(x);
        }
    }

    public void smoothScrollToOffset(int value) {
        if (recyclerView != null) {
            recyclerView.smoothScrollBy(value, 0);

        }
    }

    public void scrollByOffset(int value) {
        if (recyclerView != null) {
            recyclerView.scrollBy(value, 0);
        }
    }

    /**
     * Besides returning the offset, this sets currentPosition, notifies the listener and redraws
     * the old and new selected items, so every scrollToPosition or smoothScrollToPosition call
     * also moves the selection.
     */
    private int computeScrollX(int position) {
        View c = null;
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int firstVisibleChild = 0;
        // This dimension is used only when no child is laid out.
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);

        // Child 0 is the first attached view, taken as the first visible item.
        c = recyclerView.getChildAt(firstVisibleChild);

        if (c != null) {
            firstVisibleChild = c.getLeft();
            itemWidth = c.getWidth();
            // A left offset larger than one item width is reduced modulo the width.
            if (firstVisibleChild >= itemWidth) {
                // Approximate because of possible margins
                firstVisibleChild = firstVisibleChild % itemWidth;
            }
        }
        final int increment = 1;
        // With width 100 and the first visible item at position 3 with left -60, more than half is
        // hidden, so the offset becomes 40 and currentPosition becomes position + 1. For position
        // 3, x = 0 * 100 + 40 = 40, which brings item 4 to the edge. With left -30, x = -30 brings
        // item 3 back.
        if (Math.abs(firstVisibleChild) > itemWidth / 2) {
            firstVisibleChild += itemWidth;
            currentPosition = position + increment;
        } else {
            currentPosition = position;
        }
        Log.d(TAG, "getScrollX position = " + position + " width = " + itemWidth + " childLeft = " + firstVisibleChild);
        Log.d(TAG, "getScrollX FirstVisibleItem = " + firstVisiblePosition);
        // Whole items between the first visible one and the target, times the width, plus the
        // partial offset.
        int x = (position - firstVisiblePosition) * itemWidth + firstVisibleChild;

        if (listener != null) {
            listener.onPositionChanged(currentPosition);
        }

        // Redraws both the item losing and the item gaining the selection.
        mAdapter.notifyItemChanged(mSelectedPosition);
        mAdapter.notifyItemChanged(currentPosition);
        mSelectedPosition = currentPosition;
        Log.d(TAG, "getScrollX x = " + x);
        return x;
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when the manager is not a LinearLayoutManager; findFirstVisibleItemPosition itself
     * gives RecyclerView.NO_POSITION when nothing is laid out.
     */
    public int getFirstItemPosition() {
        int position = 0;
        if (recyclerView != null) {
            RecyclerView.LayoutManager recyclerLayout = recyclerView.getLayoutManager();
            if (recyclerLayout instanceof LinearLayoutManager) {
                position = ((LinearLayoutManager) recyclerLayout).findFirstVisibleItemPosition();
            }
        }
        return position;
    }

    public int getLastItemPosition() {
        int lastIndex = 0;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
            if (layout instanceof LinearLayoutManager) {
                lastIndex = ((LinearLayoutManager) layout).findLastVisibleItemPosition();
            }
        }
        return lastIndex;
    }
}
