/*
 * Declares the contact service. init supplies the SDK handle and change listener; loadContacts
 * subscribes to the user's contacts, while refreshContacts fetches them once. addContact and
 * addContactWithUserId ask the server to add a contact. searchContacts and the find methods look
 * through the contacts held locally, and release ends the subscription.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.model.vo.StringHolder;
import com.belrazo.isdk.SdkApi;

import java.util.Collection;
import java.util.List;

public interface ContactManager extends AsyncCallbacks {

    /**
     * In ContactManagerImpl, loadContacts and refreshContacts throw IllegalStateException until
     * init has set the SDK.
     */
    void init(SdkApi sdk, ContactListener listener);

    void loadContacts(com.belrazo.binder.model.service.AsyncCallbacks.Callback<Collection<DefaultMember>> callback);

    /**
     * Retrieves the user's contacts once from the server side, without subscribing to changes.
     */
    void refreshContacts(com.belrazo.binder.model.service.AsyncCallbacks.Callback<Collection<DefaultMember>> callback);

    void addContact(StringHolder contactInfo,
                     com.belrazo.binder.model.service.AsyncCallbacks.Callback<DefaultMember> callback);

    void addContactWithUserId(String userId,
                               com.belrazo.binder.model.service.AsyncCallbacks.Callback<DefaultMember> callback);

    void searchContacts(String filter, com.belrazo.binder.model.service.AsyncCallbacks.Callback<List<EntityState>> callback);

    Member findContactByPhoneNumber(String phoneNumber);

    Member findContactById(String id);

    void release();

    /*
     * The listener receives contact changes once loadContacts has subscribed to the
     * user's contacts.
     */
    interface ContactListener {

        void onContactsAdded(List<DefaultMember> contacts);

        void onContactsUpdated(List<DefaultMember> contacts);

        void onContactsDeleted(List<DefaultMember> contacts);
    }
}
