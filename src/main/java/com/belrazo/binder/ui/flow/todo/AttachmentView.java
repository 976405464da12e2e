/*
 * View side of the attachment screen that receives each filtered attachment list.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface AttachmentView extends ProgressView {

    void showAttachments(List<Entity> attachments);

}
