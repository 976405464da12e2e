/*
 * Callbacks the presenter uses to render contacts, teams, search results, call and meet progress,
 * item selection and the header.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

/**
 * View driven by MyContactsPresenterImpl. Calls can come from async callbacks, and the presenter
 * skips them while no view is attached.
 */
public interface MyContactsView extends ProgressView {

    public void showMember(DefaultMember member);

    void showContact(Member member);

    void setItemSelected(boolean checked, IndexedItem<?> item);

    void setHeaderText(boolean isLocked, String id);

    void showError(int errorCode);

    void removeItem(IndexedItem item);

    /**
     * The presenter fills this with teams after loading and with newly added contacts from the
     * listener.
     */
    void showFirstList(List<Entity> list);

    /**
     * Receives contacts reported as updated.
     */
    void showSecondList(List<Entity> list);

    /**
     * Receives contacts reported as deleted.
     */
    void showThirdList(List<Entity> list);

    void showSearchResults(List<OrderedItem> items);

    void showCallError();

    /**
     * Receives null when the search text is empty and an empty list when the search fails.
     */
    void showRecentList(List<Entity> recentList);

    /**
     * Called with the loaded contacts, before the teams are loaded.
     */
    void showMembers(List<Entity> members);

    void showConnecting();

    void showStarting();

    void showInviteDialog();
}
