/*
 * Lets a presenter ask its screen to report that the watched file was deleted.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.ui.base.ProgressView;

public interface FileDeletedView extends ProgressView {
    void showFileDeletedDialog();
}
