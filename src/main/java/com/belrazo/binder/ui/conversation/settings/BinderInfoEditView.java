/*
 * Callbacks the presenter uses to draw a loaded binder and to report failed updates by error code.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

public interface BinderInfoEditView extends ProgressView {
    void showBinder(UserBoard binder);

    void showUpdateError(int errCode, String errMsg);
}
