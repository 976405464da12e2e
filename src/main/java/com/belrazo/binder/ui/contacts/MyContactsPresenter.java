/*
 * Declares what a contacts screen's presenter offers its view: adding a contact by email, calling
 * a member, selecting and deselecting items, searching and refreshing.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;

public interface MyContactsPresenter extends Presenter<MyContactsView, Void> {
    public void addContact(String email);

    public void callContact(Member entity);

    public void selectItem(IndexedItem item);

    public void deselectItem(IndexedItem item);

    public void setSearchText(String text);

    public void refresh();
}
