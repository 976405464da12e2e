/*
 * Holds one RecyclerView row and caches child views by id, so each id is looked up once per
 * holder; setText returns the holder so calls can be chained.
 */
package com.belrazo.binder.ui.meet.participant;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            // A missing id is stored as null, and the next call with that id searches the row
            // again.
            views.put(resId, view);
        }
        return (T) view;
    }

    public ItemViewHolder setText(int resId, String text) {
        TextView view = findView(resId);
        view.setText(text);
        return this;
    }
}
