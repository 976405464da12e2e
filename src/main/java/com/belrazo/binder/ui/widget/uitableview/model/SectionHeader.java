package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * The header of a table's section: its title, none for a section without one.
 */
public class SectionHeader {
    private CharSequence title;

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
