package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView, which no registry serves: a ListView whose rows are dragged to
 * a new place by their drag handle, the row's trailing 48dp. Dropping a row tells the
 * {@link DropListener} the row's old and new position; the list itself scrolls as usual.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private final int handleWidth;
    private final int touchSlop;
    private int dragFrom = INVALID_POSITION;
    private float downY;
    private boolean dragging;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            dragFrom = event.getX() >= getWidth() - handleWidth
                    ? pointToPosition((int) event.getX(), (int) event.getY()) : INVALID_POSITION;
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragFrom != INVALID_POSITION
                && Math.abs(event.getY() - downY) > touchSlop) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            if (to == INVALID_POSITION) {
                to = event.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            if (dropListener != null && to != INVALID_POSITION) {
                dropListener.drop(dragFrom, to);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            dragFrom = INVALID_POSITION;
        }
        return true;
    }
}
