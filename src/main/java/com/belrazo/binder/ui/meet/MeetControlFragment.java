/*
 * Hosts the meet controls. On creation it finishes the activity if the SDK is no longer
 * initialised, and otherwise builds a MeetController. When the view exists, it reuses or adds the
 * participant-side control fragment in a retained child container and wires it to this fragment.
 * Disconnecting first denies pending join requests when audio is enabled.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.sdk.R;

public class MeetControlFragment extends AbsMeetFragment {
    private static final String TAG = "c";
    private com.belrazo.binder.ui.meet.participant.MeetControlFragment participantFragment;

    public MeetControlFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SdkDelegate.isInitialized()) {
            // SDK 已经销毁
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            // Returning here leaves meetController null, which the null checks in onViewCreated
            // and disconnectMeet guard against.
            return;
        }
        meetController = new MeetController();
        meetController.attachData((Object) null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = super.getRetainedChildFragmentManager();
        // Looking up the container first means a recreated view reuses the existing child instead
        // of adding a second one.
        participantFragment =  (com.belrazo.binder.ui.meet.participant.MeetControlFragment) FragmentUtils.findFragmentById(fm, R.id.meet_control_container);
        if (participantFragment == null) {
            participantFragment = new com.belrazo.binder.ui.meet.participant.MeetControlFragment();
            FragmentUtils.addFragmentById(fm, participantFragment, null, R.id.meet_control_container);
        }
        // Set on every view creation, whether the child was found or newly added.
        participantFragment.setListener(this);
        if (meetController != null) {
            meetController.attachView(this);
        }
    }

    @Override
    protected void onQuitMeet() {
        super.finishMeetActivity();
    }

    @Override
    protected void disconnectMeet() {
        // Pending requests are denied only when audio is enabled and the child exists; the base
        // disconnect runs in every case.
        if (meetController != null && meetController.isAudioEnabled()) {
            if (null != participantFragment) {
                participantFragment.denyAllPending();
            }
        }
        super.disconnectMeet();
    }
}
