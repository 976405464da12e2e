package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.ListState;

import java.util.List;

/**
 * Screen driven by BusinessDirectoryPresenter; progress from each load is hidden when its result is
 * shown.
 */
public interface ContactsView extends ProgressView {
    void showUser(Member member);

    /**
     * isRootPage is true when only one state is on the page stack.
     */
    void showPage(ListState pageInfo, boolean isRootPage);

    void showInvitees(List<Entity> members);

    void showItemOptions(IndexedItem item);

    void closeContacts();

    void showCallProgress();

    void showChatProgress();

    void showCallError();

    void showInviteSent();
}
