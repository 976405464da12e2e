package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Requests the fragment makes of its presenter; both create files in the binder given at init.
 */
public interface WebClipView extends Presenter<WebClipPresenter, UserBoard> {
    void createUrlFile4(String url, Folder2 folder, String name);
    void createImageFile(Folder2 folder2, String fileImage,
                         String name, long width, long height, String thumbImage, String taskId);
}
