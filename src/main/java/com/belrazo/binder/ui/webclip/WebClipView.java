/*
 * Presenter contract the web clip fragment calls to save a page into a board as a URL file or
 * image file.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface WebClipView extends Presenter<WebClipPresenter, UserBoard> {
    void createUrlFile(String url, BinderFolder folder, String name);
    void createImageFile(BinderFolder folder, String fileImage,
                         String name, long width, long height, String thumbImage, String taskId);
}
