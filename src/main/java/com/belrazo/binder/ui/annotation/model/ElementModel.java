package com.belrazo.binder.ui.annotation.model;

/**
 * The saved state of an annotation element: its id, its element type and the SVG tag the server
 * holds for it. An element without a model has never been saved.
 */
public class ElementModel {
    private final String id;
    private final int type;
    private final String svgTag;

    public ElementModel(String id, int type, String svgTag) {
        this.id = id;
        this.type = type;
        this.svgTag = svgTag;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSvgTag() {
        return svgTag;
    }
}
