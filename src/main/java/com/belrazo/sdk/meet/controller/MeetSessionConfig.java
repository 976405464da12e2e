package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/**
 * What a meet session controller lets its meet screens offer. Every feature is on by default, the
 * annotation tools mask -1 keeps all tools, and there are no extra add-file entries.
 */
public class MeetSessionConfig {
    private boolean telephonyEnabled = true;
    private boolean voIPEnabled = true;
    private boolean videoEnabled = true;
    private boolean inviteParticipantEnabled = true;
    private boolean autoJoinVoIPEnabled = true;
    private boolean unmuteByAttendeeEnabled = true;
    private boolean attendeeJoinVoIPMutedEnabled = true;
    private boolean unmuteByHostEnabled = true;
    private boolean unmuteByPresenterEnabled = true;
    private boolean activateCameraByAttendeeEnabled = true;
    private boolean addFileEnabled = true;
    private boolean recordingEnabled = true;
    private boolean autoRecordingEnabled = true;
    private boolean autoStartVideoEnabled = true;
    private boolean meetLinkEnabled = true;
    private boolean meetIDEnabled = true;
    private boolean clipMeetScreenEnabled = true;
    private boolean annotationEnabled = true;
    private boolean autoShareHostLocation = true;
    private boolean chatEnabled = true;
    private boolean minimizeViewEnabled = true;
    private boolean proximityMonitoringEnabled = true;
    private int annotationToolsConfig = -1;
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    public boolean isTelephonyEnabled() {
        return telephonyEnabled;
    }

    public boolean isVoIPEnabled() {
        return voIPEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isInviteParticipantEnabled() {
        return inviteParticipantEnabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return autoJoinVoIPEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public boolean isMeetLinkEnabled() {
        return meetLinkEnabled;
    }

    public boolean isMeetIDEnabled() {
        return meetIDEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public boolean isAutoShareHostLocation() {
        return autoShareHostLocation;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return minimizeViewEnabled;
    }

    public boolean isProximityMonitoringEnabled() {
        return proximityMonitoringEnabled;
    }

    /**
     * A mask of the annotation tools to offer; -1 offers all of them.
     */
    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }
}
