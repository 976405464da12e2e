/*
 * Binds only the first entry of the entity's button list onto button_1 and uses the same layout in
 * feed and detail mode.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class PlainSingleButtonCard extends ButtonCard {

    public PlainSingleButtonCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public void bindViews() {

        Button btn1 = (Button) findViewById(R.id.button_1);

        // A null entity, a null list or an empty list leaves the button with its layout text and
        // no listener. Entries after the first are ignored.
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                btn1.setText(buttons.get(0).getTitle());
                btn1.setTag(buttons.get(0));
                btn1.setOnClickListener(this);
            }
        }
    }
}
