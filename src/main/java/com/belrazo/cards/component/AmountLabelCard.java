/*
 * Fills an amount card that carries an extra label. The TextCard base picks the feed or detail
 * layout, and bindViews copies title, subtitle, currency, amount and label from the entity before
 * choosing the amount's color.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;

public class AmountLabelCard extends TextCard {

    public AmountLabelCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_be_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_be_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        // Both layout_be_1 and layout_be_1_d need a tv_label view, because findViewById returns
        // null when the id is absent and setText is then called on that result.
        TextView tvLabel = (TextView) findViewById(R.id.tv_label);

        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());
            tvLabel.setText(entity.getLabel());

            // The amount is green or red only for those two CardsDef.Color values. Every other
            // value falls back to card_text_color_2.
            int resId = R.color.card_text_color_2;
            if (entity.getAmount_color() == CardsDef.Color.green) {
                resId = R.color.card_color_green;
            } else if (entity.getAmount_color() == CardsDef.Color.red) {
                resId = R.color.card_color_red;
            }

            tvAmount.setTextColor(getResources().getColor(resId));
        }
    }
}
