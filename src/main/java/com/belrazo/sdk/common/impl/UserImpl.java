/*
 * Adapts a Member entity to the public User type. The constructor copies the entity's fields into
 * finals, so the getters return a snapshot, while the entity itself is kept for avatar lookup,
 * shared-chat queries, equality and parcelling. fetchAvatar answers from the stored picture when
 * there is one and otherwise asks the server. getSharedChats binds a contact interactor to this
 * member, converts the returned boards into chats and releases the interactor on both outcomes.
 * Only the id and object id survive a parcel round trip.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactApi;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserImpl implements User {

    private static final String logTag = UserImpl.class.getSimpleName();
    /**
     * The wrapped entity must be non-null, because the constructor, equals and hashCode all
     * dereference it.
     */
    private final Member userEntity;
    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;

    /**
     * Avatar picture; when empty the avatar is fetched from the server.
     */
    private final String avatarUrl;
    private final boolean myself;
    private final String email;
    private final String title;
    private final boolean online;

    /**
     * Exposes the log tag to other classes in this package.
     */
    static String getTag() {
        return logTag;
    }

    public UserImpl(Member user) {
        this.userEntity = user;
        this.uniqueId = user.getUniqueId();
        this.orgId = user.getGroupId();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.avatarUrl = user.getPicture();
        this.myself = user.isMyself();
        this.email = user.getEmail();
        this.title = user.getTitle();
        this.online = user.isTemporary();
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isMyself() {
        return myself;
    }

    @Override
    public void fetchAvatar(ApiCallback<String> callback) {
        // TextUtils.isEmpty covers both null and "", so a member without a picture always goes to
        // the server. A non-empty value is handed to the callback directly, on the caller's
        // thread.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Log.i(logTag, "fetchAvatar(), fetch avatar directly.");
            callback.onCompleted(this.avatarUrl);
        } else {
            Log.i(logTag, "fetchAvatar(), fetch avatar from server.");
            // The server lookup is keyed by the entity's object id and id, in that order.
            MethodWrapper.fetchAvatar(userEntity.getObjectId(), userEntity.getId(), callback);
        }
    }

    @Override
    public void getSharedChats(final ApiCallback<List<Chat>> callback) {
        Log.i(logTag, "getSharedChats() called with callback = {}", callback);
        final ContactApi contactsApi = InteractorFactory.getInstance().makeMemberProfileInteractor();
        // The interactor is bound to this member's entity before fetching and released inside the
        // callback, so every call makes and frees its own instance.
        contactsApi.bind(BinderSdk.getSdk(), getUserObject());
        contactsApi.fetchSharedBinders(new AsyncCallbacks.Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> binderList) {
                Log.i(logTag, "getSharedChats() done with result size = {}", binderList.size());
                contactsApi.release();
                List<Chat> resultList = new ArrayList<>();
                for (UserBoard binder : binderList) {
                    // Null entries and meet boards are skipped; for example, boards [chat, null,
                    // meet] give a list with one chat.
                    if (binder == null || binder.isMeet()) {
                        continue;
                    }
                    ChatImpl chat = new ChatImpl(binder);
                    resultList.add(chat);
                }
                callback.onCompleted(resultList);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                // The interactor is released before the error is reported, as on the success path,
                // and the message is then rebuilt from the converted code.
                contactsApi.release();
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    public Member getUserObject() {
        return userEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same runtime class, not just another User, and then compares the
        // wrapped entities, so equals and hashCode follow Member's own definitions.
        if (o == null || getClass() != o.getClass()) return false;
        UserImpl userImpl = (UserImpl) o;
        return userEntity.equals(userImpl.userEntity);
    }

    @Override
    public int hashCode() {
        return userEntity.hashCode();
    }

    @Override
    public String toString() {
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmail='" + email + '\'' +
                ", mTitle='" + title + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mIsOnline='" + online + '\'' +
                ", isMyself='" + myself + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two identifiers are written. CREATOR reads them back in the same order, so any
        // change here must be matched there.
        dest.writeString(userEntity.getId());
        dest.writeString(userEntity.getObjectId());
    }


    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            // The new Member has only the id and object id set, so the copied name, email, title
            // and flags come from a bare entity rather than from the original.
            Member member = new Member();
            member.setId(id);
            member.setObjectId(objectId);
            return new UserImpl(member);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };
}
