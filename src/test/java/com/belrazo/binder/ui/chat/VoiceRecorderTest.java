package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A voice message is recorded into a new file of the data folder's chat folder, from the
 * microphone as AAC in MPEG-4; a kept recording stays, a cancelled one is deleted. The recorder
 * itself is the device's (Robolectric's shadow).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File record(VoiceRecorder recorder) throws Exception {
        recorder.setOutputDir(folder.getRoot().getAbsolutePath());
        recorder.prepareOutputFile();
        File file = new File(recorder.getOutputPath());
        assertEquals(new File(folder.getRoot(), "chat"), file.getParentFile());
        assertTrue(file.getName(), file.exists() && file.getName().startsWith("voice") && file.getName().endsWith(".m4a"));

        assertTrue(recorder.startRecording());
        Field field = VoiceRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder device = Shadow.extract((MediaRecorder) field.get(recorder));
        assertEquals(MediaRecorder.AudioSource.MIC, device.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, device.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, device.getAudioEncoder());
        assertEquals(file.getAbsolutePath(), device.getOutputPath());
        return file;
    }

    @Test
    public void aKeptRecordingStaysAndACancelledOneIsDeleted() throws Exception {
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        File kept = record(recorder);
        recorder.stopRecording(false);
        assertTrue(kept.exists());

        Thread.sleep(2);
        File cancelled = record(recorder);
        recorder.stopRecording(true);
        assertFalse(cancelled.exists());
        assertTrue(kept.exists());
    }
}
