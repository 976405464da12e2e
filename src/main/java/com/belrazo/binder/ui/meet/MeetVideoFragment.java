/*
 * Hosts the meeting's shared video view inside a frame and forwards taps on that frame to its
 * container. In owner mode, once the view exists and video is joined, the shared view is attached
 * to the frame in normal window mode. refreshOwnerView can attach it later, and onDestroyView
 * detaches it when the frame holds a child. The container, checked as the activity first and then
 * the parent fragment, must implement OnVideoFragmentActionListener or attaching throws.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.sdk.R;

public class MeetVideoFragment extends BaseFragment2 implements MXVideoFrame.OnEventListener {

    private OnVideoFragmentActionListener listener;
    private MXVideoFrame videoFrame;
    private boolean ownerMode = false;

    public interface OnVideoFragmentActionListener {
        void onVideoAreaTapped();
    }

    /**
     * Read only in onViewCreated, so it must be set before the view is created to take effect
     * there.
     */
    public void setOwnerMode(boolean mode) {
        ownerMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);

        if (ownerMode) {
            // Nothing is attached unless video has been joined and the shared view exists.
            if (MeetManager.getInstance().isVideoJoined() && MeetManager.getInstance().getVideoView() != null) {
                MeetManager.getInstance().getVideoView().setOwnerView(videoFrame);
                MeetManager.getInstance().getVideoView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // A non-empty frame is taken to mean the shared view is attached here, so its owner is
        // cleared before the frame is destroyed.
        if(videoFrame.getChildCount() != 0) {
            if (MeetManager.getInstance().getVideoView() != null) {
                MeetManager.getInstance().getVideoView().setOwnerView(null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnVideoFragmentActionListener) {
            this.listener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof OnVideoFragmentActionListener) {
            this.listener = (OnVideoFragmentActionListener) getParentFragment();
        }else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reattaches the shared view regardless of owner mode and without setting the window mode. It
     * does nothing before the view is created, while videoFrame is still null.
     */
    public void refreshOwnerView() {
        if(MeetManager.getInstance().isVideoJoined() && MeetManager.getInstance().getVideoView() != null && videoFrame != null) {
            MeetManager.getInstance().getVideoView().setOwnerView(videoFrame);
        }
    }

    @Override
    public void onEvent(MXVideoFrame frame) {
        if (listener != null)
            listener.onVideoAreaTapped();
    }
}
