/*
 * Shows one file activity in the tracking list and opens the file when it is tapped. The
 * constructor builds a FileViewHolder on the base class's details view and registers itself as its
 * listener. On each bind, the row's UserFlow is looked up through the TrackingAdapter, and its
 * BinderFlow and file are handed to that view. A file tap becomes a Binder and a BinderFile that
 * carry only ids, and these are passed to FragmentTypes.openEntity.
 */
package com.belrazo.binder.ui.tracking;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.FeedAdapter;
import com.belrazo.binder.ui.flow.file.FileViewHolder;

class FileHolder extends UserFlowViewHolder<FileViewHolder>
        implements FileViewHolder.FileActionListener {
    private final Context context;
    private TrackingAdapter adapter;

    FileHolder(TrackingAdapter adapter, Context context, View itemView,
               FeedAdapter flowDataSource) {
        super(adapter, itemView, R.layout.partial_file_details, flowDataSource);
        this.context = context;
        this.adapter = adapter;
        // Created after the super call because it draws into mDetailsView, which comes from the
        // base class.
        mFlowHandler = new FileViewHolder(context, mDetailsView, null, null,
                true);
        mFlowHandler.setActionListener(this);
    }

    @Override
    public void bindViewHolder(int position) {
        super.bindViewHolder(position);
        UserFlow flow = adapter.getItem(position);
        if (flow != null) {
            BinderFlow feed = flow.getFlow();
            mFlowHandler.setItem(feed);
            // The cast holds because TrackingAdapter gives view type 2, and so this holder, only
            // to flows whose base object type is 70.
            mFlowHandler.setEntity((BinderFile) feed.getBaseObject());
            mFlowHandler.bind(position);
        }
    }

    @Override
    public void onTodoChecked(CompoundButton v, boolean checked) {

    }

    @Override
    public void onFileClick(View v, BinderFlow object, BinderFile document) {
        if (object == null) {
            return;
        }
        Binder binder = new Binder();
        binder.setObjectId(object.getBinderId());
        BinderFile file = new BinderFile();
        // Both objects take the flow's binder id as their object id; only the file's own id comes
        // from the tapped document.
        file.setId(document.getId());
        file.setObjectId(object.getBinderId());
        FragmentTypes.openEntity(context, binder, file);
    }
}
