/*
 * Binds up to two entity buttons: the first as a text Button, the second as an ImageButton whose
 * icon Glide loads from a URL. Each bound view stores its ButtonEntity as its tag and registers
 * this card as its click listener.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;

public class ButtonAndImageCard extends ButtonCard {

    public ButtonAndImageCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ag_1;
    }

    @Override
    public int getDetailLayoutId() {
        // The feed and detail modes share layout_ag_1.
        return R.layout.layout_ag_1;
    }

    @Override
    public void bindViews() {

        Button btn1 = (Button) findViewById(R.id.button_1);
        ImageButton imgbtn1 = (ImageButton) findViewById(R.id.img_button_1);

        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                btn1.setText(buttons.get(0).getTitle());
                btn1.setTag(buttons.get(0));
                btn1.setOnClickListener(this);

                // Entries after the second are ignored. With a single entry the image button gets
                // no icon, tag or listener.
                if (buttons.size() > 1) {
                    // The cast makes the call use Glide's load(Object) overload, and into() shows
                    // the loaded image in imgbtn1.
                    Glide.with(this).load((Object) buttons.get(1).getIcon_url()).into(imgbtn1);
                    imgbtn1.setTag(buttons.get(1));
                    imgbtn1.setOnClickListener(this);
                }
            }
        }
    }
}
