package com.belrazo.binder.ui.pageview;

/**
 * Told when a panel of the annotation toolbar (colors, stroke sizes, shapes) opens or closes.
 */
public interface AnnotationPanelCallback {
    void onPanelToggled(boolean shown);
}
