package com.belrazo.binder.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the app's lists that binds itself to the item at its position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "BaseViewHolder";

    /**
     * Whether the row takes the user's actions: an editable item, or the user's own message.
     */
    protected final boolean actionable;

    public BaseViewHolder(View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder(View itemView, boolean actionable) {
        super(itemView);
        this.actionable = actionable;
        // A click on the whole row goes to onItemClick with the row's current position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, getAdapterPosition());
            }
        });
    }

    /**
     * Called when the whole row is clicked; rows that open their item override this.
     */
    public void onItemClick(View view, int position) {
    }

    /**
     * Shows the item at the position; rows override this or onBind.
     */
    public void bind(int position) {
        onBind(position);
    }

    /**
     * Shows the item at the position, for rows that only fill their views.
     */
    public void onBind(int position) {
    }

    public void bindViewHolder(int position) {
        bind(position);
    }
}
