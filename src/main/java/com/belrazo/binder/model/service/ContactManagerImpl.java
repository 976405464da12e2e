/*
 * Holds a map of the current user's contacts, keyed by the id the server returns, and keeps it in
 * step with the server through SDK requests. loadContacts opens one subscription: its detailed
 * responses fill the map and answer the caller, and its plain responses apply ADD, UPDATE and
 * DELETE operations and report them to the listener. refreshContacts and addContact also add
 * entries to the map, while searchContacts and the find methods read it under its lock. init must
 * run first, since every request uses the SDK handle.
 */
package com.belrazo.binder.model.service;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.model.vo.StringHolder;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactManagerImpl implements ContactManager {
    private static final String TAG = "bo";

    /**
     * Set by init; loadContacts and refreshContacts throw IllegalStateException while it is null.
     */
    private SdkApi sdk;
    /**
     * Id of the open contacts subscription, or null; cleared by cancelSubscription.
     */
    private String requestId;
    private ContactListener listener;

    /**
     * Final and never replaced, so it serves as the lock object in searchContacts, the find
     * methods and the subscription handlers.
     */
    private final Map<String, DefaultMember> contacts = new HashMap<String, DefaultMember>();

    @Override
    public void init(final SdkApi sdk, final ContactListener listener) {
        // Nothing is sent here; the listener stored here is the one handleContactsUpdated
        // notifies.
        this.sdk = sdk;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadContacts(final Callback<Collection<DefaultMember>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Cancels any earlier subscription, so at most one is open per instance before a new id is
        // made.
        cancelSubscription();

        final Request req = new Request("RETRIEVE_LIST");
        this.requestId = UUID.randomUUID().toString();

        // The handler is registered under the new id before sendRequest runs, so both kinds of
        // response for this id reach it.
        sdk.sendRequestWithCallback(
                this.requestId,
                new SdkApi.DetailedResponseListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        // Handle pushed contact changes.
                        handleContactsUpdated(response);
                    }

                    @Override
                    public void onDetailedResponse(JsonResponse response, String requestId) {
                        // Handle into callbacks.
                        handleContactsRetrieved(response, callback);
                    }
                });

        req.setRequestId(this.requestId);
        req.setUserId(sdk.getUserId());
        req.addParam("property", "contacts");
        req.addParam("is_initall_contact", true);
        req.setSubscribe(true); // Subscribes
        sdk.sendRequest(req);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshContacts(final Callback<Collection<DefaultMember>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Same request as loadContacts but without setSubscribe and with its own id, so it leaves
        // the current subscription alone and is answered once through handleContactsRetrieved.
        final Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.addParam("property", "contacts");
        req.addParam("is_initall_contact", true);

        sdk.sendRequest(
                req,
                new SdkApi.CallbackListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        // Handle into callbacks.
                        handleContactsRetrieved(response, callback);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addContact(StringHolder contactInfo, final Callback<DefaultMember> callback) {
        final Request req = new Request("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        // Only parts that are not empty are sent: first as email, second as first_name, third
        // as last_name. This method has no sdk null check.
        if (!StringUtils.isEmpty(contactInfo.getFirst())) {
            req.addParam("email", contactInfo.getFirst());
        }
        if (!StringUtils.isEmpty(contactInfo.getSecond())) {
            req.addParam("first_name", contactInfo.getSecond());
        }
        if (!StringUtils.isEmpty(contactInfo.getThird())) {
            req.addParam("last_name", contactInfo.getThird());
        }

        Log.d(TAG, "addContact(), request={}", req);
        sdk.sendRequest(
                req,
                new SdkApi.CallbackListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleContactAdded(response, callback);
                    }
                });
    }

    @Override
    public void addContactWithUserId(final String userId, final Callback<DefaultMember> callback) {
        // An empty userId only logs a warning and returns without calling the callback.
        if (StringUtils.isEmpty(userId)) {
            Log.w(TAG, "addContactWithUserId(), <userId> cannot be empty!");
            return;
        }

        final Request req = new Request("ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        // The contact is named by user id alone, unlike addContact, which sends email and name
        // fields.
        req.addParam("contact_user_id", userId);

        Log.d(TAG, "addContactWithUserId(), request={}", req);
        sdk.sendRequest(
                req,
                new SdkApi.CallbackListener() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        // The response is ignored.
                    }
                });
    }

    /**
     * Matches keyword as a plain substring of the extension, work and main numbers. A contact gets
     * one result per matching field, so it can appear up to three times. The flag shows which
     * field matched: visible for extension, itemPinned for work, enabled for the main number. An
     * empty keyword matches every non-empty number, since indexOf("") is 0.
     */
    @Override
    public synchronized void searchContacts(
            final String keyword, final Callback<List<EntityState>> callback) {
        final List<EntityState> searchResults = new ArrayList<EntityState>();
        synchronized (this.contacts) {
            if (this.contacts != null) {
                // Results follow HashMap iteration order, which is not defined, and one contact's
                // extension, work and main matches stay in that order.
                for (DefaultMember contact : this.contacts.values()) {
                    String phone = contact.getPhoneNumber();
                    String vExt = contact.getExtensionPhoneNumber();
                    String workPhone = contact.getWorkPhoneNumber();

                    if (!StringUtils.isEmpty(vExt)) {
                        int index = vExt.indexOf(keyword);
                        if (index != -1) {
                            EntityState item = new EntityState(contact);
                            item.setVisible(true);
                            searchResults.add(item);
                        }
                    }

                    if (!StringUtils.isEmpty(workPhone)) {
                        int index = workPhone.indexOf(keyword);
                        if (index != -1) {
                            EntityState item = new EntityState(contact);
                            item.setItemPinned(true);
                            searchResults.add(item);
                        }
                    }

                    if (!StringUtils.isEmpty(phone)) {
                        int index = phone.indexOf(keyword);
                        if (index != -1) {
                            EntityState item = new EntityState(contact);
                            item.setEnabled(true);
                            searchResults.add(item);
                        }
                    }
                }
            }
        }

        // The callback runs on the calling thread while the method still holds its lock on this,
        // after the map lock is released.
        if (callback != null) {
            callback.onCompleted(searchResults);
        }
    }

    @Override
    public synchronized Member findContactByPhoneNumber(final String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }

        // The signed-in user's own numbers are checked first, so a number shared with a contact
        // resolves to the profile settings.
        Member loginUser = MyProfileInteractorImpl.getInstance().getSettings();
        if (loginUser != null) {
            // PhoneNumberUtils.compare is used instead of String equality, so differently
            // formatted forms of the same number can match.
            boolean equals =
                    PhoneNumberUtils.compare(phoneNumber, loginUser.getPhoneNumber())
                            || PhoneNumberUtils.compare(phoneNumber, loginUser.getWorkPhoneNumber())
                            || PhoneNumberUtils.compare(
                                    phoneNumber, loginUser.getExtensionPhoneNumber());
            if (equals) {
                return loginUser;
            }
        }

        synchronized (this.contacts) {
            if (this.contacts != null) {
                // The first match in HashMap iteration order wins, so if several contacts share a
                // number, which one is returned is not defined.
                for (DefaultMember contact : this.contacts.values()) {
                    boolean equals =
                            PhoneNumberUtils.compare(phoneNumber, contact.getPhoneNumber())
                                    || PhoneNumberUtils.compare(
                                            phoneNumber, contact.getWorkPhoneNumber())
                                    || PhoneNumberUtils.compare(
                                            phoneNumber, contact.getExtensionPhoneNumber());
                    if (equals) {
                        return contact;
                    }
                }
            }
        }

        // Reached when neither the profile nor any contact matches; a null or empty number returns
        // null earlier.
        return null;
    }

    @Override
    public Member findContactById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        // sdk.getUserId() is also sent as the user id of every request. When it equals id,
        // the profile settings are returned instead of a contact.
        if (StringUtils.equals(this.sdk.getUserId(), id)) {
            return MyProfileInteractorImpl.getInstance().getSettings();
        } else {
            synchronized (this.contacts) {
                // A linear scan compares each contact's getUserId with id instead of using the
                // map's key lookup; the first match in iteration order is returned.
                for (DefaultMember contact : this.contacts.values()) {
                    if (StringUtils.equals(contact.getUserId(), id)) {
                        return contact;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void release() {
        // Only ends the subscription; the contact map, SDK handle and listener are kept, so init
        // need not run again before loadContacts.
        cancelSubscription();
    }

    @SuppressWarnings("unchecked")
    private void cancelSubscription() {
        // Does nothing when no subscription id is held, so release and loadContacts can both call
        // it in a row.
        if (!StringUtils.isEmpty(this.requestId)) {
            sdk.cancelRequest(this.requestId);
            this.requestId = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void handleContactsUpdated(final JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleContactsUpdated(), no response content!!");
            return;
        }

        if (response.isSuccess()) {
            final List<ResponseData> contactList =
                    response.getData().getList("contacts");

            // A success with no contacts list changes nothing and notifies no one.
            if (contactList == null) {
                return;
            }

            // The lists are created only when an operation needs them, so a group that stays null
            // skips its listener call.
            List<DefaultMember> updated = null;
            List<DefaultMember> added = null;
            List<DefaultMember> deleted = null;

            synchronized (this.contacts) {
                for (ResponseData contact : contactList) {
                    final String userId = contact.getString("id");
                    final String op = contact.getString("operation");

                    // ADD reuses a cached contact if the id is known and still reports it as
                    // added; a new one gets only its id and the current user id as object id.
                    if ("ADD".equals(op)) {
                        DefaultMember contactVO = this.contacts.get(userId);
                        if (contactVO == null) {
                            contactVO = new DefaultMember();
                            contactVO.setId(userId);
                            contactVO.setObjectId(sdk.getUserId());

                            this.contacts.put(userId, contactVO);
                        }

                        if (added == null) {
                            added = new ArrayList<DefaultMember>();
                        }
                        added.add(contactVO);

                    } else if ("UPDATE".equals(op)) {
                        // UPDATE changes no fields of the contact; it only reports the cached
                        // object, and unknown ids are dropped.
                        DefaultMember contactVO = this.contacts.get(userId);
                        if (contactVO != null) {
                            if (updated == null) {
                                updated = new ArrayList<DefaultMember>();
                            }
                            updated.add(contactVO);
                        }

                    } else if ("DELETE".equals(op)) {
                        // DELETE removes the entry and reports the removed object; an unknown id
                        // or any other operation value is ignored.
                        DefaultMember contactVO = this.contacts.remove(userId);
                        if (contactVO != null) {
                            if (deleted == null) {
                                deleted = new ArrayList<DefaultMember>();
                            }
                            deleted.add(contactVO);
                        }
                    }
                }
            }

            // Listener calls run after the map lock is released, one per non-empty group in the
            // order added, updated, deleted.
            if (this.listener != null) {
                if (added != null && !added.isEmpty()) {
                    this.listener.onContactsAdded(added);
                }
                if (updated != null && !updated.isEmpty()) {
                    this.listener.onContactsUpdated(updated);
                }
                if (deleted != null && !deleted.isEmpty()) {
                    this.listener.onContactsDeleted(deleted);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleContactsRetrieved(
            final JsonResponse response, final Callback<Collection<DefaultMember>> callback) {
        // Merges rather than replaces: new ids get a DefaultMember built from the current user id
        // and the contact id, known ids keep their object, and ids missing from the list stay in
        // the map.
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            final ResponseData data = response.getData();
            if (data != null) {
                final List<ResponseData> contactList =
                        data.getList("contacts");
                if (contactList != null) {
                    synchronized (this.contacts) {
                        for (ResponseData contactItem : contactList) {
                            final String id = contactItem.getString("id");
                            DefaultMember contact = this.contacts.get(id);
                            if (contact == null) {
                                contact = new DefaultMember(sdk.getUserId(), id);
                                this.contacts.put(id, contact);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                // The callback gets the map's live values() view rather than a copy, so it
                // reflects later changes, and it is handed over outside the lock. It is called
                // even when data or the list is null.
                callback.onCompleted(this.contacts.values());
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    @SuppressWarnings("unchecked")
    private void handleContactAdded(
            final JsonResponse response, final Callback<DefaultMember> callback) {
        if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            final ResponseData data = response.getData();
            final String userId =
                    data.getString("item_id"); // Careful: NPE, <userId>!

            // The contact is stored keyed by item_id without taking the map lock; if that id is
            // already known, the cached object is returned instead of a new one.
            DefaultMember contact = this.contacts.get(userId);
            if (contact == null) {
                contact = new DefaultMember();
                contact.setObjectId(sdk.getUserId());
                contact.setId(userId);
                this.contacts.put(userId, contact);
            }

            if (callback != null) {
                callback.onCompleted(contact);
            }
        } else if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }
}
