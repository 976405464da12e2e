/*
 * Card that sets a single title from its entity; it behaves like SimpleTitleCard and differs only
 * in the layout resources it returns.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * <d> Title2 Card </d>
 */

public class TitleCard2 extends BaseCard {
    public TitleCard2(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_hd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_hd_1_d;
    }

    @Override
    public void bindData() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // A null entity leaves the title as the layout defines it.
        if(entity != null){
            tvTitle.setText(entity.getTitle());
        }
    }
}
