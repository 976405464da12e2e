package com.belrazo.binder.ui.fileimport;

import android.view.View;

/**
 * One cell of the add-file panel: a file source with its title, icon and click action.
 */
public class FileImportItem {
    /**
     * The type of the extra entries that a chat or meet configuration adds.
     */
    public static final int TYPE_EXTRA = -1;

    private final int type;
    private final String title;
    private final int iconRes;
    private final View.OnClickListener clickListener;

    public FileImportItem(int type, String title, int iconRes, View.OnClickListener clickListener) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
        this.clickListener = clickListener;
    }

    public FileImportItem(String title, int iconRes, View.OnClickListener clickListener) {
        this(TYPE_EXTRA, title, iconRes, clickListener);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
