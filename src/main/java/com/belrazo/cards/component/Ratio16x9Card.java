package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.CardsViewFactory.CardActionListener;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A MediaCard whose getRatio returns 16.0 / 9, about 1.778. It passes no feed type or detail flag
 * to its parent.
 */
public class Ratio16x9Card extends MediaCard {

    public Ratio16x9Card(Context context, ComponentEntity item, CardActionListener listener) {
        super(context, item, listener);
    }

    @Override
    public double getRatio() {
        return 16.0 / 9;
    }
}
