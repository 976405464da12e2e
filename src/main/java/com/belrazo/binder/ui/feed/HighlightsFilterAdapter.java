package com.belrazo.binder.ui.feed;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ItemListAdapter;

/**
 * Timeline filter dropdown list adapter.
 */
public class HighlightsFilterAdapter extends ItemListAdapter<String> {

    /**
     * Defaults to the first row; exactly one row is drawn as selected.
     */
    private int selectedPosition = 0;

    private final ColorFilter selectedFilter;
    private final int selectedColor;

    public HighlightsFilterAdapter(Context context) {
        // Branding colors are read once here; a later branding change shows only in a new adapter.
        super(context);

        selectedFilter = BrandingManager.getInstance().getBrandingColorFilter();
        selectedColor = BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        FilterViewHolder holder = (FilterViewHolder)view.getTag();
        view.setVisibility(View.VISIBLE);
        holder.label.setTextColor(isSelected(position) ? selectedColor : ContextCompat.getColor(context, R.color.mxDarkgray));
        holder.label.setText(getItem(position));
        holder.icon.setVisibility(View.GONE);
        // The filter is reset to null on unselected rows, so a recycled row never keeps the
        // selected tint.
        holder.icon.setColorFilter(isSelected(position) ? selectedFilter : null);
    }

    private boolean isSelected(int position) {
        return position == selectedPosition;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        FilterViewHolder viewHolder = new FilterViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        viewHolder.icon = (ImageView)view.findViewById(R.id.filter_icon);
        viewHolder.label = (TextView)view.findViewById(R.id.filter_name);

        if (view != null) {
            view.setTag(viewHolder);
        }
        return view;
    }

    /**
     * Takes effect on screen only after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class FilterViewHolder {
        public ImageView icon;
        public TextView label;
    }

}
