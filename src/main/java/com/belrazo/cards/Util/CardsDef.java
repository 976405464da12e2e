package com.belrazo.cards.Util;

/**
 * The values that a cards description (JSON) may give to its typed fields. Gson maps each JSON
 * string to the constant of the same name.
 */
public class CardsDef {

    /**
     * What a button does when tapped; handed to the card listener with the button's payload.
     */
    public enum ButtonType {
        postback, url, reply, call
    }

    public enum Color {
        black, brand, green, red
    }

    public enum MediaType {
        img_url, video_url, file, map, graph
    }

    public enum ArrowDirection {
        up, down
    }

    public enum ImageShape {
        round, square
    }
}
