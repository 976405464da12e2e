package com.belrazo.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.belrazo.util.Log;

/**
 * Routes the sound of a VoIP call on the device: the phone's communication mode while the call
 * lasts, the speaker or the earpiece, the proximity sensor that turns the screen off at the ear,
 * and the state of Bluetooth (SCO) audio.
 */
public class VoipManager {
    private static final String TAG = "VoipManager";

    /**
     * Told when the Bluetooth (SCO) audio connects or disconnects.
     */
    public interface AudioStateListener {
        /**
         * @param audioState one of AudioManager's SCO_AUDIO_STATE_ values
         */
        void onAudioStateChanged(int audioState);
    }

    private final Context context;
    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final boolean headsetPlugged;
    private final int previousMode;
    private SensorEventListener sensorListener;
    private AudioStateListener audioStateListener;
    private boolean released;

    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            AudioStateListener listener = audioStateListener;
            if (listener != null) {
                listener.onAudioStateChanged(state);
            }
        }
    };

    /**
     * @param communicationMode whether the phone goes into its communication mode for the call
     * @param headsetPlugged    whether a headset is plugged in, which keeps the sound off the
     *                          speaker
     */
    public VoipManager(Context context, boolean communicationMode, boolean headsetPlugged) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.headsetPlugged = headsetPlugged;
        this.previousMode = audioManager.getMode();
        if (communicationMode) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        this.context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }

    /**
     * Hands the proximity sensor's readings to the listener until release.
     */
    public void setSensorListener(SensorEventListener listener) {
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        sensorListener = listener;
        Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (listener != null && proximity != null) {
            sensorManager.registerListener(listener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void setAudioStateListener(AudioStateListener listener) {
        this.audioStateListener = listener;
    }

    /**
     * A video call is heard on the speaker, unless a headset is plugged in; an audio call on
     * the earpiece.
     */
    public void setVideoCall(boolean videoCall) {
        setSpeakerphoneOn(videoCall && !headsetPlugged);
    }

    public void setSpeakerphoneOn(boolean on) {
        Log.i(TAG, "setSpeakerphoneOn({})", on);
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Gives the sensor and the audio back as they were before the call.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (sensorListener != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorListener = null;
        }
        audioStateListener = null;
        context.unregisterReceiver(scoReceiver);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(previousMode);
    }
}
