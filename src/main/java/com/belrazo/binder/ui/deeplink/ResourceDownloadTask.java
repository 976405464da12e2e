/*
 * Makes a local copy of an Attachment's content, or of its annotated PDF form, in the SDK data
 * folder and offers it through a share chooser. onPreExecute checks whether the needed path is
 * empty. If it is, it marks the resource pending, shows a progress dialog and asks the attachment
 * to fetch the data with a callback. doInBackground tries the copy at once; otherwise it polls
 * until the callback clears the pending list, then copies again. The copy step also records the
 * MIME type that onPostExecute passes to openOrShare.
 */
package com.belrazo.binder.ui.deeplink;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The task to ${@link Attachment} download in background
 */
public class ResourceDownloadTask extends AsyncTask<Void, Integer, File> {

    private static final String TAG = "e";
    private final Context context;
    private final Attachment resource;
    /**
     * Polled by doInBackground and emptied by the callback. Vector's synchronized methods keep
     * isEmpty, contains and remove consistent across threads.
     */
    private final Vector<Attachment> pendingResources = new Vector<>();
    /**
     * Path delivered by the string callback when the download finishes. In PDF mode copyToCache
     * prefers it over the attachment's annotated path.
     */
    private String downloadedPath;
    private ProgressDialog progressDialog;
    /**
     * Set as a side effect of copyToCache and read in onPostExecute. It stays null when the copy
     * gives up before the MIME step.
     */
    private String mimeType;
    /**
     * Selects the annotated PDF variant throughout: it decides which path is checked, which fetch
     * call is made, whether .pdf is appended and which MIME type is used.
     */
    private final boolean asPdf;

