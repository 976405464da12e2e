/*
 * View side of binder selection: it receives the list to display and is closed once assignment
 * ends.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.List;

/**
 * The view for category view
 */
public interface BinderSelectView extends ProgressView {

	void showBinders(List<UserBoard> binders);

	void finish();
}
