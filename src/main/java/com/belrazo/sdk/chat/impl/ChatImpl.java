/*
 * Presents one UserBoard as a Chat. The constructor copies the board's display data into final
 * fields once, so every getter returns the values the board held at construction. The asynchronous
 * actions go back to the live board, or to interactors from InteractorFactory, and report through
 * the caller's ApiCallback. Their failures are converted into SDK error codes and messages by
 * ErrorCodeUtils. Equality and hashing follow the wrapped board. Parceling carries only the
 * board's id and object id, so a chat rebuilt from a parcel is built from a board holding just
 * those two values.
 */
package com.belrazo.sdk.chat.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatImpl implements Chat {

    private final static String TAG = Chat.class.getSimpleName();

    /**
     * The wrapped board. Every cached field below is read from it in the constructor, and it is
     * the only state that equals and hashCode consult.
     */
    private final UserBoard userBinder;

    private final String chatId;
    private final boolean individualChat;
    private final String topic;
    private final boolean isOwner;
    private final long lastFeedTimeStamp;
    private final int unreadFeedCount;
    private final String lastFeedContent;
    private final User lastFeedMember;
    private final List<User> latestUpdatedMembers;
    private final Category category;

    private final int totalTodosCount;
    private final int openTodosCount;
    private final int assignToMeTodosCount;
    private final boolean favorite;
    private final boolean mute;
    private final boolean external;
    private final boolean accepted;
    private final User owner;
    private final long createdTime;
    private final long signFilesCount;
    private final long myTurnSignFilesCount;

    /**
     * Builds a snapshot: all fields are final, so later changes to the board, including those made
     * by this class's own actions, do not show in the getters until a new ChatImpl is built.
     */
    public ChatImpl(UserBoard userBinder) {
        this.userBinder = userBinder;

        chatId = userBinder.getBoardId();
        individualChat = this.userBinder.isConversation();
        topic = BinderUtils.getDisplayName(this.userBinder);
        isOwner = this.userBinder.isOwner();
        // A last-feed timestamp of zero or below means no feed yet, so the creation time stands
        // in; for example, a timestamp of 0 with a creation time of 1000 reports 1000.
        lastFeedTimeStamp = this.userBinder.getLastFeedTimestamp() <= 0 ? this.userBinder
                .getCreatedTime() : this.userBinder.getLastFeedTimestamp();
        unreadFeedCount = this.userBinder.getFeedUnreadCount();
        lastFeedContent = FeedMessageUtils.getFeedMessage(this.userBinder);
        lastFeedMember = DataMapper.getLastFeedMember(this.userBinder);
        latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(this.userBinder);
        category = DataMapper.getCategory(this.userBinder);
        totalTodosCount = this.userBinder.getTotalTodos();
        openTodosCount = this.userBinder.getTotalOpenTodos();
        // The assigned-to-me count is read from the board's inner-board count as it stands.
        assignToMeTodosCount = this.userBinder.getInnerBoardCount();
        favorite = this.userBinder.isFavorite();
        // Only push notification level 0 reads as unmuted; any other level, positive or negative,
        // reports the chat as muted.
        mute = this.userBinder.getPushNotificationLevel() != 0;
        external = this.userBinder.isExternal();
        // The chat counts as accepted only when the board status is exactly 0.
        accepted = this.userBinder.getStatus() == 0;
        // The owner is wrapped in a UserImpl once here, so getOwner returns the same instance on
        // every call.
        owner = new UserImpl(this.userBinder.getOwner());
        createdTime = this.userBinder.getCreatedTime();
        signFilesCount = this.userBinder.getBoardTotalSignatures();
        myTurnSignFilesCount = this.userBinder.getUserBoardWaitingSignatures();
    }

    public UserBoard getUserBinder() {
        return userBinder;
    }

    @Override
    public ChatDetail getChatDetail() {
        // A new ChatDetailImpl is built on each call, with this chat passed in.
        return new ChatDetailImpl(this);
    }

    @Override
    public String getId() {
        return chatId;
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTimeStamp;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public void fetchCover(final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchCover() called with: apiCallback = {}", apiCallback);

        // One callback serves both branches at the end of the method. A string result is the cover
        // path, an int result is a failure, and progress reports are ignored.
        final Entity.PropertyCallback propertyCallback = new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String property, String result) {
                Log.i(TAG, "fetchCover() completed with result = {}", result);
                // An empty result means the board has no cover of its own, so CoverLoader is asked
                // for a default before the caller hears back.
                if (TextUtils.isEmpty(result)) {
                    // There isn't any cover for this binder. Use the default one instead.
                    CoverLoader.getInstance().loadCover(new Entity.PropertyCallback() {
                        @Override
                        public void onStringPropertyChanged(String property, String coverName) {
                            // If CoverLoader also yields an empty name, the bundled drawable is
                            // written to the cache and that file's path is returned instead.
                            String filePath = TextUtils.isEmpty(coverName) ? saveDefaultCover() : coverName;
                            apiCallback.onCompleted(filePath);
                        }

                        @Override
                        public void onLongPropertyChanged(String property, long downloadSize, long totalSize) {
                        }

                        // If CoverLoader fails, the caller still gets onCompleted rather than
                        // onError, carrying the original result, which is empty on this path.
                        @Override
                        public void onIntPropertyChanged(String property, int resultCode, String errorMessage) {
                            // Just return original cover.
                            apiCallback.onCompleted(result);
                        }
                    });
                } else {
                    apiCallback.onCompleted(result);
                }
            }

            @Override
            public void onLongPropertyChanged(String property, long downloadSize, long totalSize) {

            }

            @Override
            public void onIntPropertyChanged(String property, int errCode, String errorMessage) {
                Log.e(TAG, "fetchCover() failed with errorCode = {}, error message = {}", errCode, errorMessage);
                // The raw code is converted first, and the message is derived from the converted
                // code, not from the server's message.
                int code = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(code);

                apiCallback.onError(code, message);
            }
        };

        // A conversation with exactly two members shows the other person's picture. The loop stops
        // at the first member that is not the current user. Any other case, such as a group chat
        // or a conversation with one member, uses the board's own cover.
        if (getUserBinder().isConversation() && getUserBinder().getTotalMembers() == 2) {
            Log.i(TAG, "fetchCover() for 1-1 chat with 2 members");
            Collection<BoardMember> members = getUserBinder().getInnerBoard().getMembers();
            for (BoardMember member : members) {
                if (!member.isMyself()) {
                    member.uploadPicture(propertyCallback);
                    break;
                }
            }
        } else {
            Log.i(TAG, "fetchCover() for 1-1 chat with 1 members or for chat");
            getUserBinder().uploadCover(propertyCallback);
        }
    }

    @Override
    public void markAsRead(final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsRead() called with: apiCallback = {}", apiCallback);

        // Only the server-side badge is cleared; unreadFeedCount in this object keeps its
        // constructor value.
        getUserBinder().clearUnreadBadge(new AsyncCallbacks.Callback<Void>() {
            // Not an override; onCompleted below forwards to it, and the caller always receives
            // null on success.
            public void handleSuccess(Void v) {
                Log.i(TAG, "markAsRead: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onCompleted(Void v) {
                handleSuccess(v);
            }

            @Override
            public void onError(int errCode, String errorMessage) {
                Log.e(TAG, "markAsRead: onError() called with: errorCode = {}, message = {}", errCode, errorMessage);
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, error);
            }
        });
    }

    @Override
    public void markAsFavorite(boolean isFavorite, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", isFavorite, apiCallback);

        // Same interactor call as setFavorite. The cached favorite flag is not updated here.
        InteractorFactory.getInstance().makeUserBindersInteractor().
            markBinderAsFavorite(getUserBinder(), isFavorite, new AsyncCallbacks.Callback<Void>() {
                public void handleSuccess(Void v) {
                    Log.i(TAG, "markAsFavorite() success!");
                    apiCallback.onCompleted(null);
                }

                @Override
                public void onCompleted(Void v) {
                    handleSuccess(v);
                }

                @Override
                public void onError(int errCode, String errorMessage) {
                    Log.e(TAG, "markAsFavorite: onError() called with: errorCode = {}, message = {}", errCode, errorMessage);
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, error);
                }
            });
    }

    @Override
    public Map<String, String> getTags() {
        Log.i(TAG, "getTags() called.");

        // Tag names that start with "API_" have that prefix removed; for example "API_color" with
        // value "red" yields color → red. Other names are kept as they are. Entries whose name or
        // value is null are skipped. Since this is a HashMap, a later tag whose key matches an
        // earlier one replaces it, so "API_x" and "x" collapse to one entry for x.
        Map<String, String> tags = new HashMap<>();
        for (Tag tag : userBinder.getTags()) {
            try {
                String key = tag.getName();
                if (key != null && key.startsWith("API_")) {
                    // The name starts with "API_", so indexOf returns 0 and substring(4) keeps
                    // everything after the prefix.
                    key = key.substring(key.indexOf("API_") + 4);
                }
                String value = tag.getValue();
                if (key != null && value != null) {
                    tags.put(key, value);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        return tags;
    }

    /**
     * Not part of the Chat interface; it does the same favorite update as markAsFavorite through
     * the same interactor.
     */
    public void setFavorite(boolean favorite, final ApiCallback<Void> callback) {
        Log.i(TAG, "setFavorite() called with favorite = {}, callback = {}.", favorite, callback);
        InteractorFactory
            .getInstance()
            .makeUserBindersInteractor()
            .markBinderAsFavorite(userBinder, favorite, new AsyncCallbacks.Callback<Void>() {
                public void handleSuccess(Void v) {
                    Log.i(TAG, "setFavorite() success!");
                    callback.onCompleted(null);
                }

                @Override
                public void onCompleted(Void v) {
                    handleSuccess(v);
                }

                @Override
                public void onError(int errCode, String errorMessage) {
                    Log.e(TAG, "setFavorite() success: errorCode = {}, message = {}", errCode, errorMessage);
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, error);
                }
            });
    }

    @Override
    public void setMute(boolean mute, final ApiCallback<Void> callback) {
        Log.i(TAG, "setMute() called with mute = {}, callback = {}.", mute, callback);
        InteractorFactory
            .getInstance()
            .makeUserBindersInteractor()
            .mute(userBinder, mute, new AsyncCallbacks.Callback<Void>() {
                public void handleSuccess(Void v) {
                    Log.i(TAG, "setMute() success!");
                    callback.onCompleted(null);
                }

                @Override
                public void onCompleted(Void v) {
                    handleSuccess(v);
                }

                @Override
                public void onError(int errCode, String errorMessage) {
                    Log.e(TAG, "setMute() success: errorCode = {}, message = {}", errCode, errorMessage);
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, error);
                }
            });
    }

    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> callback) {
        // category.getName() is called while logging, so a null category throws here, before any
        // request is made.
        Log.i(TAG, "moveChatTo() called with chat = {}, category = {},  callback = {}",
                getTopic(), category.getName(), callback);
        // The cast requires the category to be a CategoryImpl; any other Category implementation
        // throws ClassCastException.
        BoardCategory boardCategory = ((CategoryImpl) category).getUserCategory();
        InteractorFactory
            .getInstance()
            .makeUserCategoriesInteractor()
            .updateItem(getUserBinder(), boardCategory, new AsyncCallbacks.Callback<Void>() {
                public void handleSuccess(Void v) {
                    Log.i(TAG, "moveToCategory() success.");
                    callback.onCompleted(null);
                }

                @Override
                public void onCompleted(Void v) {
                    handleSuccess(v);
                }

                @Override
                public void onError(int errCode, String errorMessage) {
                    Log.e(TAG, "moveToCategory() failed with errorCode = {}, errorMessage = {}", errCode, errorMessage);
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                    String error = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, error);
                }
            });
    }

    /**
     * Writes the bundled default cover image to a fixed file in the app cache and returns its
     * path. The image is written once and reused on later calls.
     */
    private String saveDefaultCover() {
        Resources res = SdkDelegate.getContext().getResources();
        String filePath = SdkDelegate.getContext().getCacheDir().getPath() + "/default_binder_cover.png";
        File blogFalse = new File(filePath);
        // An existing file is returned as is, without checking its content.
        if (blogFalse.exists()) {
            return filePath;
        }

        // The quality argument 100 does not matter here, because PNG is lossless and
        // Bitmap.compress ignores quality for lossless formats.
        Bitmap defaultCover = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(blogFalse);
            defaultCover.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        } finally {
            // The stream is closed in finally so it is released even after a failed write; a
            // failure to close is swallowed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { /* ignore */ }
            }
        }
        return filePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so an instance of a subclass is never equal to a plain
        // ChatImpl.
        if (o == null || getClass() != o.getClass()) return false;

        ChatImpl chat = (ChatImpl) o;

        // Two wrappers around equal boards are equal even if their snapshots were taken at
        // different times and differ.
        return userBinder.equals(chat.userBinder);

    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    @Override
    public String toString() {
        // Lists only a subset of the cached fields.
        return "Chat{" +
                "mId='" + chatId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + isOwner +
                ", mLastFeedTimeStamp=" + lastFeedTimeStamp +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are written, and createFromParcel must read them back in this same
        // order.
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            final String binderId = source.readString();
            final String binderObjectId = source.readString();
            // The rebuilt board carries only the two ids, and the ChatImpl constructor then
            // derives all of its cached fields from this sparse board.
            UserBoard userBinder = new UserBoard();
            userBinder.setId(binderId);
            userBinder.setObjectId(binderObjectId);
            return new ChatImpl(userBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
