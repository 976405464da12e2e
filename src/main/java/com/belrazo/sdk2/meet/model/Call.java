/*
 * Wraps a UserCallLog as a Parcelable call record, deriving id, direction, status, peer and
 * display text from the log and caching some derived values in fields on first use. The peer is
 * looked up through CallManager by user id or else by display address, unless setPeerUser has
 * fixed it, and peerSet then stops further lookups even for null. Address parsing with
 * ContactAddressUtils is cached in addressInfo and feeds the display name, the display address and
 * call matching. Equality and hash follow the call log, while isSameCall compares peers and
 * addresses.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.api.NameFormatter;
import com.belrazo.binder.ui.util.ContactAddressUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.calls.impl.CallManager;

import org.apache.commons.lang3.StringUtils;

public class Call implements Parcelable {

    private static final String TAG = "Call";

    /**
     * Resolved peer, filled lazily by getPeerUser or fixed by setPeerUser.
     */
    private User peer;
    private Member userObject;
    private UserCallLog callLog;
    private String peerUserId;
    private String rawAddress;
    private long timestamp;
    private long lastUpdated;
    /**
     * Parsed form of the raw address, built once and shared by the display name, display address
     * and contact address.
     */
    private ContactAddressUtils.ContactAddress addressInfo;
    /**
     * Once true, getPeerUser stops looking up the peer, even when the value set was null.
     */
    private boolean peerSet;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    public long getId() {
        return callLog.getSequence();
    }

    /**
     * Direction is read from the log's call type: 10 counts as outgoing and 20 as incoming, so any
     * other value is neither.
     */
    public boolean isOutgoing() {
        return callLog.getCallType() == 10;
    }

    public boolean isIncoming() {
        return callLog.getCallType() == 20;
    }

    /**
     * Only incoming calls count as missed: an incoming call whose state maps to DECLINED is
     * missed, but an outgoing NO_ANSWER call is not.
     */
    public boolean isMissed() {
        return isIncoming() && (getStatus() == CallStatus.NO_ANSWER
                || getStatus() == CallStatus.CANCELED
                || getStatus() == CallStatus.DECLINED);
    }

    public String getKey() {
        return callLog.getSessionKey();
    }

    public String getPeerUserId() {
        // The cached value is re-read from the log while it is empty, so an empty id is never
        // kept.
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    public AddressType getAddressType() {
        return AddressType.fromCode(callLog.getPeerClientType());
    }

    public String getRawAddress() {
        if (rawAddress == null) {
            rawAddress = callLog.getPeerSipAddress();
        }
        return rawAddress;
    }

    public long getTimestamp() {
        // 0 means not loaded, so a log start time of 0 is read again on every call.
        if (timestamp == 0) {
            timestamp = callLog.getStartTime();
        }
        return timestamp;
    }

    public void loadAvatar(ApiCallback<String> listener) {
        // getPeerUser resolves the peer first; with none, the listener receives error -3000
        // instead.
        getPeerUser();
        if (peer != null) {
            peer.fetchAvatar(listener);
        } else if (listener != null) {
            listener.onError(-3000, "No peer user");
        }
    }

    public User getPeerUser() {
        // The lookup is by user id when the log has one, otherwise by phone using the parsed
        // display address.
        if (peer == null && !peerSet) {
            String peerId = getPeerUserId();
            if (!TextUtils.isEmpty(peerId)) {
                peer = CallManager.getInstance().getUserByUserId(peerId);
            } else {
                peer = CallManager.getInstance().getUserByPhone(getDisplayAddress());
            }
        }
        if (userObject == null && !peerSet) {
            // The member record is taken from the UserImpl behind peer, so the cast needs any
            // non-null lookup result to be a UserImpl.
            userObject = peer != null ? ((UserImpl) peer).getUserObject() : null;
        }
        return peer;
    }
    /* package */void setPeerUser(User peer) {
        this.peer = peer;
        this.userObject = peer != null ? ((UserImpl) this.peer).getUserObject() : null;
        // Marks the peer as fixed, so later getPeerUser calls keep this value instead of looking
        // it up.
        peerSet = true;
    }

    /* package */boolean isPeerSet() {
        return peerSet;
    }

    private Member getUserObject() {
        getPeerUser();
        return userObject;
    }

    /**
     * Name sources, in order: the resolved member's name when the call has a peer id or display
     * address, then the log's peer first and last name, then the parsed address's display name,
     * then the formatted address, else an empty string.
     */
    public String getDisplayName() {
        if (!StringUtils.isEmpty(getPeerUserId())) {
            Member userObject = getUserObject();
            if (userObject != null) {
                return NameFormatter.format(userObject.getFirstName(), userObject.getLastName(),
                        userObject.getEmail(), "");
            }
        } else if (!StringUtils.isEmpty(getDisplayAddress())) {
            // First check if we matched the user
            Member userObject = getUserObject();
            if (userObject != null) {
                return NameFormatter.format(userObject.getFirstName(), userObject.getLastName(),
                        userObject.getEmail(), "");
            }
        }
        String name = NameFormatter.format(callLog.getPeerFirstName(), callLog.getPeerLastName(),
                null, "");
        if (!StringUtils.isEmpty(name)) {
            return name;
        }
        if (addressInfo == null) {
            addressInfo = ContactAddressUtils.parse(getRawAddress());
        }
        name = addressInfo.displayName;
        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        name = ContactAddressUtils.formatAddress(addressInfo);
        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        return "";
    }

    public String getDisplayAddress() {
        // The raw address is parsed once; later calls reuse addressInfo.
        if (addressInfo == null) {
            addressInfo = ContactAddressUtils.parse(getRawAddress());
        }
        return addressInfo.address;
    }

    private String getContactAddress() {
        if (addressInfo == null) {
            addressInfo = ContactAddressUtils.parse(getRawAddress());
        }
        return addressInfo.getFormattedAddress();
    }

    public CallStatus getStatus() {
        // Unknown log states come back as INVALID through fromCode.
        return CallStatus.fromCode(callLog.getCallState());
    }

    /**
     * Only the id and object id travel in the parcel, and both are set on the new log only when
     * both are non-empty; every other log field keeps its default.
     */
    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            UserCallLog callLog = new UserCallLog();
            String id = in.readString();
            String objId = in.readString();
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objId)) {
                callLog.setId(id);
                callLog.setObjectId(objId);
            }
            return new Call(callLog);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    /**
     * Two peer ids match when equal. With one id missing, the side without it must have a phone
     * display address whose resolved member has the other side's id. With both missing, both
     * addresses must be phone numbers that resolve to the same member. If no case matches,
     * including two different peer ids, the calls still match when their formatted contact
     * addresses are equal and non-empty.
     */
    public boolean isSameCall(Call another) {
        if (this == another) return true;
        if (another == null || getClass() != another.getClass()) return false;
        String peerId = getPeerUserId();
        String anotherPeerId = another.getPeerUserId();
        if (StringUtils.isEmpty(peerId)) {
            // Check if we can match
            if (!StringUtils.isEmpty(anotherPeerId)) {
                // Check if we can match userId with phone
                if (ContactAddressUtils.isPhoneNumber(getDisplayAddress())) {
                    Member userObject = getUserObject();
                    if (userObject != null && StringUtils.equals(userObject.getUserId(),
                            anotherPeerId)) {
                        return true;
                    }
                }
            } else {
                String address = getDisplayAddress();
                String anotherAddress = another.getDisplayAddress();
                if (ContactAddressUtils.isPhoneNumber(address) &&
                        ContactAddressUtils.isPhoneNumber(anotherAddress)) {
                    Member userObject = getUserObject();
                    Member anotherUserObject = another.getUserObject();
                    if (userObject != null && anotherUserObject != null &&
                            StringUtils.equals(userObject.getUserId(),
                                    anotherUserObject.getUserId())) {
                        return true;
                    }
                }
            }
        } else if (StringUtils.isEmpty(anotherPeerId)) {
            if (ContactAddressUtils.isPhoneNumber(another.getDisplayAddress())) {
                // Check if we can match userId with phone
                Member anotherUserObject = another.getUserObject();
                if (anotherUserObject != null && StringUtils.equals(peerId, anotherUserObject.getUserId())) {
                    return true;
                }
            }
        } else if (StringUtils.equals(peerId, anotherPeerId)) {
            return true;
        }
        String contactAddress = getContactAddress();
        String anotherContactAddress = another.getContactAddress();
        return !StringUtils.isEmpty(contactAddress)
                && StringUtils.equals(contactAddress, anotherContactAddress);
    }

    UserCallLog getCallLog() {
        return callLog;
    }

    @Override
    public String toString() {
        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + getContactAddress() +
                '}';
    }

    public long getEndTime() {
        // The end time comes from the log's created time, cached in lastUpdated, with 0 meaning
        // not yet read.
        if (lastUpdated == 0) {
            lastUpdated = callLog.getCreatedTime();
        }
        return lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the log's id and object id, the only fields createFromParcel reads back.
        if (callLog != null) {
            parcel.writeString(callLog.getId());
            parcel.writeString(callLog.getObjectId());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Call call = (Call) o;

        return callLog.equals(call.callLog);

    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }
}
