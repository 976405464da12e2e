/*
 * Reads a person's profile from entity properties: names, email, phone numbers, org unit, status
 * flags and picture paths. Some values live only in this object: position, rank, remark, alias,
 * pinned, fill color, initials and sequence, plus a name and email that override the stored ones
 * in getFullName, getEmail and everything built on them. The upload methods allow one picture
 * retrieval per size at a time, and equals also treats members with a shared email, or a shared
 * unique id within the same group, as equal.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.api.NameFormatter;
import com.belrazo.isdk.response.JsonResponse;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class Member extends Entity {

    /**
     * These three fields hold no pictures: each holds the random token of a retrieval pending for
     * that size and is null otherwise; the picture getters read the properties.
     */
    private String picture;
    private String picture2x;
    private String picture4x;
    /**
     * Position, rank, remark, alias and pinned live only in this object; no property read or write
     * touches them.
     */
    private int position;
    private int rank;
    private String remark;
    private String alias;
    private boolean pinned;
    private int fillColor;
    private String initials;
    private long sequence;
    /**
     * Name and email given locally, to a member made from a contact who is not on the server
     * yet; they take the place of the stored values.
     */
    private String name;
    private String email;

    public Member() {
        super();
    }

    public Member(String objectId, String memberId) {
        super(objectId, memberId);
    }

    public int getMemberType() {
        return super.getIntProperty("member_type");
    }

    public int getUserType() {
        return super.getIntProperty("user_type");
    }

    public String getFirstName() {
        return super.getStringProperty("first_name");
    }

    public String getLastName() {
        return super.getStringProperty("last_name");
    }

    public String getFullName() {
        // A local name wins outright; otherwise NameFormatter gets the first name, last name,
        // email (which itself prefers a local email) and the stored name property.
        if (name != null) {
            return name;
        }
        return NameFormatter.format(this.getFirstName(), this.getLastName(), this.getEmail(),
                super.getStringProperty("name"));
    }

    public String getPhoneNumber() {
        return super.getStringProperty("phone_number");
    }

    public String getWorkPhoneNumber() {
        return super.getStringProperty("work_phone_number");
    }

    public String getExtensionPhoneNumber() {
        return super.getStringProperty("extension_phone_number");
    }

    public String getTitle() {
        return super.getStringProperty("title");
    }

    public String getEmail() {
        if (email != null) {
            return email;
        }
        return super.getStringProperty("email");
    }

    public String getDivision() {
        return super.getStringProperty("division");
    }

    public String getDepartment() {
        return super.getStringProperty("department");
    }

    public String getUserId() {
        return super.getStringProperty("user_id");
    }

    public String getUniqueId() {
        return super.getStringProperty("unique_id");
    }

    public String getGroupId() {
        return super.getStringProperty("group_id");
    }

    public List<String> getAllUnits() {
        return super.getListProperty("user_all_units");
    }

    public String getGroupName() {
        // When the member's group id equals what getUrl() returns on the profile singleton, that
        // singleton's owner id is returned in place of the group_name property.
        if (this.getGroupId().equals(MyProfileInteractorImpl.getInstance().getUrl())) {
            return MyProfileInteractorImpl.getInstance().getOwnerId();
        } else {
            return super.getStringProperty("group_name");
        }
    }

    public boolean isDisabled() {
        return super.getBooleanProperty("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getBooleanProperty("is_email_verified");
    }

    public boolean isMyself() {
        return super.getBooleanProperty("is_myself");
    }

    public String getPicture() {
        return super.getStringProperty("picture");
    }

    public void uploadPicture(final Entity.PropertyCallback callback) {
        // Only one retrieval per size may be pending: while the token is set a call does nothing
        // and its callback is not invoked; the token is cleared once a finished response arrives.
        if (StringUtils.isEmpty(picture)) {
            picture = UUID.randomUUID().toString();
            this.retrieveProperty("picture", picture,
                    new ResourcePropertyCallback("picture", callback) {
                        @Override
                        public void onResponse(JsonResponse response, String subject) {
                            super.onResponse(response, subject);
                            if (response.isFinished()) {
                                picture = null;
                            }
                        }
                    });
        }
    }

    public String getPicture2x() {
        return super.getStringProperty("picture2x");
    }

    public void uploadPicture2x(final Entity.PropertyCallback callback) {
        // Same one-at-a-time rule as uploadPicture but with its own token, so the three sizes can
        // be pending at once.
        if (StringUtils.isEmpty(picture2x)) {
            picture2x = UUID.randomUUID().toString();
            this.retrieveProperty("picture2x", picture2x,
                    new ResourcePropertyCallback("picture2x", callback) {
                        @Override
                        public void onResponse(JsonResponse response, String subject) {
                            super.onResponse(response, subject);
                            if (response.isFinished()) {
                                picture2x = null;
                            }
                        }
                    });
        }
    }

    public String getPicture4x() {
        return super.getStringProperty("picture4x");
    }

    public void uploadPicture4x(final Entity.PropertyCallback callback) {
        if (StringUtils.isEmpty(picture4x)) {
            picture4x = UUID.randomUUID().toString();
            this.retrieveProperty("picture4x", picture4x,
                    new ResourcePropertyCallback("picture4x", callback) {
                        @Override
                        public void onResponse(JsonResponse response, String subject) {
                            super.onResponse(response, subject);
                            if (response.isFinished()) {
                                picture4x = null;
                            }
                        }
                    });
        }
    }

    public String getSubtitle() {
        // Joins group name and title with " | ", falling back to the email when both are empty;
        // e.g. group Sales and title Lead give "Sales | Lead", a title alone gives "Lead", and
        // neither gives the email.
        StringBuilder community = new StringBuilder();
        if (!TextUtils.isEmpty(this.getGroupName())) {
            community.append(this.getGroupName());
        }
        if (!TextUtils.isEmpty(this.getTitle())) {
            if (!TextUtils.isEmpty(community)) {
                community.append(" | ");
            }
            community.append(this.getTitle());
        }
        if (TextUtils.isEmpty(community)) {
            community.append(this.getEmail());
        }
        return community.toString();
    }

    @Override
    public String toString() {
        // Uses getFullName, so a locally set name shows in place of the stored one.
        return new StringBuilder().append("EntityBase{").append("mId='").append(this.entityId)
                .append('\'').append(", mObjectId='").append(this.objectId).append('\'')
                .append(", name='").append(this.getFullName()).append('\'').append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        // Entity's equality is tried first. Failing it, two members match on a shared non-empty
        // email; otherwise, even when their emails differ, they match on a shared non-empty unique
        // id if both group ids are empty or both are equal. E.g. the same unique id with groups A
        // and A is equal, with A and an empty group it is not.
        if (super.equals(o)) {
            return true;
        }

        if (o == null || !(o instanceof Member)) {
            return false;
        }

        Member mb = (Member) o;
        // getEmail is used, so a locally set email takes part in the comparison.
        String thisEmail = this.getEmail();
        String thatEmail = mb.getEmail();
        if (StringUtils.isNotEmpty(thisEmail) && StringUtils.isNotEmpty(thatEmail) && thisEmail.equals(thatEmail)) {
            return true;
        } else if ((!TextUtils.isEmpty(this.getUniqueId())
                && !TextUtils.isEmpty(mb.getUniqueId()))) {
            if (this.getUniqueId().equals(mb.getUniqueId())) {
                if (TextUtils.isEmpty(this.getGroupId()) && TextUtils.isEmpty(mb.getGroupId())) {
                    return true;
                } else if (!TextUtils.isEmpty(this.getGroupId())
                        && !TextUtils.isEmpty((mb.getGroupId()))
                        && this.getGroupId().equals(mb.getGroupId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Whether the member is a temporary one.
     * @return true if it's a temporary member.
     */
    public boolean isTemporary() {
        // Every Member answers false; the method is not final, so a subclass may answer otherwise.
        return false;
    }

    public String getMobilePhoneNumber() {
        return super.getStringProperty("mobile_phone_number");
    }

    /**
     * Whether the member belongs to another org than the current user.
     */
    public boolean isExternal() {
        return super.getBooleanProperty("is_external");
    }

    /**
     * Sets the color the member's signature fields are filled with on the signing screen; their
     * stroke color is kept as the rank.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    /**
     * Sets the member's place in the signing order.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /**
     * A non-null name replaces getFullName's result entirely, and with it the name in toString;
     * null restores the formatted stored name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * A non-null email replaces the email property in getEmail, and so in getFullName, getSubtitle
     * and equals; null restores the stored email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Whether the person is signed in on some device right now.
     */
    public boolean isOnline() {
        return super.getBooleanProperty("is_online");
    }
}
