package com.belrazo.binder.core;

/**
 * Lazily created singleton holding one mutable MeetSettingsFlags object shared by every caller.
 */
public class MeetSettings {
    private static MeetSettings instance;

    private MeetSettingsFlags flags = new MeetSettingsFlags();
    private NotificationSettings notificationSettings = new NotificationSettings();
    private MeetConfigFlags config = new MeetConfigFlags();

    /**
     * Returns the live flags object, so any field change is seen by all readers, including
     * MeetFeatures.
     */
    public MeetSettingsFlags getFlags() {
        return flags;
    }

    /**
     * Whether the meet tells of video and audio changes of the participants; the live object,
     * which the meet turns off and on again while it is in the background.
     */
    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * How the meet shows itself; the live object.
     */
    public MeetConfigFlags getConfig() {
        return config;
    }

    /**
     * Whether the participants' video and audio changes are told.
     */
    public static class NotificationSettings {
        public boolean videoEnabled = true;
        public boolean audioEnabled = true;
    }

    /**
     * How the meet shows itself.
     */
    public static class MeetConfigFlags {
        // show the meet number as the topic of a call
        public boolean showMeetNumber = false;
    }

    /**
     * The first call creates the instance; later calls return the same one.
     */
    public static MeetSettings getInstance() {
        if (instance == null) {
            instance = new MeetSettings();
        }
        return instance;
    }

    /**
     * Plain public fields with defaults. scheduleMeetEnabled and inviteViaEmail are private with
     * no accessor, so only toString reads them here.
     */
    public static class MeetSettingsFlags {
        // audio
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;

        // video
        public boolean videoEnabled = true;

        // share
        public boolean shareScreenEnabled = true;

        // share document
        public boolean shareDocumentEnabled = true;

        // record
        public boolean meetRecordingEnabled = true;

        // schedule meet
        private boolean scheduleMeetEnabled = false;

        // auto connect to voip
        public boolean autoJoinVoIP = false;

        // auto start video
        public boolean autoStartVideo = false;

        // invite user
        public boolean inviteParticipants = true;

        // invite to join as attendees
        public boolean inviteForAttendee = true;

        // invite via sms
        public boolean inviteViaSms = true;

        // invite via email
        private boolean inviteViaEmail = true;

        // invite via meetlink
        public boolean meetLinkEnabled = true;

        // enable annotation for participants
        public boolean enableAnnotateOfParticipants = true;

        // enable participants list
        @Deprecated
        public boolean hasParticipantsList = true;

        // whether attendee join meet muted voip
        public boolean attendeeJoinMeetMuted = false;

        // whether attendee can unmute
        public boolean hasUnmuteForAttendee = true;

        // whether attendee can start video in meet
        public boolean hasVideoForAttendee = true;

        // whether host can unmute attendees
        public boolean unMuteAttendeeForHost = false;

        // whether presenter can unmute attendees
        public boolean unMuteAttendeeForPresenter = false;

        // whether supports meet float mode
        public boolean supportMeetFloatMode = true;

        // whether clip meet screen is enabled
        public boolean clipMeetScreenEnabled = true;

        // whether saving meet files is enabled
        public boolean saveMeetFileEnabled = true;

        // Indicates whether chat is disabled
        public boolean chatDisabled = false;

        // Indicates whether participant panel is disabled
        public boolean participantPanelDisabled = false;

        // Indicates whether ring during incoming call
        public boolean ringCallEnabled = true;

        // Indicates whether hide meetId.
        public boolean hideMeetId = false;

        // whether the meet shares its pages when it starts
        public boolean autoSharePages = false;

        // whether the meet opens a whiteboard when it starts
        public boolean autoStartWhiteboard = false;

        // whether the meet shares the screen when it starts
        public boolean autoStartScreenShare = false;

        // whether the recording controls are hidden
        public boolean recordingControlHidden = false;

        /**
         * Labels are fixed strings that do not always match field names, for example autoJoinVOIP
         * and hideMeetID. Renaming a field leaves the output unchanged.
         */
        @Override
        public String toString() {
            return new org.apache.commons.lang3.builder.ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVoIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSms)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfParticipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHost)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .append("chatDisabled", chatDisabled)
                    .append("participantPanelDisabled", participantPanelDisabled)
                    .append("ringCallEnabled", ringCallEnabled)
                    .append("hideMeetID", hideMeetId)
                    .toString();

        }

    }
}
