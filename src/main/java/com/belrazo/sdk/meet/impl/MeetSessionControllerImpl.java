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

    public void setMeetSessionConfig(MeetSessionConfig config) {
        this.meetSessionConfig = config;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.endOrLeaveMeetActionListener = listener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        this.inviteMemberActionListener = listener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        this.switchToFloatingViewActionListener = listener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        this.addSharingFilesActionListener = listener;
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

    public void setOnAudioButtonCreatedCallback(ApiCallback<View> callback) {
        this.onAudioButtonCreatedCallback = callback;
    }

    public ApiCallback<View> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    public void setOnSpeakerButtonCreatedCallback(ApiCallback<View> callback) {
        this.onSpeakerButtonCreatedCallback = callback;
    }

    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(meetId, "MeetSessionController");
    }
}
