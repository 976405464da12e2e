package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

/**
 * The user's contacts as calls see them: who a call's user id or phone number belongs to, the
 * search of the dial pad, and adding a caller as a contact. The contacts are loaded while calls
 * are observed.
 */
public class CallManager {
    private static final String TAG = "a";
    private static CallManager instance;

    private ContactManager contactManager;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    private CallManager() {
    }

    /**
     * Loads the contacts and keeps them loaded until stopObserving.
     */
    public void startObserving() {
        if (contactManager != null) {
            return;
        }
        contactManager = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactManager.init(BinderSdk.getSdk(), null);
        contactManager.loadContacts(new AsyncCallbacks.Callback<Collection<DefaultMember>>() {
            @Override
            public void onCompleted(Collection<DefaultMember> contacts) {
                Log.i(TAG, "startObserving: " + (contacts == null ? 0 : contacts.size()) + " contacts");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startObserving: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void stopObserving() {
        if (contactManager != null) {
            contactManager.release();
            contactManager = null;
        }
    }

    /**
     * The contact with this user id, or null when there is none or contacts are not loaded.
     */
    public Member getMemberByUserId(String userId) {
        return contactManager == null || userId == null ? null : contactManager.findContactById(userId);
    }

    /**
     * The contact with this phone number, or null when there is none or contacts are not loaded.
     */
    public Member getMemberByPhone(String number) {
        return contactManager == null || number == null ? null : contactManager.findContactByPhoneNumber(number);
    }

    /**
     * Contacts matching the keyword; the contacts are loaded first when calls are not observed.
     */
    public void searchContacts(String keyword, AsyncCallbacks.Callback<List<EntityState>> callback) {
        if (contactManager == null) {
            startObserving();
        }
        contactManager.searchContacts(keyword, callback);
    }

    public void addContact(String userId, AsyncCallbacks.Callback<DefaultMember> callback) {
        if (contactManager == null) {
            startObserving();
        }
        contactManager.addContactWithUserId(userId, callback);
    }
}
