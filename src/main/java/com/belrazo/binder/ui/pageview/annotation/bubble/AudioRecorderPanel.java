/*
 * Compound view that runs a record, pause, stop, play and delete cycle for one voice clip and
 * shows its timers. Button clicks move recordState through RecordState values and notify a
 * RecordPanelListener, which does the actual audio work. The start button only asks the listener
 * for permission, and startRecord runs when the host calls it back. A RecordTimerHandler ticks
 * once a second: it counts seconds up in recordTimeView's tag while recording, counts a negated
 * remainder down in replayTimeView's tag while playing, and stops rescheduling once paused or
 * done. Child views are bound in onFinishInflate, so the layout has to supply them before any
 * other method runs.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.sdk.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {

    public enum RecordState {
        REC_NONE, REC_IN_PROGRESS, REC_PAUSE, REC_DONE, REC_PLAYING
    }

    /**
     * When canStartRecording returns false, the panel shows a microphone error toast. With no
     * listener set, recording is allowed.
     */
    public interface RecordPanelListener {
        boolean canStartRecording(View targetView);

        void onRecordStopped(View targetView);

        void onPlayStarted(View targetView);

        void onRecordDeleted(View targetView);

        void onRecordPaused(View targetView);

        void onRecordResumed(View targetView);

        void requestRecordPermission(View targetView);
    }

    /**
     * Null until the first transition; a null state counts as neither recording, paused nor
     * playing.
     */
    private RecordState recordState;

    private TextView recordTimeView;
    private TextView replayTimeView;

    private ImageButton startButton;
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton deleteButton;
    private ImageButton pauseButton;

    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;

    private ProgressBar progressBar;

    private RecordPanelListener listener;
    private RecordTimerHandler timerHandler = new RecordTimerHandler();

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEventListener(RecordPanelListener listener) {
        this.listener = listener;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    /**
     * Splits the seconds into mm:ss, for example 125 becomes 02:05 and 6000 becomes 100:00. Only
     * REC_DONE has any effect. The seconds are stored as the tag of both labels so that playback
     * can count them down.
     */
    public void showTime(RecordState state, int recordTime) {

        int mins = recordTime / 60;
        int secs = recordTime - 60 * mins;
        String time = String.format("%1$02d:%2$02d", mins, secs);
        if (state == RecordState.REC_DONE) {
            resetToDone();
            recordTimeView.setText(time);
            recordTimeView.setTag(Integer.valueOf(recordTime));
            replayTimeView.setText(time);
            replayTimeView.setTag(Integer.valueOf(recordTime));
        }
    }

    /**
     * A null text restores the replay label from the recorded length shown on recordTimeView.
     */
    public void setPlayDone(String replayTimeText) {
        recordState = RecordState.REC_DONE;
        if (replayTimeText == null) {
            replayTimeView.setText(recordTimeView.getText());
        } else {
            replayTimeView.setText(replayTimeText);
        }
    }

    /**
     * Shows the play and delete controls, hides the recording controls and the start button, and
     * marks the clip as done.
     */
    private void resetToDone() {
        recordState = RecordState.REC_DONE;
        replayTimeView.setText(recordTimeView.getText());
        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.GONE);
    }

    /**
     * Both layouts start hidden so that only the start button is visible. When a layout exists,
     * the buttons inside it are expected to exist too.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        startButton = findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        recordingLayout = findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            progressBar = (ProgressBar) recordingLayout.findViewById(R.id.record_progressbar);
            pauseButton.setOnClickListener(this);
            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);
            recordTimeView = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);

        }

        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);
            playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);
            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);
            replayTimeView = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return recordState == RecordState.REC_PLAYING;
    }

    private boolean isPaused() {
        return recordState == RecordState.REC_PAUSE;
    }

    private boolean isRecording() {
        return recordState == RecordState.REC_IN_PROGRESS;
    }

    /**
     * Resets the counter tag to 0 and the label to 00:00, so the first tick, one second later,
     * shows 00:01. The tick runs on a later looper pass, so setting recordState after scheduling
     * it still takes effect first.
     */
    public void startRecord(View targetView) {
        if (listener == null || listener.canStartRecording(targetView)) {
            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.VISIBLE);
            }
            startButton.setVisibility(View.GONE);
            recordTimeView.setTag(0);
            recordTimeView.setText("00:00");

            timerHandler.scheduleTick(RecordTimerHandler.DEFAULT_DELAY);

            recordState = RecordState.REC_IN_PROGRESS;
        } else {
            Toast.makeText(getContext(), R.string.Unable_to_access_microphone, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Pausing only changes the state; the next tick sees REC_PAUSE, hides the progress bar and
     * does not reschedule, which halts the counter. Resuming removes any queued tick before
     * scheduling a new one, so only one tick chain runs.
     */
    private void togglePause(View targetView) {
        if (isRecording()) {
            recordState = RecordState.REC_PAUSE;
            if (listener != null) {
                listener.onRecordPaused(targetView);
            }
        } else if (isPaused()) {
            recordState = RecordState.REC_IN_PROGRESS;
            timerHandler.removeMessages(0);
            timerHandler.scheduleTick(RecordTimerHandler.DEFAULT_DELAY);
            if (listener != null) {
                listener.onRecordResumed(targetView);
            }
        }
    }

    /**
     * REC_DONE ends the tick chain on the next message. The recorded length stays in
     * recordTimeView's tag for playback.
     */
    private void stopRecord(View targetView) {
        resetToDone();
        if (listener != null) {
            listener.onRecordStopped(targetView);
        }
    }

    /**
     * Ignored while already playing. The recorded seconds are stored negated, for example 12
     * becomes -12, and a tick with zero delay shows -00:12 right away.
     */
    private void playRecord(View targetView) {
        if (isPlaying()) {
            return;
        }
        recordState = RecordState.REC_PLAYING;
        Integer playTime = (Integer) recordTimeView.getTag();
        if (playTime == null) {
            playTime = 0;
        }
        playTime = -playTime; // remaining replay seconds are kept negated; the timer counts them down
        replayTimeView.setTag(playTime);

        timerHandler.scheduleTick(0);
        if (listener != null) {
            listener.onPlayStarted(targetView);
        }
    }

    /**
     * Ignored during playback. The panel goes back to showing only the start button, while
     * recordState stays as it was.
     */
    private void deleteRecord(View targetView) {
        if (isPlaying()) {
            return;
        }
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRecordDeleted(targetView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start_rec) {
            if (listener != null) {
                listener.requestRecordPermission(v);
            }
        } else if (id == R.id.btn_pause_rec) {
            // The pause button only acts on Android N and later; on earlier versions the click
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                togglePause(v);
            }
        } else if (id == R.id.btn_stop_rec) {
            stopRecord(v);
        } else if (id == R.id.btn_play_rec) {
            playRecord(v);
        } else if (id == R.id.btn_delete_rec) {
            deleteRecord(v);
        }
    }

    /**
     * Playback trace for a 3-second clip with tag -3: the ticks show -00:03, -00:02 and -00:01.
     * After the last one the count reaches 0, the state becomes REC_DONE, and the following tick
     * matches no branch, which ends the chain. A 0-second clip shows -00:00 once and stops.
     */
    private class RecordTimerHandler extends Handler {

        /**
         * One tick per second for both the recording and replay timers.
         */
        public static final int DEFAULT_DELAY = 1000;

        @Override
        public void handleMessage(Message msg) {
            if (recordState == RecordState.REC_IN_PROGRESS) {
                progressBar.setVisibility(VISIBLE);
                Integer currentTime = (Integer) recordTimeView.getTag();
                if (currentTime == null) {
                    currentTime = 0;
                }
                currentTime += 1;
                int mins = currentTime / 60;
                int secs = currentTime - 60 * mins;
                String time = String.format("%1$02d:%2$02d", mins, secs);
                recordTimeView.setText(time);
                recordTimeView.setTag(currentTime);

                // Reschedules with what 0, the code that togglePause removes, so a resume can
                // cancel this pending tick.
                sendMessageDelayed(obtainMessage(0), DEFAULT_DELAY);
            } else if (recordState == RecordState.REC_PLAYING) {
                Integer currentPlay = (Integer) replayTimeView.getTag();
                currentPlay = -currentPlay;
                int mins = currentPlay / 60;
                int secs = currentPlay - 60 * mins;
                String time = String.format("-%1$02d:%2$02d", mins, secs);
                replayTimeView.setText(time);
                currentPlay -= 1;
                if (currentPlay <= 0) {
                    currentPlay = 0;
                    recordState = RecordState.REC_DONE;
                }
                replayTimeView.setTag(-currentPlay);

                sendMessageDelayed(obtainMessage(0), DEFAULT_DELAY);
            } else if (recordState == RecordState.REC_PAUSE) {
                progressBar.setVisibility(INVISIBLE);
            }
        }

        public void scheduleTick(int delayMills) {
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delayMills);
        }
    }
}
