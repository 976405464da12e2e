package com.belrazo.binder.ui.meet.room;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.meetsdk.session.SessionHandle;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

/**
 * The room a meet is entered through. It joins the meet of a join link or of a room's running
 * meet ("sessioncode"), or starts the meet of a room's binder ("BinderObjectVO" with "type" 2),
 * with the audio and video choices that the arguments carry ("isAudioOn", "isVideoOn"). Without
 * arguments it is the waiting room of a join that waits for the host. It shows the meet's topic
 * and how the entry goes, opens the meet screen once the meet is entered, and leaves the meet when
 * the user cancels.
 */
public class MeetRoomFragment extends BaseFragment2 implements View.OnClickListener {
    private static final String TAG = "MeetRoomFragment";

    /** The room's binder starts its meet. */
    private static final int TYPE_START = 2;

    private TextView titleView;
    private TextView statusView;
    private Button cancelButton;
    private boolean registered;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_meet_room);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_room_title);
        statusView = (TextView) view.findViewById(R.id.tv_room_status);
        cancelButton = (Button) view.findViewById(R.id.btn_room_cancel);
        cancelButton.setOnClickListener(this);
        titleView.setFreezesText(true);
        statusView.setFreezesText(true);

        MeetEventBus.register(this);
        registered = true;
        if (savedInstanceState == null) {
            enter(getArguments());
        }
    }

    @Override
    public void onDestroyView() {
        if (registered) {
            MeetEventBus.unregister(this);
            registered = false;
        }
        super.onDestroyView();
    }

    private void enter(Bundle args) {
        String sessionCode = args != null ? args.getString("sessioncode") : null;
        String topic = args != null ? args.getString("topic") : null;
        Binder binder = null;
        if (args != null && args.getParcelable("BinderObjectVO") != null) {
            LabelItemVo vo = Parcels.unwrap(args.getParcelable("BinderObjectVO"));
            binder = vo != null ? vo.toEntity() : null;
        }
        if (TextUtils.isEmpty(topic) && binder != null) {
            topic = binder.getName();
        }
        titleView.setText(TextUtils.isEmpty(topic) ? getString(R.string._Meet) : topic);

        if (args != null) {
            MeetManager.getInstance().updateMeetFlags(args.getBoolean("isAudioOn", true),
                    args.getBoolean("isVideoOn", false));
        }

        if (binder != null && args.getInt("type", 0) == TYPE_START) {
            startRoomMeet(binder, topic);
        } else if (!TextUtils.isEmpty(sessionCode)) {
            join(sessionCode);
        } else {
            // A join is under way and waits for the host to let the user in.
            showWaiting();
        }
    }

    private void startRoomMeet(Binder binder, String topic) {
        statusView.setText(R.string.Starting);
        SessionHandle.SessionConfig config = new SessionHandle.SessionConfig();
        config.meetBinderId = binder.getId();
        config.topic = topic;
        MeetManager.getInstance().startMeetWithConfig(config, null, new MeetManager.StartCallback() {
            @Override
            public void onStartFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "startRoomMeet failed: errorCode=" + errorCode + ", message=" + errorMessage);
                fail(errorMessage);
            }

            @Override
            public void onStarted(String sessionId) {
                openMeet();
            }
        }, null);
    }

    private void join(String sessionCode) {
        statusView.setText(R.string.Connecting);
        MeetManager.getInstance().joinMeet(sessionCode, new MeetManager.JoinCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "join failed: errorCode=" + errorCode + ", message=" + errorMessage);
                fail(errorCode == 403 ? getString(R.string.meet_is_locked) : errorMessage);
            }

            @Override
            public void onStatus(MeetManager.JoinStatus status) {
                if (status == MeetManager.JoinStatus.WAITING || status == MeetManager.JoinStatus.HOST_NOT_AVAILABLE) {
                    showWaiting();
                }
            }

            @Override
            public void onSessionReady(String sessionId) {
                openMeet();
            }
        }, null);
    }

    private void showWaiting() {
        if (statusView != null) {
            statusView.setText(R.string.Waiting_to_join);
        }
    }

    /**
     * The meet is entered: its screen opens in place of the room.
     */
    private void openMeet() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentTypes.startMeet(activity, null);
        activity.finish();
    }

    private void fail(String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            MXAlertDialog.showSimpleMessageDialog(activity, message, null);
        }
        activity.finish();
    }

    /**
     * Cancelling leaves the meet that the room waits for.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_room_cancel) {
            if (MeetManager.isMeetInProgress()) {
                MeetManager.getInstance().leaveMeet(null);
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The host let me in (my roster entered), or the meet ended while I waited.
     */
    @Subscribe
    public void onSessionEvent(MeetEventBus.MeetSessionEvent event) {
        if (event.getCode() == 1025 && event.roster != null && event.roster.isMyself()) {
            openMeet();
        }
    }

    @Subscribe
    public void onValueEvent(MeetEventBus.MeetValueEvent event) {
        if (event.getCode() == 257) {
            fail(null);
        }
    }
}
