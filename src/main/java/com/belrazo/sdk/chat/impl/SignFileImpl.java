/*
 * Wraps a SignatureFile as an SDK SignFile and works out its signees, pending signee, owner, state
 * and decline details once in the constructor, so those getters return stored values. The
 * per-signee getters instead search the file's signee list on every call, matching by unique id
 * and org id, and throw IllegalArgumentException for a user who is not a signee. Parceling writes
 * only the file's id and object id, and reading rebuilds a SignatureFile from those two ids and
 * runs the same constructor on it.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The default implementation of SignFile.
 *
 */
public class SignFileImpl extends FileImpl implements SignFile {

    private final SignatureFile signatureFile;
    private final User owner;
    private final SignFileState state;
    private final String declineReason;
    private final long declineTime;
    private final List<User> allSignees;
    private final User currentSignee;

    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        // This field must be set before the helper calls below, because each of them reads
        // signatureFile.
        this.signatureFile = signatureFile;

        allSignees = buildAllSignees();
        // This is null when the file has no pending signee, because toUser maps a null Signee to
        // null.
        currentSignee = toUser(signatureFile.getPendingSignee());
        owner = new UserImpl(signatureFile.getCreatorActor());

        state = SignFileState.valueOf(signatureFile.getStatus());
        // The reason and the time both come from the same signee, the first one with status 3 in
        // loadSignees order; when there is none, the reason is empty and the time is -1.
        declineReason = findDeclineReason();
        declineTime = findDeclineTime();
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    @Override
    public FileSigneeState getStateForSignee(User signee) {
        Signee se = findSignee(signee);
        if (se == null) {
            throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId() + ", OrgId=" + signee.getOrgId()
                    + "] is not signee!");
        }
        // The state is read from the signee on each call rather than cached, and its integer
        // status is converted by FileSigneeState.valueOf.
        return FileSigneeState.valueOf(se.getSigningStatus());
    }

    @Override
    public long getUpdatedTimeForSignee(User signee) {
        Signee se = findSignee(signee);
        if (se == null) {
            throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId() + ", OrgId=" + signee.getOrgId()
                    + "] is not signee!");
        }
        return se.getUpdatedTime();
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is the standard value.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // createFromParcel reads id and then objectId, so the write order here has to match.
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel source) {
            SignFileImpl ret = null;
            String id = source.readString();
            String objectId = source.readString();
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(id);
            signatureFile.setObjectId(objectId);

            // The signees, owner and state are all derived from whatever this rebuilt entity
            // returns, since only the two ids were carried across.
            ret = new SignFileImpl(signatureFile);
            return ret;
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return new SignFileImpl[size];
        }
    };

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    private User toUser(Signee signee) {
        return signee == null ? null : new UserImpl(signee.getActor());
    }

    private String findDeclineReason() {
        Signee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getMessage();
        }
        return "";
    }

    private long findDeclineTime() {
        Signee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getUpdatedTime();
        }
        return -1;
    }

    private Signee findDeclinedSignee() {
        List<Signee> signees = signatureFile.loadSignees();
        for (Signee candidate : signees) {
            // signing status 3 is the declined state
            if (candidate.getSigningStatus() == 3) {
                return candidate;
            }
        }
        return null;
    }

    private List<User> buildAllSignees() {
        List<User> allSignees = new ArrayList<>();
        List<Signee> signees = signatureFile.loadSignees();
        for (Signee signee : signees) {
            allSignees.add(toUser(signee));
        }
        return allSignees;
    }

    /**
     * A signee matches when its actor's unique id equals the user's and the org ids agree, with
     * null and empty treated alike. A user org that is empty matches a null member group id, org A
     * does not match group B, and an empty user org never matches a non-empty group. The first
     * match in list order is returned.
     */
    private Signee findSignee(User user) {
        List<Signee> signees = signatureFile.loadSignees();
        String userOrgId = user.getOrgId();
        for (Signee signee : signees) {
            Member member = signee.getActor();
            String memberOrgId = member.getGroupId();
            if (member.getUniqueId().equals(user.getUniqueId())) {
                if (StringUtils.isEmpty((CharSequence) userOrgId) && StringUtils.isEmpty((CharSequence) memberOrgId))
                    return signee;
                else if (!StringUtils.isEmpty((CharSequence) userOrgId) && userOrgId.equals(memberOrgId))
                    return signee;
            }
        }
        return null;
    }
}
