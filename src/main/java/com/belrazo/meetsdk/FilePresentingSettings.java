package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

import com.belrazo.meetsdk.filepresenting.AnnotationTool;

/**
 * The file presenting of a meet session once it is joined: files are shared to it and shown in
 * the fragment it creates.
 */
public interface FilePresentingSettings {

    /**
     * Told when file presenting ends.
     */
    interface FilePresentingListener {
        void onFilePresentingEnded(FilePresentingSettings settings);
    }

    void shareFile(String filePath, AsyncCallback<Void> callback);

    /**
     * Leaves file presenting; while logged in, the session is reloaded first.
     */
    void quitShare(AsyncCallback<Void> callback);

    /**
     * A fragment that shows the shared page, or null when not joined.
     */
    Fragment createSharingFragment();

    /**
     * The annotation tool of the shared page, or null when not joined.
     */
    AnnotationTool getToolProvider();
}
