/*
 * Adds a "load more" footer under a ListView inside a SwipeRefreshLayout. dispatchTouchEvent
 * records the raw Y of each press and release. On release it calls setLoading(true) if the list
 * shows its last row, no load is running, the finger moved up at least the touch slop, load-more
 * is on and touch is enabled. setLoading(true) then calls the listener and swaps the footer text
 * for a spinner. setChildView must be called before touches arrive, and the caller ends each load
 * with setLoading(false).
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * Raw screen Y of the last press and release; hasPulledEnough compares their difference with
     * the slop.
     */
    private float touchDownY;
    private float touchUpY;

    private ListView listView;
    private OnLoadListener loadListener;

    private View footerView;
    private TextView moreTextView;
    private android.widget.ProgressBar loadProgressBar;

    /**
     * Platform scaled touch slop in pixels: the smallest upward drag that counts as a pull.
     */
    private final int touchSlop;

    /**
     * Gates only the release-triggered load; a tap on the footer text ignores it.
     */
    private boolean touchEnabled = true;
    /**
     * Stays true from the start of a load until setLoading(false), which blocks a second trigger.
     */
    private boolean loading = false;
    /**
     * Tracks whether the footer is in the list, so setLoadMoreEnable does not add it twice.
     */
    private boolean footerAttached = false;
    private boolean loadMoreEnabled = true;

    private Context context;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();

        initFooter();
    }

    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(
                R.layout.layout_refresh_listview_footer, null);

        moreTextView = (TextView) footerView.findViewById(R.id.text_more);
        loadProgressBar = (android.widget.ProgressBar) footerView.findViewById(R.id.load_progress_bar);

        moreTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer text calls the listener directly. It sets the loading flag but
                // skips the touch and load-more checks, so a listener must be set before
                // the footer can be tapped.
                loading = true;
                if (moreTextView != null) {
                    moreTextView.setVisibility(View.GONE);
                }

                if (loadProgressBar != null) {
                    loadProgressBar.setVisibility(View.VISIBLE);
                }
                loadListener.onLoad();
            }
        });
    }

    /**
     * Replaces only the reference: the text and spinner fields still point into the inflated
     * footer, and a list that already holds the old footer keeps it, so call this before
     * setChildView.
     */
    public void setFooterView(View view) {
        footerView = view;
    }

    public void setIsTouchEnable(boolean isEnable) {
        touchEnabled = isEnable;
    }

    /**
     * Adds the footer and marks it attached.
     */
    public void setChildView(ListView listView) {
        this.listView = listView;
        listView.addFooterView(footerView);
        footerAttached = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                touchUpY = ev.getRawY();
                // Checked before the event is passed on, and the event is always passed on, so the
                // list and refresh gesture still see the whole touch sequence.
                if (canLoadMore() && touchEnabled) {
                    triggerLoad();
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        return isListAtBottom() && (!loading) && hasPulledEnough() && loadMoreEnabled;
    }

    /**
     * The list must be non-empty and the last adapter position must be visible, with its view's
     * bottom edge inside the list height. For example, with an adapter count of 21, the last
     * visible position must be 20.
     */
    private boolean isListAtBottom() {
        if (listView.getCount() > 0
                && listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView
                .getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Positive when the finger moved up the screen. With a slop of 16, a press at 900 and release
     * at 880 gives 20 and passes; a downward drag gives a negative value and fails.
     */
    private boolean hasPulledEnough() {
        return (touchDownY - touchUpY) >= touchSlop;
    }

    /**
     * With no listener set, nothing happens and the loading flag stays false.
     */
    private void triggerLoad() {
        if (loadListener != null) {
            setLoading(true);
        }
    }

    /**
     * Does nothing until setChildView has supplied the list. Starting a load calls
     * setRefreshing(false) when isRefreshing() is true, scrolls to the last row, calls the listener
     * and swaps the text for the progress bar. Ending a load clears the recorded swipe and shows the
     * text again.
     */
    public void setLoading(boolean newLoading) {
        if (listView == null)
            return;

        // Stored before onLoad runs, so a release during the callback cannot start a second load.
        loading = newLoading;

        if (loading) {

            if (this.isRefreshing()) {
                setRefreshing(false);
            }

            // Selects the last adapter position so the bottom of the list, where the footer sits,
            // comes into view.
            listView.setSelection(listView.getAdapter().getCount() - 1);
            loadListener.onLoad();

            if (moreTextView != null) {
                moreTextView.setVisibility(View.GONE);
            }

            if (loadProgressBar != null) {
                loadProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Zeroing makes the stored drag 0, below the slop, until a new press and release are
            // recorded.
            touchDownY = 0;
            touchUpY = 0;

            if (moreTextView != null) {
                moreTextView.setVisibility(View.VISIBLE);
            }

            if (loadProgressBar != null) {
                loadProgressBar.setVisibility(View.GONE);
            }
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        // A repeated value returns early, so the footer is not removed or re-added for no change.
        if (enable == loadMoreEnabled) {
            return;
        }

        loadMoreEnabled = enable;

        if (loadMoreEnabled) {
            footerView.setVisibility(View.VISIBLE);
            if (!footerAttached) {
                listView.addFooterView(footerView);
            }

            footerAttached = true;
        } else {
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            footerAttached = false;
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

}
