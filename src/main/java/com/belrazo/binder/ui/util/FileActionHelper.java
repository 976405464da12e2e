package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the file screens do with a file or page beside showing it: save it to the device, take it
 * elsewhere, open it in another app. A file whose pages carry annotations goes as its pages, so
 * that the annotations go with it; any other as its original.
 */
public class FileActionHelper {
    private static final String TAG = "FileActionHelper";

    /**
     * Told what to copy: a file's original, or pages.
     */
    public interface ActionCallback {
        void onAttachmentCreated(String binderId, Attachment attachment);

        void onFilesSelected(String binderId, List<BinderPage> pages, boolean temp);
    }

    /**
     * Told where to save what: a file's original, or pages (in their own format, or rendered).
     */
    public interface ResultCallback {
        void onAttachmentExported(String filePath, Attachment attachment);

        void onPagesExported(String filePath, List<BinderPage> pages, boolean isOriginalFormat);
    }

    private FileActionHelper() {
    }

    /**
     * The folder that saved files go to: the device's downloads.
     */
    static String exportFolder() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "exportFolder(), cannot make {}", dir);
        }
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * Takes the page's file, or the page itself when it carries annotations.
     */
    public static void copyToBinder(Activity activity, FileActionListener listener, BinderPage page, ActionCallback callback) {
        if (page == null || callback == null) {
            return;
        }
        List<BinderPage> pages = Collections.singletonList(page);
        Attachment original = page.getOriginalResource();
        if (original != null && !ShareHelper.hasAnnotations(listener, pages)) {
            callback.onAttachmentCreated(page.getObjectId(), original);
        } else {
            callback.onFilesSelected(page.getObjectId(), new ArrayList<>(pages), false);
        }
    }

    /**
     * Saves a file or page to the device's downloads: a file's original, or its pages rendered
     * when they carry annotations; a page in its own format unless it carries annotations.
     */
    public static void exportFile(Activity activity, FileActionListener listener, Entity entity, ResultCallback callback) {
        if (entity == null || callback == null) {
            return;
        }
        String folder = exportFolder();
        if (entity instanceof BinderFile) {
            BinderFile document = (BinderFile) entity;
            List<BinderPage> pages = document.fetchPages();
            Attachment original = document.getOriginalResource();
            if (original != null && !ShareHelper.hasAnnotations(listener, pages)) {
                callback.onAttachmentExported(folder, original);
            } else if (pages != null && !pages.isEmpty()) {
                callback.onPagesExported(folder, new ArrayList<>(pages), false);
            } else {
                toast(activity, R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        } else if (entity instanceof BinderPage) {
            List<BinderPage> pages = Collections.singletonList((BinderPage) entity);
            callback.onPagesExported(folder, new ArrayList<>(pages), !ShareHelper.hasAnnotations(listener, pages));
        } else {
            Log.w(TAG, "exportFile(), cannot save {}", entity);
        }
    }

    /**
     * Opens the file at the uri in another app that shows its kind, told by the file's name.
     */
    public static void openUri(Activity activity, Uri uri, String fileName) {
        if (activity == null || uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        String type = TextUtils.isEmpty(fileName) ? null : MimeTypeResolver.getMimeType(fileName);
        if (TextUtils.isEmpty(type)) {
            view.setData(uri);
        } else {
            view.setDataAndType(uri, type);
        }
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openUri(), no app opens {}", uri, e);
            toast(activity, R.string.This_file_format_is_not_currently_supported);
        }
    }

    private static void toast(Activity activity, int message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
