package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

import java.util.List;

/**
 * One component of a cards description. The id names the kind of card (such as "BF1"); each kind
 * reads its own fields, the others stay null.
 */
public class ComponentEntity {

    private String id;
    /**
     * "feed" or "detail" to show the component in that view only; empty for both.
     */
    private String view;

    private String title;
    private String subtitle;
    private String text;
    private String label;
    private String symbol;
    private String line1;
    private String line2;
    private String line3;

    private String currency;
    private String amount;
    private CardsDef.Color amount_color;
    private VariationEntity variation;

    private String img_url;
    private CardsDef.ImageShape img_shape;

    private ColumnEntity left_col;
    private ColumnEntity right_col;

    private List<ButtonEntity> buttons;
    private List<ButtonEntity> quick_replies;

    /**
     * Media components: what the media is, and where it is.
     */
    private CardsDef.MediaType type;
    private String url;
    private String file_id;
    /**
     * Graph media: the values to plot, left to right.
     */
    private List<Double> values;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public CardsDef.Color getAmount_color() {
        return amount_color;
    }

    public VariationEntity getVariation() {
        return variation;
    }

    public String getImg_url() {
        return img_url;
    }

    public CardsDef.ImageShape getImg_shape() {
        return img_shape;
    }

    public ColumnEntity getLeft_col() {
        return left_col;
    }

    public ColumnEntity getRight_col() {
        return right_col;
    }

    public List<ButtonEntity> getButtons() {
        return buttons;
    }

    public List<ButtonEntity> getQuick_replies() {
        return quick_replies;
    }

    public CardsDef.MediaType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getFile_id() {
        return file_id;
    }

    public List<Double> getValues() {
        return values;
    }
}
