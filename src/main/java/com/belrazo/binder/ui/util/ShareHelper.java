package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares files and pages with other apps. A file whose pages carry annotations is shared as its
 * pages, so that the annotations go with it; any other file as its original. The screen's
 * presenter makes the public link of what is chosen (ChooserCallback), and hands the link back to
 * shareLink, which offers it to the apps that send texts.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    /**
     * Told what to make a public link of: a file's original, or pages.
     */
    public interface ChooserCallback {
        /**
         * @param binderId   the object id of the binder that holds the file
         * @param attachment the file's original
         */
        void onAttachmentCreated(String binderId, Attachment attachment);

        /**
         * @param binderId the object id of the binder that holds the pages
         * @param pages    the pages
         * @param isShare  the screen's choice, passed as it is
         */
        void onViewUrlReady(String binderId, List<BinderPage> pages, boolean isShare);
    }

    private ShareHelper() {
    }

    /**
     * Whether any of the pages carries annotations that the screen shows.
     */
    public static boolean hasAnnotations(FileActionListener listener, List<BinderPage> pages) {
        if (listener == null || pages == null) {
            return false;
        }
        for (BinderPage page : pages) {
            List<?> tags = listener.getAnnotations(page);
            if (tags != null && !tags.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void shareDocument(Activity activity, FileActionListener listener, BinderFile document,
                                     boolean isShare, ChooserCallback callback) {
        if (document == null || callback == null) {
            return;
        }
        List<BinderPage> pages = document.fetchPages();
        Attachment original = document.getOriginalResource();
        if (original != null && !hasAnnotations(listener, pages)) {
            callback.onAttachmentCreated(document.getObjectId(), original);
        } else if (pages != null && !pages.isEmpty()) {
            callback.onViewUrlReady(document.getObjectId(), new ArrayList<>(pages), isShare);
        } else {
            Log.w(TAG, "shareDocument(), nothing to share of {}", document);
            toast(activity, R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    public static void sharePage(Activity activity, FileActionListener listener, BinderPage page,
                                 boolean isShare, ChooserCallback callback) {
        if (page == null || callback == null) {
            return;
        }
        callback.onViewUrlReady(page.getObjectId(), Collections.singletonList(page), isShare);
    }

    /**
     * Offers the link to the apps that send texts, with the name as subject.
     */
    public static void shareLink(Activity activity, Uri link, String name) {
        if (activity == null || link == null || TextUtils.isEmpty(link.toString())) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(name)) {
            send.putExtra(Intent.EXTRA_SUBJECT, name);
        }
        send.putExtra(Intent.EXTRA_TEXT, link.toString());
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.Share)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "shareLink(), no app sends texts", e);
        }
    }

    private static void toast(Activity activity, int message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
