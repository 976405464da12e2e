package com.belrazo.cards.entity;

/**
 * One column of a two-column card: a title and up to two lines.
 */
public class ColumnEntity {

    private String title;
    private String line1;
    private String line2;

    public String getTitle() {
        return title;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }
}
