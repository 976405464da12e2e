package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A MediaCard whose getRatio returns exactly 1.0. It passes no feed type or detail flag to its
 * parent.
 */
public class Ratio1x1Card extends MediaCard {

    public Ratio1x1Card(Context context, ComponentEntity item, CardActionListener listener) {
        super(context, item, listener);
    }

    @Override
    public double getRatio() {
        return 1.0;
    }
}
