/*
 * Shows one piece of text in tv_title.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class TitleCard extends TextCard {

    public TitleCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ba_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ba_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (entity != null) {
            // The text comes from getText(), not from getTitle() as in the other text cards. A
            // null entity leaves the layout's text in place.
            tvTitle.setText(entity.getText());
        }
    }
}
