/*
 * Builds the quick-reply row in its constructor. The row uses a horizontal LinearLayoutManager and
 * an inner adapter that inflates layout_aq_item_1 for each reply. Binding writes the reply's title
 * and stores the ButtonEntity as the button's tag; a click goes to the outer view's onClick, which
 * reads that tag and passes the reply's type and payload to the listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

/**
 * Horizontal, scrollable row of quick-reply buttons built from the component's quick-reply list.
 * A tapped reply is reported to the listener passed at construction, which may be null.
 */
public class QuickRepliesView extends RecyclerView implements View.OnClickListener {

    /**
     * Must be non-null when the object is built, because setupLayout reads its reply list during
     * construction.
     */
    private ComponentEntity component;
    private CardsViewFactory.CardActionListener listener;
    /**
     * Both defaults are replaced, since the only constructor assigns feedType and detailed.
     */
    public String feedType = "feed";
    public boolean detailed = true;

    public QuickRepliesView(Context context, ComponentEntity component, String feedType, boolean detailed,
                            CardsViewFactory.CardActionListener listener) {
        super(context);
        this.component = component;
        this.feedType = feedType;
        this.detailed = detailed;
        this.listener = listener;
        // This call runs last because it needs component, which is assigned just above.
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LinearLayoutManager layoutManager  = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // A null reply list is accepted: getItemCount then returns 0 and the row stays empty.
        List<ButtonEntity> replies = component.getQuick_replies();
        QuickReplyAdapter adapter = new QuickReplyAdapter(replies);
        setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Each reply button carries its ButtonEntity as its tag.
        ButtonEntity reply = (ButtonEntity) v.getTag();
        // A click on a view with no tag, or with no listener set, does nothing.
        if (reply != null && listener != null) {
            listener.onButtonAction(reply.getType(), reply.getPayload());
        }
    }

    /**
     * Keeps the button_1 view found in the item layout, so binding does not have to search for it
     * again.
     */
    public class QuickReplyViewHolder extends RecyclerView.ViewHolder {

        protected Button button;

        public QuickReplyViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.button_1);
        }
    }

    /**
     * This is the raw RecyclerView.Adapter, so onBindViewHolder receives the base holder type and
     * casts it. The cast holds because onCreateViewHolder creates only QuickReplyViewHolder
     * instances.
     */
    public class QuickReplyAdapter extends RecyclerView.Adapter {

        private List<ButtonEntity> replies;

        public QuickReplyAdapter(List<ButtonEntity> replies) {
            super();
            this.replies = replies;
        }

        @Override
        public QuickReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((QuickReplyViewHolder) holder, position);
        }

        public QuickReplyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attach set to false keeps the item's layout params and lets
            // RecyclerView attach the view itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_aq_item_1, parent, false);
            return new QuickReplyViewHolder(view);
        }

        /**
         * The tag and listener are set again on every bind because holders are recycled; at
         * position 2, for example, the button takes replies.get(2), and a click reports that
         * reply, not an earlier one.
         */
        public void bindViewHolder(QuickReplyViewHolder vh, int position) {
            ButtonEntity button = replies.get(position);
            vh.button.setText(button.getTitle());
            vh.button.setTag(button);
            vh.button.setOnClickListener(QuickRepliesView.this);
        }

        @Override
        public int getItemCount() {
            return replies != null ? replies.size() : 0;
        }
    }
}
