package com.belrazo.binder.ui.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves one fixed file, taken_picture.jpg in the SDK data folder, for every URI.
 */
public class CameraPictureProvider extends ContentProvider {

    /**
     * Returns true only when the file is newly created here. An existing file or an empty data
     * folder gives false.
     */
    @Override
    public boolean onCreate() {
        try {
            String path = SdkDelegate.getDataFolder();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File dstFile = new File(path, "taken_picture.jpg");
            if (!dstFile.exists() && dstFile.createNewFile()) {
                getContext().getContentResolver().notifyChange(Uri.parse(String.format("content://%s/cameraPicture", getContext().getPackageName())), null);
                return true;
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uri and mode are ignored. The file is recreated if missing and always opened read-write, so
     * callers can write into it. Failures give null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            File dstFile = new File(SdkDelegate.getDataFolder(), "taken_picture.jpg");
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            return ParcelFileDescriptor.open(dstFile, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only paths ending in .jpg or .jpeg, in any case, get image/jpeg. Others get null.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        String url = uri.getPath().toLowerCase();
        if (url.endsWith(".jpg") || url.endsWith(".jpeg")) {
            type = "image/jpeg";
        }
        return type;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
