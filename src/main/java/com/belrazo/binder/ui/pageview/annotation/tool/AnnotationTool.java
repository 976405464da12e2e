package com.belrazo.binder.ui.pageview.annotation.tool;

/**
 * One tool of the annotation toolbar, as the user switches it on or off. Types: 0 pen, 1 text,
 * 2 rectangle, 3 arrow, 4 eraser, 5 highlighter, 6 bubble, 7 picture, 8 oval, 9 line, 10 select.
 */
public class AnnotationTool {
    private final int type;
    private boolean enabled;
    /**
     * The toolbar button of the tool, -1 until the toolbar sets it.
     */
    private int viewId = -1;

    public AnnotationTool(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
