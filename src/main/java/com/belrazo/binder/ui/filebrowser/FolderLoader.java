/*
 * Lists one folder of a FileProvider and reports the result to a LoadListener. In synchronous mode
 * the listing runs in an AsyncTask, and the result is delivered on the main thread. In
 * asynchronous mode listFiles is only invoked, and any delivery is left to the provider. cancel
 * affects only the synchronous task.
 */
package com.belrazo.binder.ui.filebrowser;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * A loader that load file & folder list from a path
 */
public class FolderLoader {

    private AsyncTask<Void, Long, Boolean> task = null;

    private FileProvider provider;
    private String path;
    private Object extra;
    ArrayList<FileItem> items = new ArrayList<FileItem>();

    private LoadListener listener = null;
    private String errorMessage;

    public interface LoadListener {
        public void onItemsLoaded(ArrayList<FileItem> items);

        public void onLoadError(String error);
    }

    public FolderLoader(FileProvider provider, String path, Object extra, LoadListener listener) {
        this.provider = provider;
        this.path = path;
        this.listener = listener;
        this.extra = extra;
    }

    public void load() {
        // A null provider makes load a no-op, with no callback at all.
        if (provider == null) {
            return;
        }
        if (provider.getMode() == FileProvider.ProviderMode.Synchronous) {
            task = new AsyncTask<Void, Long, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        items = provider.listFiles(path, extra);
                        return true;
                    } catch (LoadException ex) {
                        errorMessage = ex.getMessage();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    deliverResult(result);
                }

                // A cancelled task reports "Cancel" first. A true result with a non-null list goes
                // to onItemsLoaded; anything else goes to onLoadError with the caught message,
                // which is null when no exception occurred.
                protected void deliverResult(Boolean result) {
                    if (listener != null) {
                        if (isCancelled()) {
                            listener.onLoadError("Cancel");
                        }
                        if (result && items != null) {
                            listener.onItemsLoaded(items);
                        } else {
                            listener.onLoadError(errorMessage);
                        }
                    }
                }
            };
            task.execute();
        } else if (provider.getMode() == FileProvider.ProviderMode.Asynchronous) {
            try {
                provider.listFiles(path, extra);
            } catch (LoadException ex) {
                errorMessage = ex.getMessage();
            }
        }
    }

    public void cancel(boolean force) {
        if (task != null) {
            task.cancel(force);
        }
    }
}
