/*
 * Shows one signature request in the tracking list and turns its sign and decline buttons into
 * list actions. The SignatureFileViewHolder is built with this holder as its SignActionListener.
 * Its taps come back to onSign or onDecline, which look up the row's UserFlow again and report it
 * to the shared FeedAdapter.OnItemActionListener as a SIGN or DECLINE_SIGN action.
 */
package com.belrazo.binder.ui.tracking;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.signature.SignatureFileViewHolder;

class SignatureHolder extends UserFlowViewHolder<SignatureFileViewHolder>
        implements SignatureFileViewHolder.SignActionListener {
    private final FeedAdapter.OnItemActionListener actionListener;

    SignatureHolder(TrackingAdapter adapter, Context context, View itemView,
                    FeedAdapter flowDataSource,
                    FeedAdapter.OnItemActionListener actionListener) {
        super(adapter, itemView, R.layout.partial_signature_details, flowDataSource);
        mFlowHandler = new SignatureFileViewHolder(context, mDetailsView, null, this,  true);
        this.actionListener = actionListener;
    }

    @Override
    public void bindViewHolder(int position) {
        super.bindViewHolder(position);
        // Unlike the file and page rows, this row reads its item from the base class's
        // mDataSource, not from the TrackingAdapter.
        UserFlow flow = mDataSource.getItem(position);
        if (flow != null) {
            BinderFlow feed = flow.getFlow();
            mFlowHandler.setItem(feed);
            mFlowHandler.setEntity((SignatureFile) feed.getBaseObject());
            mFlowHandler.bind(position);
        }
    }

    @Override
    public void onSign(View v) {
        if (actionListener != null) {
            // getAdapterPosition gives the row's current position, which can differ from the bound
            // one after the list changes. With no data source the action is still sent, with a
            // null flow.
            UserFlow flow = mDataSource != null ? mDataSource.getItem(getAdapterPosition()) : null;
            actionListener.onItemAction(FeedAdapter.ActionType.SIGN, null, v, flow);
        }
    }

    @Override
    public void onDecline(View v) {
        if (actionListener != null) {
            UserFlow flow = mDataSource != null ? mDataSource.getItem(getAdapterPosition()) : null;
            actionListener.onItemAction(FeedAdapter.ActionType.DECLINE_SIGN, null, v, flow);
        }
    }
}
