/*
 * View side of the clip preview: progress, plus closing the preview and opening a saved file.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.ProgressView;

public interface ClipPreviewView extends ProgressView {
	void dismissPreview();
	void openEntity(BinderFile document);
}
