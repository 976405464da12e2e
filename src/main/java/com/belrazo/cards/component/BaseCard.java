package com.belrazo.cards.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A card built from one component: it inflates the layout of its view ("detail" or the feed's)
 * into itself, then binds the component's fields to it.
 */
public abstract class BaseCard extends FrameLayout {

    protected final ComponentEntity entity;
    /**
     * "feed" or "detail": which of the card's two layouts it shows.
     */
    protected final String feedType;
    /**
     * Whether the card sits in a list that scrolls.
     */
    protected final boolean isScrollable;

    public BaseCard(Context context, ComponentEntity entity, String feedType, boolean isScrollable) {
        super(context);
        this.entity = entity;
        this.feedType = feedType;
        this.isScrollable = isScrollable;
        setNestedScrollingEnabled(isScrollable);
        int layoutId = TextUtils.equals(feedType, "detail") ? getDetailLayoutId() : getFeedLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        bindData();
    }

    public abstract int getFeedLayoutId();

    public abstract int getDetailLayoutId();

    /**
     * Binds the component to the inflated views; by default through bindViews().
     */
    public void bindData() {
        bindViews();
    }

    /**
     * Binds the title and subtitle, where the layout has them; cards with other fields bind those
     * too.
     */
    public void bindViews() {
        if (entity == null) {
            return;
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(entity.getTitle());
        }
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        if (tvSubTitle != null) {
            tvSubTitle.setText(entity.getSubtitle());
        }
    }
}
