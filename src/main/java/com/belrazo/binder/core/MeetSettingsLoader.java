/*
 * Turns meet settings into SessionFlags whose fields hold 0, 1 or 2, and MeetFeatures reads them
 * on each check. Outside a meet in progress, the flags are built fresh from the session
 * controller's MeetSessionConfig. During a meet they come from MeetManager tag values and are
 * written into one cached object. A single lazily created loader holds that cache until reset()
 * drops it.
 */
package com.belrazo.binder.core;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MeetSettingsLoader {

    private static MeetSettingsLoader instance;

    /**
     * Each state starts at 2, the value compareSetting gives for a missing tag, so any field a
     * load leaves alone reads as no setting.
     */
    public class SessionFlags {

        public int audioState = 2;

        public int videoState = 2;

        public int sharingState = 2;

        public int shareFileState = 2;

        public int inviteState = 2;

        public int attendeeInviteState = 2;

        public int attendeeAnnotateState = 2;

        public int participantState = 2;

        public int autoJoinAudioState = 2;

        public int attendeeMuteOnEntryState = 2;

        public int attendeeUnmuteState = 2;

        public int attendeeVideoState = 2;

        public int hostUnmuteState = 2;

        public int presenterUnmuteState = 2;

    }

    private SessionFlags flags;

    /**
     * With no controller or config, every field stays 2. Otherwise each state set here becomes 1
     * when the config turns the feature off and 0 when it is on. The sharing, file sharing,
     * attendee invite, annotate, participant and attendee video states are not set and stay 2.
     */
    public SessionFlags loadFromSession() {
        SessionFlags flags = new SessionFlags();
        String sessionId = MeetManager.getInstance().getSessionId();
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(sessionId, "MeetSessionController");
        if (controller == null || controller.getMeetSessionConfig() == null) {
            return flags;
        }
        MeetSessionConfig config = controller.getMeetSessionConfig();
        // Audio is 1 only when telephony and VoIP are both off; either one being on gives 0.
        flags.audioState =
                (!config.isTelephonyEnabled() && !config.isVoIPEnabled()) ? 1 : 0;
        flags.videoState = !config.isVideoEnabled() ? 1 : 0;
        flags.inviteState = !config.isInviteParticipantEnabled() ? 1 : 0;
        flags.autoJoinAudioState = !config.isAutoJoinVoIPEnabled() ? 1 : 0;
        flags.attendeeUnmuteState = !config.isUnmuteByAttendeeEnabled() ? 1 : 0;
        flags.attendeeMuteOnEntryState = !config.isAttendeeJoinVoIPMutedEnabled() ? 1 : 0;
        flags.hostUnmuteState = !config.isUnmuteByHostEnabled() ? 1 : 0;
        flags.presenterUnmuteState = !config.isUnmuteByPresenterEnabled() ? 1 : 0;
        return flags;
    }

    public SessionFlags loadSettings() {
        MeetManager.getInstance();
        // Outside a meet, the result is a new object that is not stored in the cache field.
        if (!MeetManager.isMeetInProgress()) {
            return loadFromSession();
        }

        // During a meet the same object is refilled and returned, so callers holding an earlier
        // result see the new values.
        if (flags == null) {
            flags = new SessionFlags();
        }

        // Keys read through getSettingState map "0" to 0, while those read through
        // compareSetting(key, "1") map "1" to 0. Example: MEET_AUTO_JOIN_AUDIO set to "1" gives 0,
        // "0" gives 1, and absent gives 2.
        flags.audioState = getSettingState("MEET_WITHOUT_AUDIO");
        flags.videoState = getSettingState("MEET_WITHOUT_VIDEO");
        flags.sharingState = getSettingState("MEET_WITHOUT_SHARING");
        flags.shareFileState = getSettingState("MEET_WITHOUT_SHARE_FILE");
        flags.inviteState = getSettingState("MEET_WITHOUT_INVITE");
        flags.attendeeAnnotateState = getSettingState("MEET_ATTENDEE_WITHOUT_ANNOTATE");
        flags.attendeeInviteState = getSettingState("MEET_ATTENDEE_WITHOUT_INVITE");
        flags.participantState = compareSetting("MEET_WITHOUT_PARTICIPANT", "1");
        flags.autoJoinAudioState = compareSetting("MEET_AUTO_JOIN_AUDIO", "1");
        flags.attendeeUnmuteState = getSettingState("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE");
        flags.attendeeMuteOnEntryState =
                compareSetting("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
        flags.attendeeVideoState = getSettingState("MEET_ATTENDEE_WITHOUT_VIDEO");
        flags.hostUnmuteState = compareSetting("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
        flags.presenterUnmuteState =
                compareSetting("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
        return flags;
    }

    /**
     * @return the flags of the meet as last loaded, which the meet screens may have changed
     *         since; loaded now when there are none yet
     */
    public SessionFlags getSessionFlags() {
        // Outside a meet, loadSettings stores nothing, so until a meet has loaded once this call
        // reloads every time.
        return flags != null ? flags : loadSettings();
    }

    /**
     * Clears only the shared instance. The next getInstance() builds a loader with no cached
     * flags, while existing references to this loader keep its cache.
     */
    public void reset() {
        instance = null;
    }

    public static MeetSettingsLoader getInstance() {
        if (instance == null) {
            instance = new MeetSettingsLoader();
        }
        return instance;
    }

    public int getSettingState(String key) {
        return compareSetting(key, "0");
    }

    // 0 : enabled
    // 1 : disabled
    // 2 : default
    public int compareSetting(String key, String expectedValue) {
        // Null and empty values both count as no setting. Any non-empty value other than
        // expectedValue gives 1, including one that differs only in case or spacing.
        String value = MeetManager.getInstance().getTagValue(key, null);
        if (TextUtils.isEmpty(value)) {
            return 2;
        }
        return expectedValue.equals(value) ? 0 : 1;
    }

}
