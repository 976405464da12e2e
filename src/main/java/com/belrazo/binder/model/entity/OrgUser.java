/*
 * Presents an organization member's data by reading named keys from the property store inherited
 * from Member, mostly one key per getter. Picture retrieval for the 2x and 4x sizes starts through
 * retrieveProperty. Each size is guarded by its own token field, which stays set until a finished
 * response arrives. Org-wide flags are looked up through the client with the org id from
 * getGroupId, and getTeams turns the stored team id list into UserTeam objects.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.binder.model.api.NameFormatter;
import com.belrazo.isdk.response.JsonResponse;

import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrgUser extends Member {

    /**
     * Token of the pending 2x picture retrieval; it is non-empty while one is in flight, so a
     * second retrieval is not started.
     */
    private String pictureToken2x;

    private String pictureToken4x;

    @Override
    public String getGroupName() {
        return super.getStringProperty("org_name");
    }

    @Override
    public String getUserId() {
        return super.getStringProperty("user_id");
    }

    @Override
    public String getUniqueId() {
        return super.getStringProperty("unique_id");
    }

    @Override
    public String getFullName() {
        // The first name, last name and email, plus the stored "name" property, go to
        // NameFormatter, which decides the combined form.
        return NameFormatter.format(getFirstName(), getLastName(), getEmail(), super.getStringProperty("name"));
    }

    @Override
    public String getTitle() {
        return super.getStringProperty("title");
    }

    @Override
    public boolean isMyself() {
        return super.getBooleanProperty("is_myself");
    }

    @Override
    public String getPicture2x() {
        return super.getStringProperty("picture2x");
    }

    @Override
    public void uploadPicture2x(final PropertyCallback callback) {
        // If a retrieval is already pending, the call does nothing and the given callback is not
        // used for it.
        if (StringUtils.isEmpty(this.pictureToken2x)) {
            this.pictureToken2x = UUID.randomUUID().toString();
            super.retrieveProperty("picture2x", this.pictureToken2x, new ResourcePropertyCallback("picture2x", callback) {
                @Override
                public void onResponse(JsonResponse response, String token) {
                    // The base callback receives each response first; the token is cleared only
                    // once the response is finished, so unfinished responses keep the guard in
                    // place.
                    super.onResponse(response, token);

                    if (response.isFinished()) {
                        // clean the picture token
                        OrgUser.this.pictureToken2x = null;
                    }
                }
            });
        }
    }

    @Override
    public String getPicture4x() {
        return super.getStringProperty("picture4x");
    }

    @Override
    public void uploadPicture4x(final PropertyCallback callback) {
        // Same guard as uploadPicture2x but with its own token, so a 2x and a 4x retrieval can be
        // pending at the same time.
        if (StringUtils.isEmpty(this.pictureToken4x)) {
            this.pictureToken4x = UUID.randomUUID().toString();
            super.retrieveProperty("picture4x", this.pictureToken4x, new ResourcePropertyCallback("picture4x", callback) {
                @Override
                public void onResponse(JsonResponse response, String token) {
                    super.onResponse(response, token);

                    if (response.isFinished()) {
                        // clean the picture token
                        OrgUser.this.pictureToken4x = null;
                    }
                }
            });
        }
    }

    @Override
    public int getMemberType() {
        return super.getIntProperty("member_type");
    }

    @Override
    public String getDivision() {
        return super.getStringProperty("division");
    }

    @Override
    public String getDepartment() {
        return super.getStringProperty("department");
    }

    @Override
    public boolean isDisabled() {
        return super.getBooleanProperty("is_disabled");
    }

    @Override
    public boolean isEmailVerified() {
        return super.getBooleanProperty("is_email_verified");
    }

    public boolean isGuest() {
        // True only when getMemberType returns exactly 3.
        return getMemberType() == 3;
    }

    public boolean isSipRegistered() {
        return super.getBooleanProperty("is_sip_registered");
    }

    public int getSipUnreadVoiceMailCount() {
        // The stored long is narrowed to int, so counts beyond the int range wrap.
        return (int) super.getLongProperty("sip_unread_voice_mail_count");
    }

    public boolean hasSipUnreadVoiceMail() {
        return super.getBooleanProperty("sip_has_unread_voice_mail");
    }

    @Override
    public String getGroupId() {
        return super.getStringProperty("org_id");
    }

    public boolean isOrgOwner() {
        return super.getBooleanProperty("is_org_owner");
    }

    public boolean hasSignature() {
        return super.getBooleanProperty("has_signature");
    }

    public boolean hasInitials() {
        return super.getBooleanProperty("has_initials");
    }

    public String getSignature() {
        return super.getStringProperty("signature");
    }

    @Override
    public String getRemark() {
        // Reads the "initials" key; getInitialsText reads a separate "initials_text" key.
        return super.getStringProperty("initials");
    }

    public String getInitialsText() {
        return super.getStringProperty("initials_text");
    }

    public String getOrgType() {
        String type = super.getStringProperty("org_type");
        // When the stored type is empty, the fixed default below is returned,
        // so callers never get null here.
        if (StringUtils.isNotEmpty(type)) {
            return type;
        }
        return "belrazo-business-single";
    }

    public String getSipConfiguration() {
        return super.getStringProperty("sip_configuration");
    }

    public String getCurrentUserToken() {
        return super.getStringProperty("current_user_token");
    }

    public boolean hasAppPortal() {
        // Org-level flags are read from the client under the org id with an empty item id; without
        // an org id no lookup is made and false is returned.
        final String orgId = this.getGroupId();
        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return client.getPropertyBoolValue(orgId, "", "has_app_portal");
    }

    public boolean hasAppSubscription() {
        // Same lookup pattern as hasAppPortal, for the subscription flag.
        final String orgId = this.getGroupId();
        if (StringUtils.isEmpty(orgId)) {
            return false;
        }
        return client.getPropertyBoolValue(orgId, "", "has_app_subscription");
    }

    public int getBoardNotificationLevel() {
        // The notification levels are returned as stored ints; this class gives them no meaning or
        // range.
        return getIntProperty("board_notification_level");
    }

    public int getSessionNotificationLevel() {
        return getIntProperty("session_notification_level");
    }

    public boolean isNotificationEmailsEnabled() {
        return getBooleanProperty("enable_notification_emails");
    }

    /**
     * Builds a new list on every call and never returns null; if "teams" is absent the list is
     * empty. Each UserTeam gets the client's user id as its object id.
     */
    public List<UserTeam> getTeams() {
        List<UserTeam> ret = new ArrayList<>();
        List<String> teamIds = (List<String>) super.getListProperty("teams");
        if (teamIds != null) {
            for (String id : teamIds) {
                UserTeam team = new UserTeam();
                team.setId(id);
                team.setObjectId(client.getUserId());
                ret.add(team);
            }
        }
        return ret;
    }

    public long getAppproxyServerTime() {
        return getLongProperty("appproxy_server_time");
    }

    /**
     * Get the timestamp of mentionme user was mentioned last time.
     * @return the timestamp.
     */
    public long getLatestMentionmeTime() {
        return super.getLongProperty("latest_mentionme_time");
    }
}
