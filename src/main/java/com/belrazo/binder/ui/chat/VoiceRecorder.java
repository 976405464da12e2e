/*
 * Records microphone audio into AAC-in-MPEG-4 files through one shared MediaRecorder. Callers call
 * prepareOutputFile to choose a fresh file, then startRecording, optionally pause and resume, and
 * finally stopRecording, which releases the recorder and can delete the file. The recorder field
 * is null whenever no recording is active, and pause, resume and stop return early in that case.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private final static String TAG = "a";
    private MediaRecorder recorder;
    private String outputDir;
    private String outputPath;

    private volatile static VoiceRecorder instance;

    private VoiceRecorder() {

    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    /**
     * Can be set null if you want to use the default data folder
     */
    public void setOutputDir(String dir) {
        this.outputDir = dir;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Generate unique file for voice message
     */
    public void prepareOutputFile() {
        // An empty or null directory falls back to the SDK data folder, and that choice is kept
        // for later calls.
        if (TextUtils.isEmpty(outputDir)) {
            outputDir = SdkDelegate.getDataFolder();
        }
        // The file sits in a chat subfolder and is named by the current time, for example
        // chat/voice1500000000000.m4a.
        String name = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a";
        File file = new File(outputDir, name);
        if (!file.exists()) {
            // create all ancestors
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // outputPath is set even if creating the file failed, since that exception is only
        // printed.
        outputPath = file.getAbsolutePath();
    }

    /**
     * Start recording
     *
     * @return true if success
     */
    public boolean startRecording() {
        // MediaRecorder requires the source, format and encoder to be set in this order, before
        // the output file and prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        boolean error = true;

        try {
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            error = false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "start recording error", e);
        } catch (IOException e) {
            Log.e(TAG, "start recording error", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "start recording error", e);
        } finally {
            // On any failure the partly set-up recorder is released and nulled, so the other
            // methods then do nothing.
            if (error) {
                recorder.release();
                recorder = null;
            }
        }
        return !error;
    }

    /**
     * Pause recording, only supported on API 24 and above
     */
    public void pauseRecording() {
        if (recorder == null) {
            return;
        }
        // Below API 24 this does nothing and recording continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
        }
    }


    /**
     * Resume recording, only supported on API 24 and above
     */
    public void resumeRecording() {
        if (recorder == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
        }
    }

    /**
     * @param cancel Whether delete the recorded voice file
     */
    public void stopRecording(boolean cancel) {
        if (recorder == null) {
            return;
        }

        try {
            // stop can throw, for example when almost nothing was recorded. The recorder is
            // released in every case.
            recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecorder", "stop()", e);
        } finally {
            recorder.release();
            recorder = null;
        }

        // With cancel the file is deleted, but outputPath still holds its path.
        if (cancel && !TextUtils.isEmpty(outputPath)) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
