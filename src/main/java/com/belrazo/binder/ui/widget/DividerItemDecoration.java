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
 * Draws a divider under each row of a list of files, and turns the touches on its rows into the
 * events of a file list: a tap on a row, on its icon, on its more, cancel or details button or on
 * its check box, a double tap, a long press. It starts listening to the list's touches the first
 * time the list lays a row out with it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "DividerItemDecoration";

    /**
     * The file list of the file picker.
     */
    public interface ItemListener {
        void onFileCellClick(View cell, int position, long id);

        void onFileCellSelected(View cell, int position, long id, boolean selected);

        boolean onFileCellLongPress(RecyclerView parent, int position, long id);

        void onFileCellTouch(View cell, int position, long id);

        void onFileCellDoubleClick(View cell, int position, long id);

        void onFileCellLongClick(View cell, int position, long id);
    }

    /**
     * The file list of the folder picker.
     */
    public interface Listener {
        void onItemClick(View view, int position, long id);

        void onItemIconClick(View view, int position, long id);

        void onItemMenuClick(View view, int position, long id);

        boolean onItemLongClick(RecyclerView parent, int position, long id);

        void onItemDetailsClick(View view, int position, long id);

        void onItemCheckedChanged(View view, int position, long id, boolean checked);
    }

    /**
     * The file list of a binder.
     */
    public interface ItemFilter {
        void onItemViewClicked(View view, int position, long id);

        void onItemSelectionChanged(View view, int position, long id, boolean selected);

        void onItemCancelClicked(View view, int position, long id);

        void onViewModeClicked(View view, int position, long id);

        void onItemMoreClicked(View view, int position, long id);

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
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                View row = parent.findChildViewUnder(e.getX(), e.getY());
                if (row != null && itemListener != null) {
                    itemListener.onFileCellDoubleClick(row, position(parent, row), id(parent, row));
                }
                return row != null;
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
                if (e.getAction() == MotionEvent.ACTION_DOWN && itemListener != null) {
                    View row = rv.findChildViewUnder(e.getX(), e.getY());
                    if (row != null) {
                        itemListener.onFileCellTouch(row, position(rv, row), id(rv, row));
                    }
                }
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    private void onTap(RecyclerView parent, MotionEvent e) {
        View row = parent.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return;
        }
        int position = position(parent, row);
        long id = id(parent, row);
        float x = e.getX() - row.getLeft();
        float y = e.getY() - row.getTop();
        View checkBox = hit(row, R.id.checkbox, x, y);
        if (checkBox instanceof Checkable) {
            boolean checked = !((Checkable) checkBox).isChecked();
            ((Checkable) checkBox).setChecked(checked);
            if (itemListener != null) {
                itemListener.onFileCellSelected(row, position, id, checked);
            }
            if (listener != null) {
                listener.onItemCheckedChanged(row, position, id, checked);
            }
            if (itemFilter != null) {
                itemFilter.onItemSelectionChanged(row, position, id, checked);
            }
            return;
        }
        View more = hit(row, R.id.btn_more, x, y);
        if (more != null) {
            if (listener != null) {
                listener.onItemMenuClick(more, position, id);
            }
            if (itemFilter != null) {
                itemFilter.onItemMoreClicked(more, position, id);
            }
            return;
        }
        View cancel = hit(row, R.id.btn_cancel, x, y);
        if (cancel != null && itemFilter != null) {
            itemFilter.onItemCancelClicked(cancel, position, id);
            return;
        }
        View details = hit(row, R.id.btn_details, x, y);
        if (details != null && listener != null) {
            listener.onItemDetailsClick(details, position, id);
            return;
        }
        View viewMode = hit(row, R.id.btn_view_mode, x, y);
        if (viewMode != null && itemFilter != null) {
            itemFilter.onViewModeClicked(viewMode, position, id);
            return;
        }
        View icon = hit(row, R.id.iv_icon, x, y);
        if (icon != null && listener != null) {
            listener.onItemIconClick(icon, position, id);
            return;
        }
        if (itemListener != null) {
            itemListener.onFileCellClick(row, position, id);
        }
        if (listener != null) {
            listener.onItemClick(row, position, id);
        }
        if (itemFilter != null) {
            itemFilter.onItemViewClicked(row, position, id);
        }
    }

    private void onLongPressRow(RecyclerView parent, View row) {
        int position = position(parent, row);
        long id = id(parent, row);
        boolean handled = false;
        if (itemListener != null) {
            handled = itemListener.onFileCellLongPress(parent, position, id);
            if (!handled) {
                itemListener.onFileCellLongClick(row, position, id);
            }
        }
        if (listener != null) {
            handled |= listener.onItemLongClick(parent, position, id);
        }
        if (itemFilter != null && itemFilter.canSelectItem(parent, position, id)) {
            View checkBox = row.findViewById(R.id.checkbox);
            boolean selected = !(checkBox instanceof Checkable) || !((Checkable) checkBox).isChecked();
            if (checkBox instanceof Checkable) {
                ((Checkable) checkBox).setChecked(selected);
            }
            itemFilter.onItemSelectionChanged(row, position, id, selected);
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
