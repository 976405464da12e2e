package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a binder clip: it asks the camera app for a video from the front camera into the app's
 * cache, then shows the clip's preview screen, which saves the clip into the binder.
 */
public class ClipCaptureActivity extends Activity {
    private static final String TAG = "ClipCaptureActivity";
    static final String EXTRA_BINDER_ID = "clip_binder_id";
    static final String EXTRA_FOLDER = "clip_folder";
    private static final String STATE_PATH = "clip_path";
    private static final int REQUEST_VIDEO = 1;

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(STATE_PATH);
            return;
        }
        File dir = new File(getCacheDir(), "clips");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "onCreate(), cannot make {}", dir);
        }
        File file = new File(dir, "clip_" + System.currentTimeMillis() + ".mp4");
        path = file.getAbsolutePath();
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The front camera, for the camera apps that take these hints.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "onCreate(), no camera app", e);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, path);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) {
            return;
        }
        File file = path != null ? new File(path) : null;
        if (resultCode == RESULT_OK && file != null && file.length() > 0) {
            startActivity(FragmentTypes.createStackIntent(this, FragmentTypes.CLIP_PREVIEW_SCREEN,
                    previewArgs(file)));
        } else if (file != null && file.exists() && !file.delete()) {
            Log.w(TAG, "onActivityResult(), cannot delete {}", file);
        }
        finish();
    }

    /**
     * What the preview reads: the clip's path, length and name, the binder (as a TitleSubtitle
     * with the binder's object id as title) and the folder.
     */
    Bundle previewArgs(File file) {
        Bundle args = new Bundle();
        args.putString("path", file.getAbsolutePath());
        args.putLong("duration", durationOf(file));
        args.putString("recordName", new SimpleDateFormat("'Clip' yyyy-MM-dd HH.mm", Locale.getDefault()).format(new Date()));
        TitleSubtitle binder = new TitleSubtitle();
        binder.setTitle(getIntent().getStringExtra(EXTRA_BINDER_ID));
        args.putParcelable("entity", Parcels.wrap(binder));
        Parcelable folder = getIntent().getParcelableExtra(EXTRA_FOLDER);
        if (folder != null) {
            args.putParcelable("folder", folder);
        }
        return args;
    }

    private static long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms != null ? Long.parseLong(ms) : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "durationOf(), {}", file, e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "durationOf(), release", e);
            }
        }
    }
}
