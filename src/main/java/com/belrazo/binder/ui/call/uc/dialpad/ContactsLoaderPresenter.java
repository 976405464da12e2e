/*
 * Loads the device's phone contacts for the dialpad picker and hands them to a PhoneContactsView.
 * loadContacts has two paths. If the SelectedContacts singleton is already in select mode, it
 * shows that singleton's list straight away. Otherwise it starts loader 0 through the
 * LoaderManager. onLoadFinished then walks the returned cursor on an AsyncTask, adds one
 * ContentEntry per phone number to SelectedContacts, and turns select mode on only if the walk was
 * not cut short. Selection changes go out on the bus, and an incoming type 104 event refreshes the
 * view. attachData must run before loadContacts, because it registers on the bus and stores the
 * loader manager; release unregisters from the bus.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.ui.contacts.PhoneContactsPresenter;
import com.belrazo.binder.ui.contacts.PhoneContactsView;
import com.belrazo.binder.ui.contacts.SelectedContacts;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoaderPresenter implements LoaderManager.LoaderCallbacks<Cursor>, ContactManager.ContactListener, PhoneContactsPresenter {
    private static final String TAG = "g";

    /**
     * Cleared by detachView. The background walk reads it once at its start and returns an empty
     * list if it is null.
     */
    private Context context;
    private PhoneContactsView loaderView;
    private LoaderManager loaderManager;
    /**
     * Only the latest walk is kept here. A newer cursor or release cancels the previous task
     * before it is dropped.
     */
    private AsyncTask<Void, Void, List<IndexedItem<ContentEntry>>> loadTask;

    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public ContactsLoaderPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void attachData(LoaderManager loaderManager) {
        // Registration here pairs with the unregister in release, so onSubscribeEvent only
        // receives events between the two calls.
        BusProvider.getBus().register(this);
        this.loaderManager = loaderManager;
    }

    @Override
    public void attachView(PhoneContactsView view) {
        this.loaderView = view;
    }

    @Override
    public void release() {
        // Cancelling with interrupt lets a running walk stop at its next isCancelled check. A null
        // task, or one already cancelled, is left as it is.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void detachView() {
        // With both fields cleared, a walk already running skips delivery in deliverContacts, and
        // a walk that has not yet reached queryContacts returns an empty list.
        loaderView = null;
        context = null;
    }

    /**
     * Queries every row of the phone data table with no projection, selection or sort, so rows
     * arrive in whatever order the provider uses.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //This returns a new CursorLoader.
        return new CursorLoader(context,
                //Uri
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                //Projection, a subset of columns to return for each row
                null,
                //Selection Part of the WHERE statement
                null,
                //Selection arguments
                null,
                // Sort order
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // A newer cursor replaces any walk still in progress. The old task is cancelled so it
        // stops between rows instead of adding to SelectedContacts alongside the new one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AsyncTask<Void, Void, List<IndexedItem<ContentEntry>>>() {
            @Override
            protected void onPreExecute() {
                if (loaderView != null) {
                    loaderView.showProgress();
                }
            }

            @Override
            protected List<IndexedItem<ContentEntry>> doInBackground(Void... params) {
                // A RuntimeException from the cursor, such as one closed by the loader mid-walk,
                // yields an empty list instead of failing the background thread.
                try {
                    return queryContacts(params);
                } catch (RuntimeException e) {
                    Log.w(TAG, "doInBackground: cursor closed during the walk");
                    return new ArrayList<IndexedItem<ContentEntry>>();
                }
            }

            @Override
            protected void onPostExecute(List<IndexedItem<ContentEntry>> contacts) {
                // Runs on the main thread. AsyncTask skips it for a cancelled task, so a replaced
                // walk never reaches the view.
                deliverContacts(contacts);
            }

            protected List<IndexedItem<ContentEntry>> queryContacts(Void... params) {
                final Context ctx = context;
                // Any of these missing means there is nothing to walk or nobody to show it to, so
                // an empty list is returned and select mode is left unchanged.
                if (ctx == null || loaderView == null || cursor == null || cursor.isClosed()) {
                    Log.w(TAG, "doInBackground: illegal arguments");
                    return new ArrayList<IndexedItem<ContentEntry>>();
                }
                ContentResolver cr = ctx.getContentResolver();

                Log.i(TAG, "doInBackground: total contacts:{}", cursor.getCount());

                boolean isInterrupted = false;
                // Each row with HAS_PHONE_NUMBER above zero triggers a second query for its
                // numbers. Each number found becomes its own ContentEntry carrying the row's
                // display name.
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhoneNumber > 0) {
                        //The Phone number
                        Cursor pCursor = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone._ID + " = ?",
                                new String[]{id},
                                null
                        );

                        Log.i(TAG, "doInBackground: {} has {} phone number(s)", displayName, hasPhoneNumber);
                        while (pCursor.moveToNext()) {
                            String phone = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            ContentEntry entry = new ContentEntry();
                            entry.setName(displayName);
                            entry.setPath(phone);

                            // Entries accumulate in the SelectedContacts singleton, keyed by phone
                            // number, rather than in a local list. The method returns whatever the
                            // singleton holds after the walk.
                            SelectedContacts.getInstance().addSelectedContact(phone, entry);
                        }
                        // Closed after each row so the per-row queries do not keep cursors open
                        // across the whole walk.
                        pCursor.close();
                    }
                    // A canceled task or a cursor closed during the walk ends it early and marks
                    // the result as interrupted.
                    if (isCancelled() || cursor.isClosed()) {
                        Log.w(TAG, "doInBackground: canceled");
                        isInterrupted = true;
                        break;
                    }
                }
                Log.i(TAG, "doInBackground: isInterrupted={}", isInterrupted);

                // Select mode is set only after a full walk, so the next loadContacts shows the
                // cached list. An interrupted walk sets it false, and the next call goes back to
                // the loader.
                SelectedContacts.getInstance().setSelectMode(!isInterrupted);
                return SelectedContacts.getInstance().getSelectedContacts();
            }

            protected void deliverContacts(List<IndexedItem<ContentEntry>> contacts) {
                // The view may have been detached while the walk ran on the background thread.
                if (loaderView != null) {
                    loaderView.showContacts(contacts);
                    loaderView.hideProgress();
                }
            }
        };
        loadTask.execute();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loaderManager != null) {
            // Id 0 matches the loader started in loadContacts.
            loaderManager.destroyLoader(0);
        }
    }

    @Override
    public void selectContact(IndexedItem contact) {
        // Select posts type 102 and deselect posts type 103. This presenter itself reacts only to
        // type 104, in onSubscribeEvent.
        BusEvent busEvent = new BusEvent(contact, 102);
        BusProvider.getBus().post(busEvent);
    }

    @Override
    public void deselectContact(IndexedItem contact) {
        BusEvent busEvent = new BusEvent(contact, 103);
        BusProvider.getBus().post(busEvent);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent busEvent) {
        int code = busEvent.getType();
        // Events of any other type are ignored. For type 104 the data must be an IndexedItem,
        // because it is cast without a check.
        if (code == 104) {
            IndexedItem contact = (IndexedItem) busEvent.getData();
            if (loaderView != null) {
                loaderView.refreshSelection(contact);
            }
        }
    }

    @Override
    public void loadContacts() {
        // Select mode being set means an earlier walk finished, so the cached list is shown
        // without touching the loader.
        if (SelectedContacts.getInstance().isSelectMode()) {
            if (loaderView != null) {
                loaderView.showContacts(SelectedContacts.getInstance().getSelectedContacts());
            }
        } else {
            if (loaderManager != null) {
                // If loader 0 already exists, initLoader reuses it, and onLoadFinished can be
                // called again with its existing cursor.
                loaderManager.initLoader(0, null, this);
            }
        }
    }

    @Override
    public void inviteContact(String key, String name, String email) {

    }

    @Override
    public void onContactsAdded(List<DefaultMember> contacts) {

    }

    @Override
    public void onContactsUpdated(List<DefaultMember> contacts) {

    }

    @Override
    public void onContactsDeleted(List<DefaultMember> contacts) {

    }
}
