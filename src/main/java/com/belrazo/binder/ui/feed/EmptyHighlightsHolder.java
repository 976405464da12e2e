package com.belrazo.binder.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.tracking.TrackingAdapter;
import com.belrazo.binder.ui.widget.BaseViewHolder;

/**
 * Placeholder row shown when a highlights list is empty.
 */
public class EmptyHighlightsHolder extends BaseViewHolder {

    private TrackingAdapter listener;
    /**
     * 0 for highlights, 1 mentions, 2 to-dos, 3 bookmarks. Any other value leaves the inflated
     * defaults.
     */
    private int type = 0;

    private ImageView icon;
    private TextView message;

    public EmptyHighlightsHolder(View itemView,  TrackingAdapter listener, int type) {
        super(itemView);
        this.type = type;
        this.listener = listener;
        this.icon = (ImageView)itemView.findViewById(R.id.iv_icon);
        this.message = (TextView)itemView.findViewById(R.id.tv_info);
    }

    @Override
    public void bind(int position) {
        if (type == 0) {
            if (this.icon != null) {
                this.icon.setImageResource(R.drawable.tab_flow);
            }
            if (this.message != null) {
                this.message.setText(R.string.No_more_highlights);
            }
        } else if (type == 1) {
            if (this.icon != null) {
                this.icon.setImageResource(R.drawable.ic_mentions);
            }
            if (this.message != null) {
                this.message.setText(R.string.No_more_mentions);
            }
        } else if (type == 2) {
            if (this.icon != null) {
                this.icon.setImageResource(R.drawable.ic_flow_todo_completed);
            }
            if (this.message != null) {
                this.message.setText(R.string.No_more_to_dos);
            }
        } else if (type == 3) {
            if (this.icon != null) {
                this.icon.setImageResource(R.drawable.ic_bookmark);
            }
            if (this.message != null) {
                this.message.setText(R.string.No_more_bookmarks);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

}
