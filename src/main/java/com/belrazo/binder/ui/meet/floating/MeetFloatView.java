package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.meetsdk.MeetSdkTypes;

/**
 * Rendering operations the floating meet presenter calls; one refresh issues several in a row,
 * ending with badge, audio and recording state.
 */
public interface MeetFloatView extends ProgressView {
    void showTopicResource(int resId);

    /**
     * show the avatar of the peer.
     *
     * @param peer
     *            the peer we want to shown.
     */
    void showPeerAvatar(SessionRoster peer);

    /**
     * show sharing page to the user.
     *
     * @param page
     *            the page to show.
     */
    void showSharingPage(BinderPage page);

    /**
     * update the state of the audio icon.
     *
     * @param roster
     */
    void updateAudioState(SessionRoster roster);

    /**
     * The presenter calls this just before showSharingPage when another user is sharing.
     */
    void setControlsVisible(boolean visible);

    /**
     * show the topic title to the user.
     */
    void showTopic(String topic);

    /***
     * notify meet self quit event.
     */
    void notifyMeetSelfEvent();

    /**
     * set the unread chat count.
     *
     * @param count
     *            the chat count.
     */
    void setChatBadge(int count);

    /**
     * The implementation shows the recording mark only for Started.
     */
    void setRecordingState(MeetSdkTypes.RecordingStatus state);

    /**
     * set the org id.
     * @param orgId
     */
    void setOrgId(String orgId);
}
