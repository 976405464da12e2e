package com.belrazo.binder.ui.filebrowser;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the files picked in the cloud file browser into the app's cache, one after the other,
 * and reports their local paths.
 */
public class FileCopier {
    private static final String TAG = "FileCopier";

    public interface CopyListener {
        /**
         * The local paths of the downloaded files; null when nothing was picked.
         */
        void onFilesSelected(List<String> selected);

        void onDownloadFailed(String error);
    }

    private final Activity activity;
    private final FileProvider provider;
    private final String targetDir;
    private final List<FileItem> files;
    private final CopyListener listener;
    private final Bundle args;
    private final List<String> copied = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AsyncTask<Void, Void, String> task;
    private boolean ownerPrivileges = false;
    private boolean active = true;
    private boolean cancelled = false;
    private int next = 0;

    /**
     * targetDir is the folder the files go to; null means the cache folder of the app.
     */
    public FileCopier(Activity activity, FileProvider provider, String targetDir, List<FileItem> files,
                      CopyListener listener, Bundle args) {
        this.activity = activity;
        this.provider = provider;
        this.targetDir = !TextUtils.isEmpty(targetDir) ? targetDir
                : new File(activity.getCacheDir(), "downloads").getAbsolutePath();
        this.files = files != null ? files : new ArrayList<FileItem>();
        this.listener = listener;
        this.args = args;
    }

    public void setOwnerPrivileges(boolean ownerPrivileges) {
        this.ownerPrivileges = ownerPrivileges;
    }

    /**
     * An inactive copier keeps downloading but reports nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void start() {
        new File(targetDir).mkdirs();
        if (files.isEmpty()) {
            deliverSelected(null);
            return;
        }
        copyNext();
    }

    public void cancel(boolean force) {
        cancelled = true;
        if (task != null) {
            task.cancel(force);
        }
    }

    private String targetPath(FileItem file) {
        String name = FileHelper.lastPathPart(file.name);
        if (name == null) {
            name = "file_" + System.currentTimeMillis();
        }
        File target = new File(targetDir, name);
        int n = 1;
        while (target.exists()) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            target = new File(targetDir, base + "(" + n++ + ")" + ext);
        }
        return target.getAbsolutePath();
    }

    private void copyNext() {
        if (cancelled) {
            deliverFailure("Cancel");
            return;
        }
        if (next >= files.size()) {
            deliverSelected(copied);
            return;
        }
        final FileItem file = files.get(next++);
        final String path = targetPath(file);
        if (provider.getDownloadMode() == FileProvider.ProviderMode.Synchronous) {
            task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        provider.download(file, path, null, args);
                        return null;
                    } catch (DownloadException e) {
                        return e.getMessage() != null ? e.getMessage() : "ERROR";
                    }
                }

                @Override
                protected void onPostExecute(String error) {
                    onFileDone(path, error);
                }

                @Override
                protected void onCancelled(String error) {
                    deliverFailure("Cancel");
                }
            };
            task.execute();
        } else {
            try {
                provider.download(file, path, new FileProvider.DownloadListener() {
                    @Override
                    public void onProgress(String localPath, long now, long total) {
                    }

                    @Override
                    public void onSuccess(final String localPath) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFileDone(localPath != null ? localPath : path, null);
                            }
                        });
                    }

                    @Override
                    public void onError(String localPath, int statusCode, final String errString) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onFileDone(path, errString != null ? errString : "ERROR");
                            }
                        });
                    }
                }, args);
            } catch (DownloadException e) {
                onFileDone(path, e.getMessage() != null ? e.getMessage() : "ERROR");
            }
        }
    }

    private void onFileDone(String path, String error) {
        if (error != null) {
            Log.e(TAG, "download failed: {}", error);
            deliverFailure(error);
            return;
        }
        copied.add(path);
        copyNext();
    }

    private void deliverSelected(List<String> selected) {
        if (active && listener != null && !activity.isFinishing()) {
            listener.onFilesSelected(selected);
        }
    }

    private void deliverFailure(String error) {
        if (active && listener != null) {
            listener.onDownloadFailed(error);
        }
    }
}
