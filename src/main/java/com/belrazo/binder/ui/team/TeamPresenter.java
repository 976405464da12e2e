/*
 * Presenter contract for the team list: the Presenter lifecycle plus reporting team selection
 * changes.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.contacts.MyContactsView;
import com.belrazo.binder.ui.vo.IndexedItem;

public interface TeamPresenter extends Presenter<MyContactsView, Void> {

    void selectTeam(IndexedItem item);

    void deselectTeam(IndexedItem item);
}
