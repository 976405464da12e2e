/*
 * Serves Box folders and files to the file browser, using Box item ids as paths. The constructor
 * builds the folder and file APIs from one BoxSession. listFiles fetches a folder's items and
 * turns each one into a FileItem through toEntry, which makes one extra info request per file.
 * download writes a file to a local path and reports progress through the shared progressCallback
 * field. loadThumbnail streams a file's thumbnail into a local file. Each getter reports
 * Synchronous mode, because each method blocks on send() until its request completes.
 */
package com.belrazo.b.webauth.box;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.FileItem;
import com.belrazo.binder.ui.filebrowser.LoadException;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.FileProvider.DownloadListener;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Provides Box files and folders to the file browser.
 */
public class BoxFileProvider implements FileProvider {

    private BoxApiFolder folderApi = null;
    private BoxApiFile fileApi = null;
    /**
     * Each download call replaces this field, and the progress listener reads the field, not
     * the call's argument.
     */
    private DownloadListener progressCallback = null;

    /**
     * Both APIs share the session, so they act on the same signed-in account.
     */
    BoxFileProvider(BoxSession session) {
        folderApi = new BoxApiFolder(session);
        fileApi = new BoxApiFile(session);
    }

    @Override
    public void attach(Activity context) {

    }

    @Override
    public void detach() {

    }

    @Override
    public ArrayList<FileItem> listFiles(String path, Object obj) throws LoadException {
        // A null path is rejected up front. Box errors further down are raised as LoadException.
        if (folderApi == null || path == null) {
            throw new LoadException("INVALID_PARAMETERS");
        }

        try {
            // path is a Box folder id, such as the root id "0" passed in by BoxAuthFragment, not a
            // file system path.
            BoxIteratorItems items = folderApi.getItemsRequest(path).send();
            ArrayList<FileItem> entries = new ArrayList<FileItem>();
            entries.clear();
            FileItem entry;
            for (BoxItem item : items) {
                // toEntry returns null for a file whose info request fails; such files are left
                // out of the list rather than failing the whole listing.
                entry = toEntry(item);
                if (entry != null) {
                    entries.add(entry);
                }
            }

            return entries;
        } catch (BoxException e) {
            e.printStackTrace();
            throw new LoadException(e.getMessage());
        }
    }

    @Override
    public ProviderMode getMode() {
        // Synchronous means the caller runs the network request on its own thread and waits for
        // the result.
        return ProviderMode.Synchronous;
    }

    @Override
    public void download(FileItem item, final String localPath, DownloadListener callback, Bundle args)
            throws DownloadException {
        // The listener is stored before the checks below, so even a call rejected for invalid
        // parameters replaces the previous listener.
        progressCallback = callback;
        if (fileApi == null || item == null || localPath == null) {
            throw new DownloadException("INVALID_PARAMETERS");
        }

        // Invalid parameters, Box errors and I/O errors all raise DownloadException.
        try {
            File file = new File(localPath);
            // An empty file is created first when none exists; createNewFile's result is not
            // checked.
            if (!file.exists()) {
                file.createNewFile();
            }

            // item.path holds the Box file id that toEntry stored, and the request writes the
            // file's content into the local file.
            fileApi.getDownloadRequest(file, item.path).
                    setProgressListener(new ProgressListener() {
                        @Override
                        public void onProgressChanged(long numBytes, long totalBytes) {
                            if (null != progressCallback) {
                                // localPath is captured from this call, but the listener comes
                                // from the field, so a later download call redirects this
                                // download's progress to its own listener.
                                progressCallback.onProgress(localPath, numBytes, totalBytes);
                            }
                        }
                    }).send();
        } catch (BoxException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(e.getMessage());
        }
    }

    @Override
    public ProviderMode getDownloadMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void loadThumbnail(FileItem item, String localPath, ThumbnailListener listener)
            throws ThumbnailException {
        if (fileApi == null || item == null || localPath == null) {
            throw new ThumbnailException("INVALID_PARAMETERS");
        }

        File file = new File(localPath);
        // Box and I/O errors are logged and raised as ThumbnailException.
        FileOutputStream output = null;
        try {
            // Opening the stream creates or truncates the file, so a failed request can leave an
            // empty or partial thumbnail behind.
            output = new FileOutputStream(file);
            fileApi.getDownloadThumbnailRequest(output, item.path).send();
        } catch (BoxException e) {
            e.printStackTrace();
            throw new ThumbnailException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ThumbnailException(e.getMessage());
        } finally {
            // The stream is closed on both success and failure; an error while closing is only
            // logged and does not replace an exception thrown earlier.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public ProviderMode getThumbnailMode() {
        return ProviderMode.Synchronous;
    }

    /**
     * Folders get only a name, a path and the folder type; the remaining FileItem fields stay at
     * their defaults. Files need a second request to fill in size, time and id, and return null if
     * that request fails.
     */
    private FileItem toEntry(BoxItem item) {
        FileItem entry = new FileItem();

        entry.name = item.getName();
        entry.path = item.getId();
        if (item instanceof BoxFolder) {
            entry.type = FileItem.EntryType.ENTRY_FOLDER;
            entry.isFolder = true;
        } else {
            try {
                // This is one network call per file, so listing a folder costs one items request
                // plus one request for each file in it.
                BoxFile file = fileApi.getInfoRequest(item.getId()).send();
                entry.type = FileItem.EntryType.ENTRY_FILE;
                entry.isFolder = false;
                entry.modifiedTime = formatDate(file.getModifiedAt());
                entry.id = file.getId();
                entry.size = file.getSize();
                // The extension is the text after the last dot: "photo.jpg" gives "jpg", which
                // maps to "image/jpeg", so hasThumbnail becomes true. For a name with no dot,
                // lastIndexOf returns -1 and the whole name is looked up as the extension.
                String category = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(category);
                entry.mimeType = mimeType;
                if (mimeType != null && mimeType.startsWith("image/")) {
                    entry.hasThumbnail = true;
                } else {
                    entry.hasThumbnail = false;
                }
                entry.isShared = false;
                entry.downloadable = true;
            } catch (BoxException e) {
                e.printStackTrace();
                return null;
            }

        }

        return entry;
    }

    /**
     * Null dates and formatting failures both yield an empty string. Otherwise the result has
     * minute precision on a 24-hour clock in the device's default time zone.
     */
    private String formatDate(Date d) {
        if (d == null) {
            return "";
        }

        try {
            return org.apache.commons.lang3.time.DateFormatUtils.format(d, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            return "";
        }
    }
}
