package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

/**
 * A button of a card, or a quick reply.
 */
public class ButtonEntity {

    private String title;
    private CardsDef.ButtonType type;
    private String payload;
    private String icon_url;

    public String getTitle() {
        return title;
    }

    public CardsDef.ButtonType getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    public String getIcon_url() {
        return icon_url;
    }
}
