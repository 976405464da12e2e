package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The mark at the end of a table row: none, an arrow that the row opens something, or a check.
 */
public enum AccessoryType {
    NONE,
    DISCLOSURE,
    CHECKMARK
}
