package com.belrazo.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one audio file at a time, such as a voice comment, and tells its listeners how the
 * playback goes: its position while it plays, then that it stopped or came to its end.
 */
public class AudioPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayerManager";
    /** How often the listeners hear of the position while playing, in milliseconds. */
    private static final long UPDATE_INTERVAL_MS = 100;
    private static AudioPlayerManager instance;

    /**
     * Hears of the playback.
     */
    public interface AudioPlayerListener {
        /**
         * @param currentPos  the position reached, in milliseconds
         * @param totalLength the length of the audio, in milliseconds
         */
        void onPlaybackUpdate(float currentPos, float totalLength);

        void onPlaybackStopped();

        void onPlayDone();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AudioPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer player;

    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                float position = player.getCurrentPosition();
                float duration = player.getDuration();
                for (AudioPlayerListener listener : listeners) {
                    listener.onPlaybackUpdate(position, duration);
                }
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    /**
     * The one player of the app; the context is not needed to play files.
     */
    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    /** The only listener from now on. */
    public void setListener(AudioPlayerListener listener) {
        listeners.clear();
        addListener(listener);
    }

    public void addListener(AudioPlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Plays the file at the path from its start, after stopping what played before.
     */
    public void play(String path) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
            player = mediaPlayer;
            handler.post(progressUpdate);
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "play(), path={}", path, e);
            mediaPlayer.release();
            notifyStopped();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Stops the playback, if any, and tells the listeners.
     */
    public void stop() {
        if (player != null) {
            release();
            notifyStopped();
        }
    }

    /**
     * Drops the playback, if any, without telling the listeners.
     */
    public void reset() {
        if (player != null) {
            release();
        }
    }

    private void release() {
        handler.removeCallbacks(progressUpdate);
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
    }

    private void notifyStopped() {
        for (AudioPlayerListener listener : listeners) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == player) {
            release();
            for (AudioPlayerListener listener : listeners) {
                listener.onPlayDone();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e(TAG, "onError(), what={}, extra={}", what, extra);
        if (mediaPlayer == player) {
            stop();
        }
        return true;
    }
}
