/*
 * Shows one VideoThumbView per Roster in a horizontal strip that the user drags or flings, keyed
 * by roster id in rosterViews. setRosters, addRoster and removeRoster insert or remove children
 * without an immediate layout, recompute the scroll bound maxScrollX, then request layout.
 * onLayout turns the drag or fling position into nextX, clamps it to 0..maxScrollX, shifts every
 * child by the change and lays them side by side. Touches go to a GestureDetector: drags move
 * nextX, flings drive the Scroller and taps become item clicks. When motion stops,
 * ItemChangedListener learns which thumbs are on screen; the adapter methods do nothing, so data
 * arrives only through the roster methods.
 */
package com.belrazo.binder.ui.meet.horizontal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belrazo.binder.ui.meet.video.Roster;
import com.belrazo.binder.ui.meet.video.VideoThumbView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HorizontalRosterList extends AdapterView<ListAdapter> {
    private static final String TAG = "c";

    /**
     * currentX is the scroll position already applied to the children; nextX is the position the
     * next onLayout moves them to, in pixels from the content's left edge.
     */
    protected int currentX;
    protected int nextX;
    /**
     * Largest allowed nextX: total content width minus this view's width, or 0 when everything
     * fits.
     */
    private int maxScrollX = 0;
    protected Scroller scroller;

    private GestureDetector gestureDetector;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    /**
     * view index of the left most in list
     */
    private int leftViewIndex = -1;

    /**
     * view index of the right most in list
     */
    private int rightViewIndex = 0;

    /**
     * the screen offset-x of all the views in the list
     */
    private int displayOffset = 0;

    /**
     * Maps roster id to its thumb, so update and remove can find the view and addRoster never
     * builds a second view for an id it already has.
     */
    private Map<String, View> rosterViews = new HashMap<>();
    private List<Roster> rosters = new ArrayList<>();

    /**
     * Right edge from the previous layout; it starts at 0, so the first layout with a nonzero
     * right edge triggers the remeasure in onLayout.
     */
    private int lastLayoutWidth = 0;
    private ScrollListener scrollListener;
    /**
     * scrolling limits onScrollStart to one call until onScrollEnded clears it; dragging is true
     * from ACTION_DOWN to UP or CANCEL and stops onLayout from ending the scroll while a finger is
     * down.
     */
    private boolean scrolling = false;
    private boolean dragging = false;
    private int selectedPosition = AdapterView.INVALID_POSITION;

    /**
     * Posted by onLayout during a fling so that layout runs again on the next pass.
     */
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    ItemChangedListener itemChangedListener;

    public void setOnItemChangedListener(ItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }

    public interface ItemChangedListener {
        /**
         * the specific item is in screen view, and should be bound data
         * @param view
         */
        void onItemAttached(VideoThumbView view);

        /**
         * the specific item is invisible in screen view, and should detach it from listener
         * @param view
         */
        void onItemDetached(VideoThumbView view);
    }

    public interface ScrollListener {
        void onScrollStart();

        void onScrollEnd();
    }

    public HorizontalRosterList(Context context) {
        super(context);
        init();
    }

    /**
     * stopScrolling only requests a layout when this listener is set.
     */
    public void setOnVideoListViewListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The list is kept by reference, and each roster's child index comes from indexOf in it, so
     * children follow list order.
     */
    public void setRosters(List<Roster> rosterList) {
        // Old children are cleared only when a previous list existed; each is reported detached
        // before removal.
        if (rosters.size() > 0) {
            rosterViews.clear();
            for (int i = 0; i < getChildCount(); i++) {
                if (itemChangedListener != null) {
                    itemChangedListener.onItemDetached((VideoThumbView) getChildAt(i));
                }
            }
            removeAllViewsInLayout();
        }

        rosters = rosterList;
        // A null list becomes an empty one, so later size and indexOf calls never see null.
        if (rosters == null) {
            rosters = new ArrayList<>();
            return;
        }
        for (Roster roster : rosters) {
            addRoster(roster);
        }
    }

    /**
     * Assumes every item has the first child's width; for example 5 rosters of 200px in a 720px
     * view give 1000 - 720 = 280, while 3 rosters (600px) give 0.
     */
    private void updateMaxScrollX() {
        maxScrollX = 0;
        if (rosters.size() > 0 && getChildCount() > 0) {
            int itemWidth = getChildAt(0).getMeasuredWidth(); // use first child only
            int totalWidth = rosters.size() * itemWidth;
            if (totalWidth > getWidth()) {
                maxScrollX = totalWidth - getWidth();
            }
        }
    }

    /**
     * new view
     * @param adapterIndex index
     * @return new view.
     */
    protected View newView(int adapterIndex) {
        // adapterIndex is used only for logging; the thumb wraps its content.
        Log.d(TAG, "newView position=" + adapterIndex);

        VideoThumbView view = new VideoThumbView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Creates and inserts a view only for an id not yet mapped, then recomputes the bound from one
     * item width times the roster count.
     */
    public void addRoster(Roster roster) {
        View oldView = rosterViews.get(roster.getId());
        int itemWidth = oldView != null ? oldView.getMeasuredWidth() : 0;
        if (oldView == null) {
            // The child is inserted at the roster's position in the current list, keeping child
            // order equal to list order.
            int position = rosters.indexOf(roster);
            VideoThumbView view = (VideoThumbView) newView(position);
            rosterViews.put(roster.getId(), view);

            addViewAt(view, position);
            view.setRoster(roster);
            // This width is valid because addViewAt has just measured the view against the current
            // size.
            itemWidth = view.getMeasuredWidth();
        }

        // When the roster already has a view, its current measured width is used.
        maxScrollX = itemWidth * rosters.size();
        // Example: 4 rosters of 180px in a 600px view give 720 > 600, so the bound is 120; at
        // 600px or less it is 0.
        if (maxScrollX > getWidth()) {
            maxScrollX = maxScrollX - getWidth();
        } else {
            maxScrollX = 0;
        }
        refresh();
    }

    /**
     * A null roster is logged and ignored, as is an id with no view.
     */
    public void updateRoster(Roster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }
        VideoThumbView view = (VideoThumbView) rosterViews.get(roster.getId());
        if (view == null) {
            return;
        }

        view.setRoster(roster);
        // The attached callback fires again only when the thumb reports its roster data changed,
        // so the listener can rebind it.
        if (view.isRosterChanged()) {
            itemChangedListener.onItemAttached(view);
        }
    }

    /**
     * Shrinks the bound by the removed view's width, clamped at 0: a bound of 120 minus 180
     * becomes 0.
     */
    public void removeRoster(Roster roster) {
        if (roster == null) {
            Log.w(TAG, "onRosterUpdated roster is null");
            return;
        }

        View oldView = rosterViews.get(roster.getId());
        if (oldView == null) {
            return;
        }

        maxScrollX -= oldView.getMeasuredWidth();
        if (maxScrollX < 0) {
            maxScrollX = 0;
        }

        rosterViews.remove(roster.getId());
        if (itemChangedListener != null) {
            itemChangedListener.onItemDetached((VideoThumbView) oldView);
        }
        removeViewInLayout(oldView);
        refresh();
    }

    /**
     * Requesting layout makes onLayout rerun offsetChildren, which closes gaps left by removed
     * views.
     */
    private void refresh() {
        invalidate();
        requestLayout();
    }

    /**
     * gestureListener is a field initializer, so it is already set when the constructor body calls
     * this.
     */
    private synchronized void init() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxScrollX = 0;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * The adapter methods are no-ops; items come only from setRosters and addRoster.
     */
    @Override
    public ListAdapter getAdapter() {
        // do nothing
        return null;
    }

    @Override
    public View getSelectedView() {
        // do nothing
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // do nothing
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // do nothing
    }

    /**
     * Only records the position; the strip does not scroll to it.
     */
    @Override
    public void setSelection(int position) {
        Log.d(TAG, "setSelection position=" + position);
        selectedPosition = position;
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Whenever the right edge moves, including the first layout, children are remeasured
        // and the scroll bound is recomputed.
        if (lastLayoutWidth != right) {
            // layout width changed
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            }
            updateMaxScrollX();
        }
        lastLayoutWidth = right;

        // computeScrollOffset advances the fling and returns true while it is still animating, so
        // nextX follows the fling.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }

        // Reaching either edge ends any fling so it does not keep pushing past the bound.
        if (nextX < 0) {
            nextX = 0;
            stopScrolling();
        }

        if (nextX > maxScrollX) {
            nextX = maxScrollX;
            stopScrolling();
        }

        // Example: currentX 100 and nextX 160 give dx = -60, so every child moves 60px left.
        final int dx = currentX - nextX;
        Log.d(TAG, "onLayout" + " currentX=" + currentX + " mNextX=" + nextX + " dx=" + dx);
        offsetChildren(dx);
        currentX = nextX;

        // While a fling is still running, another layout is posted so each frame reads the next
        // scroller position. Once it finishes and no finger is down, visibility is re-evaluated.
        if (!scroller.isFinished()) {
            post(layoutRunnable);
        } else if (!dragging) {
            Log.w(TAG, "onLayout scroll is finished");
            onScrollEnded();
        }
    }

    /**
     * Clears the scroll state, then reports each child as attached or detached by where its
     * horizontal center lies.
     */
    private void onScrollEnded() {
        Log.d(TAG, "onScrollEnded"
                + " mLeftViewIndex=" + leftViewIndex
                + " mRightViewIndex=" + rightViewIndex
                + " adapter=" + rosters.size()
                + " viewCnt=" + getChildCount());
        scrolling = false;
        if (scrollListener != null) {
            scrollListener.onScrollEnd();
        }
        for (int i = 0; i < getChildCount(); i++) {
            VideoThumbView view = (VideoThumbView) getChildAt(i);
            // start and end both come to about the child's center; it counts as visible only when
            // that center is strictly inside 0..width. For a 200px child at left -90 the center is
            // 10, so it is attached; at left -110 it is -10, so it is detached.
            int x = view.getWidth() / 2;
            int start = view.getRight() - x;
            int end = view.getLeft() + x;
            if (start <= 0 || end >= getWidth()) {
                itemChangedListener.onItemDetached(view);
            } else {
                itemChangedListener.onItemAttached(view);
            }
        }
    }

   /**
     * Insert a view at the given index of the children of this view
     *
     * @param child  View to add
     * @param index  Index at which to add the view
     */
    private void addViewAt(View child, int index) {
        // Views without layout params fill the parent; an index past the child count leaves the
        // view unattached.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
        if (index > getChildCount()) {
            return;
        }
        // Added without requesting layout; before the first layout getWidth() is 0, so onLayout
        // remeasures once the right edge changes.
        addViewInLayout(child, index, p, true);
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        child.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
    }

    /**
     * Adds the given offset to the display offset and lays out all children
     * side by side starting from it
     *
     * @param offset  Offset in X coordinates for all children in the layout
     */
    private void offsetChildren(int offset) {
        // With no children the display offset stays as it is.
        if (getChildCount() <= 0) {
            return;
        }
        // displayOffset accumulates every dx, so it is the left edge of the first child; each
        // child is placed right after the previous one at its measured size, top at 0.
        displayOffset += offset;
        int childLeft = displayOffset;
        Log.d(TAG, "TAG mDisplayOffset=" + displayOffset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childRight = childLeft + child.getMeasuredWidth();
            child.layout(childLeft, 0, childRight, child.getMeasuredHeight());
            childLeft = childRight;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            requestLayout();
        }
        return gestureDetector.onTouchEvent(ev);
    }

    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            // Velocity is negated because a rightward finger swipe lowers the scroll position; the
            // fling starts at nextX and stays within 0..maxScrollX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean handleDown(MotionEvent e) {
        // A touch stops any running fling; returning true keeps the detector tracking the gesture.
        stopScrolling();
        return true;
    }

    public void stopScrolling() {
        scroller.forceFinished(true);
        if (scrollListener != null) {
            requestLayout();
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalRosterList.this) {
                // distanceX is positive when the finger moves left, which raises nextX; clamping
                // happens in onLayout.
                nextX += (int) distanceX;
            }
            if (!scrolling) {
                scrolling = true;
                scrollListener.onScrollStart();
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Hit-tests each child's bounds in this view's coordinates against the tap point.
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);
                if (viewRect.contains((int) event.getX(), (int) event.getY())) {
                    if (onItemClickListener != null) {
                        // leftViewIndex keeps its initial -1, so this index equals the child index
                        // i.
                        int index = leftViewIndex + 1 + i;
                        onItemClickListener.onItemClick(HorizontalRosterList.this,
                                child, index, index);
                        // The selection is updated only when a click listener is set.
                        selectedPosition = index;
                        requestLayout();
                    }
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Logs the double tap and keeps the default result.
            boolean result = super.onDoubleTap(e);
            Log.d("HoritonztailList", "TTT onDoubleTap e=" + e);
            return result;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }
    };
}
