package com.belrazo.cards.component;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * A card made only of text: each kind binds its own text views.
 */
public abstract class TextCard extends BaseCard {

    public TextCard(Context context, ComponentEntity entity, String feedType, boolean isScrollable) {
        super(context, entity, feedType, isScrollable);
    }

    @Override
    public abstract void bindViews();
}
