/*
 * Card that copies the entity's title and subtitle into two text views of its layout.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * <d> Title Subtitle Card </d>
 */

public class TitleSubtitleCard extends BaseCard {

    public TitleSubtitleCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hb_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hb_1_d;
    }

    @Override
    public void bindData() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubtitle = (TextView) findViewById(R.id.tv_subtitle);
        // Both views are filled only when an entity is present; otherwise they keep the layout's
        // text. Both ids must exist in the feed and the detail layout.
        if(entity != null){
            tvTitle.setText(entity.getTitle());
            tvSubtitle.setText(entity.getSubtitle());
        }
    }
}
