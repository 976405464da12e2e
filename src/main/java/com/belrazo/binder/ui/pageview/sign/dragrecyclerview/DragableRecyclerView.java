package com.belrazo.binder.ui.pageview.sign.dragrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.menu.SwipeMenuItem;

/**
 * A list whose rows can be reordered by a long-press drag, and swiped left to reveal a menu of
 * buttons.
 */
public class DragableRecyclerView extends RecyclerView {

    public interface OnItemDragListener {
        void onItemDragStart(RecyclerView.ViewHolder vh, int position);

        void onItemDragMoving(RecyclerView parent, RecyclerView.ViewHolder source, int fromPosition,
                              RecyclerView.ViewHolder target, int toPosition, int x, int y);

        void onItemDragEnd(RecyclerView parent, RecyclerView.ViewHolder vh);

        /**
         * Whether a drag may start without a long press.
         */
        boolean isDragEnabled();
    }

    public interface OnSwipedMenuItemClickListener {
        void onItemClick(int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnItemDragListener dragListener;
    private OnSwipedMenuItemClickListener menuClickListener;
    private boolean swipeEnabled = false;
    private boolean longPressDragEnabled = false;
    private PopupWindow menuPopup;

    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        private int fromPosition = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipe = swipeEnabled && menuCreator != null ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(drag, swipe);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled || dragListener != null && dragListener.isDragEnabled();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled && menuCreator != null;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            getAdapter().notifyItemMoved(from, to);
            if (dragListener != null) {
                dragListener.onItemDragMoving(recyclerView, source, fromPosition, target, to,
                        (int) target.itemView.getX(), (int) target.itemView.getY());
            }
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                fromPosition = viewHolder.getAdapterPosition();
                if (dragListener != null) {
                    dragListener.onItemDragStart(viewHolder, fromPosition);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (fromPosition != -1 && dragListener != null) {
                dragListener.onItemDragEnd(recyclerView, viewHolder);
            }
            fromPosition = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            showMenu(viewHolder);
        }
    });

    public DragableRecyclerView(Context context) {
        super(context);
        touchHelper.attachToRecyclerView(this);
    }

    public DragableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper.attachToRecyclerView(this);
    }

    public DragableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchHelper.attachToRecyclerView(this);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeEnable(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        dragListener = listener;
    }

    public void setOnSwipedMenuItemClickListener(OnSwipedMenuItemClickListener listener) {
        menuClickListener = listener;
    }

    /**
     * Shows the swiped row's menu over its right end; the row comes back when the menu closes.
     */
    @SuppressWarnings("unchecked")
    private void showMenu(final RecyclerView.ViewHolder holder) {
        final int position = holder.getAdapterPosition();
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.onCreateMenu(menu);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int height = holder.itemView.getHeight() > 0 ? holder.itemView.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            button.setBackgroundColor(item.getBackgroundColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuPopup != null) {
                        menuPopup.dismiss();
                    }
                    if (menuClickListener != null) {
                        menuClickListener.onItemClick(position, (RecyclerView.Adapter<RecyclerView.ViewHolder>) getAdapter(),
                                menu, index);
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.getWidth(), height));
            width += item.getWidth();
        }
        menuPopup = new PopupWindow(bar, width, height, true);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getAdapter() != null && position != NO_POSITION && position < getAdapter().getItemCount()) {
                    getAdapter().notifyItemChanged(position);
                }
            }
        });
        int[] location = new int[2];
        holder.itemView.getLocationInWindow(location);
        menuPopup.showAtLocation(this, Gravity.TOP | Gravity.START,
                location[0] + holder.itemView.getWidth() - width, location[1]);
    }
}
