/*
 * Binds up to three entity buttons: the first as a text Button, the second and third as
 * ImageButtons whose icons Glide loads from URLs. Each size check is independent. For example, a
 * list of two fills the text button and the first image button and leaves the second image button
 * untouched.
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

public class ButtonWithTwoImagesCard extends ButtonCard {

    public ButtonWithTwoImagesCard(Context context, ComponentEntity entity, String feedType, boolean detailed, CardActionListener listener) {
        super(context, entity, feedType, detailed, listener);
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public void bindViews() {

        // All three views are looked up whatever the list size. Any view that has no matching
        // entry keeps its layout state and gets no listener.
        Button btn1 = (Button) findViewById(R.id.button_1);
        ImageButton imgbtn1 = (ImageButton) findViewById(R.id.img_button_1);
        ImageButton imgbtn2 = (ImageButton) findViewById(R.id.img_button_2);

        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                if (buttons.size() >= 1) {
                    btn1.setText(buttons.get(0).getTitle());
                    btn1.setTag(buttons.get(0));
                    btn1.setOnClickListener(this);
                }

                if (buttons.size() >= 2) {
                    // The cast makes the call use Glide's load(Object) overload, and the icon URL
                    // of the second entry is loaded into the first image button.
                    Glide.with(this).load((Object) buttons.get(1).getIcon_url()).into(imgbtn1);
                    imgbtn1.setTag(buttons.get(1));
                    imgbtn1.setOnClickListener(this);
                }

                // A fourth or later entry is never shown.
                if (buttons.size() >= 3) {
                    Glide.with(this).load((Object) buttons.get(2).getIcon_url()).into(imgbtn2);
                    imgbtn2.setTag(buttons.get(2));
                    imgbtn2.setOnClickListener(this);
                }
            }
        }
    }
}
