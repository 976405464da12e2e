/*
 * Callbacks a contacts presenter uses to push loaded rows, invitation results and selection
 * changes to its screen, on top of the inherited progress display.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;

import java.util.List;

public interface PhoneContactsView extends ProgressView {

  void showContacts(List<IndexedItem<ContentEntry>> contacts);

  void onInviteSent(DefaultMember contact);

  void onInviteError(int errorCode);

  void refreshSelection(IndexedItem contact);
}
