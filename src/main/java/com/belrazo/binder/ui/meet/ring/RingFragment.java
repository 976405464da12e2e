package com.belrazo.binder.ui.meet.ring;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.meet.room.MeetRoomFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Rings a meet that the user is called into ("UserBinderVO", the meet's binder). The user joins
 * it or declines; the ring stops when the meet is joined, has ended, someone answered it, or
 * nobody did in time.
 */
public class RingFragment extends BaseFragment2 implements RingView, View.OnClickListener {
    private static final String TAG = "RingFragment";

    private RingPresenter presenter;
    private UserBoard meetBinder;
    private MediaPlayer ringtonePlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getParcelable("UserBinderVO") != null) {
            BinderItemVo vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
            meetBinder = vo != null ? vo.toEntity() : null;
        }
        RingManager.getInstance().setLastRingCall(meetBinder);
        presenter = new RingPresenter();
        presenter.attachData(meetBinder);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_ring);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MXAvatarImageView avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        TextView callerView = (TextView) view.findViewById(R.id.tv_caller_name);
        TextView topicView = (TextView) view.findViewById(R.id.tv_meet_topic);
        view.findViewById(R.id.btn_ring_join).setOnClickListener(this);
        view.findViewById(R.id.btn_ring_decline).setOnClickListener(this);

        if (meetBinder != null) {
            BoardMember host = meetBinder.getOwner();
            if (host != null) {
                callerView.setText(host.getFullName());
                avatar.setAvatarInfo(host.getFullName(), host.getEmail());
            }
            topicView.setText(meetBinder.getMeetTopic());
        }

        ringtonePlayer = MediaPlayer.create(getContext(), R.raw.meetcalling);
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        }
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        stopRinging();
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        RingManager.getInstance().setLastRingCall(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ring_join) {
            stopRinging();
            if (presenter != null && meetBinder != null) {
                presenter.checkJoin(meetBinder.getMeetSessionKey());
            }
        } else if (id == R.id.btn_ring_decline) {
            stopRinging();
            if (presenter != null) {
                presenter.declineBinder();
            } else {
                close();
            }
        }
    }

    //==============================================================================================
    // RingView
    //==============================================================================================

    /**
     * Someone answered the meet, so it stops ringing here.
     */
    @Override
    public void onRosterEnter() {
        close();
    }

    @Override
    public void onMeetJoined() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentTypes.startMeet(activity, null);
        }
        close();
    }

    @Override
    public void onMeetEnded() {
        close();
    }

    @Override
    public void onRingTimeout() {
        close();
    }

    /**
     * The room of the meet is empty: the meet room takes the join further.
     */
    @Override
    public void onJoinRequired(Binder binder, String binderId) {
        Bundle args = new Bundle();
        LabelItemVo vo = new LabelItemVo();
        vo.loadFrom(binder);
        args.putParcelable("BinderObjectVO", Parcels.wrap(vo));
        if (meetBinder != null) {
            args.putString("sessioncode", meetBinder.getMeetSessionKey());
        }
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                MeetRoomFragment.class.getName(), args);
        close();
    }

    /**
     * The room is locked, so the meet can't be joined from here.
     */
    @Override
    public void onAlreadyJoined(Binder binder) {
        NavigationUtils.showToast(getContext(), R.string.meet_is_locked);
        close();
    }

    private void stopRinging() {
        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    private void close() {
        stopRinging();
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Log.i(TAG, "close the ring screen");
            activity.finish();
        }
    }
}
