/*
 * Sends an edited note for a BinderTodo through a BinderApi model and reports progress to a
 * NoteEditView. attachData must run before updateNote, since it creates the model. release
 * refreshes the model and then drops it.
 */
package com.belrazo.binder.ui.todo.detail.note;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoModel;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class NoteEditPresenter extends BasePresenter<NoteEditView, BinderTodo> implements
        NotePresenter {

    private static final String TAG = "c";

    private BinderTodo note;

    private BinderApi model;

    /**
     * Package-private factory used by attachData, so a subclass in this package can supply another
     * BinderApi.
     */
    BinderApi createModel() {
        return new TodoModel();
    }

    @Override
    public void attachData(BinderTodo note) {
        this.note = note;
        this.model = createModel();
        this.model.attachListener(this.note, null);
    }

    @Override
    public void release() {
        super.release();

        // The null check lets release run before attachData or more than once.
        if (this.model != null) {
            this.model.refresh();
            this.model = null;
        }
    }

    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);

        showLoading();
        model.removeTag(note, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideLoading();

                // close is called only if a view is still attached when the call completes.
                if (view != null) {
                    view.close();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideLoading();

                // On failure the view is not closed, so the edited text stays on screen.
                showErrorMessage(message);
            }
        });

    }

}
