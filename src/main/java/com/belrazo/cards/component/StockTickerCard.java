/*
 * Card showing a stock symbol, amount, percentage variation, subtitle and label from its entity.
 * It colours the amount with the layout mode colour or the brand colour.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;

public class StockTickerCard extends BaseCard {
    public StockTickerCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bi_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bi_1_d;
    }

    @Override
    public void bindData() {
        TextView tvSymbol = (TextView) findViewById(R.id.tv_symbol);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        TextView tvVariation = (TextView) findViewById(R.id.tv_variation);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvLabel = (TextView) findViewById(R.id.tv_label);
        if(entity != null){
            tvSymbol.setText(entity.getSymbol());
            tvAmount.setText(entity.getAmount());
            // A variation object is expected whenever an entity is present, and only its
            // percentage text is shown.
            tvVariation.setText(entity.getVariation().getPercentage());
            tvSubTitle.setText(entity.getSubtitle());
            tvLabel.setText(entity.getLabel());
        }
        // Colouring runs outside the null check, so the amount is coloured even with no entity. A
        // non-zero layout mode is used as the colour int itself, and zero keeps the brand
        // resource.
        int color = getResources().getColor(R.color.card_branding_color);
        if(CardsViewFactory.getLayoutMode() != 0){
            color = CardsViewFactory.getLayoutMode();
        }
        tvAmount.setTextColor(color);
    }
}
