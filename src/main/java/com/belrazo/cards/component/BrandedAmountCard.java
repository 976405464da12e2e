/*
 * Shows a title, currency and amount with no subtitle. The amount's color is either a fixed text
 * color or a brand color. The brand color comes from CardsViewFactory when that value is nonzero,
 * and from the card_branding_color resource otherwise.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class BrandedAmountCard extends TextCard {

    public BrandedAmountCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bg_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bg_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);

        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());

            // Starts from card_text_color_5, which the black branch sets again. Only the brand
            // case therefore changes the result.
            int color = getResources().getColor(R.color.card_text_color_5);
            if (entity.getAmount_color() == CardsDef.Color.black) {
                color = getResources().getColor(R.color.card_text_color_5);
            } else if (entity.getAmount_color() == CardsDef.Color.brand) {
                // A value of 0 means no custom color was set, so use the default branding color
                color = CardsViewFactory.getLayoutMode() != 0 ? CardsViewFactory.getLayoutMode() : getResources().getColor(R.color.card_branding_color);
            }

            // This color is a final ARGB int, not a resource id. In the brand case a nonzero value
            // from CardsViewFactory.getLayoutMode() is passed to setTextColor directly, so that
            // value must already be a color.
            tvAmount.setTextColor(color);
        }
    }
}
