package com.belrazo.binder.ui.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes what another app shares with this one (its "share" menu): the shared files, or a shared
 * text as a text file, are kept as the pending files, and the user picks the binder to put them
 * in; the pick comes back to the activity with the request code.
 */
public class ExternalIntentHelper {
    private static final String TAG = "ExternalIntentHelper";

    private ExternalIntentHelper() {
    }

    public static void openExternalIntent(Activity activity, int requestCode, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        List<Uri> uris = sharedUris(activity, intent);
        if (uris.isEmpty()) {
            return;
        }
        SdkDelegate.getInstance().setPendingUris(uris);
        NavigationUtils.startStackActivityForResult(activity, requestCode,
                FragmentTypes.getActivityClass(FragmentTypes.STACK), BinderListFragment.class.getName(), null);
    }

    /**
     * The files that the intent shares: its stream or streams, else its text written to a file;
     * none for an intent that shares nothing.
     */
    static List<Uri> sharedUris(Activity activity, Intent intent) {
        List<Uri> uris = new ArrayList<>();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                uris.add((Uri) stream);
            } else {
                CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                Uri file = textFile(activity, intent.getStringExtra(Intent.EXTRA_SUBJECT), text);
                if (file != null) {
                    uris.add(file);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    if (stream instanceof Uri) {
                        uris.add((Uri) stream);
                    }
                }
            }
        }
        return uris;
    }

    /**
     * The shared text as a file of the cache, named after its subject.
     */
    private static Uri textFile(Activity activity, String subject, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String name = TextUtils.isEmpty(subject) ? "Shared text" : subject.replaceAll("[\\\\/:*?\"<>|]", "_");
        File dir = new File(activity.getCacheDir(), "shared");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "textFile(), cannot make {}", dir);
            return null;
        }
        File file = new File(dir, name + ".txt");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.toString().getBytes("UTF-8"));
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.w(TAG, "textFile(), cannot write {}", file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }
}
