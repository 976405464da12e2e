package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

/**
 * How much an amount changed: the percentage as text, its colour and the arrow's direction.
 */
public class VariationEntity {

    private String percentage;
    private CardsDef.Color color;
    private CardsDef.ArrowDirection arrow_direction;

    public String getPercentage() {
        return percentage;
    }

    public CardsDef.Color getColor() {
        return color;
    }

    public CardsDef.ArrowDirection getArrow_direction() {
        return arrow_direction;
    }
}
