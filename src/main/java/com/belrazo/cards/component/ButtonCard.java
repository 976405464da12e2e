/*
 * Base for cards that host buttons and pass each button click to an action listener as a button
 * type plus payload, with subclasses supplying the layouts and binding.
 */
package com.belrazo.cards.component;

import android.content.Context;
import android.view.View;

import com.belrazo.cards.CardsViewFactory;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

public abstract class ButtonCard extends BaseCard implements View.OnClickListener{

    private CardsViewFactory.CardActionListener listener;

    public ButtonCard(Context context, ComponentEntity entity, String feedId, boolean isFeedList, CardsViewFactory.CardActionListener listener) {
        super(context, entity, feedId, isFeedList);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each clicked view must carry its ButtonEntity as its tag; a null tag ends the click
        // quietly, and a tag of another type throws ClassCastException.
        ButtonEntity buttonEntity = (ButtonEntity) v.getTag();
        if(buttonEntity != null){
            CardsDef.ButtonType type = buttonEntity.getType();

            if (listener != null) {
                listener.onButtonAction(type, buttonEntity.getPayload());
            }
        }
    }
}
