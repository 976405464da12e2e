package com.belrazo.binder.ui.onedrive;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import b.aa;
import b.v;
import b.y;

import com.d.a.d.i;
import com.d.a.d.r;
import com.d.a.d.s;
import com.google.b.o;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.common.FileBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileItem;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.ProgressListener;
import com.belrazo.binder.ui.filebrowser.ProviderException;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Listing reports results through callbacks to the fragment. Downloads and thumbnails block the
 * calling thread until they finish.
 */
public class OneDriveProvider implements FileProvider {
    private i client;

    private List<FileItem> entries = null;

    private FileBrowserFragment listener;

    public OneDriveProvider(i client, FileBrowserFragment listener) {
        this.client = client;
        this.listener = listener;

        entries = new ArrayList<FileItem>();
    }

    @Override
    public ProviderMode listMode() {
        return ProviderMode.Asynchronous;
    }

    @Override
    public ProviderMode downloadMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public ProviderMode thumbnailMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<FileItem> listEntries(String folderId, Object param)
            throws ProviderException {

        // Bad parameters throw, while request failures below return null or go to
        // listener.onError.
        if (client == null || folderId == null)
                throw new ProviderException("INVALID_PARAMETERS");

        final ArrayList<FileItem> l = new ArrayList<FileItem>();

        try {
            // "/" maps to the drive root. Any other id is passed on as given.
            String folderName = "root";
            if (!folderId.equals("/"))
                folderName = folderId;

            // The request is asynchronous, so the list returned below is usually still empty. The
            // callback fills that same list and then passes it to listener.onItemsLoaded.
            client.b().a(folderName).a().b(getSelectFields(client))
                    .a(new com.d.a.b.c_2<r>() {
                @Override
                public void a(r result) {
                    s children = result.i;

                    // A folder with no children still reports an empty list to the listener.
                    if (children != null && !children.a().isEmpty()) {
                        for (r item : children.a()) {
                            l.add(toEntry(item));
                        }
                    }

                    if (listener != null)
                        listener.onItemsLoaded(l);

                }

                @Override
                public void a(com.d.a.c.b_2 e) {
                    if (listener != null)
                        listener.onError(e.getMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only exceptions thrown while building or sending the request end up here. Service
            // errors arrive in the error callback instead.
            return null;
        }

        return l;
    }

    @Override
    public void downloadThumbnail(FileItem entry, String destination, ThumbnailListener listener)
            throws ThumbnailException {

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            final File outFile = new File(destination);
            // The destination file is opened before the fetch, so a failed fetch can leave an
            // empty or short file. Errors are only logged and never thrown.
            fos = new FileOutputStream(outFile);

            // Content stream of the item's small thumbnail
            is = client.b().a(entry.path).a("0").a("small").a().a().a();

            byte[] buffer = new byte[10 * 1024];

            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            Log.e(this.getClass().getSimpleName(), "Thumbnail download failure", t);
        } finally {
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

    @Override
    public void download(FileItem entry, final String filename, final ProgressListener listener,
            Bundle args)
            throws DownloadException {

        // Blocks the caller until the asynchronous request has finished
        final CountDownLatch latch = new CountDownLatch(1);

        v client = new v();
        // entry.downloadUrl is set by toEntry only when the item has a download link.
        y request = new y.a_2().a(entry.downloadUrl).a();

        client.a(request).a(new b.f() {

            @Override
            public void a(b.e arg0, IOException e) {
                // The latch is released on failure too, so download() always returns. The error is
                // only printed; no DownloadException is raised.
                latch.countDown();
                e.printStackTrace();
            }

            @Override
            public void a(b.e arg0, aa response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                long totalLength = 0L;

                try {
                    is = response.e().c();

                    long length = response.e().b();
                    final File outFile = new File(filename);
                    fos = new FileOutputStream(outFile);

                    byte[] buffer = new byte[2048];

                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                        totalLength += read;

                        // Progress is reported mid-loop only while below the total, then once more
                        // after the loop. Example: 5000 bytes with a 2048 buffer gives 2048/5000
                        // and 4096/5000, then 5000/5000 after the loop.
                        if (totalLength < length)
                            listener.onProgress(totalLength, length);
                    }

                    fos.flush();

                    // The latch is released before the final progress call and before the streams
                    // close in finally, so the caller may resume while the file is still open.
                    latch.countDown();

                    listener.onProgress(totalLength, length);
                } catch (Exception e) {
                    e.printStackTrace();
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
            // If interrupted, the method returns at once while the transfer keeps running in the
            // background.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {

    }

    private String getSelectFields(i client) {
        String selections = "children,thumbnails";

        // Only MicrosoftAccount clients ask for children with thumbnails expanded. Other account
        // types get the plain selection.
        switch (client.a().c().a()) {
        case MicrosoftAccount:
            selections = "children(expand=thumbnails),thumbnails";
            break;
        default:
            break;
        }
        return selections;
    }

    private FileItem toEntry(r item) {
        FileItem e = new FileItem();

        e.name = item.c;

        // A non-null f marks a folder. Folders get only name, type and path; size, date and
        // download URL stay unset.
        if (item.f != null) {
            e.type = FileItem.EntryType.ENTRY_FOLDER;
            e.isFolder = true;
            e.path = item.a;
        } else {
            e.type = FileItem.EntryType.ENTRY_FILE;
            e.isFolder = false;

            e.modifiedTime = formatDate (item.b.getTime());
            e.path = item.a;

            if (hasThumbnail(item)) {
                // Uses the first thumbnail set. hasThumbnail checks every link of this chain for
                // null.
                e.thumbnailUrl = item.j.a().get(0).a.a;
                e.hasThumbnail = true;
            } else {
                e.hasThumbnail = false;
            }

            e.size = item.d;
            e.mimeType = item.e.a;
            e.selected = false;
            e.downloadable = true;

            o downloadLink = item.a();
            // downloadUrl stays null when the item has no such link.
            if (downloadLink != null) {
                e.downloadUrl = downloadLink.b("@content.downloadUrl").c();
            }
        }
        return e;
    }

    private boolean hasThumbnail(r item) {
        return item.j != null && item.j.a() != null && !item.j.a().isEmpty()
                && item.j.a().get(0).a != null && item.j.a().get(0).a.a != null;
    }

    /**
     * Gives minute precision on a 24-hour clock. A null date or a formatting failure yields "".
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
