/*
 * Starts the camera for a photo or a video, and the square crop screen, from a support fragment;
 * each result returns to that fragment's onActivityResult under the request code passed in.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class MediaCaptureUtils {

	static public String pendingPath = null;

	private static final String TAG = "l";


	private MediaCaptureUtils() {
	}

	public static void startImageCapture(android.support.v4.app.Fragment fragment, int reqCode) {
		// The photo is written to a content URI whose authority is the app's package name, and the
		// grant flags let the camera app read and write it.
		Uri fileUri = Uri.parse(
				String.format("content://%s/cameraPicture", SdkDelegate.getPackageName()));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		fragment.startActivityForResult(intent, reqCode);
	}

	public static void startVideoCapture(android.support.v4.app.Fragment fragment, int reqCode) {
		if (fragment == null) {
			return;
		}
		// With no activity handling video capture the call returns silently, so no result ever
		// arrives for reqCode.
		if (!isIntentAvailable(SdkDelegate.getContext(), MediaStore.ACTION_VIDEO_CAPTURE)) {
			return;
		}
		fragment.startActivityForResult(
				new Intent(MediaStore.ACTION_VIDEO_CAPTURE), reqCode);
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, as a
		// plain startActivity call needs.
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static void startCrop(Context context, Fragment fragment, String path) {
		Uri source = Uri.fromFile(new File(path));
		startCrop(context, fragment, source);
	}

	public static void startCrop(Context context, Fragment fragment, Uri uri) {
		// The destination is always the same cropped file in the cache directory, so each crop
		// replaces the last; the output is square and at most 200 by 200.
		Uri destination = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
		Crop.of(uri, destination)
				.asSquare()
				.withMaxSize(200, 200)
				.start(context, fragment);
	}

	/**
	 * Same as the path overload of startCrop.
	 */
	public static void startCropFromPath(Context context, Fragment fragment, String path) {
		startCrop(context, fragment, path);
	}
}
