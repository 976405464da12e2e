/*
 * Loads email rows from the device contacts provider with a CursorLoader and turns them into
 * IndexedItem rows for a PhoneContactsView, marking addresses already present in the DefaultMember
 * list from the contact manager. attachData registers on the Otto bus and creates the
 * ContactManagerImpl; attachView sets the view; loadContacts then starts the loader and a manager
 * refresh together, and the loader is restarted once the refresh returns so the marks are
 * recomputed. Selection changes go out as bus events, incoming type 104 events reach the view, and
 * inviteContact adds a contact through the manager. release unregisters from the bus.
 */
package com.belrazo.binder.ui.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactManagerImpl;
import com.belrazo.binder.model.vo.StringHolder;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsPresenterImpl implements LoaderManager.LoaderCallbacks<Cursor>, ContactManager.ContactListener, PhoneContactsPresenter {

    private final static String TAG = ContactsPresenterImpl.class.getSimpleName();

    private LoaderManager loaderManager;
    private ContactManager interactor;
    /**
     * Rebuilt from scratch on each load while holding lock, and handed to the view by reference.
     */
    private List<IndexedItem<ContentEntry>> contactItems = new ArrayList<IndexedItem<ContentEntry>>();

    private List<IndexedItem<ContentEntry>> cachedItems = new ArrayList<IndexedItem<ContentEntry>>();
    private Object lock = new Object();
    private PhoneContactsView view;
    private Context context;
    /**
     * Null until refreshContacts completes; while null, isExistingContact reports false for every
     * address.
     */
    private List<DefaultMember> contactEntities;

    public ContactsPresenterImpl(Context context) {
        this.context = context;
    }

    /**
     * Column order matters: onLoadFinished reads index 0 as the name and 1 as the address.
     */
    private final static String[] PROJECTION = {
            "display_name",
            ContactsContract.CommonDataKinds.Email.DATA,
    };

    @Override
    public void attachData(LoaderManager loaderManager) {
        // Must be paired with release, or onSubscribeEvent keeps receiving bus events.
        BusProvider.getBus().register(this);
        this.loaderManager = loaderManager;
        interactor = new ContactManagerImpl();
        interactor.init(BinderSdk.getSdk(), this);
    }

    @Override
    public void release() {
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows with an empty address are excluded, and so are rows with a null one, because NOT
        // LIKE on NULL does not evaluate to true in SQL.
        return new CursorLoader(context,
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''", null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) return;
        try {
            synchronized (lock) {
                if (contactItems != null) {
                    contactItems.clear();
                }
                if (cachedItems != null) {
                    cachedItems.clear();
                }
                // Rewinds before iterating so every row is read even if the cursor was read
                // before.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Extract the name.
                    final String displayName = cursor.getString(0);
                    // Extract the email address.
                    final String emailAddr = cursor.getString(1);
                    // Add the contact to the list
                    ContentEntry item = new ContentEntry();
                    // Compared only with contactEntities already fetched. loadContacts starts both
                    // requests together, and the loader is restarted when refreshContacts finishes.
                    boolean fromContact = isExistingContact(emailAddr);
                    item.setChecked(fromContact);
                    item.setName(displayName);
                    item.setDescription(emailAddr);

                    IndexedItem<ContentEntry> lable = IndexedItem.fromLabel(item);
                    contactItems.add(lable);
                }
                if (view != null) {
                    view.showContacts(contactItems);
                }
            }
        } catch (final Throwable t) {
            Log.e(TAG, "resolveCursor()", t);
        } finally {
            if (view != null) {
                view.hideProgress();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Destroys loader 0, the only id this class starts.
        if (loaderManager != null) {
            loaderManager.destroyLoader(0);
        }

    }

    @Override
    public void attachView(PhoneContactsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
        // Also drops the context, so a refresh that completes afterwards does not restart the
        // loader.
        this.context = null;
    }

    @Override
    public void selectContact(IndexedItem contact) {
        // Selection goes out as a bus event of type 102 and deselection as type 103, not as direct
        // calls.
        BusEvent event = new BusEvent(contact, 102);
        BusProvider.getBus().post(event);
    }

    @Override
    public void deselectContact(IndexedItem contact) {
        BusEvent event = new BusEvent(contact, 103);
        BusProvider.getBus().post(event);
    }


    @Override
    public void onContactsAdded(List<DefaultMember> defaultMembers) {

    }

    @Override
    public void onContactsUpdated(List<DefaultMember> defaultMembers) {

    }

    @Override
    public void onContactsDeleted(List<DefaultMember> defaultMembers) {

    }

    @Override
    public void loadContacts() {
        // Needs attachView first, since view is used without a null check. A failed refresh is
        // only logged, and rows then stay unmarked.
        view.showProgress();
        interactor.refreshContacts(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleContacts((Collection<DefaultMember>) o);
            }

            void handleContacts(Collection<DefaultMember> contacts) {
                if (contacts != null) {
                    contactEntities = new ArrayList<>(contacts);
                    if (loaderManager != null && context != null) {
                        // Re-runs the query so the marks are recomputed against the freshly copied
                        // members.
                        loaderManager.restartLoader(0, null, ContactsPresenterImpl.this);
                    }
                }

            }

            @Override
            public void onError(int errCode, String s) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errCode, s);

            }
        });
        if (loaderManager != null) {
            // initLoader reuses an existing loader with id 0 instead of creating another.
            loaderManager.initLoader(0, null, this);
        }
    }

    @Override
    public void inviteContact(String email, String firstName, String lastName) {
        if (interactor == null) {
            // Needs attachData to have run and release not yet called.
            throw new IllegalStateException("mInteractor must not be null");
        }
        if (view != null) {
            view.showProgress();
        }
        StringHolder sh = new StringHolder();
        sh.setFirst(email);
        sh.setSecond(firstName);
        sh.setThird(lastName);
        interactor.addContact(sh,new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                onInvited((DefaultMember) o);
            }

            void onInvited(DefaultMember contact) {
                if (view != null) {
                    view.hideProgress();
                    view.onInviteSent(contact);
                }

            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.hideProgress();
                    view.onInviteError(i);
                }
            }
        });

    }

    @Subscribe
    public void onSubscribeEvent(final BusEvent event) {
        // Only type 104 is handled here.
        if (event.getType() == 104) {
            IndexedItem contact = (IndexedItem) event.getData();

            if (view != null) {
                view.refreshSelection(contact);
            }
        }
    }

    /**
     * Exact, case-sensitive match of the address against fetched members, skipping null members
     * and members without an email; addresses that differ only in letter case do not match.
     */
    private boolean isExistingContact(String emailAddr) {
        if (contactEntities == null) return false;
        if (TextUtils.isEmpty(emailAddr)) return false;
        for (DefaultMember defaultMember : contactEntities) {
            if (defaultMember == null || TextUtils.isEmpty(defaultMember.getEmail())) continue;
            if (TextUtils.equals(defaultMember.getEmail(), emailAddr)) {
                return true;
            }
        }
        return false;
    }

}
