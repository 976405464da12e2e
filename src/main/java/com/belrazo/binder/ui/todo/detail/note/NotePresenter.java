package com.belrazo.binder.ui.todo.detail.note;

import com.belrazo.binder.model.entity.Todo3;
import com.belrazo.binder.ui.base.Presenter;

public interface NotePresenter extends Presenter<NoteEditView, Todo3> {

    void updateNote(String note);
}
