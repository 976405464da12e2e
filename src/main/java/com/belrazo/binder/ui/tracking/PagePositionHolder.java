/*
 * Shows one page-position comment in the tracking list as a read-only PositionView. Each bind
 * looks the row up through the TrackingAdapter and passes the flow and its PositionComment to the
 * view.
 */
package com.belrazo.binder.ui.tracking;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.position.PositionView;

class PagePositionHolder extends UserFlowViewHolder<PositionView> {
    private TrackingAdapter adapter;
    private final FeedAdapter.OnItemActionListener actionListener;

    PagePositionHolder(TrackingAdapter adapter, Context context, View itemView,
                       FeedAdapter flowDataSource, FeedAdapter.OnItemActionListener actionListener) {
        super(adapter, itemView, R.layout.layout_position_details, flowDataSource);
        this.adapter = adapter;
        mFlowHandler = new PositionView(context, mDetailsView, null, true);
        // Tracking rows only display positions, so editing stays off.
        mFlowHandler.setEditable(false);
        this.actionListener = actionListener;
    }

    @Override
    public void bindViewHolder(int position) {
        super.bindViewHolder(position);
        UserFlow flow = adapter.getItem(position);
        if (flow != null) {
            BinderFlow feed = flow.getFlow();
            mFlowHandler.setItem(feed);
            // View type 6, which selects this holder, is given only to flows whose base object
            // type is 30.
            mFlowHandler.setEntity((PositionComment) feed.getBaseObject());
            mFlowHandler.bind(position);
        }
    }
}
