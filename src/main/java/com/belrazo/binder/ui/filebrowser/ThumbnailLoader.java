/*
 * Fetches the thumbnail for one FileItem from a FileProvider and reports its local path through a
 * FileListener; requestFilePath adapts this to LocalFileModel's listener. The provider's thumbnail
 * mode picks the route. The synchronous route writes to a path built from the cache directory and
 * reports at once. The asynchronous route forwards the provider's callbacks.
 */
package com.belrazo.binder.ui.filebrowser;

/**
 * A loader use to load thumbnail for specific file
 */
public class ThumbnailLoader implements LocalFileModel {
    private FileProvider provider;
    private FileItem file;
    private String cacheDir;

    public ThumbnailLoader(FileProvider provider, FileItem file, String cacheDir) {
        this.provider = provider;
        this.file = file;
        this.cacheDir = cacheDir;
    }

    public void load(FileListener listener) {
        // A null provider reports status -1 with the message "Api is null".
        if (provider == null) {
            if (listener != null) {
                listener.onError(null, -1, "Api is null");
            }
            return;
        }
        // Example: cacheDir "/c" and name "a.png" give "/c/thumba.png". On success the path is
        // stored on the FileItem before onSuccess. On ThumbnailException it is left unchanged and
        // status -1 is reported.
        if (provider.getThumbnailMode() == FileProvider.ProviderMode.Synchronous) {
            // load thumbnail file via synchronous way
            String thumbnailPath = cacheDir + "/thumb" + file.name;
            try {
                provider.loadThumbnail(file, thumbnailPath, null);
                file.thumbnailPath = thumbnailPath;
            } catch (ThumbnailException ex) {
                if (listener != null) {
                    listener.onError(null, -1, ex.getMessage());
                }
                return;
            }

            if (listener != null) {
                listener.onSuccess(file.thumbnailPath);
            }
        } else if (provider.getThumbnailMode() == FileProvider.ProviderMode.Asynchronous) {
            // load thumbnail file via asynchronous way
            try {
                // This route calls listener without a null check, so a listener is required here;
                // progress updates are dropped.
                provider.loadThumbnail(file, null, new FileProvider.ThumbnailListener() {
                    @Override
                    public void onSuccess(String fullPath, String localPath) {
                        listener.onSuccess(localPath);
                    }

                    @Override
                    public void onProgress(String fullPath, long now, long total) {

                    }

                    @Override
                    public void onError(String fullPath, int statusCode, String errString) {
                        listener.onError(fullPath, statusCode, errString);
                    }
                });
            } catch (ThumbnailException ex) {
                listener.onError(null, -1, ex.getMessage());
            }
        }
    }

    /**
     * The thumbnail as Glide's model: load, reporting the local path.
     */
    @Override
    public void requestFilePath(final LocalFileModel.FileListener listener) {
        // Maps onSuccess to onFileReady and onError to onFileError, keeping the path, status and
        // message.
        load(new FileListener() {
            @Override
            public void onSuccess(String localPath) {
                listener.onFileReady(localPath);
            }

            @Override
            public void onError(String localPath, int statusCode, String errString) {
                listener.onFileError(localPath, statusCode, errString);
            }
        });
    }

    /**
     * Callback after thumbnail is loaded via load(...) method
     */
    public interface FileListener {
        public void onSuccess(String localPath);

        public void onError(String localPath, int statusCode, String errString);
    }

}
