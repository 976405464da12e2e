package com.belrazo.cards.entity;

import java.util.List;

/**
 * A cards description: the components to show, top to bottom.
 */
public class CardsEntity {

    private List<ComponentEntity> data;

    public List<ComponentEntity> getData() {
        return data;
    }
}
