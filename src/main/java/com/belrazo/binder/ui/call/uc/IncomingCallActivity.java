/*
 * A full-screen ringing screen for an incoming Call passed as the call_item extra. It shows over
 * the lock screen, turns the display on, loops a ringtone while in the foreground, and shows the
 * caller's name and avatar. It records the call as CallManager's last ringing call until it is
 * destroyed. A CallPresenterImpl feeds it status updates, and answered, failed or ended states
 * close it. Accept joins the call through MeetManager and hands the session to CallManager before
 * opening the call screen; reject goes through the presenter.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The activity that represents incoming call.
 */
public class IncomingCallActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, CallView {
    private static final String logTag = IncomingCallActivity.class.getSimpleName();

    static String getLogTag() {
        return logTag;
    }

    private RoundedImageView avatarView;
    private TextView callerNameView;
    private FancyButton acceptButton;
    private FancyButton rejectButton;
    private TextView declineView;
    private TextView statusView;

    private MediaPlayer ringtonePlayer;
    private CallPresenter presenter;

    private Call call;

    /**
     * Builds the launch intent for the activity class that FragmentTypes maps to 17, and adds the
     * call only when it is non-null. FLAG_ACTIVITY_NEW_TASK is required when starting from a
     * non-activity context such as the application context.
     */
    public static Intent createIntent(Context ctx, Call call) {
        Class<?> callClz = FragmentTypes.getActivityClass(17);
        Intent intent = new Intent(ctx, callClz);
        if (call != null) {
            intent.putExtra("call_item", call);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window appear over the keyguard and switch the display on for the
        // ring.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Touches outside the window do not dismiss the ringing screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);

        Intent intent = getIntent();
        call = intent.getParcelableExtra("call_item");
        // Must come after reading the extra, since both the last-ring record and
        // cancelNotification use the call.
        CallManager.getInstance().setLastRingCall(call);
        cancelNotification();

        // Looping ringtone; it is started in onResume and paused in onPause rather than here.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);

        callerNameView = (TextView) super.findViewById(R.id.tv_caller_name);
        statusView = (TextView) super.findViewById(R.id.tv_status);

        // The reject button is the first dialpad button and accept is the second; onClick relies
        // on these ids.
        rejectButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        rejectButton.setOnClickListener(this);

        acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        acceptButton.setOnClickListener(this);

        avatarView = (RoundedImageView) super.findViewById(R.id.iv_avatar);

        declineView = (TextView) super.findViewById(R.id.tv_decline);

        // show Caller name
        if (call != null) {
            String callerName = call.getDisplayName();
            if (!TextUtils.isEmpty(callerName)) {
                callerNameView.setText(callerName);
            } else {
                callerNameView.setText(R.string.Unknown);
            }

            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.loadAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    Log.i(getLogTag(), "fetchPeerAvatar: completed");
                    ImageLoader.loadUserAvatar(avatarView, path);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.w(getLogTag(), "fetchPeerAvatar: errorCode={}, errorMsg={}", errCode, errMsg);
                }
            });
        }

        // Attached last, so status updates can reach the view only after all views are bound.
        presenter = new CallPresenterImpl();
        presenter.attachData(call);
        presenter.attachView(this);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // A call already in a finished state closes the screen at once, for example when the
        // activity starts after the call has finished.
        if (call != null) {
            CallStatus state = call.getStatus();
            Log.i(logTag, "onStart: state={}", state);
            if (state != null && state.isFinished()) {
                super.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The screen-on flag and ringtone are active only while in the foreground; pause keeps the
        // playback position so that resume continues the loop.
        super.onResume();
        keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        allowScreenOff();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the last ringing call, unregisters the presenter from EventBus and frees the
        // MediaPlayer; setting it to null makes later checks skip the released player.
        CallManager.getInstance().setLastRingCall((Call) null);

        if (presenter != null) {
            presenter.detachView();
            presenter.release();
        }

        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialpad_floating_action_button2) {
            acceptCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            rejectCall();
        }
    }

    @Override
    public void onCallStateChanged(CallStatus status) {
        Log.i(logTag, "onCallStateChanged: status={}", status);
        // Closes for any final or answered status; INITIALIZED and RINGING, for example, keep the
        // screen open.
        if (status == CallStatus.ENDED
                || status == CallStatus.FAILED
                || status == CallStatus.CONNECTED
                || status == CallStatus.CONNECTING
                || status == CallStatus.DECLINED
                || status == CallStatus.NO_ANSWER
                || status == CallStatus.CANCELED) {
            super.finish();
        }
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    private void acceptCall() {
        Call call = this.call;
        // A non-null result from checkMeetPreconditions means a condition failed, and the call is
        // not joined.
        if (MeetManager.getInstance().checkMeetPreconditions((MXAlertDialog.DialogCallback) null) != null) {
            return;
        }

        // On success the session is stored in CallManager, which subscribes to its end and
        // reconnect callbacks; the call screen is opened with this call and this screen closes. On
        // error the screen just closes.
        MeetManager.getInstance().joinPBXCall(call, new ApiCallback<AudioCall>() {
            @Override
            public void onCompleted(AudioCall meetSession) {
                CallManager.getInstance().setMeetSession(meetSession);
                FragmentTypes.showCall(IncomingCallActivity.this,
                        IncomingCallActivity.this.call,
                        null);
                IncomingCallActivity.super.finish();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                IncomingCallActivity.super.finish();
            }
        });
    }

    private void rejectCall() {
        if (presenter != null)
            presenter.rejectCall();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Cancels the notification whose id is the call id cast to int, which keeps only the low 32
     * bits.
     */
    private void cancelNotification() {
        if (call != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel((int) call.getId());
        }
    }
}
