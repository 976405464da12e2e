/*
 * Feeds a RecyclerView with one header row followed by one row per public board. Position 0 is
 * always the header and positions from 1 map to items[position - 1], which is why getItemCount
 * adds one. Each row's buttons pass the bound board to the Listener, and setItems replaces the
 * array and redraws the whole list.
 */
package com.belrazo.binder.ui.conversation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

final class PublicConversationAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is never null, so the count is at least one even before setItems runs.
     */
    private PublicBoard[] items = new PublicBoard[0];
    /**
     * One view instance serves as the header row; this adapter never inflates it.
     */
    private final View headerView;
    private final Listener listener;

    interface Listener {
        void onSubscribe(PublicBoard subscription);

        void onUnsubscribe(PublicBoard subscription);

        void onDelete(PublicBoard subscription);
    }

    PublicConversationAdapter(View headerView, Listener listener) {
        this.headerView = headerView;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 100 comes from getItemViewType for position 0; every other type inflates a
        // board row.
        if (viewType == 100) {
            view = headerView;
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.public_converstaion_item, parent, false);
        }

        return new ViewHolder(view);
    }

    /**
     * Skips the header; for example, position 3 binds items[2]. Listeners are replaced on every
     * bind, so a recycled row reports the board it now shows.
     */
    public void bindItemView(ViewHolder viewHolder, int position) {
        if (isHeaderPosition(position)) {
            return;
        }
        PublicBoard board = items[position - 1];
        viewHolder.coverView.setBoardCover(board);
        viewHolder.titleView.setText(BinderUtils.getDisplayName(board));
        viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubscribe(board);
            }
        });
        viewHolder.unsubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUnsubscribe(board);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(board);
            }
        });

        // Exactly one button shows: owners can delete, others subscribe or unsubscribe depending
        // on isFollowing.
        if (board.isOwner()) {
            viewHolder.subscribeButton.setVisibility(View.GONE);
            viewHolder.unsubscribeButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else if (!board.isFollowing()) { // Non subscriber
            viewHolder.subscribeButton.setVisibility(View.VISIBLE);
            viewHolder.unsubscribeButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else { // Subscriber
            viewHolder.subscribeButton.setVisibility(View.GONE);
            viewHolder.unsubscribeButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.length + 1;// Plus header
    }

    /**
     * Returns 100 for the header and 200 for board rows, the values that createItemViewHolder
     * tests.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 100;
        }
        return 200;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        final BinderCoverContainer coverView;
        final TextView titleView;
        final Button subscribeButton;
        final Button unsubscribeButton;
        final Button deleteButton;

        /**
         * Header holders also run these lookups, but bindItemView returns before it touches their
         * fields.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.bcc_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            subscribeButton = itemView.findViewById(R.id.btn_subscribe);
            unsubscribeButton = itemView.findViewById(R.id.btn_unsubscribe);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * A null array is stored as an empty one, so getItemCount and bindItemView never see null.
     */
    void setItems(PublicBoard[] subscriptions) {
        if (subscriptions == null) {
            this.items = new PublicBoard[0];
        } else {
            this.items = subscriptions;
        }
        notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int pos) {
        return pos == 0;
    }

}
