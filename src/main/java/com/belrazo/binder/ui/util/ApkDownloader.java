package com.belrazo.binder.ui.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.belrazo.util.Log;

import java.io.File;

/**
 * Updates the app from the server: downloads the new package through the system's download
 * manager, then hands it to the package installer.
 */
public class ApkDownloader {
    private static final String TAG = "ApkDownloader";

    private ApkDownloader() {
    }

    /**
     * @param apkName the package's file name, under which it is stored in the app's downloads.
     * @return the download's id, or -1 when the download manager is missing.
     */
    public static long download(Context context, Uri url, String apkName) {
        final Context appContext = context.getApplicationContext();
        final DownloadManager manager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            Log.e(TAG, "download(), no download manager");
            return -1;
        }
        final File apk = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(apkName).getName());
        if (apk.exists() && !apk.delete()) {
            Log.w(TAG, "download(), cannot remove the old {}", apk);
        }
        DownloadManager.Request request = new DownloadManager.Request(url)
                .setTitle(apk.getName())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(apk));
        final long downloadId = manager.enqueue(request);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                appContext.unregisterReceiver(this);
                if (apk.isFile()) {
                    install(appContext, apk);
                } else {
                    Log.e(TAG, "download(), {} failed", apk);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return downloadId;
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriUtil.getUriForFile(context, apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
