/*
 * Binds up to two entity buttons onto button_1 and button_2. Each one stores its ButtonEntity as
 * its tag and sends clicks to this card.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class DualButtonCard extends ButtonCard {

    public DualButtonCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_af_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_af_1_d;
    }

    @Override
    public void bindViews() {

        Button btn1 = (Button) findViewById(R.id.button_1);
        Button btn2 = (Button) findViewById(R.id.button_2);

        // A null entity, a null list or an empty list leaves both buttons with their layout text
        // and no listeners.
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                btn1.setText(buttons.get(0).getTitle());
                btn1.setTag(buttons.get(0));
                btn1.setOnClickListener(this);

                // With one entry, button_2 keeps its layout text and no listener. Entries after
                // the second are ignored.
                if (buttons.size() > 1) {
                    btn2.setText(buttons.get(1).getTitle());
                    btn2.setTag(buttons.get(1));
                    btn2.setOnClickListener(this);
                }
            }
        }
    }
}
