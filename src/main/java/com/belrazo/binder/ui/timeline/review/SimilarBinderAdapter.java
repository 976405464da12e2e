/*
 * Adapts UserBoard items into rows showing a cover, a display name and an external indicator.
 * newView inflates a row and stores a SimilarBinderViewHolder in its tag, and bindView reuses that
 * holder to fill the row for the item at its position. The holder keeps the last bound binder.
 */
package com.belrazo.binder.ui.timeline.review;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import java.io.File;

public class SimilarBinderAdapter extends ItemListAdapter<UserBoard> {

    public SimilarBinderAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        UserBoard binder = super.getItem(position);
        // The tag was set in newView, so a reused row keeps the child views it already looked up.
        SimilarBinderViewHolder holder = (SimilarBinderViewHolder) view.getTag();
        holder.bind(binder);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_similar_binder, parent, false);
        view.setTag(new SimilarBinderViewHolder(view));
        return view;
    }

    private class SimilarBinderViewHolder {

        private BinderCoverContainer coverView;
        private TextView nameText;
        private ImageView externalIcon;
        private UserBoard binder;

        public SimilarBinderViewHolder(View view) {
            coverView = (BinderCoverContainer) view.findViewById(R.id.iv_binder_cover);
            nameText = (TextView) view.findViewById(R.id.tv_binder_name);
            externalIcon = (ImageView) view.findViewById(R.id.external_indicator);
        }

        public void bind(UserBoard binder) {
            this.binder = binder;
            // The cover comes from a local file; getCoverPath must not be null, since new
            // File(null) throws a NullPointerException.
            coverView.setCoverUri(Uri.fromFile(new File(binder.getCoverPath())));
            nameText.setText(BinderUtils.getDisplayName(this.binder));
            // The indicator is visible only for external binders.
            externalIcon.setVisibility(this.binder.isExternal() ? View.VISIBLE : View.GONE);
        }
    }
}
