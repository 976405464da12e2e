/*
 * Shows an amount together with a percentage change and a direction arrow. After the texts are
 * copied, one color resource is resolved from the variation's color; it colors the percentage text
 * and also tints the arrow image.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.entity.VariationEntity;

public class AmountVariationCard extends TextCard {

    public AmountVariationCard(Context context, ComponentEntity item, String feedType, boolean detailed) {
        super(context, item, feedType, detailed);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bd_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bd_1_d;
    }

    @Override
    public void bindViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvSubTitle = (TextView) findViewById(R.id.tv_subtitle);
        TextView tvCurrency = (TextView) findViewById(R.id.tv_currency);
        TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
        TextView tvPercentage = (TextView) findViewById(R.id.tv_percentage);
        ImageView imageView = (ImageView) findViewById(R.id.image_view);

        if (entity != null) {
            tvTitle.setText(entity.getTitle());
            tvSubTitle.setText(entity.getSubtitle());
            tvCurrency.setText(entity.getCurrency());
            tvAmount.setText(entity.getAmount());

            // The variation is read with no null check, so a bound entity must carry one.
            VariationEntity variation = entity.getVariation();
            // "%" is appended to the value, so a percentage of 12 is shown as "12%".
            tvPercentage.setText(variation.getPercentage() + "%");

            // Red is the starting value, so any color other than green, including values the
            // branches do not name, shows red; the explicit red branch assigns the same value
            // again.
            int resId = R.color.card_color_red;
            if (variation.getColor() == CardsDef.Color.green) {
                resId = R.color.card_color_green;
            } else if (variation.getColor() == CardsDef.Color.red) {
                resId = R.color.card_color_red;
            }

            tvPercentage.setTextColor(getResources().getColor(resId));

            // Only ArrowDirection.up gets the up arrow; every other direction gets the down arrow.
            // The filter that follows multiplies each RGB channel by 0 and then adds the resolved
            // color, so the arrow's pixels take exactly that color and keep their own alpha.
            imageView.setImageResource(variation.getArrow_direction() == CardsDef.ArrowDirection.up ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
            // Tint the arrow with the same color as the percentage
            imageView.setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(resId)));
        }
    }
}
