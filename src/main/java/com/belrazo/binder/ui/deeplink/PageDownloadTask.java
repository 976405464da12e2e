/*
 * Prepares one BinderPage as a local file and then opens or shares it, showing a horizontal
 * progress dialog while the page data is still missing. onPreExecute checks on the UI thread
 * whether the page's background or vector path is empty. If it is, it puts the page into
 * pendingPages, shows the dialog and installs property callbacks. doInBackground first tries to
 * produce a file at once; otherwise it polls until a callback removes the page from pendingPages,
 * then tries again. onPostExecute dismisses the dialog and hands the file to openOrShare, which
 * picks a map view, a share chooser, a browser view or a toast.
 */
package com.belrazo.binder.ui.deeplink;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.files.FileActionListener;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FileUriUtil;
import com.belrazo.binder.ui.util.JsonUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task to ${@link BinderPage} download in background
 */
public class PageDownloadTask extends AsyncTask<Boolean, Integer, File> {

    private static final String TAG = "d";
    private final Context context;
    private final BinderPage page;
    /**
     * Written by the property callbacks and polled by doInBackground. Vector's methods are
     * synchronized, so isEmpty and removal stay consistent across threads. The only add is the
     * single one in onPreExecute.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    /**
     * Passed to BinderItemUtils.renderPage when an image-type page is drawn to a bitmap.
     */
    private FileActionListener fileBrowser;
    private ProgressDialog progressDialog;


    public PageDownloadTask(Context context, FileActionListener fileBrowser, BinderPage page) {
        this.context = context;
        this.fileBrowser = fileBrowser;
        this.page = page;

    }

