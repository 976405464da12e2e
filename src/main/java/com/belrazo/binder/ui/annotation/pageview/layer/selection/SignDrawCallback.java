package com.belrazo.binder.ui.annotation.pageview.layer.selection;

/**
 * What the draw and text layers ask of the annotation view while a field or text is edited.
 */
public interface SignDrawCallback {
    /**
     * Redraws the element being edited.
     */
    void invalidateDrawLayer();

    /**
     * The style of the selected text changed: the text being edited shows it.
     */
    void clearTextLayer();

    /**
     * Saves the selected elements and ends the selection.
     */
    void clearSelection();

    /**
     * Shows the draw layer again after text editing, saving the edited element.
     */
    void showDrawLayer();
}
