/*
 * Lets the attachments presenter hand the filtered attachment list to its screen, on top of
 * ProgressView's progress calls.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

public interface TransactionAttachmentsView extends ProgressView {
    void showAttachments( List<Entity> data);
}
