package com.belrazo.binder.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A clip played from the app opens the player screen, which plays it and closes when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void aPlayedClipPlaysUntilItsEnd() {
        Application app = RuntimeEnvironment.getApplication();
        Uri clip = Uri.parse("file:///sdcard/clip.mp4");
        NavigationUtils.playMedia(app, clip);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        FrameLayout root = player.findViewById(android.R.id.content);
        VideoView video = (VideoView) ((FrameLayout) root.getChildAt(0)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip.toString(), shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(player.isFinishing());

        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // nothing to play: the screen closes
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, new Intent(app, PlayerActivity.class)).setup().get()
                .isFinishing());
    }
}
