package com.belrazo.binder.ui.home;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.belrazo.util.Log;

public class ApkInstallReceiver extends BroadcastReceiver{
	private static final String TAG = ApkInstallReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other broadcast actions are ignored, and the id falls back to -1 when the extra is
		// missing.
		if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			//get download id
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			//install apk
			installApk(context,id);
		}
	}
	
	private static void installApk(Context context,long id){
		DownloadManager dManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		//only APK downloads are installed
		String mimeString = dManager.getMimeTypeForDownloadedFile(id);
		Log.d(TAG, "installApk: mimeType={}", mimeString);
		// Comparing from the constant side means a null MIME type, as for an unknown id such as
		// -1, is skipped instead of throwing.
		if("application/vnd.android.package-archive".equals(mimeString)){
			Intent install = new Intent(Intent.ACTION_VIEW);
			Uri uri = dManager.getUriForDownloadedFile(id);
			try {
				if(uri!=null){
					Log.d(TAG,uri.toString());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// The installer activity cannot open the content URI without this read
						// grant.
						install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						install.setDataAndType(uri, "application/vnd.android.package-archive");
					} else {
						String path = "";
						DownloadManager.Query query = new DownloadManager.Query();
						Cursor c = dManager.query(query.setFilterById(id));
						if(c != null){
							c.moveToFirst();
							path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
							c.close();
						}
						install.setDataAndType(Uri.parse("file://"+path.toString()), "application/vnd.android.package-archive");
					}
					// NEW_TASK is needed because the activity is started from a receiver's
					// context, which is not an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				}else{
					Log.e(TAG,"download error");
				}
			} catch (Exception e) {
				// Any failure here, such as no activity to handle the intent, is only printed and
				// the install is dropped.
				e.printStackTrace();
			}

		}
	}
}
