/*
 * Binds up to three entity buttons. The second and third buttons, together with their dividers,
 * are made visible only when the list has entries for them. The first button is bound whenever the
 * list is non-empty, and its visibility is never changed.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class TripleButtonCard extends ButtonCard {

    public TripleButtonCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_aa_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_aa_1_d;
    }

    @Override
    public void bindViews() {

        Button btn1 = (Button) findViewById(R.id.button_1);
        Button btn2 = (Button) findViewById(R.id.button_2);
        Button btn3 = (Button) findViewById(R.id.button_3);
        // The dividers may be missing from a layout, in which case findViewById returns null. The
        // checks below allow for that.
        View divider2 = findViewById(R.id.divider_2);
        View divider3 = findViewById(R.id.divider_3);

        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                // The blocks run from the third button down to the first but write to separate
                // views, so their order does not change the result. A list of two, for example,
                // leaves button_3 and divider_3 as the layout defines them.
                if (buttons.size() >= 3) {
                    btn3.setText(buttons.get(2).getTitle());
                    btn3.setTag(buttons.get(2));
                    btn3.setOnClickListener(this);
                    btn3.setVisibility(View.VISIBLE);
                    // The divider is shown only if the current layout has one.
                    if (divider3 != null) {
                        divider3.setVisibility(View.VISIBLE);
                    }
                }

                if (buttons.size() >= 2) {
                    btn2.setText(buttons.get(1).getTitle());
                    btn2.setTag(buttons.get(1));
                    btn2.setOnClickListener(this);
                    btn2.setVisibility(View.VISIBLE);
                    if (divider2 != null) {
                        divider2.setVisibility(View.VISIBLE);
                    }
                }

                // Entries after the third are ignored.
                btn1.setText(buttons.get(0).getTitle());
                btn1.setTag(buttons.get(0));
                btn1.setOnClickListener(this);
            }
        }
    }
}
