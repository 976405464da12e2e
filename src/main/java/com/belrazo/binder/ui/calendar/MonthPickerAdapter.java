/*
 * Adapter for a grid of repeat options shown as square cells. createView inflates the cell, stores
 * a holder in the view's tag and sizes the title to the given width. bindView then writes the
 * label and paints the selected option in the branding colour, with white text, and every other
 * option black on white.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.sdk.R;

public class MonthPickerAdapter extends FilterableListAdapter<RepeatOptions.RepeatOption> {
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * The one width sets both cell dimensions, so every cell is square.
     */
    public MonthPickerAdapter(Context context, int width) {
        super(context);
        cellWidth = width;
        cellHeight = cellWidth;
    }

    public static class MonthViewHolder {
        public TextView titleView;
    }

    @Override
    protected void bindView(View view, Context context, int i) {
        RepeatOptions.RepeatOption repeatOption = getItem(i);
        // Depends on the holder that createView stored in the view's tag.
        MonthViewHolder viewHolder = (MonthViewHolder)view.getTag();
        viewHolder.titleView.setText(repeatOption.label);
        if(repeatOption.selected) {
            viewHolder.titleView.setBackgroundColor(BrandingManager.getInstance().getBrandingColor());
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // Unselected cells go back to a white background, which resets cells reused from a
            // selected option.
            viewHolder.titleView.setBackgroundResource(R.color.white);
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int dropDownResourceId) {
        MonthViewHolder holder = new MonthViewHolder();
        // The cell is inflated without a parent, so its title gets explicit LinearLayout
        // parameters below.
        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        view.setTag(holder);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
        holder.titleView.setLayoutParams(params);
        return view;
    }
}
