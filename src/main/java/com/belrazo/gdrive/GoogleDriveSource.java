/*
 * Connects the Google Drive API to the file browser's FileProvider contract: listing, downloading
 * and thumbnail loading, with all three modes reported as Synchronous. listFiles pages through a
 * folder's children, turns each Drive file into a FileItem through addFileEntries and puts folders
 * first. The FileItem fields set there (entry, sourceId, downloadUrl) are the ones download and
 * loadThumbnail later read. download writes a file's content, or a PDF export of a native Google
 * document, to a local path. The inner progress listener reports through the callback and path
 * stored by the latest download call.
 */
package com.belrazo.gdrive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.filebrowser.LoadException;
import com.belrazo.binder.ui.filebrowser.DownloadException;
import com.belrazo.binder.ui.filebrowser.FileProvider;
import com.belrazo.binder.ui.filebrowser.ThumbnailException;
import com.belrazo.binder.ui.filebrowser.FileProvider.DownloadListener;
import com.belrazo.binder.ui.filebrowser.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GoogleDriveSource implements FileProvider {

    /**
     * Parses the modified-time strings from the listing; the UTC zone matches the literal Z
     * suffix, so the parsed instant is not shifted by the device zone.
     */
    private static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Null when the manager had no client at construction; listFiles fills it in lazily.
     */
    private com.google.api.services.drive.Drive drive = null;
    private MediaProgressListener mListener = new MediaProgressListener();
    /**
     * Set by download and read by MediaProgressListener, so progress goes to the latest download's
     * listener and path.
     */
    private DownloadListener callback = null;
    private String downloadPath = null;


    /**
     * Package-private; GoogleDriveManager.createFileProvider passes the manager's current client,
     * which may be null.
     */
    GoogleDriveSource(com.google.api.services.drive.Drive _drive) {
        drive = _drive;
    }

    @Override
    public void attach(Activity context) {

    }

    @Override
    public ArrayList<FileItem> listFiles(String folderId, Object param) throws LoadException {
        // A source created before sign-in finished gets its client here once the manager is ready;
        // if the manager is not ready, drive stays null and the check below throws.
        if(drive == null && GoogleDriveManager.getInstance().isReady()) {
            // Initialize Drive
            GoogleDriveManager.getInstance().initDrive();
            drive = GoogleDriveManager.getInstance().getDrive();
        }
        // A missing client or a null folderId is rejected before any request is made.
        if (drive == null ||  folderId == null) {
            throw new LoadException("INVALID_PARAMETERS");
        }

        List<com.google.api.services.drive.model.File> data = new ArrayList<>();

        try {
            com.google.api.services.drive.Drive.Files.List request = drive.files().list();
            // For "/" no parent filter is set; any other id is put inside single quotes in the
            // Drive query.
            if (!folderId.equals("/")) {
                request.setQ("'" + folderId + "' in parents");
            }
            // A null token asks for the first page; each response's nextPageToken asks for the
            // next, until Drive returns none.
            String pageToken = null;
            do {

                // With pages of 10, a folder of 25 items takes three requests returning 10, 10 and
                // 5. The field mask asks only for the properties addFileEntries reads.
                com.google.api.services.drive.model.FileList fileList =
                        request
                                .setPageSize(Integer.valueOf(10))
                                .setFields("nextPageToken, files(id, name, thumbnailLink, mimeType, modifiedTime, size, hasThumbnail,webContentLink)")
                                .setPageToken(pageToken).execute();

                data.addAll(fileList.getFiles());
                pageToken = fileList.getNextPageToken();
            } while (pageToken != null);
        } catch (Exception e) {
            // Ask the user to authorize access again
            if (e instanceof UserRecoverableAuthIOException) {
                // For exceptions of type UserRecoverableAuthIOException, the intent from getIntent() is started with code 1001.
                // GoogleDriveFragment handles that code by rerunning connectDrive.
                SdkDelegate.getCurrentActivity().startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
            }
            // Every failure, recoverable or not, ends as LoadException("ERROR").
            e.printStackTrace();
            throw new LoadException("ERROR");
        }
        // Conversion starts only after all pages have arrived, so a failure partway through
        // returns no partial list.
        ArrayList<FileItem> result = new ArrayList<>();
        result.clear();
        addFileEntries(result, data);
        return result;
    }

    @Override
    public FileProvider.ProviderMode getMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void download(FileItem fileEntry, String filename, DownloadListener callback, Bundle bundle) throws DownloadException {
        // Stored first so that MediaProgressListener reports against this call's callback and
        // path.
        this.callback = callback;
        this.downloadPath = filename;

        if (drive == null || fileEntry == null || filename == null)
        {
            throw new DownloadException("INVALID_PARAMETERS");
        }


        try {
            File file = new File(filename);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // A native Drive file (the listing offers Docs, Sheets and Slides as PDF) has no
                // content of its own to get: it is exported to PDF.
                com.google.api.services.drive.model.File source = (com.google.api.services.drive.model.File) fileEntry.entry;
                // A null entry falls back to a plain get of sourceId; native Google types, whose
                // MIME type has this prefix, are exported instead.
                boolean export = source != null && source.getMimeType().startsWith("application/vnd.google-apps.");
                com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> request = export
                        ? drive.files().export(fileEntry.sourceId, "application/pdf")
                        : drive.files().get(fileEntry.sourceId);
                com.google.api.client.googleapis.media.MediaHttpDownloader downloader = request.getMediaHttpDownloader();
                // Exports come back in one request; other files are fetched in ranged chunks of
                // 102400 bytes, so a 250000-byte file takes three requests.
                downloader.setDirectDownloadEnabled(export);

                downloader.setChunkSize(102400);
                // The shared listener forwards progress to the callback stored at the top of this
                // method.
                downloader.setProgressListener(mListener);

                // buildHttpRequestUrl carries the request's parameters, such as the export MIME
                // type, into the URL the downloader fetches.
                downloader.download(request
                      .buildHttpRequestUrl(), out);
            } finally {
                // The output stream is closed on every path, including when the download throws.
                out.close();
            }

        }
        catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure reaches the caller only as DownloadException("ERROR").
            throw new DownloadException("ERROR");
        }
    }

    @Override
    public FileProvider.ProviderMode getDownloadMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void loadThumbnail(FileItem fileEntry, String filename, FileProvider.ThumbnailListener listener) throws ThumbnailException {
        // Unlike listFiles, this does not build the client, so thumbnails need a source whose
        // client already exists.
        if (drive == null || fileEntry == null || filename == null)
        {
            throw new ThumbnailException("INVALID_PARAMETERS");
        }


        try {
            File file = new File(filename);
            FileOutputStream out = new FileOutputStream(file);


            try {
                // Get Image
                InputStream in = drive.getRequestFactory().buildGetRequest(new GenericUrl(fileEntry.downloadUrl)).execute().getContent();
                try {


                    // Copies in 4096-byte blocks until read returns -1; only the bytes actually
                    // read are written, so a short final block is not padded.
                    int read = 0;
                    byte[] bytes = new byte[4096];

                    while ((read = in.read(bytes)) != -1) {
                        out.write(bytes, 0, read);
                    }

                } finally {
                    // The input closes before the output, and each close runs even if copying
                    // fails.
                    in.close();
                }
            } finally {
                out.close();
            }

        }
        catch (IOException e) {
            // The cause is dropped; callers see only ThumbnailException("ERROR").
            throw new ThumbnailException("ERROR");
        }
    }

    @Override
    public FileProvider.ProviderMode getThumbnailMode() {
        return ProviderMode.Synchronous;
    }

    @Override
    public void detach() {

    }

    /**
     * Reports progress against a fixed total of 100. getProgress() of 0.35 reports 35. The cast truncates,
     * so 0.999 reports 99, and only the complete state reports 100.
     */
    private class MediaProgressListener implements com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener
    {

        @Override
        public void progressChanged(com.google.api.client.googleapis.media.MediaHttpDownloader downloader) throws IOException
        {
            if (downloader == null) {
                return;
            }
            // States other than in progress and complete are ignored, and nothing is reported
            // while no callback is set.
            switch (downloader.getDownloadState()) {
            case MEDIA_IN_PROGRESS: {
                double progress;
                progress = (downloader.getProgress()) * 100.0;
                if (callback != null)
                    callback.onProgress(downloadPath, (long)progress, 100L);
                break;
                }
            case MEDIA_COMPLETE:
                if (callback != null)
                    callback.onProgress(downloadPath, 100L, 100L);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Empty data adds nothing and skips the sort. Folders get only id, name, isFolder and type;
     * all other fields are filled only for files.
     */
    private void addFileEntries(ArrayList<FileItem> filesEntries, List<com.google.api.services.drive.model.File> data) {

        if (data.size() > 0) {
            for (com.google.api.services.drive.model.File file : data) {
                FileItem entry = new FileItem();
                String mimeType = file.getMimeType();
                entry.id = file.getId();
                entry.name = file.getName();
                // Folders are recognized by MIME type alone.
                if (mimeType.equals("application/vnd.google-apps.folder")) {
                    entry.isFolder = true;
                    entry.type = FileItem.EntryType.ENTRY_FOLDER;
                } else {
                    // A null size becomes 0.
                    if (file.getSize() != null) {
                        entry.size = file.getSize();
                    } else {
                        entry.size = 0L;
                    }
                    entry.mimeType = file.getMimeType();
                    entry.entry = file;
                    entry.isFolder = false;
                    entry.selected = false;
                    // The modified time's string form is reformatted by formatDate, which yields
                    // an empty string when parsing fails.
                    entry.modifiedTime = formatDate(file.getModifiedTime().toString());
                    entry.type = FileItem.EntryType.ENTRY_FILE;

                    entry.thumbnailUrl = null;
                    // A non-empty getThumbnailLink() value becomes downloadUrl, which downloadThumbnail later
                    // fetches.
                    if (file.getThumbnailLink() != null && !file.getThumbnailLink().isEmpty()) {
                        entry.downloadUrl = file.getThumbnailLink();
                        entry.hasThumbnail = true;
                    }
                    else
                        entry.hasThumbnail = false;

                    // For these three types, a non-empty id turns "Report" into "Report.pdf" with
                    // mimeType application/pdf. When getId() is null, downloadable is left as it is.
                    if ("application/vnd.google-apps.document".equals(mimeType) ||
                          "application/vnd.google-apps.presentation".equals(mimeType) ||
                          "application/vnd.google-apps.spreadsheet".equals(mimeType)) {
                        // Google Docs, Slides and Sheets are offered as PDF
                        if (file.getId() != null) {
                            String googleDocId = file.getId();
                            if (TextUtils.isEmpty(googleDocId)) {
                                entry.downloadable = false;
                                entry.sourceId = null;

                            } else {
                                // sourceId is the id that download passes to files().export,
                                // because the entry still holds the original Drive file whose MIME
                                // type starts with application/vnd.google-apps.
                                entry.sourceId = googleDocId;
                                entry.downloadable = true;
                                entry.mimeType = "application/pdf";
                                entry.name += ".pdf";
                            }
                        }
                    }
                    else {
                        // Only null is checked here, so an empty getThumbnailLink() still gives downloadable true
                        // even though hasThumbnail is false.
                        if (file.getThumbnailLink() != null) {
                            entry.downloadable = true;
                            // Here sourceId is the id that download passes to files().get.
                            entry.sourceId = file.getId();
                        } else {
                            entry.downloadable = false;
                            entry.sourceId = null;
                        }
                    }
                }

                filesEntries.add(entry);
            }
            sortFoldersFirst(filesEntries);
        }
    }

    /**
     * Moves folders to the front while keeping the relative order of the folders and of the files.
     * For [file1, folderA, file2], i=1 inserts folderA at 0, giving [folderA, file1, folderA,
     * file2]; removing index 2 leaves [folderA, file1, file2], and topIndex becomes 1.
     */
    private void sortFoldersFirst(ArrayList<FileItem> filesEntries) {
        int topIndex = 0;
        for(int i=0; i < filesEntries.size();i++) {
            if(filesEntries.get(i).isFolder) {
                if (i != topIndex) {
                    // Insert comes before remove: the insert shifts the original one place right
                    // to i+1, which is exactly the index removed.
                    filesEntries.add(topIndex, filesEntries.get(i));
                    filesEntries.remove(i+1);
                }
                topIndex++;
            }
        }
    }


    /**
     * Returns "" for empty input or text the pattern cannot parse; otherwise the UTC instant is
     * printed as yyyy-MM-dd HH:mm in the device's default time zone.
     */
    private String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date dt = ISO_DATE_FORMAT.parse(date);
            String newDate = org.apache.commons.lang3.time.DateFormatUtils.format(dt, "yyyy-MM-dd HH:mm");
            return newDate;
        } catch (ParseException e) {
            return "";
        }
    }




}
