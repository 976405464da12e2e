package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people to invite, by kind: emails, user ids, unique ids within the org, team ids, phone
 * numbers, and unique ids of other orgs grouped by org id. Travels between screens as a
 * Parcelable extra under {@link #KEY}.
 */
public class InviteesVO implements Parcelable {

    /**
     * The extra and bundle key the invitees travel under.
     */
    public static final String KEY = "invitee_vo";

    private List<String> emails;
    private List<String> userIds;
    private List<String> uniqueIds;
    private List<String> teamIds;
    private List<String> phoneNumbers;
    private List<String> labels;
    /**
     * Unique ids of users of other orgs, keyed by org id.
     */
    private Map<String, List<String>> orgMap;

    public InviteesVO() {
    }

    protected InviteesVO(Parcel in) {
        emails = in.createStringArrayList();
        userIds = in.createStringArrayList();
        uniqueIds = in.createStringArrayList();
        teamIds = in.createStringArrayList();
        phoneNumbers = in.createStringArrayList();
        labels = in.createStringArrayList();
        int orgCount = in.readInt();
        if (orgCount >= 0) {
            orgMap = new HashMap<>();
            for (int i = 0; i < orgCount; i++) {
                String orgId = in.readString();
                orgMap.put(orgId, in.createStringArrayList());
            }
        }
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getPhones() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public Map<String, List<String>> getOrgMap() {
        return orgMap;
    }

    public void setOrgMap(Map<String, List<String>> orgMap) {
        this.orgMap = orgMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null org map is written as the count -1, so it is read back as null rather than empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(emails);
        dest.writeStringList(userIds);
        dest.writeStringList(uniqueIds);
        dest.writeStringList(teamIds);
        dest.writeStringList(phoneNumbers);
        dest.writeStringList(labels);
        if (orgMap == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(orgMap.size());
            for (Map.Entry<String, List<String>> org : orgMap.entrySet()) {
                dest.writeString(org.getKey());
                dest.writeStringList(org.getValue() != null ? org.getValue() : new ArrayList<String>());
            }
        }
    }

    public static final Creator<InviteesVO> CREATOR = new Creator<InviteesVO>() {
        @Override
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        @Override
        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };
}
