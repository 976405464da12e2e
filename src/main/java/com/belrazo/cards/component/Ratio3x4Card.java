package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A MediaCard whose getRatio returns 3.0 / 4, which is 0.75. It passes no feed type or detail flag
 * to its parent.
 */
public class Ratio3x4Card extends MediaCard {

    public Ratio3x4Card(Context context, ComponentEntity item, CardActionListener listener) {
        super(context, item, listener);
    }

    @Override
    public double getRatio() {
        return 3.0 / 4;
    }
}
