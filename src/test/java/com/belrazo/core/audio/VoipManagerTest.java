package com.belrazo.core.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoipManagerTest {

    @Test
    public void videoCallGoesToTheSpeakerUnlessAHeadsetIsPlugged() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        VoipManager call = new VoipManager(context, true, false);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        call.setVideoCall(true);
        assertTrue(audio.isSpeakerphoneOn());
        call.release();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        VoipManager withHeadset = new VoipManager(context, true, true);
        withHeadset.setVideoCall(true);
        assertFalse(audio.isSpeakerphoneOn());
        withHeadset.release();
    }
}
