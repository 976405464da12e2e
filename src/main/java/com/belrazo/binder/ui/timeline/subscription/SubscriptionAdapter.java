/*
 * ListView adapter for subscription rows, each showing a cover, title, unread badge, summary
 * display name and a time taken from the list's sort key. Rows with no local cover show a bundled
 * default, and pinned items start a cover download whose completion redraws the list. setItems
 * swaps the backing list without notifying, so callers follow it with notifyDataSetChanged. In
 * two-pane layouts the row whose id matches selectedId gets the selected background.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.EmojiocnEllipsizedMultilineTextView;
import com.belrazo.core.subscription.BinderSummary;
import com.belrazo.core.subscription.SortedSubscriptionList;
import com.belrazo.core.subscription.SubscriptionItem;

import java.util.ArrayList;
import java.util.List;

class SubscriptionAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. It starts empty so that getCount returns 0 before setItems is
     * called.
     */
    private List<SubscriptionItem> items = new ArrayList<>();
    private String selectedId;
    private final Context context;
    private final LayoutInflater inflater;

    SubscriptionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View root, ViewGroup parent) {
        SubscriptionViewHolder viewHolder;
        View itemRoot;
        // reuse views
        if (root == null) {
            // A new row is built only when the ListView has none to recycle.
            itemRoot = inflater.inflate(R.layout.timeline_item_subscriptions, null);
            // configure view holder
            viewHolder = new SubscriptionViewHolder();
            viewHolder.cover = (BinderCoverContainer) itemRoot
                    .findViewById(R.id.subscriptions_cover);
            viewHolder.titleView = (TextView) itemRoot
                    .findViewById(R.id.subscriptions_title);
            viewHolder.badgeView = (TextView) itemRoot
                    .findViewById(R.id.subscriptions_badge);
            viewHolder.infoView = (EmojiocnEllipsizedMultilineTextView) itemRoot
                    .findViewById(R.id.info);
            viewHolder.timeView = (TextView) itemRoot.findViewById(R.id.time);
            // The holder is stored as the tag so that the else branch can recover it when the row
            // is recycled.
            itemRoot.setTag(viewHolder);
        } else {
            itemRoot = root;
            // view holder pattern
            viewHolder = (SubscriptionViewHolder) itemRoot.getTag();
        }

        SubscriptionItem item = items.get(position);
        BinderSummary summary = item.getSummary();
        final String cover = item.getCover();
        Uri coverUri;
        // A non-empty cover is treated as a local path and wrapped as a file URI. An empty or null
        // cover falls back to the raw default_cover resource, addressed as "package/resourceId".
        if (!TextUtils.isEmpty(cover)) {
            coverUri = Uri.parse(ImageUriScheme.FILE.wrap(cover));
        } else {
            coverUri = Uri.parse(
                    ImageUriScheme.ANDROID_RESOURCE.wrap(context.getPackageName() + "/" + R.raw.default_cover));
            // Only pinned items download a cover. Each time a pinned item without a cover is
            // bound, downloadCover is called again.
            if (item.isPinned()) {
                // download cover
                item.downloadCover(dataListener);
            }
        }
        viewHolder.cover.setCoverUri(coverUri, false);
        viewHolder.titleView.setText(item.getTitle());

        viewHolder.badgeView.setVisibility(item.hasUnread() ? View.VISIBLE : View.GONE);

        if (summary != null) {
            viewHolder.infoView.setText(summary.getDisplayName());
        } else {
            // Cleared explicitly so that a recycled row does not keep another item's text.
            viewHolder.infoView.setText("");
        }
        viewHolder.timeView.setText(TimeUtils.formatTime(SortedSubscriptionList.getSortKey(item)));
        highlightRow(itemRoot, item.getId());
        return itemRoot;
    }
    
    /**
     * Does not notify the list; the caller must call notifyDataSetChanged afterwards.
     */
    void setItems(List<SubscriptionItem> items) {
        this.items = items;
    }
    
    void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * In single-pane layouts the row background is not touched.
     */
    private void highlightRow(View row, String binderId) {
        if (AppUtils.isTwoPanes(context)) {
            // The row id must be non-null, because equals is called on it. A null selectedId
            // matches no row.
            if (binderId.equals(selectedId)) {
                row.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                row.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }
    
    private static class SubscriptionViewHolder {
        private BinderCoverContainer cover;
        private TextView titleView;
        private TextView badgeView;
        private EmojiocnEllipsizedMultilineTextView infoView;
        private TextView timeView;
    }

    private final SubscriptionItem.CoverDownloadListener dataListener = new SubscriptionItem.CoverDownloadListener() {
        @Override
        public void onProgress(long offset, long size) {

        }

        @Override
        public void onComplete() {
            // Any finished download redraws every visible row, which picks up the newly available
            // cover.
            notifyDataSetChanged();
        }

        @Override
        public void onFailed(int code) {

        }
    };
}
