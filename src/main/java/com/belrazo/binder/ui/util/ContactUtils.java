package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns a contact of the device into a vCard file to share.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    private ContactUtils() {
    }

    /**
     * Writes the contact that the cursor stands on, with its phone numbers and email addresses,
     * as a vCard into the data folder.
     *
     * @return the file's path, or null when it cannot be written.
     */
    public static String saveContact(Context context, Cursor contact) {
        String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
        String name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        if (TextUtils.isEmpty(name)) {
            name = "contact";
        }
        ContentResolver resolver = context.getContentResolver();
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        card.append("FN:").append(escape(name)).append("\r\n");
        appendValues(card, resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, "TEL", id);
        appendValues(card, resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS, "EMAIL", id);
        card.append("END:VCARD\r\n");
        File file = new File(SdkDelegate.getDataFolder(), FileNameUtil.toSafeFileName(name) + ".vcf");
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(card.toString().getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saveContact(), {}", file, e);
            return null;
        }
    }

    private static void appendValues(StringBuilder card, ContentResolver resolver, android.net.Uri uri,
                                     String contactIdColumn, String valueColumn, String property, String contactId) {
        try (Cursor values = resolver.query(uri, new String[]{valueColumn}, contactIdColumn + "=?",
                new String[]{contactId}, null)) {
            while (values != null && values.moveToNext()) {
                String value = values.getString(0);
                if (!TextUtils.isEmpty(value)) {
                    card.append(property).append(':').append(escape(value)).append("\r\n");
                }
            }
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
    }
}
