/*
 * Fills a money-amount card once the TextCard base has picked its feed or detail layout. bindViews
 * copies the entity's title, subtitle, currency and amount into their views and then chooses a
 * color for the amount.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class AmountCard extends TextCard {

    public AmountCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bf_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bf_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);

        // With a null entity nothing is written, so the views keep the layout's own text.
        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());

            // The default is card_text_color_2. Only green and red map to their own colors, so any
            // other CardsDef.Color value, such as black, keeps the default.
            int resId = R.color.card_text_color_2;
            if (entity.getAmount_color() == CardsDef.Color.green) {
                resId = R.color.card_color_green;
            } else if (entity.getAmount_color() == CardsDef.Color.red) {
                resId = R.color.card_color_red;
            }

            // getColor turns the resource id into the ARGB int that setTextColor expects.
            tvAmount.setTextColor(getResources().getColor(resId));
        }
    }
}
