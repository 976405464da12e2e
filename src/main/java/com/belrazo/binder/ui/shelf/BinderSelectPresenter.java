/*
 * Presenter contract for picking binders for a BoardCategory: setFilter holds a topic title, and
 * setBinders submits the chosen boards.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * The presenter layer interactor for category
 */

public interface BinderSelectPresenter extends Presenter<BinderSelectView, BoardCategory> {
	void setFilter(String filter);

	void setBinders(List<UserBoard> binders);

}
