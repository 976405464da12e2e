/*
 * RecyclerView adapter for the subscription settings list. Each row shows a cover and a title, and
 * hidden items also get a subscribe or unsubscribe button. Pressing the button disables it and
 * forwards the item to SettingListener; the button is re-enabled only when the row is bound again.
 * A missing cover shows the default, and pinned items start a download that refreshes the whole
 * list when it completes.
 */
package com.belrazo.binder.ui.timeline.subscription;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.image.ImageUriScheme;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.core.subscription.SubscriptionItem;

final class SubscriptionSettingAdapter extends RecyclerView.Adapter<SubscriptionSettingAdapter.SettingViewHolder> {

    /**
     * A shared empty array ensures items is never null and getItemCount never needs a null check.
     */
    private static final SubscriptionItem[] EMPTY = new SubscriptionItem[0];
    private final SettingListener listener;

    private SubscriptionItem[] items = EMPTY;

    void setItems(SubscriptionItem[] items) {
        // Null becomes an empty list. No change is signalled here; the owner must notify.
        this.items = (items == null) ? EMPTY : items;
    }
    
    SubscriptionSettingAdapter(SettingListener listener) {
        this.listener = listener;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passes false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.subscriptions_setting_item, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingViewHolder holder, int position) {
        final SubscriptionItem item = items[position];
        String cover = item.getCover();
        Uri coverUri;
        if (!TextUtils.isEmpty(cover)) {
            coverUri = Uri.parse(ImageUriScheme.FILE.wrap(cover));
        } else {
            String androidResId = SdkDelegate.getPackageName() + "/" + R.raw.default_cover;
            coverUri = Uri.parse(ImageUriScheme.ANDROID_RESOURCE.wrap(androidResId));
            if (item.isPinned()) {
                // download cover
                item.downloadCover(dataListener);
            }
        }
        holder.cover.setCoverUri(coverUri, false);
        holder.titleView.setText(item.getTitle());
        // Re-enabled on every bind, because holders are recycled after a click has disabled their
        // button.
        holder.subscribeButton.setEnabled(true);
        // Items that are not hidden get no button and return early, which leaves descriptionView's
        // visibility as it was.
        if (!item.isHidden()) {
            holder.subscribeButton.setVisibility(View.GONE);
            return;
        }
        holder.subscribeButton.setVisibility(View.VISIBLE);
        // Captured at bind time, so the click acts on this state. For example, a favorite shows
        // Unsubscribe and calls onUnsubscribe.
        final boolean subscribed = item.isFavorite();
        holder.subscribeButton.setText(subscribed ? R.string.Unsubscribe : R.string.Subscribe);
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks repeated taps until the row is rebound after a data
                // change.
                holder.subscribeButton.setEnabled(false);
                if (subscribed) {
                    listener.onUnsubscribe(item);
                } else {
                    listener.onSubscribe(item);
                }
            }
        });

        // Rows that show a button hide the description.
        holder.descriptionView.setVisibility(View.GONE);
    }
    
    @Override
    public int getItemCount() {
        return items.length;
    }

    interface SettingListener {
        void onSubscribe(SubscriptionItem item);
        void onUnsubscribe(SubscriptionItem item);
    }
    
    /**
     * Looks up the row's child views once per holder so that binds can reuse them.
     */
    final class SettingViewHolder extends RecyclerView.ViewHolder {
        final BinderCoverContainer cover;
        final TextView titleView;
        final Button subscribeButton;
        final TextView descriptionView;
        
        SettingViewHolder(View view) {
            super(view);
            cover = (BinderCoverContainer) view.findViewById(R.id.bcc_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subscribeButton = (Button) view.findViewById(R.id.btn_subscribe);
            descriptionView = (TextView) view.findViewById(R.id.tv_description);
        }
    }

    private final SubscriptionItem.CoverDownloadListener dataListener = new SubscriptionItem.CoverDownloadListener() {
        @Override
        public void onProgress(long offset, long size) {

        }

        @Override
        public void onComplete() {
            // A finished download refreshes every row so that the new cover is drawn.
            notifyDataSetChanged();
        }

        @Override
        public void onFailed(int code) {

        }
    };
}
