/*
 * Implements the cloud browser's FileProvider on top of an OneDrive client. Folder listing is
 * asynchronous: listFiles starts an SDK request and delivers results through the
 * CloudFileBrowserFragment listener. Thumbnails and downloads are synchronous. Thumbnails are read
 * from a blocking SDK stream, and downloads go through an OkHttp call that is queued but waited on
 * with a latch. toEntry converts each SDK Item into a FileItem, using the item id as the path for
 * later listing, thumbnail and download calls.
 */
package com.belrazo.binder.ui.onedrive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemCollectionPage;
import com.google.gson.JsonObject;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.CloudFileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileItem;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.FileProvider.DownloadListener;
import com.belrazo.binder.ui.filebrowser.LoadException;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class OneDriveProvider implements FileProvider {
    /**
     * Captured at construction; when it is null, listFiles throws LoadException.
     */
    private IOneDriveClient client;

    private List<FileItem> entries = null;

    /**
     * Receives the folder contents through onItemsLoaded, or an error message through onLoadError,
     * once listing finishes.
     */
    private CloudFileBrowserFragment listener;

    public OneDriveProvider(IOneDriveClient client, CloudFileBrowserFragment listener) {
        this.client = client;
        this.listener = listener;

        entries = new ArrayList<FileItem>();
    }

    /**
     * Asynchronous matches listFiles, which returns before the request completes and reports
     * through the listener.
     */
    @Override
    public ProviderMode getMode() {
        return ProviderMode.Asynchronous;
    }

    /**
     * Synchronous: download and loadThumbnail both block until the file is written or an exception
     * is thrown.
     */
    @Override
    public ProviderMode getDownloadMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public ProviderMode getThumbnailMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void detach() {

    }

    /**
     * The returned list is the same instance the callback fills later, so it may still be empty on
     * return; the listener call carries the complete result. An exception while building or
     * starting the request returns null.
     */
    @Override
    public ArrayList<FileItem> listFiles(String folderId, Object param)
            throws LoadException {

        // A null client or folder id is rejected before any request is made.
        if (client == null || folderId == null)
                throw new LoadException("INVALID_PARAMETERS");

        final ArrayList<FileItem> l = new ArrayList<FileItem>();

        try {
            // "/" maps to the drive root alias; any other value is treated as an item id, as set
            // in FileItem.path by toEntry.
            String folderName = "root";
            if (!folderId.equals("/"))
                folderName = folderId;

            client.getDrive().getItems(folderName).buildRequest().expand(getSelectFields(client))
                    .get(new com.onedrive.sdk.concurrency.ICallback<Item>() {
                @Override
                public void success(Item result) {
                    ItemCollectionPage children = result.children;

                    // Only the first page of children is read; null or empty children still
                    // trigger onItemsLoaded with an empty list.
                    if (children != null && !children.getCurrentPage().isEmpty()) {
                        for (Item item : children.getCurrentPage()) {
                            l.add(toEntry(item));
                        }
                    }

                    if (listener != null)
                        listener.onItemsLoaded(l);

                }

                @Override
                public void failure(com.onedrive.sdk.core.ClientException e) {
                    if (listener != null)
                        listener.onLoadError(e.getMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return l;
    }

    /**
     * Writes the first thumbnail set's small image of the item named by entry.path to the
     * destination file, blocking on the SDK stream. Any failure is logged and rethrown as
     * ThumbnailException.
     */
    @Override
    public void loadThumbnail(FileItem entry, String destination, ThumbnailListener listener)
            throws ThumbnailException {

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            final File outFile = new File(destination);
            // The destination file is opened before the fetch, so a failed fetch can leave an
            // empty or short file. Errors are logged and thrown as ThumbnailException.
            fos = new FileOutputStream(outFile);

            // Content stream of the item's small thumbnail
            is = client.getDrive().getItems(entry.path).getThumbnails("0").getThumbnailSize("small").getContent().buildRequest().get();

            // Copies in 10 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[10 * 1024];

            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            Log.e(this.getClass().getSimpleName(), "Thumbnail download failure", t);
            throw new ThumbnailException(String.valueOf(t.getMessage()));
        } finally {
            // Both streams are closed even after a failure; errors while closing are only logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                Log.d(this.getClass().getSimpleName(), "Problem closing thumbnail stream", ioe);
            }
       }
    }

    /**
     * Fetches entry.downloadUrl with a fresh OkHttpClient and waits on the latch until the
     * callback finishes. An exception recorded by the callback is rethrown as DownloadException.
     */
    @Override
    public void download(FileItem entry, final String filename, final DownloadListener listener,
            Bundle args)
            throws DownloadException {

        // Blocks the caller until the asynchronous request has finished
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback, which can only capture effectively final locals,
        // hand an exception back to the waiting thread.
        final Exception[] failure = new Exception[1];

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(entry.downloadUrl).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call arg0, IOException e) {
                // The latch is released on failure too, so download() always returns. The error is
                // printed and then raised as a DownloadException by download().
                failure[0] = e;
                latch.countDown();
                e.printStackTrace();
            }

            @Override
            public void onResponse(okhttp3.Call arg0, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                long totalLength = 0L;

                // A non-2xx status is recorded as a failure, and the latch is released without
                // writing a file; for example, a 404 becomes "Unexpected response 404".
                if (!response.isSuccessful()) {
                    response.close();
                    failure[0] = new IOException("Unexpected response " + response.code());
                    latch.countDown();
                    return;
                }

                try {
                    is = response.body().byteStream();

                    // contentLength is -1 when the server sends no length, and then the in-loop
                    // progress check never passes, so only the final report is made.
                    long length = response.body().contentLength();
                    final File outFile = new File(filename);
                    fos = new FileOutputStream(outFile);

                    byte[] buffer = new byte[2048];

                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        totalLength += read;

                        // Example: for length 5000 with 2048-byte reads, progress is reported at
                        // 2048 and 4096 inside the loop, and 5000 only in the final call after it.
                        if (totalLength < length && listener != null)
                            listener.onProgress(filename, totalLength, length);
                    }

                    fos.flush();

                    // The latch is released before the final progress report, so download() can
                    // return while that last onProgress call is still running.
                    latch.countDown();

                    if (listener != null)
                        listener.onProgress(filename, totalLength, length);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure[0] = e;
                    latch.countDown();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }
        });

        try {
            // If the wait is interrupted, the method goes straight on to the failure check with
            // whatever has been recorded so far.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (failure[0] != null)
            throw new DownloadException(String.valueOf(failure[0].getMessage()));
    }

    @Override
    public void attach(Activity context) {

    }

    /**
     * Personal Microsoft accounts also expand each child's thumbnails; other account types get
     * "children,thumbnails" without nested expansion.
     */
    private String getSelectFields(IOneDriveClient client) {
        String selections = "children,thumbnails";

        switch (client.getAuthenticator().getAccountInfo().getAccountType()) {
        case MicrosoftAccount:
            selections = "children(expand=thumbnails),thumbnails";
            break;
        default:
            break;
        }
        return selections;
    }

    /**
     * Folders get only name, type and path. Files also get a formatted date, size, MIME type,
     * thumbnail URL when available, and the direct download link.
     */
    private FileItem toEntry(Item item) {
        FileItem e = new FileItem();

        e.name = item.name;

        // A non-null folder marks a folder. Folders get only name, type and path; size, date and
        // download URL stay unset.
        if (item.folder != null) {
            e.type = FileItem.EntryType.ENTRY_FOLDER;
            e.isFolder = true;
            e.path = item.id;
        } else {
            e.type = FileItem.EntryType.ENTRY_FILE;
            e.isFolder = false;

            // The SDK timestamp is converted to a Date and formatted as "yyyy-MM-dd HH:mm";
            // formatDate gives an empty string for null or on error.
            e.modifiedTime = formatDate (item.lastModifiedDateTime.getTime());
            e.path = item.id;

            if (hasThumbnail(item)) {
                e.thumbnailUrl = item.thumbnails.getCurrentPage().get(0).small.url;
                e.hasThumbnail = true;
            } else {
                e.hasThumbnail = false;
            }

            e.size = item.size;
            e.mimeType = item.file.mimeType;
            e.selected = false;
            e.downloadable = true;

            JsonObject downloadLink = item.getRawObject();
            // The download link comes from the raw JSON "@content.downloadUrl" property; when it
            // is missing, downloadUrl stays unset.
            if (downloadLink != null && downloadLink.has("@content.downloadUrl")) {
                e.downloadUrl = downloadLink.get("@content.downloadUrl").getAsString();
            }
        }
        return e;
    }

    /**
     * Checks each step of the chain down to the first thumbnail set's small URL, so toEntry can
     * read it without a null check.
     */
    private boolean hasThumbnail(Item item) {
        return item.thumbnails != null && item.thumbnails.getCurrentPage() != null && !item.thumbnails.getCurrentPage().isEmpty()
                && item.thumbnails.getCurrentPage().get(0).small != null && item.thumbnails.getCurrentPage().get(0).small.url != null;
    }

    /**
     * Returns "" for a null date, and also when formatting throws.
     */
    private String formatDate(Date date) {
        if (date == null)
            return "";

        try {
            return org.apache.commons.lang3.time.DateFormatUtils.format(date,
                    "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            // Ignore
        }
        return "";
    }
}
