/*
 * Shows a text comment from the tracking list as a two-line preview and reports clicks on it as
 * item clicks. The CommentItemView is created with this holder as both its tap listener and its
 * click listener. Taps are ignored, while clicks go to the base class's onItemClick with the row's
 * current position.
 */
package com.belrazo.binder.ui.tracking;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.edit.CommentItemView;

class TextMessageHolder extends UserFlowViewHolder<CommentItemView>
        implements CommentItemView.ViewTapListener, CommentItemView.ViewClickListener {
    TextMessageHolder(TrackingAdapter adapter, Context context, View itemView,
                         FeedAdapter flowDataSource) {
        super(adapter, itemView, R.layout.partial_text_message_details, flowDataSource);
        mFlowHandler = new CommentItemView(context, mDetailsView, null, this, this,
                null, true);
    }

    @Override
    public void bindViewHolder(int position) {
        super.bindViewHolder(position);
        UserFlow flow = mDataSource.getItem(position);
        if (flow != null) {
            BinderFlow feed = flow.getFlow();
            mFlowHandler.setItem(feed);
            mFlowHandler.setEntity((FeedItem) feed.getBaseObject());
            // Longer messages are cut after two lines, with an ellipsis at the end.
            mFlowHandler.setMaxLines(2);
            mFlowHandler.setEllipsize(TextUtils.TruncateAt.END);
            mFlowHandler.bind(position);
        }
    }

    @Override
    public void onTap(View v) {

    }

    @Override
    public void onViewClick(View v) {
        // getAdapterPosition reflects any moves since the last bind.
        onItemClick(v, getAdapterPosition());
    }
}