    public ResourceDownloadTask(Context context, Attachment resource, boolean asPdf) {
        this.context = context;
        this.resource = resource;
        this.asPdf = asPdf;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");

        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            registerListener();
        }
    }

    /**
     * Judge whether this resource needs to download
     * @return True if it needs to download
     */
    private boolean needsDownload() {

        if (resource != null) {
            String filePath = asPdf ? resource.getResourceWithAnnotationPath() : resource.getContentPath();
            return TextUtils.isEmpty(filePath);
        }

        return false;
    }

    /**
     * Register listener
     */
    private void registerListener() {

        // One callback maps all three event kinds: an int event means failure, a long event means
        // progress, and a string event means completion and carries the downloaded path. Each acts
        // only while the resource is still pending.
        final Entity.PropertyCallback callback = new Entity.PropertyCallback() {
            @Override
            public void onIntPropertyChanged(String property, int value, String description) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloadFailed(resource);
                }
            }

            @Override
            public void onLongPropertyChanged(String property, long value, long totalSize) {
                if (resource != null && pendingResources.contains(resource)) {
                    publishDownloadProgress(value, totalSize);
                }
            }

            @Override
            public void onStringPropertyChanged(String property, String description) {
                if (resource != null && pendingResources.contains(resource)) {
                    downloadedPath = description;
                    onDownloadComplete(resource);
                }
            }
        };

        // The fetch starts here on the UI thread, before doInBackground begins polling.
        if(this.asPdf) {
            resource.uploadResourceWithAnnotation(callback);
        } else {
            resource.uploadContent(callback);
        }
    }


    @Override
    protected File doInBackground(Void... str) {

        File localFile = getLocalFile();
        if (localFile != null) {
            Log.d(TAG, "doInBackground(), local path: " + localFile);
            return localFile;
        }

        Log.d(TAG, "doInBackground(), downloading...");
        // wait until the callback removes the resource from the pending list
        try {
            // Sleeps in 500 ms steps with no timeout. Both failure and completion end the wait,
            // and the second copy attempt then decides the result.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "doInBackground(), downloaded");
        localFile = getLocalFile();

        return localFile;
    }

    @Override
    protected void onPostExecute(File localPath) {
        Log.d(TAG, "onPostExecute(), local path: " + localPath);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        openOrShare(localPath, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress == null || progress.length <= 0) {
            return;
        }

        int percent = progress[0];
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }


    /**
     * get the local file path
     * @return The local file
     */
    private File getLocalFile() {
        if (resource == null) {
            Log.w(TAG, "process(), no this file");
            return null;
        }

         // copy to the data folder
        File localFile = copyToCache(resource);

        return localFile;
    }

    private File copyToCache(final Attachment file) {

        if (file == null) {
            Log.w(TAG, "saveResource(), failed");
            return null;
        }

        // In PDF mode the source is the path delivered by the string callback, or the annotated
        // path when it already exists locally. Otherwise the content path is read.
        String downloadedPath = asPdf
                ? (TextUtils.isEmpty(this.downloadedPath) ? file.getResourceWithAnnotationPath() : this.downloadedPath)
                : file.getContentPath();
        if (TextUtils.isEmpty(downloadedPath)) {
            return null;
        }

        mimeType = getMimeType(file);

        String fileName = file.getResourceName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Example: resource name Notes in PDF mode becomes Notes.pdf in the data folder. copyFile
        // overwrites an existing file of that name.
        if(this.asPdf) {
            fileName += ".pdf";
        }

        String dataFolder = SdkDelegate.getDataFolder();
        if (TextUtils.isEmpty(dataFolder)) {
            return null;
        }

        File sourceFile = new File(downloadedPath);
        File targetFile = new File(dataFolder, fileName);

        try {
            // Rejects names that resolve outside the data folder, such as ones containing ../,
            // before anything is written.
            if (!isInsideFolder(new File(dataFolder), targetFile)) {
                Log.w(TAG, "copyToCache(), invalid file name");
                return null;
            }
            // false gives the copy a fresh modification time instead of the source's. On success
            // the copy is returned; on IOException null is returned.
            org.apache.commons.io.FileUtils.copyFile(sourceFile, targetFile, false);
            sourceFile = targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            sourceFile = null;
        }

        return sourceFile;
    }

    /**
     * Compares canonical paths after adding a trailing separator, so a folder /data/app does not
     * accept /data/apple/x just by prefix. An IOException from canonicalising reaches copyToCache,
     * which handles it like a copy error.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private void showProgressDialog(int maxProgress) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(SdkDelegate.getString(R.string.Downloading));
        progressDialog.setMax(maxProgress);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void openOrShare(File localFile, String mime) {
        if (context == null) {
            return;
        }

        if (localFile != null && localFile.exists()) {
            //make sure the page can be shared only
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The URI is built from the SDK context rather than the task's own context.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(SdkDelegate.getContext(), localFile));
            sendIntent.setType(mime);
            context.startActivity(Intent.createChooser(sendIntent, SdkDelegate.getString(R.string.Open_in)));
        } else {
            NavigationUtils.showLongToast(SdkDelegate.getContext(), (CharSequence) SdkDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    /**
     * Called when download progress updated
     *
     * @param progress Downloaded size
     * @param totalSize Total file size
     */
    private void publishDownloadProgress(long progress, long totalSize) {
        // Example: 3 of 4 bytes gives 75. A zero total is ignored. Completion comes only from the
        // string callback, not from the byte count.
        if (totalSize == 0) {
            return;
        }
        int percent = (int) ((double) progress * 1.0d / totalSize * 100);
        super.publishProgress(percent);
    }

    private void onDownloadFailed(Attachment resource) {
        pendingResources.remove(resource);
    }

    private void onDownloadComplete(Attachment resource) {
        // Fills the bar, then releases the background wait.
        super.publishProgress(100);
        pendingResources.remove(resource);
    }

    private String getMimeType(Attachment attachment) {
        if(attachment == null) {
            return null;
        }

        // An attachment whose content type is already application/pdf, or any PDF-mode task, is
        // shared as application/pdf. Otherwise the first page's type decides, with text/plain when
        // there is no first page or its type has no case.
        if(attachment.getContentType() != null && attachment.getContentType().equals("application/pdf")) {
            return attachment.getContentType();
        }

        if(asPdf) {
            return "application/pdf";
        }


        BinderPage page = attachment.getResourceFile().getFirstPage();
        if(page != null) {
            switch (page.getPageType()) {
                case 0:
                    return "image/*";
                case 10:
                    return "image/*";
                case 20:
                    return "text/html";
                case 30:
                    return "video/*";
                case 40:
                    return "audio/*";
                case 50:
                    return "application/pdf";
                case 60:
                    return "text/plain";
                case 70:
                    return "video/*";
                case 80:
                    return "image/*";
            }
        }

        return "text/plain";
    }
}
