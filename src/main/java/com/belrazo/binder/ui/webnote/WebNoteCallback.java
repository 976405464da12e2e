package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.ProgressView;

/**
 * The note editor, as its presenter and its link dialog see it.
 */
public interface WebNoteCallback extends ProgressView {
    /**
     * Inserts a link at the caret; an empty title shows the address.
     */
    void insertLink(String href, String title);
}
