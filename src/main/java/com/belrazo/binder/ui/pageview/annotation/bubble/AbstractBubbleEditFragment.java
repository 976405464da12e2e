/*
 * Base fragment for editing a bubble annotation's text, style and voice clip. It takes callbacks
 * from the AudioRecorderPanel and passes them to the VoiceRecorder and AudioPlayerManager
 * singletons. The current clip location is kept in audioPath: recording sets it, deletion clears
 * it, and playback and duration loading read it. Style-panel callbacks write each change into the
 * shared tagData and reapply it to editText at once, while applyStyle pushes all of tagData into
 * both the edit text and the style panel. Resize events go through KeyboardHandler, which picks
 * between the style and voice panels that subclasses supply. Subclasses must assign tagData,
 * editText, recordPanel and stylePanel before any of these callbacks run.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.audio.AudioPlayerManager;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class AbstractBubbleEditFragment extends BaseFragment2
        implements SensorEventListener, ActionBarProvider, AudioRecorderPanel.RecordPanelListener,
        ResizeLinearLayout.ResizeListener, TextStyleSelectView.TextStyleListener,
        AudioPlayerManager.AudioPlayerListener {
    private static final String TAG = "a";

    /**
     * Style and content model for the bubble being edited; the style callbacks change it in place,
     * and applyStyle reads it back into the views.
     */
    protected BubbleTagData tagData;

    protected AudioRecorderPanel recordPanel;
    protected OutlinedEditText editText;
    protected TextStyleSelectView stylePanel;
    /**
     * Null means there is no clip; canStartRecording sets it, onRecordDeleted clears it, and
     * playback and duration loading skip their work while it is null.
     */
    protected String audioPath;
    private SensorManager sensorManager;

    protected abstract int getTitleResId();

    protected abstract void showStylePanel();

    protected abstract void showVoicePanel();

    /**
     * Switches panels on message what 1: arg1 1 shows the style panel and any other arg1 shows the
     * voice panel. Because the message is queued on the thread's looper, the switch runs on a
     * later pass rather than inside the resize callback.
     */
    class KeyboardHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {
                    showStylePanel();
                } else {
                    showVoicePanel();
                }
            }
            super.handleMessage(msg);
        }
    }

    private KeyboardHandler keyboardHandler = new KeyboardHandler();

    /**
     * Reads the clip's duration metadata, which is in milliseconds, and divides it down to whole
     * seconds. For example, "12750" becomes 12, and the panel is put into its done state showing
     * 00:12. An empty value leaves the panel unchanged. Any failure is logged and the panel is not
     * touched.
     */
    public void loadAudioDuration() {
        if (audioPath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream in = null;
        try {
            in = new FileInputStream(audioPath);
            retriever.setDataSource(in.getFD());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                int recTime = (int) (Long.parseLong(duration) / 1000);
                recordPanel.showTime(AudioRecorderPanel.RecordState.REC_DONE, recTime);
            }
        } catch (Throwable e) {
            Log.e(TAG, "initAudioStatus", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops any recording and playback before the editor closes, so neither keeps running after
     * the fragment finishes.
     */
    protected void releaseAudio() {
        VoiceRecorder.getInstance().stopRecording(false);
        AudioPlayerManager.getInstance(getActivity()).stop();
    }

    /**
     * Prepares a fresh output file in the SDK data folder and records its path in audioPath. The
     * method returns false when no path comes back, and otherwise returns whatever startRecording
     * returns. On false the panel shows a toast instead of its recording controls. audioPath keeps
     * the prepared path even when startRecording fails.
     */
    @Override
    public boolean canStartRecording(View targetView) {
        VoiceRecorder.getInstance().setOutputDir(SdkDelegate.getDataFolder());
        VoiceRecorder.getInstance().prepareOutputFile();
        audioPath = VoiceRecorder.getInstance().getOutputPath();
        if (audioPath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return VoiceRecorder.getInstance().startRecording();
    }

    @Override
    public void onRecordStopped(View targetView) {
        VoiceRecorder.getInstance().stopRecording(false);
    }

    @Override
    public void onPlayStarted(View targetView) {
        if (audioPath == null) {
            return;
        }
        // Registering as listener is what lets onPlayDone reset the panel's replay label when the
        // player finishes.
        AudioPlayerManager.getInstance(getActivity()).addListener(this);
        AudioPlayerManager.getInstance(getActivity()).play(audioPath);
    }

    @Override
    public void onPlaybackUpdate(float currentPos, float totalLength) {
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onPlayDone() {
        // Passing null makes the panel copy the recorded length back onto its replay label.
        recordPanel.setPlayDone(null);
    }

    /**
     * Removes the clip file and clears audioPath, so that a later Done reports the bubble as
     * having no audio.
     */
    @Override
    public void onRecordDeleted(View targetView) {
        if (audioPath == null) {
            return;
        }
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        audioPath = null;
    }

    @Override
    public void onRecordPaused(View targetView) {
        VoiceRecorder.getInstance().pauseRecording();
    }

    @Override
    public void onRecordResumed(View targetView) {
        VoiceRecorder.getInstance().resumeRecording();
    }

    @Override
    public void requestRecordPermission(View targetView) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The recording only starts from the grant callback, and it goes back through
        // recordPanel.startRecord and then canStartRecording.
        mPermissionHelper.requestPermission(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        recordPanel.startRecord(null);
                    }
                });
    }

    /**
     * A height drop, for example oldh 1800 to h 1100, sends arg1 1 and so shows the style panel.
     * An equal or greater height sends arg1 0 and shows the voice panel.
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // 1 when the layout got shorter than before
        boolean hasFocus = (oldh > h);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = hasFocus ? 1 : 0;

        keyboardHandler.sendMessage(msg);
    }

    @Override
    public void onFontNameChanged(String fontName) {
        tagData.fontName = fontName;
        // The typeface is rebuilt from tagData's font name, bold and italic together, so each of
        // these callbacks stores its value before calling getTypeface.
        editText.setTypeface(tagData.getTypeface());
    }

    @Override
    public void onBoldChanged(boolean bold) {
        tagData.bold = bold;
        editText.setTypeface(tagData.getTypeface());
    }

    @Override
    public void onItalicChanged(boolean italic) {
        tagData.italic = italic;
        editText.setTypeface(tagData.getTypeface());
    }

    @Override
    public void onFontColorChanged(int color) {
        tagData.fontColor = color;
        editText.setFontColor(color);
    }

    @Override
    public void onOutlineColorChanged(int color) {
        tagData.outlineColor = color;
        editText.setOutlineColor(color);
    }

    @Override
    public void onAlignChanged(String align) {
        tagData.align = align;
        applyAlignment(align);
    }

    @Override
    public void onHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    @Override
    public void onTextSizeDecreased() {
        // The size steps by one unit of tagData.textSize, and applyTextSize converts that to sp.
        tagData.textSize -= 1.0f;
        applyTextSize();
    }

    @Override
    public void onTextSizeIncreased() {
        tagData.textSize += 1.0f;
        applyTextSize();
    }

    /**
     * Compares case-insensitively against center, start and end. Any other value, including null,
     * leaves the gravity unchanged. Start and end map to absolute LEFT and RIGHT, so the result
     * does not flip in right-to-left layouts.
     */
    private void applyAlignment(String align) {
        if ("center".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("end".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * tagData.textSize is held in pixels, and setTextSize(float) takes sp, so the value is divided
     * by scaledDensity. For example, 42 at a scaledDensity of 3.0 gives 14 sp, which renders back
     * at 42 px.
     */
    private void applyTextSize() {
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        editText.setTextSize((tagData.textSize / scale));
    }

    /**
     * Pushes the whole model into both views; it is run once the views are bound. Null colors are
     * skipped for the edit text and for the panel's outline color, but fontColor is handed to the
     * style panel even when it is null.
     */
    protected void applyStyle() {
        applyTextSize();
        if (tagData.fontColor != null) {
            editText.setFontColor(tagData.fontColor);
        }

        if (tagData.outlineColor != null) {
            editText.setOutlineColor(tagData.outlineColor);
        }

        editText.setTypeface(tagData.getTypeface());
        editText.setStrokeWidth(tagData.strokeWidth);

        applyAlignment(tagData.align);

        stylePanel.setBold(tagData.bold);
        stylePanel.setItalic(tagData.italic);
        stylePanel.setAlign(tagData.align);
        stylePanel.setFontColor(tagData.fontColor);
        if (tagData.outlineColor != null) {
            stylePanel.setOutlineColor(tagData.outlineColor);
        }
        stylePanel.setFontName(tagData.fontName);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean showDrawer) {
        // Configuration is deferred to setupActionBar so that subclasses can override the bar's
        // contents.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                setupActionBar(actionBarView);
            }
        };
    }

    protected void setupActionBar(ActionBarView actionBarView) {
        actionBarView.setTitle(getTitleResId());
        actionBarView.showLeftTextButton(R.string.Cancel);
        actionBarView.showRightTextButton(R.string.Done);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers a proximity sensor listener at UI rate each time the fragment resumes; onPause
        // removes it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with each onResume registration, so the sensor only reports
        // while the fragment is resumed.
        sensorManager.unregisterListener(this);
    }
}
