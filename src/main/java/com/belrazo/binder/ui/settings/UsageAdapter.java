/*
 * Extends a searchable cell list with one usage row, view type 5, which has its own layout and is
 * filled from a UsageItem. Every other type is built by the parent adapter, with horizontal
 * padding added. The usage row's view is kept in a field, so bindUsage can refresh that row
 * directly from outside without a rebind pass.
 */
package com.belrazo.binder.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.list.SearchableCellAdapter;

public class UsageAdapter extends SearchableCellAdapter {
    /**
     * Holds the most recently created usage row; bindUsage does nothing until one exists.
     */
    private View usageView;

    public UsageAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent, int viewType) {
        int itemViewType = getItemViewType(position);
        // Decides by the position's own view type rather than the viewType argument.
        if (itemViewType == 5) {
            return createUsageView(context, position);
        } else {
            View convertView = super.createView(context, position, parent, viewType);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
            int top = 0;
            // setPadding takes left, top, right, bottom, so types 4 and 1 get the top-padding
            // dimension as bottom padding, while all other types get zero.
            if (itemViewType == 4 ||
                    itemViewType == 1) {
                top = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
                convertView.setPadding(padding, 0, padding, top);
            } else {
                convertView.setPadding(padding, 0, padding, top);
            }
            return convertView;
        }
    }

    private View createUsageView(Context context, int position) {
        // Inflated with a null parent, so the inflater does not apply layout parameters from the
        // row's root element.
        usageView = LayoutInflater.from(context).inflate(R.layout.row_setting_usage_cell, null);
        return usageView;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        if (getItemViewType(position) == 5) {
            bindUsageView(view, context, position);
        } else {
            super.bindView(view, context, position);
        }
    }

    private void bindUsageView(View view, Context context, int position) {
        UsageItem item = (UsageItem) getItem(position);
        bindUsage(item);
    }

    /**
     * Updates the stored usage view, whatever row it was created for. A limit of 0 shows the
     * unlimited text with the used amount and the cycle days.
     */
    public void bindUsage(UsageItem item) {
        if (usageView == null) {
            return;
        }
        ProgressBar pb = (ProgressBar) usageView.findViewById(R.id.pb_usage);
        pb.setProgress(item.getProgress());

        TextView description = (TextView) usageView.findViewById(R.id.tv_description);
        if (item.getLimit() == 0) {
            description.setText(SdkDelegate.getFormattedString(R.string.Unlimited_used_day_left_in_cycle,
                    item.getUsed(), item.getCycleDays()));
        } else {
            long left = item.getLimit() - item.getUsed();
            int comparison = left < 0L ? -1 : left == 0L ? 0 : 1;
        }
    }

}
