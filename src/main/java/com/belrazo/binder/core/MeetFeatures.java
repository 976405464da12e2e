/*
 * Answers whether each meet feature may be used right now, as static checks that read their
 * sources again at every call and cache nothing. Depending on the feature, a check ANDs together a
 * cover permission from CoverLoader, plan rights from UsageLimits (also tightened by the global
 * right while a meet is in progress), the MeetSessionConfig of the controller registered under the
 * current session id, MeetSettings flags, and a per-feature state from
 * MeetSettingsLoader.loadSettings(). That state is 0, 1 or 2. A value of 1 turns the feature off,
 * and 2 means no setting was found, which leaves the other sources to decide.
 */
package com.belrazo.binder.core;

import com.belrazo.binder.core.MeetSettingsLoader.SessionFlags;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MeetFeatures {

    /**
     * Only the session config decides here; with no controller registered under the current
     * session id, adding files is allowed.
     */
    public static boolean canAddFile() {
        String sessionId = MeetManager.getInstance().getSessionId();
        // The controller is looked up by session id under the key "MeetSessionController". A null
        // result means no session config applies, and an object of another type would throw
        // ClassCastException at this cast.
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isAddFileEnabled();
        }
        return true;
    }

    /**
     * Telephony needs the resource flag to be off, the cover's audio permission and the plan's
     * telephony right; while a meet is in progress the global telephony right must also hold.
     */
    public static boolean canUseTelephony() {
        FeatureFlags flags = FeatureFlags.getInstance();
        // The disable_telephony resource flag overrides every other source and gives false at
        // once.
        if (flags.isEnabled(R.bool.disable_telephony)) {
            return false;
        }
        boolean audioEnabled = CoverLoader.getInstance().isAudioAllowed();
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int AUDIO_STATE_DISABLED = 1;
        final int AUDIO_STATE_OFF = 2;
        boolean hasAudioRight = UsageLimits.isMeetTelephonyAllowed();
        if (MeetManager.isMeetInProgress()) {
            hasAudioRight = (hasAudioRight && UsageLimits.isGlobalMeetTelephonyAllowed());
        }
        boolean ret1 = audioEnabled && hasAudioRight;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isTelephonyEnabled();
            ret1 = (ret1 && c);
        }
        // With state 2 the session config's telephony flag also applies. With state 0 the result
        // leaves that config out, and state 1 gives false. Example: cover and plan allow audio but
        // the config turns telephony off; state 2 gives false, while state 0 gives true.
        if (sessionFlags.audioState == AUDIO_STATE_OFF) {
            return ret1;
        } else {
            return (audioEnabled && sessionFlags.audioState != AUDIO_STATE_DISABLED && hasAudioRight);
        }
    }

    /**
     * Follows the same shape as canUseTelephony, without the resource flag. It needs the cover's
     * VoIP permission, the plan's VoIP right (plus the global right during a meet) and the
     * config's VoIP flag. It reads the same audioState as telephony, so a state of 1 turns off
     * both.
     */
    public static boolean canUseVoIP() {
        boolean callingEnabled = CoverLoader.getInstance().isVoipAllowed();
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int VIOP_STATE_DISABLED = 1;
        final int VOIP_STATE_OFF = 2;
        boolean hasVoIPRight = UsageLimits.isMeetVoipAllowed();
        if (MeetManager.isMeetInProgress()) {
            hasVoIPRight = (hasVoIPRight && UsageLimits.isGlobalMeetVoipAllowed());
        }
        boolean allowed = callingEnabled && hasVoIPRight;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isVoIPEnabled();
            allowed = (allowed && c);
        }
        if (sessionFlags.audioState == VOIP_STATE_OFF) {
            return allowed;
        } else {
            return allowed && (sessionFlags.audioState != VIOP_STATE_DISABLED);
        }
    }

    /**
     * Combines the cover's video permission with the config's video flag; a videoState of 1 gives
     * false, while 0 and 2 keep that combined result.
     */
    public static boolean canUseVideo() {
        boolean videoEnabled = CoverLoader.getInstance().isVideoAllowed();
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int VIDEO_STATE_DISABLED = 1;
        final int VIDEO_STATE_OFF = 2;
        boolean allowed = videoEnabled;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isVideoEnabled();
            allowed = (allowed && c);
        }
        if (sessionFlags.videoState == VIDEO_STATE_OFF) {
            return allowed;
        } else {
            return allowed && (sessionFlags.videoState != VIDEO_STATE_DISABLED);
        }
    }

    /**
     * Needs the cover's share permission and MeetSettings' shareScreenEnabled, with no session
     * config consulted; a sharingState of 1 gives false.
     */
    public static boolean canShareScreen() {
        boolean shareEnabled = CoverLoader.getInstance().isShareAllowed();
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int SHARING_STATE_DISABLED = 1;
        final int SHARING_STATE_OFF = 2;
        if (sessionFlags.sharingState == SHARING_STATE_OFF) {
            return shareEnabled && MeetSettings.getInstance().getFlags().shareScreenEnabled;
        } else {
            return shareEnabled && (sessionFlags.sharingState != SHARING_STATE_DISABLED)
                    && MeetSettings.getInstance().getFlags().shareScreenEnabled;
        }
    }

    /**
     * A shareFileState of 1 gives false; otherwise shareDocumentEnabled and canAddFile decide, so
     * the config's add-file flag also governs document sharing. Through && short-circuiting,
     * canAddFile's lookup runs only when the earlier terms are true.
     */
    public static boolean canShareDocument() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int SHARE_FILE_STATE_OFF = 2;
        final int SHARE_FILE_STATE_DISABLED = 1;
        if (sessionFlags.shareFileState == SHARE_FILE_STATE_OFF) {
            return MeetSettings.getInstance().getFlags().shareDocumentEnabled && canAddFile();
        } else {
            return (sessionFlags.shareFileState != SHARE_FILE_STATE_DISABLED)
                    && MeetSettings.getInstance().getFlags().shareDocumentEnabled && canAddFile();
        }
    }

    /**
     * Combines the plan's recording right (plus the global right during a meet) with the
     * controller's recording flag when a controller exists; no settings state applies here.
     */
    public static boolean canRecordMeet() {
        boolean recordEnabled = UsageLimits.isMeetRecordingAllowed();
        if (MeetManager.isMeetInProgress()) {
            recordEnabled = (recordEnabled && UsageLimits.isGlobalMeetRecordingAllowed());
        }
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isRecordingEnabled();
            return recordEnabled && c;
        }
        return recordEnabled;
    }

    public static boolean canInviteParticipant() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int INVITE_STATE_DISABLED = 1;
        final int INVITE_STATE_OFF = 2;
        // Starting from true means that, without a controller, only inviteState can deny inviting.
        boolean allowed = true;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            allowed = controller.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        if (sessionFlags.inviteState == INVITE_STATE_OFF) {
            return allowed;
        } else {
            return (allowed && (sessionFlags.inviteState != INVITE_STATE_DISABLED));
        }
    }

    /**
     * Builds on canInviteParticipant, then also needs MeetSettings' inviteForAttendee and an
     * attendeeInviteState other than 1.
     */
    public static boolean canInviteAttendee() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int ATTENDEEINVITE_STATE_OFF = 2;
        final int ATTENDEEINVITE_STATE_DISABLED = 1;
        if (sessionFlags.attendeeInviteState == ATTENDEEINVITE_STATE_OFF) {
            return canInviteParticipant() && MeetSettings.getInstance().getFlags().inviteForAttendee;
        } else {
            return canInviteParticipant() && MeetSettings.getInstance().getFlags().inviteForAttendee
                    && (sessionFlags.attendeeInviteState != ATTENDEEINVITE_STATE_DISABLED);
        }
    }

    /**
     * Auto-join first needs usable VoIP, then a cover that does not block auto-join and the
     * config's auto-join flag.
     */
    public static boolean canAutoJoinVoIP() {
        if (!canUseVoIP()) {
            return false;
        }
        final int VIOP_STATE_DISABLED = 1;
        final int VOIP_STATE_OFF = 2;
        boolean callingEnabled = !CoverLoader.getInstance().isAutoJoinBlocked();
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        boolean allowed = callingEnabled;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isAutoJoinVoIPEnabled();
            allowed = (allowed && c);
        }
        // During a meet, autoJoinAudioState comes from compareSetting with "1". A tag value of "1"
        // gives 0, which keeps auto-join, while any other non-empty value gives 1, which turns it
        // off.
        if (sessionFlags.autoJoinAudioState == VOIP_STATE_OFF) {
            return allowed;
        } else {
            return allowed && (sessionFlags.autoJoinAudioState != VIOP_STATE_DISABLED);
        }
    }

    /**
     * Unlike most checks here, a missing controller gives false, so video never starts by itself
     * without a session config.
     */
    public static boolean canAutoStartVideo() {
        if (!canUseVideo()) {
            return false;
        }
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isAutoStartVideoEnabled();
        }
        return false;
    }

    public static boolean canUseVoIPOnly() {
        if (!canShareScreen()) {
            return false;
        }
        return false;
    }

    public static boolean canRecordMeetNow() {
        if (!canRecordMeet()) {
            return false;
        }
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isRecordingEnabled();
        }
        return true;
    }

    /**
     * Auto-recording needs recording to be allowed and the config's auto-recording flag; with no
     * controller the result is false.
     */
    public static boolean canAutoRecord() {
        if (!canRecordMeet()) {
            return false;
        }
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isAutoRecordingEnabled();
        }
        return false;
    }

    /**
     * Showing the link requires inviting to be allowed, the link to be usable, and MeetSettings'
     * inviteViaSms.
     */
    public static boolean canShowMeetLink() {
        if (!canInviteParticipant()) {
            return false;
        }
        return canUseMeetLink() && MeetSettings.getInstance().getFlags().inviteViaSms;
    }

    /**
     * When a controller exists, its config replaces MeetSettings' meetLinkEnabled rather than
     * being combined with it.
     */
    public static boolean canUseMeetLink() {
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetLinkEnabled();
        }
        return MeetSettings.getInstance().getFlags().meetLinkEnabled;
    }

    /**
     * The result defaults to true when no controller is registered.
     */
    public static boolean canShowMeetId() {
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isMeetIDEnabled();
        }
        return true;
    }

    /**
     * Once a setting is present, the state must be exactly 0, so any value but 0 or 2 denies.
     * Outside a meet, loadFromSession leaves attendeeAnnotateState at 2, so the MeetSettings flag
     * alone decides.
     */
    public static boolean canShowAnnotate() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int ATTENDEE_ANNOTATE_STATE_OFF = 2;

        boolean enableAnnotateOfParticipants = MeetSettings.getInstance().getFlags().enableAnnotateOfParticipants;
        if (sessionFlags.attendeeAnnotateState == ATTENDEE_ANNOTATE_STATE_OFF) {
            return enableAnnotateOfParticipants;
        } else {
            return enableAnnotateOfParticipants
                    && (sessionFlags.attendeeAnnotateState == 0);
        }
    }

    /**
     * During a meet, participantState comes from compareSetting with "1". The view is therefore
     * allowed only when that tag is absent or exactly "1", and participantPanelDisabled is false.
     */
    public static boolean canUseAttendeeView() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int PARTICIPANT_STATE_OFF = 2;
        boolean participantPanelDisabled = MeetSettings.getInstance().getFlags().participantPanelDisabled;
        if (sessionFlags.participantState == PARTICIPANT_STATE_OFF) {
            return !participantPanelDisabled;
        } else {
            return (sessionFlags.participantState == 0) && !participantPanelDisabled;
        }
    }

    public static boolean isMeetIdHidden() {
        return false;
    }

    public static boolean isSaveFileEnabledFlag() {
        return true;
    }

    public static boolean isFloatModeSupported() {
        return true;
    }

    /**
     * Only the cover's visibility setting decides; none of the session sources are read.
     */
    public static boolean canShowParticipantPanel() {
        return CoverLoader.getInstance().isParticipantPanelVisible();
    }

    public static boolean isChatDisabled() {
        return false;
    }

    public static boolean isParticipantPanelDisabled() {
        return false;
    }

    /**
     * Only a state of 1 denies; with 0 or 2 the config's flag decides when a controller exists,
     * and otherwise the result is true.
     */
    public static boolean canUnmuteByAttendee() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int UNMUTE_STATE_DISABLED = 1;
        boolean allowed = sessionFlags.attendeeUnmuteState != UNMUTE_STATE_DISABLED;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
            allowed = (allowed && c);
        }
        return allowed;
    }

    /**
     * Unlike the unmute checks, this needs attendeeMuteOnEntryState to be exactly 0, so the
     * default state 2 gives false. Outside a meet with a controller, loadFromSession sets 0 from
     * this same config flag, which is then ANDed in again.
     */
    public static boolean canJoinVoIPMuted() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int MUTE_STATE_ENABLED = 0;
        boolean allowed = sessionFlags.attendeeMuteOnEntryState == MUTE_STATE_ENABLED;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled();
            allowed = (allowed && c);
        }
        return allowed;
    }

    /**
     * Needs usable video first, then an attendeeVideoState other than 1 and the config's camera
     * flag; outside a meet that state stays 2.
     */
    public static boolean canActivateCameraByAttendee() {
        if (!canUseVideo()) {
            return false;
        }
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int UNMUTE_STATE_DISABLED = 1;
        boolean allowed = sessionFlags.attendeeVideoState != UNMUTE_STATE_DISABLED;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
            allowed = (allowed && c);
        }
        return allowed;
    }

    /**
     * Follows the same pattern as canUnmuteByAttendee, reading presenterUnmuteState and the
     * config's presenter flag.
     */
    public static boolean canUnmuteByPresenter() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int UNMUTE_STATE_DISABLED = 1;
        boolean allowed = sessionFlags.presenterUnmuteState != UNMUTE_STATE_DISABLED;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isUnmuteByPresenterEnabled();
            allowed = (allowed && c);
        }
        return allowed;
    }

    /**
     * Follows the same pattern, reading hostUnmuteState, which during a meet becomes 0 only when
     * its tag is "1".
     */
    public static boolean canUnmuteByHost() {
        SessionFlags sessionFlags = MeetSettingsLoader.getInstance().loadSettings();
        final int UNMUTE_STATE_DISABLED = 1;
        boolean allowed = sessionFlags.hostUnmuteState != UNMUTE_STATE_DISABLED;
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            boolean c = controller.getMeetSessionConfig().isUnmuteByHostEnabled();
            allowed = (allowed && c);
        }
        return allowed;
    }

    /**
     * The result defaults to true when no controller is registered.
     */
    public static boolean canClipScreen() {
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller != null) {
            return controller.getMeetSessionConfig().isClipMeetScreenEnabled();
        }
        return true;
    }

    /**
     * These last checks read the MeetSettings flags directly, with no session override.
     */
    public static boolean autoSharePages() {
        return MeetSettings.getInstance().getFlags().autoSharePages;
    }

    public static boolean autoStartWhiteboard() {
        return MeetSettings.getInstance().getFlags().autoStartWhiteboard;
    }

    public static boolean isRecordingControlHidden() {
        return MeetSettings.getInstance().getFlags().recordingControlHidden;
    }
}
