package com.belrazo.binder.ui.widget;

/**
 * A pager whose pages fall into sections, such as the categories of emoji: each page knows its
 * section's icon, page count and first page.
 */
public interface IconProvider {
    int getPageIconResId(int page);

    int getSectionPageCount(int page);

    int getSectionStartPosition(int page);
}
