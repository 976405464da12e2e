package com.box.androidsdk.content;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Stand-in for the Box SDK's BoxApiFile, a cloud-storage service that is not served here: its
 * requests need a signed-in session, and no session ever signs in.
 */
public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public BoxApiFolder.Request<BoxFile> getInfoRequest(String fileId) {
        return new BoxApiFolder.Request<BoxFile>(session);
    }

    public DownloadRequest getDownloadRequest(File target, String fileId) throws FileNotFoundException {
        if (!target.exists()) {
            throw new FileNotFoundException(target.getPath());
        }
        return new DownloadRequest(session);
    }

    public DownloadRequest getDownloadThumbnailRequest(OutputStream output, String fileId) {
        return new DownloadRequest(session);
    }

    public static class DownloadRequest extends BoxApiFolder.Request<Void> {
        DownloadRequest(BoxSession session) {
            super(session);
        }

        public DownloadRequest setProgressListener(ProgressListener listener) {
            return this;
        }
    }
}
