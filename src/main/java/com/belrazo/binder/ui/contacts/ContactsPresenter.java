package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;

/**
 * Presenter of the business directory (ContactsView): pages of org units, teams and users, with
 * search, folder navigation, selection and a call or meet with a member.
 */
public interface ContactsPresenter extends Presenter<ContactsView, Void> {

    /**
     * With showAll the signed-in user's own entry is listed too.
     */
    void setShowAll(boolean showAll);

    /**
     * Loads the next page of the page on top, a listing or a search.
     */
    void loadSearchPage(String query, boolean showAll);

    /**
     * Opens the org unit of the item as a new page.
     */
    void loadMoreItems(IndexedItem<?> item, boolean showAll);

    /**
     * Searches the folder of the page on top, on a search page of its own.
     */
    void searchContacts(String query, boolean showAll);

    /**
     * Leaves the search page for the page it was started from.
     */
    void clearSearch();

    /**
     * Leaves the page on top; at the root the view closes.
     */
    void goBack();

    void selectItem(IndexedItem item);

    void deselectItem(IndexedItem item);

    /**
     * Starts a call (or a meet, without VoIP) with the member of the item.
     */
    void removeItem(IndexedItem item);
}