    /**
     * Matches by equals(), so an equal BinderPage instance also counts as pending. Null entries are
     * skipped.
     */
    private boolean isPending(BinderPage page) {
        if (pendingPages != null && !pendingPages.isEmpty()) {
            for (BinderPage tmp : pendingPages) {
                if (tmp != null && tmp.equals(page)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute()");

        // Runs on the UI thread before doInBackground, so the page is already pending when the
        // background poll starts. If no download is needed the list stays empty and the poll loop
        // ends at once.
        if (needsDownload()) {
            pendingPages.add(page);
            showProgressDialog(100);
            registerProgressListeners();
        }
    }

    /**
     * Judge whether this page needs to download
     * @return True if it needs to download
     */
    private boolean needsDownload() {

        // Types 0 and 10 depend on a background image path, and types 20, 30, 50 and 70 on a
        // vector path. An empty path means the data is not local yet. Any other type, or a null
        // page, needs no download.
        if (page != null) {
            int type = page.getPageType();
            if (type == 0 || type == 10) {
                String imagePath = page.getBackgroundPath();
                return TextUtils.isEmpty(imagePath);
            } else if (type == 20 || type == 30 || type == 50 || type == 70) {
                String vectorPath = page.getVectorPath();
                return TextUtils.isEmpty(vectorPath);
            }

        }

        return false;
    }

    /**
     * Register progress listeners
     */
    private void registerProgressListeners() {

        // Only the types that needsDownload can report get a listener. For types 0 and 10 a
        // callback is added and execution then continues, so the set callback below is installed
        // too. Types 20, 30, 50 and 70 get only the set callback, and every other type returns
        // without one.
        if (page != null) {
            int type = page.getPageType();
            if (type == 0 || type == 10) {
                page.addPropertyCallback(new Entity.PropertyCallback() {
                    @Override
                    public void onIntPropertyChanged(String property, int value, String description) {

                    }

                    @Override
                    public void onLongPropertyChanged(String property, long value, long description) {
                        //the page is pending to download
                        if (isPending(page)) {
                            // The long event carries the bytes so far as value and the total size
                            // as its last argument. It is forwarded only while the page is still
                            // pending, so events after completion or failure are ignored.
                            onDownloadProgress(page, value, description);
                        }
                    }

                    @Override
                    public void onStringPropertyChanged(String property, String description) {

                    }
                });
            } else if (type != 20 && type != 30 && type != 50 && type != 70) {
                return;
            }
            page.setPropertyCallback(new Entity.PropertyCallback() {
                @Override
                public void onIntPropertyChanged(String property, int value, String description) {

                }

                @Override
                public void onLongPropertyChanged(String property, long value, long description) {
                    //the page is pending to download
                    if (isPending(page)) {
                        onDownloadProgress(page, value, description);
                    }
                }

                @Override
                public void onStringPropertyChanged(String property, String description) {

                }
            });
        }
    }

    @Override
    protected File doInBackground(Boolean... asPdf) {

        // Callers pass one Boolean, where true renders the page with annotations. Without it the
        // task returns null, which openOrShare turns into a toast unless the page type is 60 or
        // 90.
        if (asPdf == null || asPdf.length == 0) {
            return null;
        }

        boolean withAnnotation = asPdf[0];

        // A file that can already be produced, either a rendered image or an existing vector path,
        // skips the wait entirely.
        File localFile = renderPageToFile(withAnnotation);
        if (localFile != null) {
            Log.d(TAG, "doInBackground(), local path: " + localFile);
            return localFile;
        }

        Log.d(TAG, "doInBackground(), downloading...");
        // wait until the progress callbacks remove the page from the pending list
        try {
            // Sleeps in 500 ms steps until onDownloadComplete or onDownloadFailed empties the
            // list, with no timeout. An interrupt ends the wait early, and the second attempt
            // below still runs.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "doInBackground(), downloaded");
        // After a failure the paths may still be empty, so this second attempt can return null.
        localFile = renderPageToFile(withAnnotation);

        return localFile;
    }

    @Override
    protected void onPostExecute(File localPath) {
        Log.d(TAG, "onPostExecute(), local path: " + localPath);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        String mimeType = getMimeType(page);
        openOrShare(localPath, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (progress == null || progress.length <= 0) {
            return;
        }

        // Values come from publishProgress in onDownloadProgress and onDownloadComplete and are
        // already scaled to the dialog's 0 to 100 range.
        int percent = progress[0];
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }


    /**
     * get the local file path
     * @param withAnnotation With Annotation or Not
     * @return The local file
     */
    private File renderPageToFile(boolean withAnnotation) {

        if (page == null) {
            Log.w(TAG, "process(), no this page");
            return null;
        }

        int pageType = page.getPageType();
        // Types 0, 10 and 50 are drawn to a bitmap and written as PNG to a new cache file. Types
        // 20, 30 and 70 return the vector file in place. Every other type, including 40, 60, 80
        // and 90, yields null.
        if (pageType == 0 || pageType == 10 || pageType == 50) {
            //Render current page as bitmap first, then compress to save as file
            Bitmap pageBitmap = BinderItemUtils.renderPage(fileBrowser, page, withAnnotation);
            if (pageBitmap == null) {
                return null;
            }

            File localFile = null;
            FileOutputStream fos = null;
            try {
                // Each call creates a fresh, uniquely named cache file. The explicit .png suffix
                // means getFileExtension is not consulted.
                localFile = createTempFile(SdkDelegate.getContext(), page, ".png");
                if (localFile == null) {
                    return null;
                }

                fos = new FileOutputStream(localFile);
                pageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                Log.e(TAG, "Error when save bitmap.", e);
                localFile = null;
            } finally {
                // Closed in finally so the stream is released even when writing fails.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return localFile;
        } else if (pageType == 20 || pageType == 30 || pageType == 70) {
            String dataPath = page.getVectorPath();
            // The vector path is used directly without copying. An empty path means the data is
            // not local, and null is returned.
            if (!TextUtils.isEmpty(dataPath)) {
                return new File(dataPath);
            }
        }

        return null;
    }

    private void showProgressDialog(int maxProgress) {
        // The dialog is built in onPreExecute on the UI thread from the task's context. Its max is
        // 100, so published percentages map directly onto the bar.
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
        // Type 90 pages ignore the file and open the stored geo_location tag in a map viewer. The
        // tag is JSON with a title and a location object holding lat and lng.
        if (page != null && page.getPageType() == 90) {
            String str = page.getPageTags().get("geo_location");
            if (TextUtils.isEmpty(str)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return;
            }
            Map<String, Object> map = JsonUtils.toMap(str);
            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return;
            }
            str = (String) map.get("title");
            if (TextUtils.isEmpty(str)) {
                str = "";
            }

            Object locObj = map.get("location");
            if (locObj instanceof JSONObject) {
                double lat = 0;
                double lng = 0;

                // If reading a coordinate fails, any coordinate not yet read stays 0, and the
                // intent is still sent.
                try {
                    lat = ((JSONObject) locObj).getDouble("lat");
                    lng = ((JSONObject) locObj).getDouble("lng");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With title "Main hall", lat 48.2 and lng 16.37, this builds
                // geo:48.2,16.37?q=Main%20hall. Uri.encode keeps spaces and symbols in the title
                // intact as the query.
                String strUri = "geo:" + lat + "," + lng + "?q=" + Uri.encode(str);
                Uri uri = Uri.parse(strUri);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } else {
                Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
            }

        } else if (localFile != null && localFile.exists()) {
            //make sure the page can be shared only
            Intent sendIntent = new Intent();
            // ACTION_SEND with a content URI from FileUriUtil lets the chosen app read the file.
            // createChooser shows the app picker every time.
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileUriUtil.getUriForFile(context, localFile));
            sendIntent.setType(mime);
            context.startActivity(Intent.createChooser(sendIntent, SdkDelegate.getString(R.string.Open_in)));

        } else if (page != null && page.getPageType() == 60) {
            String pageUrl = page.getUrl();
            Uri uri = Uri.parse(pageUrl);
            if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("http://" + pageUrl);
            }

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } else {
            // Reached when no file could be produced and the page is neither a location nor a
            // link, for example types 40 and 80 or a download that failed.
            NavigationUtils.showLongToast(SdkDelegate.getContext(), (CharSequence) SdkDelegate.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    /**
     * Called when download progress updated
     * @param page Owner page
     * @param progress Download progress
     * @param totalSize Total file size
     */
    private void onDownloadProgress(BinderPage page, long progress, long totalSize) {
        // A zero total gives no meaningful percentage, so such events are dropped.
        if (totalSize == 0) {
            return;
        }

        // Completion is detected by the byte count reaching the total, and the percentage is still
        // published afterwards.
        if (progress == totalSize) {
            onDownloadComplete(page);
        }

        //Define error progress: -1L
        if(progress == -1L || totalSize == -1L) {
            // A value of -1 in either argument marks an error. Removing the page ends the
            // background wait, and the retried render then decides the result.
            onDownloadFailed(page);
        }

        // Example: 512 of 2048 bytes gives 512.0 / 2048 * 100 = 25.0, which is truncated to 25.
        int percent = (int) ((double) progress * 1.0d / totalSize * 100);
        super.publishProgress(percent);
    }

    /**
     * Called when download failed
     * @param page Owner page
     */
    private void onDownloadFailed(BinderPage page) {
        removePending(page);
    }

    private void onDownloadComplete(BinderPage page) {
        // Fills the bar before releasing the background wait, so the dialog shows 100 until
        // onPostExecute dismisses it.
        super.publishProgress(100);
        removePending(page);
    }

    /**
     * Names the file tmp_ plus the display name without its extension, falling back to the page
     * id. File.createTempFile adds a unique part before the suffix and places the file in the
     * cache directory. Returns null when creation fails.
     */
    private File createTempFile(final Context context, final BinderPage page, String ext) {
        File file = null;
        try {
            String fileName = org.apache.commons.io.FilenameUtils.getBaseName(BinderItemUtils.getDisplayName((Entity) page));
            if (TextUtils.isEmpty(fileName)) {
                fileName = page.getId();
            }

            if (TextUtils.isEmpty(ext)) {
                //if not ext parameter specified, guess its ext by its type
                ext = getFileExtension(page);
            }

            file = File.createTempFile("tmp_" + fileName, ext, context.getCacheDir());
        } catch (IOException e) {
            Log.e(TAG, "Error when create temp file.", e);
        }

        return file;
    }

    /**
     * Types 20 and 50 map to fixed suffixes; otherwise the extension comes from the original
     * resource name, then from the name. For example, report.docx gives .docx, a name without a
     * dot gives just ".", and when both names are empty the result is "".
     */
    private String getFileExtension(BinderPage page) {
        int type = page.getPageType();
        if (type == 20) {
            return ".html";
        } else if (type == 50) {
            return ".pdf";
        } else {
            String extension = page.getOriginalResourceName();
            if (!TextUtils.isEmpty(extension)) {
                extension = "." + org.apache.commons.io.FilenameUtils.getExtension(extension);
                return extension;
            }

            extension = page.getName();
            if (!TextUtils.isEmpty(extension)) {
                extension = "." + org.apache.commons.io.FilenameUtils.getExtension(extension);
                return extension;
            }
        }

        return "";
    }

    /**
     * Remove the page from pending list
     * @param page Page
     */
    private void removePending(BinderPage page) {
        // Removes only the first entry equal to the page and stops, using the same equals() match
        // as isPending.
        if (pendingPages != null) {
            for (Iterator<BinderPage> iterator = pendingPages.iterator(); iterator.hasNext(); ) {
                BinderPage tmp = iterator.next();
                if (tmp != null && tmp.equals(page)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private String getMimeType(BinderPage page) {
        if(page == null) {
            return null;
        }

        String mime = null;
        // Type 50 is reported as image/png, matching the PNG that renderPageToFile writes for it.
        // Types without a case, such as 90, give null.
        switch (page.getPageType()) {
            case 0:
                mime = "image/*";
                break;
            case 10:
                mime = "image/*";
                break;
            case 20:
                mime = "text/html";
                break;
            case 30:
                mime = "video/*";
                break;
            case 40:
                mime = "audio/*";
                break;
            case 50:
                mime = "image/png";
                break;
            case 60:
                mime = "text/plain";
                break;
            case 70:
                mime = "video/*";
                break;
            case 80:
                mime = "image/*";
                break;
        }

        return mime;
    }
}
