/*
 * Base RecyclerView row holder that forwards every tap on its row view to the subclass's
 * onItemClick, together with the row's current adapter position; subclasses fill rows through
 * bindData.
 */
package com.belrazo.binder.ui.calendar;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseItemHolder extends RecyclerView.ViewHolder {

    public BaseItemHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than stored at bind time, so
                        // it reflects inserts and removals made since the row was bound.
                        onItemClick(v, getAdapterPosition());
                    }
                });
    }

    public abstract void onItemClick(View v, int pos);

    public abstract void bindData(Object object, int pos, int itemCount);
}
