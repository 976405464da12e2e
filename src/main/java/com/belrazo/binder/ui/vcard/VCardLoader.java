package com.belrazo.binder.ui.vcard;

import android.os.AsyncTask;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Photo;

/**
 * Reads the first contact card of a downloaded .vcf file, off the main thread, and hands it to
 * the callback on the main thread (null when the file holds no card or cannot be read). A large
 * card is kept without its photos, which are what make a card large.
 */
public class VCardLoader extends AsyncTask<String, Void, VCard> {
    private static final String TAG = "VCardLoader";

    public interface Callback {
        void onLoaded(VCard card);
    }

    private final boolean large;
    private final Callback callback;

    public VCardLoader(boolean large, Callback callback) {
        this.large = large;
        this.callback = callback;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        if (paths == null || paths.length == 0 || paths[0] == null) {
            return null;
        }
        try {
            VCard card = Ezvcard.parse(new File(paths[0])).first();
            if (card != null && large) {
                card.removeProperties(Photo.class);
            }
            return card;
        } catch (IOException e) {
            Log.e(TAG, "cannot read the card {}: {}", paths[0], e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(VCard card) {
        if (callback != null) {
            callback.onLoaded(card);
        }
    }
}
