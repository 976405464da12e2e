package com.belrazo.binder.ui.flow;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

/**
 * The play controls of a feed row that holds an audio: the play button shows whether the feed
 * plays, and the progress bar how far. The row and its button carry the feed they were bound to.
 */
public class AudioRowController {

    /**
     * The row.
     */
    public final View view;
    private final ImageView playButton;
    private final ProgressBar progress;

    public AudioRowController(View view) {
        this.view = view;
        this.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
        this.progress = (ProgressBar) view.findViewById(R.id.pb_audio_progress);
    }

    /**
     * Shows the feed's playback state.
     */
    public void bind(DecoratedFeed feed) {
        view.setTag(feed);
        boolean playing = feed != null && feed == AudioFlowController.getPlayingFeed();
        if (playButton != null) {
            playButton.setTag(feed);
            playButton.setImageResource(playing ? R.drawable.ic_audio_stop : R.drawable.ic_audio_play);
        }
        if (progress != null) {
            progress.setVisibility(playing ? View.VISIBLE : View.GONE);
            progress.setProgress(playing ? Math.round(AudioFlowController.getPlayingProgress() * progress.getMax()) : 0);
        }
    }

    public void setEnabled(boolean enabled) {
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
    }

    /**
     * Tints the play button.
     */
    public void setColor(int color) {
        if (playButton != null) {
            playButton.setColorFilter(color);
        }
    }
}
