package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gavin.com.library.listener.PowerGroupListener;

/**
 * Stand-in for StickyDecoration's PowerfulStickyDecoration, which no registry serves: puts a
 * header view above the first item of each group of a vertical list, and keeps the header of
 * the group at the top of the list pinned there, pushed up by the next group's header.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener listener;
    private final int groupHeight;

    private PowerfulStickyDecoration(PowerGroupListener listener, int groupHeight) {
        this.listener = listener;
        this.groupHeight = groupHeight;
    }

    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = listener.getGroupName(position);
        return name != null && !TextUtils.equals(name, listener.getGroupName(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && listener.getGroupName(position) != null
                && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || listener.getGroupName(position) == null) {
                continue;
            }
            int bottom = Math.max(groupHeight, child.getTop());
            if (i == 0) {
                // The first visible item's group stays pinned, until the next group's header
                // reaches it and pushes it up.
                int next = position + 1;
                if (next < state.getItemCount() && isFirstInGroup(next) && i + 1 < parent.getChildCount()) {
                    bottom = Math.min(bottom, parent.getChildAt(i + 1).getTop() - groupHeight);
                }
                drawHeader(c, listener.getGroupView(position), left, right, bottom);
            } else if (isFirstInGroup(position)) {
                drawHeader(c, listener.getGroupView(position), left, right, child.getTop());
            }
        }
    }

    private void drawHeader(Canvas c, View header, int left, int right, int bottom) {
        if (header == null) {
            return;
        }
        header.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, right - left, groupHeight);
        c.save();
        c.translate(left, bottom - groupHeight);
        header.draw(c);
        c.restore();
    }

    public static class Builder {
        private final PowerGroupListener listener;
        private int groupHeight;

        private Builder(PowerGroupListener listener) {
            this.listener = listener;
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            this.groupHeight = groupHeight;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(listener, groupHeight);
        }
    }
}
