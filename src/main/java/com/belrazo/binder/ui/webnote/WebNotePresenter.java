package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Creates the note that the editor saved as a web file of the binder.
 */
public interface WebNotePresenter extends Presenter<WebNoteCallback, UserBoard> {
    /**
     * Sets the binder the note goes to; null leaves the note unsaved in any binder.
     */
    void init(UserBoard binder);

    void onViewCreate(WebNoteCallback view);

    /**
     * Creates a web file from the saved HTML file at path, named fileName.
     */
    void createWebNote(BinderFolder folder, String path, String fileName, int width, int height, String configuration);
}
