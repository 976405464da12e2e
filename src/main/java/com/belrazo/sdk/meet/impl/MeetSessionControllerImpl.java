package com.belrazo.sdk.meet.impl;

import android.view.View;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Lets the app that embeds the SDK shape the meet screens of one session: the config of what they
 * offer, and action listeners that replace their own handling of a button. Registers itself with
 * ActionListenerManager under the meet id and the "MeetSessionController" key, where the meet
 * screens look it up; cleanup removes that entry.
 */
public class MeetSessionControllerImpl {
    private final String meetId;
    private MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    private ApiCallback<View> onAudioButtonCreatedCallback;
    private ApiCallback<View> onSpeakerButtonCreatedCallback;

    public MeetSessionControllerImpl(MeetSession session) {
        this.meetId = session.getMeet().getID();
        ActionListenerManager.getInstance().putObject(meetId, "MeetSessionController", this);
    }

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    /**
     * Asked before files are added: the listener confirms the user with a second factor and
     * answers through the callback it gets.
     */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFAActionListener = listener;
    }

    /**
     * Gets the audio button once the meet screen has created it; while set, the screen leaves the
     * button's state to the app.
     */
    public ApiCallback<View> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    public ApiCallback<View> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(meetId, "MeetSessionController");
    }
}
