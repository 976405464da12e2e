/*
 * Builds a vertical list of tappable text rows, one for each entity button. Each row is inflated
 * from layout_ai_1_item into layout_items and holds its ButtonEntity as a tag, with this card as
 * its click listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ItemListCard extends ButtonCard {

    public ItemListCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public void bindViews() {

        LinearLayout layoutList = (LinearLayout) findViewById(R.id.layout_items);

        // A null button list adds no rows. An empty list adds none either.
        if (entity != null && entity.getButtons() != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            for (ButtonEntity button : buttons) {
                // Inflating with a null parent drops the layout params of the item's root, so
                // addView gives each row the LinearLayout's default params.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_1_item, null, false);
                // The cast requires the root view of layout_ai_1_item to be a TextView.
                TextView tvItemView = (TextView) itemView;
                tvItemView.setText(button.getTitle());
                tvItemView.setTag(button);
                tvItemView.setOnClickListener(this);
                // Rows are appended and no existing row is removed first, so each call to
                // bindViews adds another full set.
                layoutList.addView(itemView);
            }
        }
    }
}
