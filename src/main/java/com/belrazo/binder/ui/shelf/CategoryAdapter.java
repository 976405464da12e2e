/*
 * Shows board categories as list rows that hold only the category name. newView inflates the row
 * layout and stores a ViewHolder as the view's tag, and bindView reads that tag back so the holder
 * can write the name for the given position. The two methods must therefore keep the same tag
 * contract.
 */
package com.belrazo.binder.ui.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.ViewBinder;

public class CategoryAdapter extends ItemListAdapter<BoardCategory> {
    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BoardCategory category = getItem(position);
        // Views reach here from newView, which stores the ViewHolder as the tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.bind(context, category, position);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.row_category_mgr, null);
        holder.nameView = (TextView) view.findViewById(R.id.tv_binder_name);

        if (view != null) {
            view.setTag(holder);
        }
        ViewBinder.bind(this, view);
        return view;
    }

    public class ViewHolder {
        public TextView nameView;

        /**
         * The context and position parameters are not read; only the category name reaches the
         * row.
         */
        public void bind(final Context context, final BoardCategory category, int position) {
            // A null item returns early and leaves whatever text the name view already shows.
            if (category == null) {
                return;
            }
            nameView.setText(category.getName());
        }
    }
}
