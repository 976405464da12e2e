package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The input bar under a flow: a text box that mentions the binder's members, its send button, the
 * button that opens what can be attached, and the button that records an audio comment. What the
 * user does goes to the listener, the flow's screen.
 */
public class FileSelector implements View.OnClickListener {
    private static final String TAG = "FileSelector";

    /**
     * The flow's screen.
     */
    public interface Listener {
        void onSendText(String text);

        /**
         * @param duration the recording's length, in milliseconds
         */
        void onAudioRecorded(String filePath, long duration);

        /**
         * A recording whose length can't be read.
         */
        void onCreateAudioFeed(String path);

        void onKeyboardShown();

        void onKeyboardHidden();

        /**
         * The attach button was pressed: the screen opens what can be attached, once the user may.
         */
        void onAuthorizedAction(View v);

        void hideChatButtons();

        /**
         * @return whether the app may record; if not, the screen asks the user
         */
        boolean checkAudioPermission();

        /**
         * The device can't record.
         */
        void onOperationNotSupported();

        /**
         * A recording ended with nothing recorded: what was kept for it is dropped.
         */
        void onDiscardRecording();
    }

    private Activity activity;
    private AutoMentionedTextView input;
    private View sendButton;
    private ImageView attachButton;
    private ImageView audioButton;
    private Listener listener;
    private boolean mediaAllowed = true;
    private boolean audioAllowed = true;

    private MediaRecorder recorder;
    private String recordingPath;

    private FileSelector() {
    }

    public static FileSelector create() {
        return new FileSelector();
    }

    /**
     * Takes the input bar's views from the screen's view.
     */
    public FileSelector init(Activity activity, View root) {
        this.activity = activity;
        input = (AutoMentionedTextView) root.findViewById(R.id.et_flow_input);
        sendButton = root.findViewById(R.id.btn_flow_send);
        attachButton = (ImageView) root.findViewById(R.id.btn_flow_attach);
        audioButton = (ImageView) root.findViewById(R.id.btn_flow_audio);
        sendButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener == null) {
                    return;
                }
                if (hasFocus) {
                    listener.hideChatButtons();
                    listener.onKeyboardShown();
                } else {
                    listener.onKeyboardHidden();
                }
            }
        });
        return this;
    }

    public FileSelector setMediaAllowed(boolean allowed) {
        mediaAllowed = allowed;
        attachButton.setVisibility(allowed ? View.VISIBLE : View.GONE);
        return this;
    }

    public FileSelector setAudioAllowed(boolean allowed) {
        audioAllowed = allowed;
        audioButton.setVisibility(allowed ? View.VISIBLE : View.GONE);
        return this;
    }

    public FileSelector setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The members that the text box offers after "@".
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        input.setAdapter(adapter);
    }

    public void setHint(int resId) {
        input.setHint(resId);
    }

    /**
     * Whether the user may type and attach; on enabling, the text box takes the focus.
     */
    public void setEnabled(boolean enabled) {
        input.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        audioButton.setEnabled(enabled);
        if (enabled) {
            input.requestFocus();
            NavigationUtils.showKeyboard(activity, input);
        }
    }

    /**
     * Whether the choice of attachments is open.
     */
    public void setExpanded(boolean expanded) {
        attachButton.setActivated(expanded);
    }

    /**
     * Closes the keyboard and stops a recording.
     */
    public void hide() {
        NavigationUtils.hideKeyboard(activity, input);
        input.clearFocus();
        if (recorder != null) {
            stopRecording();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == sendButton) {
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                listener.onSendText(text);
                input.setText("");
            }
        } else if (v == attachButton && mediaAllowed) {
            listener.onAuthorizedAction(v);
        } else if (v == audioButton && audioAllowed) {
            if (recorder != null) {
                stopRecording();
            } else if (listener.checkAudioPermission()) {
                startRecording();
            }
        }
    }

    private void startRecording() {
        File file = new File(SdkDelegate.getContext().getCacheDir(), "audio_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording()", e);
            mediaRecorder.release();
            listener.onOperationNotSupported();
            return;
        }
        recorder = mediaRecorder;
        recordingPath = file.getAbsolutePath();
        audioButton.setActivated(true);
    }

    private void stopRecording() {
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        audioButton.setActivated(false);
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before anything was recorded: there is no audio to send.
            Log.w(TAG, "stopRecording()", e);
            mediaRecorder.release();
            listener.onDiscardRecording();
            return;
        }
        mediaRecorder.release();
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(recordingPath);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = length != null ? Long.parseLong(length) : 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "stopRecording(), no duration for {}", recordingPath, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "stopRecording()", e);
            }
        }
        if (duration > 0) {
            listener.onAudioRecorded(recordingPath, duration);
        } else {
            listener.onCreateAudioFeed(recordingPath);
        }
    }
}
