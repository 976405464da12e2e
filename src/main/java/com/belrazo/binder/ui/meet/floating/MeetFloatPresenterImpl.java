/*
 * Drives the floating meet bubble from meet state. After attachData it listens on MeetEventBus,
 * and on each event it handles it reads MeetManager and pushes the result into the attached
 * MeetFloatView. attachView stores the view and refreshes it at once. detachView clears the view,
 * and each handler, directly or through updateBriefView, checks for a null view, so events that
 * arrive between detach and release are ignored. updateBriefView chooses the main content (sharing
 * text, peer avatar, topic or shared page), where the last show call wins, and then refreshes org
 * id, chat badge, audio icon and recording state.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.MeetSdkTypes;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MeetFloatPresenterImpl implements MeetFloatPresenter {
    private static final String logTag = "b";
    private MeetFloatView view;

    public MeetFloatPresenterImpl() {
    }

    @Override
    public void attachData(Void data) {
        // From here until release, the @Subscribe methods below receive bus events. The view calls
        // this with null from its initPresenter.
        MeetEventBus.register(this);
    }

    @Override
    public void release() {
        MeetEventBus.unregister(this);
    }

    @Override
    public void attachView(MeetFloatView view) {
        this.view = view;
        // Fills a freshly attached view with the current state instead of waiting for the next
        // event.
        updateBriefView();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetCloseEvent t) {
        // 1281: recording state changed
        if (1281 == t.getCode()) {
            if (view != null) {
                // The payload is cast without a check, so for this code it must be a
                // RecordingStatus or the cast throws.
                view.setRecordingState((MeetSdkTypes.RecordingStatus)t.getData());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetUserEvent event) {
        switch (event.getCode()) {
            // Code 2058 only refreshes the chat count, not the rest of the view; other user event
            // codes are ignored.
            case 2058: {
                if (view != null) {
                    view.setChatBadge(MeetManager.getInstance().getJoinedChatCount());
                }
                break;
            }

        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetQuadEvent t) {
        int eventType = t.getCode();
        switch (eventType) {
            case 514:
            case 517:
            case 518:
            case 519:
            case 520:
                // Each of these quad event codes rebuilds the whole view from MeetManager.
                updateBriefView();
                break;
        }
    }

    @Subscribe
    public void onProcessMeetSelfEvent(MeetEventBus.MeetValueEvent event) {
        // 257: self quit the meet
        if (257 == event.getCode()) {
            if (view != null)
                view.notifyMeetSelfEvent();
        }
    }

    private void updateBriefView() {
        // Outside a meet there is nothing to show, so the view keeps whatever it last displayed.
        if (!MeetManager.getInstance().isMeetInProgress()) {
            Log.w(logTag, "updateBriefView(), <mSessionProvider> cannot be null!");
            return;
        }

        if (view == null) {
            Log.w(logTag, "updateBriefView(), <mView> cannot be null!");
            return;
        }

        List<Participant> rosters = MeetManager.getInstance().getParticipants();

        if (MeetManager.getInstance().isScreenSharingStarted()) {
            if (this.view != null)
                this.view.showTopicResource(R.string.screen_is_sharing);
        }  else {
            String meetNumber = null;
            //there are only 2 persons in meet
            if (rosters != null && rosters.size() == 2) {
                SessionRoster peer = null;
                // The first participant that is not the local user is taken as the peer and must
                // be a SessionRoster, or the cast throws.
                for (Participant r : rosters) {
                    if (!r.isMyself()) {
                        peer = (SessionRoster) r;
                        break;
                    }
                }

                if (peer != null) {
                    this.view.showPeerAvatar(peer);
                } else {
                    // With no peer found, the topic is the session id when the config enables
                    // showMeetNumber; otherwise meetNumber, which is still null here, is passed.
                    this.view.showTopic(MeetState.getSettings().getConfig().showMeetNumber
                            ? MeetManager.getInstance().getSessionId() : meetNumber);
                }
            } else {//not exactly 2 persons in meet
                // The topic is shown first and can then be replaced by a sharing text or a shared
                // page further down.
                this.view.showTopic(MeetState.getSettings().getConfig().showMeetNumber
                        ? MeetManager.getInstance().getSessionId() : meetNumber);
                if (MeetManager.getInstance().isPresenter()) {
                    if (MeetManager.getInstance().isScreenSharingStarted()) {
                        if (this.view != null)
                            this.view.showTopicResource(R.string.screen_is_sharing);
                    } else if (MeetManager.getInstance().isFileSharingStarted()) {
                        if (this.view != null)
                            this.view.showTopicResource(R.string.page_is_sharing);
                    }
                } else {
                    // Screen sharing was already false at the outer check, so in practice this is
                    // file sharing by someone else, and the controls are set to hidden because
                    // isPresenter is false here.
                    if (MeetManager.getInstance().isScreenSharingStarted()
                            || MeetManager.getInstance().isFileSharingStarted()) {
                        //someone else is presenting
                        this.view.setControlsVisible(MeetManager.getInstance().isPresenter());
                        BinderPage p = MeetManager.getInstance().getSharingPage();
                        this.view.showSharingPage(p);
                    }
                }
            }
        }

        // These refreshes run after every content choice above, so badge, audio and recording
        // state are always brought up to date.
        Binder binder = MeetManager.getInstance().getBinderObject();
        if (binder != null && binder.getOwner() != null) {
            this.view.setOrgId(binder.getOwner().getGroupId());
        }

        this.view.setChatBadge(MeetManager.getInstance().getJoinedChatCount());
        this.view.updateAudioState(MeetManager.getInstance().getMyRoster());
        this.view.setRecordingState(MeetManager.getInstance().getRecordingStatus());
    }

}
