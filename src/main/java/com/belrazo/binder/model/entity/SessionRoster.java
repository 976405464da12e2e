/*
 * Represents one meeting participant in a session, answering Participant queries from the stored
 * roster properties inherited from Member. Audio state has two sources. One is a local override
 * set by updateAudioComponentStatus, which getAudioComponentStatus, isInVoip and isMuted consult
 * before the stored flags. The other is the telephony flags behind getAudioStatus. getUpdateType
 * decodes a bit mask of update kinds, getTeam keeps a UserTeam cached against the stored team id,
 * and equality compares roster ids only. Static helpers look up a roster id by participant unique
 * id and test a roster id prefix.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ParticipantEnums.ApprovalState;
import com.belrazo.binder.model.api.NameFormatter;
import com.belrazo.isdk.SdkApi;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

import com.belrazo.isdk.util.StringUtils;

public class SessionRoster extends Member implements Participant {

    public SessionRoster(SdkApi client, String objectId, String rosterId) {
        super(objectId, rosterId);
    }

    public boolean isAudioUpdate() {
        // Because getUpdateType checks Voip and Telephony before Video and Tag, any mask with
        // either audio bit set counts as an audio update.
        UpdateType type = getUpdateType();
        return type == UpdateType.Voip || type == UpdateType.Telephony;
    }

    @Override
    public String getRosterId() {
        return getStringProperty("id"); /// roster unique id;
    }

    @Override
    public boolean isMyself() {
        return getBooleanProperty("is_myself");
    }

    @Override
    public String getGroupId() {
        return getStringProperty("org_id");
    }

    public boolean isPureTelephonyRoster() {
        return getBooleanProperty("is_pure_telephony_roster");
    }

    /**
     * Bit values of the "update_types" mask; each kind has its own bit, so several can be set at
     * once.
     */
    private final int typeNone = 0;
    private final int typeVoip = 1;
    private final int typeTelephony = 2;
    private final int typeVideo = 4;
    private final int typeTag = 8;

    /**
     * Local override of the audio state; null means none was set, and then the stored flags
     * decide. It goes back to null only if updateAudioComponentStatus is given null.
     */
    private Participant.AudioStatus audioComponentStatus = null;

    @Override
    public Participant.AudioStatus getAudioComponentStatus() {
        // if local updated audio status, return the local result.
        if (audioComponentStatus != null) {
            return audioComponentStatus;
        }

        // Without an override the current user's own entry reports None; for others the stored
        // is_voip_muted flag picks Mute or Unmute.
        if (isMyself()) {
            return AudioStatus.None;
        }

        return getBooleanProperty("is_voip_muted") ? AudioStatus.Mute : AudioStatus.Unmute;
    }

    @Override
    public AudioState getAudioStatus() {
        // Uses telephony state only: in telephony and not muted gives Unmute, and not in telephony
        // gives None whatever the mute flag holds.
        if(!isInTelephony()){
            return AudioState.None;
        }
        if(isTelephoneMuted()) {
            return AudioState.Mute;
        }
        return AudioState.Unmute;
    }

    public void updateAudioComponentStatus(AudioStatus status) {
        audioComponentStatus = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" +
                audioComponentStatus);
    }

    @Override
    public VideoStatus getVideoStatus() {
        if(isInVideo()) {
            return isBroadcast() ? VideoStatus.InCameraOn : VideoStatus.InCameraOff;
        }
        return VideoStatus.NotIn;
    }

    public UpdateType getUpdateType() {
        // The first set bit wins in the order Voip, Telephony, Video, Tag. A mask of 6 (Telephony
        // and Video) gives Telephony, and a mask with none of these bits, such as 16, falls
        // through to None.
        int typeMask = getIntProperty("update_types");
        if (typeMask == 0) {
            return UpdateType.None;
        }
        if ((typeMask & typeVoip) == typeVoip) {
            return UpdateType.Voip;
        }
        if ((typeMask & typeTelephony) == typeTelephony) {
            return UpdateType.Telephony;
        }
        if ((typeMask & typeVideo) == typeVideo) {
            return UpdateType.Video;
        }
        if ((typeMask & typeTag) == typeTag) {
            return UpdateType.Tag;
        }
        return UpdateType.None;
    }

    @Override
    public String toString() {
        // Calls several getters, including getAudioComponentStatus, so the text reflects any local
        // audio override.
        return "[RosterId=" + this.getRosterId() + ", identityId=" + this.getUniqueId()
                + ", email=" + this.getEmail() + ", isPresenter=" + isPresenter()
                + ", isHost=" + isHost() + ", inviteState=" + this.getInviteResponse() + ", orgId=" + this.getGroupId()
                + ", ssrc=" + getSsrc() + ",isInVoip=" + isInVoip() + ", audioStatus=" + this.getAudioComponentStatus() +"]";
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;

        SessionRoster r = (SessionRoster)obj;
        // Two rosters are equal when their stored "id" values match under StringUtils.equals; no
        // other property is compared.
        return StringUtils.equals(r.getRosterId(), this.getRosterId());
    }

    /**
     * The unique id.
     *
     * @return session roster Unique Id
     */
    @Override
    public String getUniqueId() {
        return getStringProperty("unique_id");
    }

    /**
     * Check whether the current roster is in voip.
     *
     * @return current roster is in voip;
     */
    public boolean isInVoip() {
        // With an override, another participant who is in telephony is never reported as in voip;
        // otherwise any override other than None means in voip, for the current user too.
        if (audioComponentStatus != null) {
            if (!this.isMyself() && this.isInTelephony()) {
                // telephone is first
                return false;
            } else {
                return audioComponentStatus != AudioStatus.None;
            }
        }
        // Without an override only other participants read the stored flag; the current user's
        // entry gives false.
        if (!this.isMyself()) {
            return getBooleanProperty("is_in_voip_session");
        }
        return false;
    }

    public String getTimeZone() {
        return getStringProperty("time_zone");
    }

    public boolean isInTelephony() {
        return this.getBooleanProperty("is_in_telephony_Session");
    }

    public boolean isTelephoneMuted() {
        return this.getBooleanProperty("is_telephone_muted");
    }
    public boolean isMuted() {
        // Depends only on the component status, so a telephone mute reported by isTelephoneMuted
        // does not make this true.
        return this.getAudioComponentStatus() == AudioStatus.Mute;
    }

    public boolean isInVideo() {
        return this.getBooleanProperty("is_in_video_session"); // in_video
    }

    public boolean isBroadcast() {
        return this.getBooleanProperty("is_broadcast"); // in_video camera on
    }

    /**
     * Get the temporary participation flag.
     * @return true is temporary.
     */
    @Override
    public boolean isTemporary() {
        return getBooleanProperty("isonline");
    }

    public boolean isPresenter() {
        return this.getBooleanProperty("is_presenter");
    }

    public boolean isHost() {
        return this.getBooleanProperty("is_host");
    }

    public boolean isOnline() {
        return this.getBooleanProperty("isonline");
    }

    public boolean isTeam() {
        return this.getBooleanProperty("is_team");
    }

    private UserTeam team;

    public UserTeam getTeam() {
        // The cached UserTeam is rebuilt only when the team id changes; an empty or missing id
        // clears the cache to null.
        String teamId = super.getStringProperty("team");
        if (com.belrazo.isdk.util.StringUtils.isNullOrEmpty(teamId)) {
            team = null;
        } else {
            if (null == team || !teamId.equals(team.getId())) {
                team = new UserTeam();
                team.setId(teamId);
                // The team is bound to the client's current user id as its object id.
                team.setObjectId(client.getUserId());
            }
        }
        return team;
    }

    @Override
    public String getFirstName() {
        return getStringProperty("first_name");
    }

    @Override
    public String getLastName() {
        return getStringProperty("last_name");
    }

    @Override
    public String getFullName() {
        String firstName = getFirstName();
        String lastName = getLastName();

        boolean useLastNameFirst = false;
        // The order is chosen from the first character of the last name alone, before null names
        // are turned into empty strings.
        if (!StringUtils.isEmpty(lastName)) {
            // first charater of last name
            char lastNameChar = lastName.charAt(0);
            useLastNameFirst = NameFormatter.isLastNameFirst(lastNameChar);
        }

        if (firstName == null) {
            firstName = "";
        }

        if (lastName == null) {
            lastName = "";
        }

        String fullName;
        // When neither part is non-empty, the stored "name" is used. Otherwise
        // last-name-first joins with no space, and the other order uses "first last"; trim drops
        // the space a missing part leaves, so "Ann" and "" give "Ann".
        if (!StringUtils.isNotEmpty(firstName) && !StringUtils.isNotEmpty(lastName)) {
            fullName = getStringProperty("name");
        } else {
            if (useLastNameFirst) {
                // With last-name-first, last "Li" and first "Wei" give "LiWei"; in the other
                // order, first "Ann" and last "Lee" give "Ann Lee".
                fullName = String.format("%s%s", lastName, firstName);
            } else {
                fullName = String.format("%s %s", firstName, lastName);
            }
        }

        // When the result is empty, the email stands in for the name.
        if (StringUtils.isEmpty(fullName)) {
            return getEmail();
        }

        return fullName.trim();
    }

    @Override
    public String getEmail() {
        return getStringProperty("email");
    }

    @Override
    public String getPicture4x() {
        return getStringProperty("picture4x");
    }

    @Override
    public String getPicture2x() {
        return getStringProperty("picture2x");
    }

    @Override
    public String getPicture() {
        return getStringProperty("picture");
    }

    public enum InviteResponse {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2),
        LEFT(3);

        int value;

        InviteResponse(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Linear search over the declared values; an unknown number such as 9 maps to
         * WAIT_FOR_RESPONSE, the same as 0.
         */
        public static InviteResponse fromValue(int param) {
            for (InviteResponse response : InviteResponse.values()) {
                if (response.getValue() == param) {
                    return response;
                }
            }
            return WAIT_FOR_RESPONSE;
        }
    }

    public InviteResponse getInviteResponse() {
        return InviteResponse.fromValue(getIntProperty("invite_response"));
    }

    public long getParticipantNumber() {
        return super.getLongProperty("participant_number");
    }

    public long getSsrc() {
        return getLongProperty("ssrc");
    }

    /**
     * Get the waiting room approval state.
     */
    public ApprovalState getWaitingRoomStatus() {
        return ApprovalState.fromValue(super.getIntProperty("waiting_room_status"));
    }

    public enum UpdateType {
        None, Voip, Telephony, Video, Tag,
    }

    public static String lookupRosterId(SdkApi client, String sessionId, String participantUniqueId) {
        // Any null argument gives null without a lookup; otherwise the roster's "id" is read under
        // the session id, with the participant's unique id as item.
        if (client == null || sessionId == null || participantUniqueId == null) {
            return null;
        }
        return client.getPropertyStringValue(sessionId, participantUniqueId, "id");
    }

    /**
     * Check if it is a mxweb roster id.
     *
     * @param rosterId Roster id.
     * @return True if it is a mxweb roster id.
     */
    public static boolean isMxWebRoster(String rosterId) {
        // A plain prefix test; null gives false.
        return rosterId != null && rosterId.startsWith("mxweb");
    }

    public boolean isGuest() {
        return getBooleanProperty("is_guest");
    }
}
