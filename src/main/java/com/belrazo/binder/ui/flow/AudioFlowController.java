package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.AudioPlayerManager;
import com.belrazo.util.Log;

/**
 * Plays the audio of a feed: its attachment is fetched to a local file and played by the app's
 * player. The row of the playing feed is redrawn as the playback goes on, and when it ends the
 * listener is handed the feed, to go on with the next one. One feed plays at a time in the whole
 * app, as there is one player.
 */
public class AudioFlowController implements AudioPlayerManager.AudioPlayerListener {
    private static final String TAG = "AudioFlowController";

    /**
     * The screen that shows the feeds.
     */
    public interface FlowListener {
        /**
         * The playback state of the feed changed: its row is drawn again.
         */
        void refreshFeedItem(DecoratedFeed feed);

        /**
         * The feed was played to its end.
         */
        void onFeedSelected(DecoratedFeed feed);
    }

    /**
     * The feed that plays, and where its playback is, for the rows to show.
     */
    private static DecoratedFeed playingFeed;
    private static float playingPosition;
    private static float playingLength;

    private final FlowListener listener;
    private final AudioPlayerManager player;
    /**
     * Set while the player starts the feed: it stops what played before, which is not this feed.
     */
    private boolean starting;

    public AudioFlowController(FlowListener listener) {
        this.listener = listener;
        this.player = AudioPlayerManager.getInstance(SdkDelegate.getContext());
    }

    /**
     * @return the feed that plays, or null
     */
    public static DecoratedFeed getPlayingFeed() {
        return playingFeed;
    }

    /**
     * @return how far the playing feed played, from 0 to 1
     */
    public static float getPlayingProgress() {
        return playingLength > 0 ? playingPosition / playingLength : 0;
    }

    /**
     * Plays the feed's audio; the feed that played before is stopped.
     */
    public void play(final DecoratedFeed feed) {
        if (feed == null || feed.getFeed() == null) {
            return;
        }
        stop();
        final Attachment audio = feed.getFeed().getResource();
        if (audio == null) {
            Log.w(TAG, "play(), the feed has no audio: {}", feed);
            return;
        }
        playingFeed = feed;
        playingPosition = 0;
        playingLength = 0;
        listener.refreshFeedItem(feed);
        audio.uploadContent(new Entity.PropertyCallback() {
            @Override
            public void onIntPropertyChanged(String property, int value, String appData) {
            }

            @Override
            public void onLongPropertyChanged(String property, long value, long sequence) {
            }

            @Override
            public void onStringPropertyChanged(String property, String path) {
                // Another feed may have been played, or the playback stopped, meanwhile.
                if (playingFeed == feed) {
                    player.addListener(AudioFlowController.this);
                    starting = true;
                    player.play(path);
                    starting = false;
                    // A file that can't be played stops at once.
                    if (!player.isPlaying()) {
                        onPlaybackStopped();
                    }
                }
            }
        });
    }

    public void stop() {
        DecoratedFeed stopped = playingFeed;
        if (stopped == null) {
            return;
        }
        playingFeed = null;
        player.stop();
        listener.refreshFeedItem(stopped);
    }

    /**
     * Stops the playback and stops hearing of the player.
     */
    public void release() {
        stop();
        player.setListener(null);
    }

    public boolean isPlayingFeed(Feed feed) {
        return playingFeed != null && feed != null && feed.equals(playingFeed.getFeed());
    }

    @Override
    public void onPlaybackUpdate(float currentPos, float totalLength) {
        playingPosition = currentPos;
        playingLength = totalLength;
        if (playingFeed != null) {
            listener.refreshFeedItem(playingFeed);
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (starting) {
            return;
        }
        DecoratedFeed stopped = playingFeed;
        playingFeed = null;
        if (stopped != null) {
            listener.refreshFeedItem(stopped);
        }
    }

    @Override
    public void onPlayDone() {
        DecoratedFeed done = playingFeed;
        playingFeed = null;
        if (done != null) {
            listener.refreshFeedItem(done);
            listener.onFeedSelected(done);
        }
    }
}
