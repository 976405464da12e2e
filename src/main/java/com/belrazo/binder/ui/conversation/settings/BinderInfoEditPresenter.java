/*
 * Presenter contract for the binder edit screen: it sends cover, description and name changes and
 * supplies the current description.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface BinderInfoEditPresenter extends Presenter<BinderInfoEditView, UserBoard> {

    void updateCover(String path, String imageUrl);

    void updateDescription(String description);

    void updateName(String name);

    String getDescription();
}
