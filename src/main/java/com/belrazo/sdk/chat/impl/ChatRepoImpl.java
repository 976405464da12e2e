package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.GroupMemberApi;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes UserBoard entries as Chat objects; boards where isMeet() is true are left out of the
 * change callbacks and of getList.
 */
public class ChatRepoImpl implements ChatRepo {

    private static final String TAG = ChatRepoImpl.class.getSimpleName();
    /**
     * Created lazily by setOnChangedListener and set back to null by cleanup. The other operations
     * each build their own interactor per call instead of using this field.
     */
    private GroupMemberApi userBindersInteractor;

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Chat> listener) {
        Log.i(TAG, "setOnChangedListener() called with: OnRepoChangedListener = {}", listener);
        if (listener != null) {
            if (userBindersInteractor == null) {
                userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
            }
            // Every callback filters out meet boards and skips the listener entirely when nothing
            // remains, so the listener is never handed an empty list.
            GroupMemberApi.MemberListener listener1 = new GroupMemberApi.MemberListener() {
                @Override
                public void onMembersAdded(List<UserBoard> entities) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBoard entity : entities) {
                        if (!entity.isMeet()) {
                            chats.add(new ChatImpl(entity));
                        }
                    }
                    if (chats.size() > 0) {
                        listener.onCreated(chats);
                    }
                }

                @Override
                public void onMembersRemoved(List<UserBoard> entities) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBoard entity : entities) {
                        if (!entity.isMeet()) {
                            chats.add(new ChatImpl(entity));
                        }
                    }
                    if (chats.size() > 0) {
                        listener.onDeleted(chats);
                    }
                }

                @Override
                public void onMembersUpdated(List<UserBoard> entities) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBoard entity : entities) {
                        if (!entity.isMeet()) {
                            chats.add(new ChatImpl(entity));
                        }
                    }
                    if (chats.size() > 0) {
                        listener.onUpdated(chats);
                    }
                }
            };
            userBindersInteractor.addMemberListener(listener1);
            // Runs after addMemberListener, so the listener is already registered before the
            // listing starts.
            userBindersInteractor.listMembers(false, null);
        } else {
            if (userBindersInteractor != null) {
                userBindersInteractor.refresh();
            }
        }
    }

    @Override
    public List<Chat> getList() {
        Log.i(TAG, "getChats() called");
        List<Chat> chats = new ArrayList<>();
        List<UserBoard> userBinders = UserBinderUtils.getAllUserBinders();
        for (UserBoard userBinder: userBinders) {
            if (userBinder != null) {
                if (!userBinder.isMeet()) {
                    chats.add(new ChatImpl(userBinder));
                }
            }
        }
        Log.i(TAG, "getChats() returned: " + chats);
        return chats;
    }

    @Override
    public void cleanup() {
        if (userBindersInteractor != null) {
            userBindersInteractor.refresh();
            userBindersInteractor = null;
        }
    }

    /**
     * Creates a group chat
     */
    @Override
    public void createGroupChat(String topic, final ApiCallback<Chat> callback) {
        Log.i(TAG, "createGroupChat() called with: topic = {}, apiCallback = {}", topic, callback);
        GroupMemberApi userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.createBinder(topic, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                UserBoard binder = (UserBoard) result;
                Chat groupChat = new ChatImpl(binder);
                Log.i(TAG, "createGroupChat: success with chat = {}", groupChat);
                callback.onCompleted(groupChat);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createGroupChat: onError() called with: errorCode = {}, message = {}", errorCode, message);
                // The raw message is only logged. The callback gets the message derived from the
                // converted SDK code.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Starts an individual chat with a person.
     *
     * @param uniqueId    The unique id of the person.
     * @param orgId The organization id to which the person belongs.
     * @param callback  The api callback for getting result.
     */
    @Override
    public void startIndividualChat(String uniqueId, String orgId, final ApiCallback<Chat> callback) {
        Log.i(TAG, "startIndividualChat() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, callback);
        BinderInfoService userSettings = InteractorFactory.getInstance().makeMyProfileInteractor();
        String userId = userSettings.getSettings().getUserId();
        String oId = userSettings.getUrl();

        final InviteesVO inviteesVO = new InviteesVO();
        Map<String, List<String>> orgMap = new HashMap<>();
        List<String> userIds = new ArrayList<>();
        List<String> uniqueIds = new ArrayList<>();
        // With an org id the peer is keyed under that org; without one it goes to uniqueIds. For
        // example, orgId "A" and own url "A" give orgMap {A:[uniqueId, userId]}. orgId "A" and own
        // url "B" give {A:[uniqueId], B:[userId]}. An empty orgId with own url "B" gives uniqueIds
        // [uniqueId] and orgMap {B:[userId]}.
        if (!TextUtils.isEmpty(orgId)) {
            userIds.add(uniqueId);
            orgMap.put(orgId, userIds);
        } else {
            uniqueIds.add(uniqueId);
        }
        if (!TextUtils.isEmpty(oId)) {
            // oId is non-empty here, so a match means both users share one org. Reusing the peer's
            // list keeps both ids in one entry; a fresh list would replace the peer's entry under
            // the same key.
            if (TextUtils.equals(orgId, oId)) {
                // Add the userId into existing ArrayList object
                userIds.add(userId);
                orgMap.put(oId, userIds);
            } else {
                List<String> userList = new ArrayList<>();
                userList.add(userId);
                orgMap.put(oId, userList);
            }
        } else {
            uniqueIds.add(userId);
        }
        // Empty collections are left unset on the InviteesVO rather than set empty.
        if (!orgMap.isEmpty()) {
            inviteesVO.setOrgMap(orgMap);
        }
        if (!uniqueIds.isEmpty()) {
            inviteesVO.setUniqueIds(uniqueIds);
        }

        GroupMemberApi m = InteractorFactory.getInstance().makeUserBindersInteractor();
        m.resendInvites(inviteesVO, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                List<UserBoard> userBinders = (List<UserBoard>) result;
                // Only the first board is used when several come back. An empty list falls through
                // to inviteSingle with the same inviteesVO.
                if (!userBinders.isEmpty()) {
                    UserBoard userBinder = userBinders.get(0);
                    Chat chat = new ChatImpl(userBinder);
                    Log.i(TAG, "startIndividualChat: success with chat = {}", chat);
                    callback.onCompleted(chat);
                } else {
                    GroupMemberApi m = InteractorFactory.getInstance().makeUserBindersInteractor();
                    m.inviteSingle(inviteesVO, true, new AsyncCallbacks.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            UserBoard binder = (UserBoard) result;
                            Chat chat = new ChatImpl(binder);
                            Log.i(TAG, "startIndividualChat: success with chat = {}", chat);
                            callback.onCompleted(chat);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "startIndividualChat: onError() called with: errorCode = {}, message = {}", errorCode, message);
                            int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                            callback.onError(sdkErrorCode, sdkErrorMessage);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "startIndividualChat: retrieveConversations onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Decline chat invitation
     *
     * @param callback The callback
     */
    @Override
    public void declineChat(Chat chat, final ApiCallback<Void> callback) {
        // chat must be a ChatImpl. Any other Chat throws ClassCastException, and null fails at
        // getId() before anything is sent.
        Log.i(TAG, "declineChat() called with chat = {}. callback = {}", chat.getId(), callback);
        UserBoard userBinder = ((ChatImpl) chat).getUserBinder();
        GroupMemberApi groupMemberApi = InteractorFactory.getInstance().makeUserBindersInteractor();
        groupMemberApi.declineBinder(userBinder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "declineChat() success!");
                // The Void callback always completes with null.
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineChat() failed with errorCode = {}, errorMessage = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Accept chat invitation
     *
     * @param callback The callback
     */
    @Override
    public void acceptChat(Chat chat, final ApiCallback<Void> callback) {
        Log.i(TAG, "acceptChat() called with chat = {}. callback = {}", chat.getId(), callback);
        UserBoard userBinder = ((ChatImpl) chat).getUserBinder();
        GroupMemberApi groupMemberApi = InteractorFactory.getInstance().makeUserBindersInteractor();
        groupMemberApi.acceptBinder(userBinder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "acceptChat() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "acceptChat() failed with errorCode = {}, errorMessage = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }

    /**
     * Gets UserBinder with its binder id.
     *
     * @param id The binder id for the UserBinder.
     *
     * @return The Chat
     */
    @Override
    public Chat getChatById(String id) {
        // Returns null when no board is known for the id. Unlike getList, a meet board is not
        // filtered out here.
        UserBoard userBinder = UserBinderUtils.getUserBinder(id);
        if (userBinder == null) {
            return null;
        }
        return new ChatImpl(userBinder);
    }

    /**
     * Deletes or leaves a user binder.
     *
     */
    @Override
    public void deleteOrLeaveChat(Chat chat, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteOrLeaveChat() called with: chat = {}, apiCallback = {}", chat, callback);
        // The log above prints chat directly, so a null chat first fails here. Any non-ChatImpl
        // fails the cast.
        UserBoard userBinder = ((ChatImpl)chat).getUserBinder();
        GroupMemberApi m = InteractorFactory.getInstance().makeUserBindersInteractor();
        m.deleteBinder(userBinder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.i(TAG, "deleteOrLeaveChat: success");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteOrLeaveChat: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        });
    }
}
