/*
 * Card that fills a title, a currency label and an amount from its entity, then colours the amount
 * according to the entity's amount colour setting. The views are looked up by id, so each id must
 * exist in both the feed and the detail layout returned below.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class AmountCard2 extends BaseCard {
    public AmountCard2(Context context, ComponentEntity entity, String feedId, boolean isFeedList) {
        super(context, entity, feedId, isFeedList);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bh_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bh_1_d;
    }

    @Override
    public void bindData() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        if(entity != null){
            tvTitle.setText(entity.getTitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());
            // This default colour stays in place for black and for any other or null colour value,
            // so only brand changes it.
            int color = getResources().getColor(R.color.card_text_color_5);
            if(entity.getAmount_color() == CardsDef.Color.black){
                color = getResources().getColor(R.color.card_text_color_5);
            }else if(entity.getAmount_color() == CardsDef.Color.brand){
                // A non-zero layout mode from CardsViewFactory is used directly as the colour int;
                // zero means none is set, and the brand colour resource applies instead.
                if(CardsViewFactory.getLayoutMode() != 0){
                    color = CardsViewFactory.getLayoutMode();
                }else{
                    color = getResources().getColor(R.color.card_branding_color);
                }
            }
            tvAmount.setTextColor(color);
        }
    }
}
