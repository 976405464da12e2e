package com.belrazo.binder.ui.fileselect;

import android.view.View;

import com.belrazo.binder.ui.files.FileItem;

import java.util.Comparator;

/**
 * What the file and folder lists share: their display modes, the callback their rows report to,
 * and the order of their rows.
 */
public interface FileList {

    enum DisplayMode {
        LIST, TILE
    }

    /**
     * Folders first (the folder header, the sign folder, pending rows, then folders newest first),
     * then the file header and files newest first.
     */
    Comparator<FileItem> comparator = com.belrazo.binder.ui.folderselect.FileListAdapter.itemComparator;

    /**
     * Told of the taps on the rows of a file list; position is the row's adapter position.
     */
    interface FolderSelectCallback {
        /**
         * A tap that opens the row: a folder opens, a file shows.
         */
        void onItemClick(View view, int position, long id);

        /**
         * A tap that selected or unselected the row in selection mode.
         */
        void onItemSelected(View view, int position, long id, boolean selected);

        /**
         * The row's info (more) button.
         */
        void onInfoClick(View view, int position, long id);

        /**
         * The cancel button of a row that is uploading.
         */
        void onCancelClick(View view, int position, long id);

        /**
         * The list/tile switch of the files header.
         */
        void onViewModeClick(View view, int position, long id);

        /**
         * The decline button of a signature file waiting for the user.
         */
        default void onDeclineClick(int position) {
        }

        /**
         * The sign button of a signature file waiting for the user.
         */
        default void onSignClick(int position) {
        }
    }
}
