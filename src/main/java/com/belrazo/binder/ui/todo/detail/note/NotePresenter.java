/*
 * Presenter bound to a NoteEditView and a BinderTodo that also accepts an edited note.
 */
package com.belrazo.binder.ui.todo.detail.note;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.Presenter;

public interface NotePresenter extends Presenter<NoteEditView, BinderTodo> {

    void updateNote(String note);
}
