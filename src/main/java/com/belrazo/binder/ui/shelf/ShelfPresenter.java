/*
 * Shelf presenter contract: a Presenter for ShelfView with no attach data, plus loadCategory for a
 * board.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface ShelfPresenter extends Presenter<ShelfView, Void> {

    void loadCategory(UserBoard board);
}
