/*
 * Shows one page activity in the tracking list and opens that page when tapped. It works like the
 * file row. The constructor builds a FileDetailView on the base class's details view with this
 * holder as its listener. Each bind passes the row's BinderFlow and page to that view. A page tap
 * becomes a Binder and a BinderPage holding only ids, which are passed to
 * FragmentTypes.openEntity.
 */
package com.belrazo.binder.ui.tracking;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.filedetail.FileDetailView;

class PageHolder extends UserFlowViewHolder<FileDetailView>
        implements FileDetailView.FileDetailListener {
    private final Context context;
    private TrackingAdapter adapter;

    @Override
    public void onPageClick(View v, BinderFlow object, BinderPage file) {
        // A tap with no flow is ignored, because the binder id is read from the flow.
        if (object == null) {
            return;
        }
        Binder binder = new Binder();
        binder.setObjectId(object.getBinderId());
        BinderPage page = new BinderPage();
        page.setId(file.getId());
        page.setObjectId(object.getBinderId());
        FragmentTypes.openEntity(context, binder, page);
    }

    PageHolder(TrackingAdapter adapter, Context context,  View itemView,
               FeedAdapter flowDataSource) {
        super(adapter, itemView, R.layout.partial_file_details, flowDataSource);
        this.context = context;
        this.adapter = adapter;
        // Built after the super call because it renders into mDetailsView from the base class.
        mFlowHandler = new FileDetailView(context, mDetailsView, null, null,
                true);
        mFlowHandler.setListener(this);
    }

    @Override
    public void bindViewHolder(int position) {
        super.bindViewHolder(position);
        UserFlow flow = adapter.getItem(position);
        if (flow != null) {
            BinderFlow feed = flow.getFlow();
            mFlowHandler.setItem(feed);
            // TrackingAdapter gives view type 1, and so this holder, only to flows whose base
            // object type is 20.
            mFlowHandler.setEntity((BinderPage) feed.getBaseObject());
            mFlowHandler.bind(position);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton v, boolean checked) {

    }
}
