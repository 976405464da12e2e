/*
 * Presenter contract for the phone contacts screen: load contacts, select or deselect them, and
 * invite one by email with first and last name.
 */
package com.belrazo.binder.ui.contacts;

import android.support.v4.app.LoaderManager;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.IndexedItem;

public interface PhoneContactsPresenter extends Presenter<PhoneContactsView, LoaderManager> {

  void loadContacts();

  void selectContact(IndexedItem contact);

  void inviteContact(String email, String firstName, String lastName);

  void deselectContact(IndexedItem contact);
}
