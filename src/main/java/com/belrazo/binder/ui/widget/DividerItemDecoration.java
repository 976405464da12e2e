package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.belrazo.binder.R;

/**
 * Draws a divider under each row of a list of files, and tells the list's screen of a long press
 * on a row, a tap on a row's check box and the list's scrolling. It starts listening to the list
 * the first time the list lays a row out with it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "DividerItemDecoration";

    /**
     * The file list of the file picker: a long press on a row, and the list's scrolling.
     */
    public interface ItemListener {
        boolean onFileCellLongPress(RecyclerView parent, int position, long id);

        void onScrolled(int incrementY);

        void onScrollStateChanged(int state);
    }

    /**
     * The file list of the folder picker: a long press on a row, and the check box of a row
     * ticked or cleared.
     */
    public interface Listener {
        boolean onItemLongClick(RecyclerView parent, int position, long id);

        void onItemSelected(int position);

        void onItemDeselected(int position);
    }

    /**
     * The file list of a binder: whether a long press may select the row.
     */
    public interface ItemFilter {
        boolean canSelectItem(RecyclerView parent, int position, long id);
    }

    private final Drawable divider;
    private ItemListener itemListener;
    private Listener listener;
    private ItemFilter itemFilter;
    private RecyclerView attached;
    private GestureDetector gestureDetector;

    /**
     * @param divider the divider to draw; null draws the app's own.
     */
    public DividerItemDecoration(Context context, Drawable divider) {
        this.divider = divider != null ? divider
                : context.getResources().getDrawable(R.drawable.mx_list_divider);
    }

    /**
     * A decoration that draws no divider and only turns touches into events.
     */
    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setItemFilter(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        attach(parent);
        outRect.set(0, 0, 0, divider == null ? 0 : divider.getIntrinsicHeight());
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    private void attach(final RecyclerView parent) {
        if (attached == parent) {
            return;
        }
        attached = parent;
        gestureDetector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(parent, e);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = parent.findChildViewUnder(e.getX(), e.getY());
                if (row != null) {
                    onLongPressRow(parent, row);
                }
            }
        });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
        parent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (itemListener != null) {
                    itemListener.onScrolled(dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (itemListener != null) {
                    itemListener.onScrollStateChanged(newState);
                }
            }
        });
    }

    /**
     * A tap on the check box of a row ticks or clears it, and tells the folder picker. The row
     * holders handle the other taps.
     */
    private void onTap(RecyclerView parent, MotionEvent e) {
        View row = parent.findChildViewUnder(e.getX(), e.getY());
        if (row == null || listener == null) {
            return;
        }
        View checkBox = hit(row, R.id.checkbox, e.getX() - row.getLeft(), e.getY() - row.getTop());
        if (checkBox instanceof Checkable) {
            boolean checked = !((Checkable) checkBox).isChecked();
            ((Checkable) checkBox).setChecked(checked);
            if (checked) {
                listener.onItemSelected(position(parent, row));
            } else {
                listener.onItemDeselected(position(parent, row));
            }
        }
    }

    /**
     * A long press on a row goes to the listeners; in a binder's list it selects the row, when
     * the list shows its check boxes and the filter lets the row be selected.
     */
    private void onLongPressRow(RecyclerView parent, View row) {
        int position = position(parent, row);
        long id = id(parent, row);
        if (itemListener != null) {
            itemListener.onFileCellLongPress(parent, position, id);
        }
        if (listener != null) {
            listener.onItemLongClick(parent, position, id);
        }
        if (itemFilter != null && itemFilter.canSelectItem(parent, position, id)) {
            View checkBox = row.findViewById(R.id.checkbox);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                row.performClick();
            }
        }
    }

    /**
     * The visible child of the row with the id, when the point of the row lies on it.
     */
    private static View hit(View row, int viewId, float x, float y) {
        View child = row.findViewById(viewId);
        if (child == null || child == row || child.getVisibility() != View.VISIBLE) {
            return null;
        }
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        if (row instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) row).offsetDescendantRectToMyCoords(child, rect);
        }
        return rect.contains((int) x, (int) y) ? child : null;
    }

    private static int position(RecyclerView parent, View row) {
        return parent.getChildAdapterPosition(row);
    }

    private static long id(RecyclerView parent, View row) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(row);
        return holder == null ? RecyclerView.NO_ID : holder.getItemId();
    }
}
