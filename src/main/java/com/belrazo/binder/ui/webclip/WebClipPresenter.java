/*
 * View contract that WebClipPresenterImpl attaches; adds nothing to ProgressView.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.ProgressView;

public interface WebClipPresenter extends ProgressView {
}
