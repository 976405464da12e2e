/*
 * Holds the empty-state layout and keeps its mask image loaded only while shown. The ImageView
 * with id iv_empty_mask is found once after inflation. Each setVisibility call then sets its
 * drawable resource when visible and clears it otherwise.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.sdk.R;

public class TopicListEmptyContainer extends RelativeLayout {
    private ImageView emptyMaskView;

    public TopicListEmptyContainer(Context context) {
        super(context);
    }

    public TopicListEmptyContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicListEmptyContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The reference is null until inflation finishes, so setVisibility must not run before
        // this.
        emptyMaskView = (ImageView) super.findViewById(R.id.iv_empty_mask);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The mask image is only held while visible.
        if (visibility == View.VISIBLE) {
            emptyMaskView.setImageResource(R.drawable.topiclist_empty_mask);
        } else {
            emptyMaskView.setImageDrawable(null);
        }
    }
}
