package com.belrazo.binder.ui.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Plays the video or sound at the uri it is started with, with the player's controls, and closes
 * when it ends.
 */
public class PlayerActivity extends Activity {
    private static final String TAG = "PlayerActivity";
    private static final String KEY_POSITION = "position";

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            Log.w(TAG, "onCreate(), nothing to play");
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
        root.addView(videoView, params);
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                Log.e(TAG, "cannot play {}: {} {}", getIntent().getData(), what, extra);
                Toast.makeText(PlayerActivity.this, R.string.Failed, Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
        videoView.setVideoURI(uri);
        if (savedInstanceState != null) {
            videoView.seekTo(savedInstanceState.getInt(KEY_POSITION, 0));
        }
        videoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoView != null) {
            outState.putInt(KEY_POSITION, videoView.getCurrentPosition());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && isFinishing()) {
            videoView.stopPlayback();
        }
    }
}
