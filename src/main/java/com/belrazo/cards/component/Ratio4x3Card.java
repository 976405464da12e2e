package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A MediaCard whose getRatio returns 4.0 / 3, about 1.333. It passes no feed type or detail flag
 * to its parent.
 */
public class Ratio4x3Card extends MediaCard {

    public Ratio4x3Card(Context context, ComponentEntity item, CardActionListener listener) {
        super(context, item, listener);
    }

    @Override
    public double getRatio() {
        return 4.0 / 3;
    }
}
