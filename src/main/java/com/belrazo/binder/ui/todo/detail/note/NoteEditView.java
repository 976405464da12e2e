/*
 * A ProgressView that the note presenter can also ask to close.
 */
package com.belrazo.binder.ui.todo.detail.note;

import com.belrazo.binder.ui.base.ProgressView;

public interface NoteEditView extends ProgressView {
    void close();
}
