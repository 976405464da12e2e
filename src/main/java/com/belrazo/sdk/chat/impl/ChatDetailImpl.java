/*
 * Provides the detail operations on one chat on top of a BinderInteractor: reading and changing
 * its description, topic and cover, changing or reading a member's access type, declining a sign
 * file, duplicating the chat, inviting, removing and listing members, and setting tags. Each
 * public operation first calls UserBinderUtils.loadBinder with the chat's id, and runs its real
 * request only in that load's success callback, mostly reading data from
 * binderInteractor.getBinder(). Errors from the load or the request are turned into SDK codes and
 * messages through ErrorCodeUtils before they reach the caller. Local checks report fixed codes
 * instead. The interactor and a UserBoard snapshot taken in the constructor are shared by all
 * calls, and cleanup releases the interactor.
 */
package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.BinderInteractor;
import com.belrazo.binder.model.service.UserCapManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Default implementation of ChatDetail.
 */
public class ChatDetailImpl implements ChatDetail {
    private static final String TAG = ChatDetailImpl.class.getSimpleName();

    /**
     * The chat whose id is passed to every loadBinder call. It must be a ChatImpl, because the
     * constructor and the invite path cast it to that class.
     */
    private final Chat chat;
    /**
     * One interactor per instance, shared by every operation. loadBinder runs against it first,
     * and the follow-up request and any member lookup then use the same interactor, so the two
     * steps work on one binder.
     */
    private final BinderInteractor binderInteractor;

    /**
     * Snapshot of the chat's UserBoard taken once in the constructor. The invite paths read it to
     * decide whether the member limit check applies. Because it is never refreshed here, the owner
     * flag and member list it holds are those from construction time.
     */
    private UserBoard userBinder;

    /**
     * Constructor
     *
     * @param chat the chat
     */
    public ChatDetailImpl(Chat chat) {
        // The chat is stored first because the UserBoard lookup below reads it through this field.
        this.chat = chat;
        // Each ChatDetailImpl gets its own interactor from the factory rather than sharing one
        // across chats. cleanup releases it.
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();

        // The cast throws ClassCastException for any Chat that is not a ChatImpl, so construction
        // fails early for such chats. A null UserBoard is allowed, and the invite paths check for
        // it.
        userBinder = ((ChatImpl) this.chat).getUserBinder();
    }

    @Override
    public void getChatDescription(ApiCallback<String> callback) {
        // Asynchronous: the description is delivered through callback once the binder for this
        // chat has loaded. Nothing is returned directly.
        Log.i(TAG, "getChatDescription() called with callback = {}", callback);

        // Every operation starts with this load so that binderInteractor holds the binder for
        // chat.getId() before any data is read from it or any change is sent.
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "getChatDescription() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        // The raw error code is mapped to an SDK code once for the code argument
                        // and again to pick the message. The message comes from the converted
                        // code, not from errorMessage, so the server's own text only reaches the
                        // log. The same mapping is used by every error branch in this class.
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "getChatDescription() loadBinder() success!");
                        // The description is read from binderInteractor.getBinder() rather than
                        // from the binder argument, so it reflects whatever binder the interactor
                        // holds after the load.
                        callback.onCompleted(binderInteractor.getBinder().getDescription());
                    }
                });

    }

    @Override
    public void getChatEmailAddress(ApiCallback<String> callback) {
        // Same load-then-read flow as getChatDescription, but it reports the binder's email
        // address.
        Log.i(TAG, "getChatEmailAddress() called with callback = {}", callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "getChatEmailAddress() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "getChatEmailAddress() loadBinder() success!");
                        // As with the description, the address comes from the interactor's binder,
                        // not from the loaded binder argument.
                        callback.onCompleted(binderInteractor.getBinder().getEmailAddress());
                    }
                });
    }

    @Override
    public void updateChatDescription(final String description, final ApiCallback<Void> callback) {
        // Two steps in order: load the binder, then send the new description. A failure in either
        // step ends the call with one onError and no onCompleted.
        Log.i(TAG, "updateChatDescription() called with new description = {}, callback = {}",
                description, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatDescription() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder response) {
                        Log.i(TAG, "updateChatDescription() loadBinder() success!");
                        // The description is sent only after the load succeeded, so the update
                        // targets the binder the interactor just loaded for this chat.
                        binderInteractor.updateDescription(description,
                                new ApiCallbacks.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        onSuccess(response);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "updateChatDescription() updateDescription() "
                                                + "failed, errorCode={}, message={}",
                                                errorCode, errorMessage);
                                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(
                                                errorCode), ErrorCodeUtils.
                                                convertToSDKErrorMessage(
                                                        ErrorCodeUtils.
                                                                convertToSDKErrorCode(errorCode)));
                                    }

                                    public void onSuccess(Void response) {
                                        Log.i(TAG, "updateChatDescription() updateDescription() "
                                                + "success!");
                                        // Passes the Void response straight through. Since Void
                                        // has no instances, the caller always receives null.
                                        callback.onCompleted(response);
                                    }
                                });
                    }
                });
    }

    @Override
    public void updateChatTopic(String topic, ApiCallback<Void> callback) {
        // The topic is changed by renaming the binder once it has loaded. The topic string is
        // passed on without any checks here.
        Log.i(TAG, "updateChatTopic() called with new topic = {}, callback = {}",
                topic, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatTopic() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder response) {
                        Log.i(TAG, "updateChatTopic() loadBinder() success!");
                        // renameBinder runs against the interactor's loaded binder, so this
                        // ordering after loadBinder is required for the rename to hit this chat.
                        binderInteractor.renameBinder(topic,
                                new ApiCallbacks.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        onSuccess(response);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "updateChatTopic() renameBinder() failed, "
                                                + "errorCode={}, message={}", errorCode,
                                                errorMessage);
                                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(
                                                errorCode), ErrorCodeUtils.
                                                convertToSDKErrorMessage(
                                                        ErrorCodeUtils.
                                                                convertToSDKErrorCode(errorCode)));
                                    }

                                    public void onSuccess(Void response) {
                                        Log.i(TAG, "updateChatTopic() renameBinder() success!");
                                        // Completes with an explicit null. The outcome matches
                                        // updateChatDescription, which forwards the Void response.
                                        callback.onCompleted(null);
                                    }
                                });
                    }
                });

    }

    @Override
    public void updateChatCover(String filePath, ApiCallback<Void> callback) {
        // Uploads a new cover image from filePath after the binder loads. The path is not checked
        // for existence or readability here, so any such problem surfaces through the upload's
        // error callback.
        Log.i(TAG, "updateChatCover() called with new filePath = {}, callback = {}",
                filePath, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateChatCover() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder response) {
                        Log.i(TAG, "updateChatCover() loadBinder() success!");
                        // The second argument is always null from this method. Only filePath and
                        // the callback vary per call.
                        binderInteractor.uploadBoardCover(filePath, null,
                                new ApiCallbacks.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        onSuccess(response);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "updateChatCover() updateChatCover() failed, "
                                                + "errorCode={}, message={}", errorCode,
                                                errorMessage);
                                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(
                                                errorCode), ErrorCodeUtils.
                                                convertToSDKErrorMessage(
                                                        ErrorCodeUtils.
                                                                convertToSDKErrorCode(errorCode)));
                                    }

                                    public void onSuccess(Void response) {
                                        Log.i(TAG, "updateChatCover() updateChatCover() "
                                                + "success!");
                                        // The caller learns of success only after the upload
                                        // request has completed, not when it was started.
                                        callback.onCompleted(null);
                                    }
                                });
                    }
                });
    }

    @Override
    public void declineSignFile(SignFile signFile, String reason,
                                final ApiCallback<Void> callback) {
        // signFile.getName() runs before any load, so a null signFile throws here synchronously
        // instead of reaching callback.onError.
        Log.i(TAG, "declineSignFile() called with new signFile = {}, reason = {}, callback = {}",
                signFile.getName(), reason, callback);
        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "declineSignFile() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "declineSignFile() loadBinder() success!");
                        // The SignFile must be a SignFileImpl, since the cast unwraps its
                        // underlying signature file. Any other implementation throws
                        // ClassCastException inside the load callback. The reason is passed as
                        // given, null included.
                        binderInteractor.declineSignatureFile(((SignFileImpl) signFile).getSignatureFile(), reason, new ApiCallbacks.Callback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                onSuccess(response);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "declineSignFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode), ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                            }

                            public void onSuccess(Void response) {
                                Log.i(TAG, "declineSignFile - onCompleted() called with: response = {}", response);
                                // Completes with null once the decline request succeeds. Errors
                                // take the usual ErrorCodeUtils mapping above.
                                callback.onCompleted(null);
                            }
                        });
                    }
                });
    }

    @Override
    public void updateUserAccessType(final User user, final Chat.MemberAccessType type,
                                final ApiCallback<Void> callback) {
        // Finds the member that matches the user among the loaded binder's members, maps the
        // access type to a numeric role and asks the interactor to change it. If no member
        // matches, no request is sent.
        Log.i(TAG, "updateUserAccessType() called with new user = {}, type = {}, callback = {}", user, type, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder response) {
                onBinderLoaded(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateUserAccessType() loadBinder() failed, errorCode={}, "
                        + "message={}", errorCode, errorMessage);
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
            }

            private void onBinderLoaded(Binder binder) {
                Log.i(TAG, "updateUserAccessType() loadBinder() success!");
                BoardMember bm = null;
                // The member list comes from the interactor's binder as it stood after loadBinder,
                // so members added elsewhere after that load are not seen.
                List<BoardMember> mlist = binderInteractor.getBinder().getMembers();
                // The first member that passes both equals checks is used, one on group id against
                // org id and one on unique id. Later matches are ignored.
                for (BoardMember member: mlist) {
                    // commons-lang3 StringUtils.equals is null-safe, so a user with a null org id
                    // matches a member whose group id is also null, and the same holds for unique
                    // ids.
                    if (org.apache.commons.lang3.StringUtils.equals(member.getGroupId(), user.getOrgId()) && org.apache.commons.lang3.StringUtils.equals(member.getUniqueId(), user.getUniqueId())) {
                        bm = member;
                        break;
                    }
                }
                // No matching member yields a failure without any server call. The code 7 and its
                // message are fixed here and are not run through ErrorCodeUtils.
                if (bm == null) {
                    Log.e(TAG, "updateUserAccessType() - the user is not found.");
                    callback.onError(7, "Some object related with the request is invalid");
                    return;
                }

                // The switch maps each access type to one role number: OWNER gives 300, EDITOR 200
                // and VIEWER 100. For example, type EDITOR sets role to 200 before
                // changeMemberRole is called. A type matching none of the three cases leaves role
                // at 0.
                int role = 0;
                switch (type) {
                    case OWNER:
                        role = 300;
                        break;
                    case EDITOR:
                        role = 200;
                        break;
                    case VIEWER:
                        role = 100;
                        break;
                }

                // The found BoardMember object itself is passed, not its ids, so the change
                // applies to that exact entry of the loaded binder.
                binderInteractor.changeMemberRole(bm, role, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateUserAccessType() change member role - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "updateUserAccessType - onCompleted() called");
                        callback.onCompleted(null);
                    }
                });
            }
        });
    }

    @Override
    public void duplicateChat(final String newName, final ApiCallback<Chat> callback) {
        // Creates a copy of this chat's binder under newName and returns it to the caller as a new
        // Chat.
        Log.i(TAG, "duplicateChat() called with new new name = {}, callback = {}",
                newName, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "duplicateChat() loadBinder() failed, errorCode={}, "
                                + "message={}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder response) {
                        Log.i(TAG, "duplicateChat() loadBinder() success!");
                        // duplicateBinder works from the binder the interactor just loaded, so the
                        // copy is of this chat, not of another binder the interactor may have held
                        // before.
                        binderInteractor.duplicateBinder(newName,
                                new ApiCallbacks.Callback<UserBoard>() {
                                    @Override
                                    public void onCompleted(UserBoard response) {
                                        onSuccess(response);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Log.e(TAG, "duplicateChat() duplicateBinder() failed, "
                                                + "errorCode={}, message={}", errorCode,
                                                errorMessage);
                                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(
                                                errorCode), ErrorCodeUtils.
                                                convertToSDKErrorMessage(
                                                        ErrorCodeUtils.
                                                                convertToSDKErrorCode(errorCode)));
                                    }

                                    public void onSuccess(UserBoard response) {
                                        Log.i(TAG, "duplicateChat() duplicateBinder() success!");
                                        // The returned UserBoard is wrapped in a fresh ChatImpl. A
                                        // ChatDetailImpl built for that new chat would create its
                                        // own interactor through the constructor above.
                                        callback.onCompleted(new ChatImpl(response));
                                    }
                                });
                    }
                });
    }

    @Override
    public void inviteMembers(final String orgId, final List<String> uniqueIds,
                              final ApiCallback<Void> callback) {
        // Public entry for inviting users of one org by unique id. All validation and the invite
        // itself happen in inviteUsersWithOrgId after the binder has loaded.
        Log.i(TAG, "inviteMembers() called with: orgId = {}, uniqueIds = {}, apiCallback = {}",
                orgId, uniqueIds, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "inviteMembers() load success.");
                        // Validation runs only after a successful load. So even an empty id list
                        // first costs a binder load, and a failed load is reported instead of the
                        // validation error.
                        inviteUsersWithOrgId(orgId, uniqueIds, callback);
                    }
                });
    }

    /**
     * Checks run in a fixed order and the first failure ends the call: individual chat, then empty
     * id list, then fetching user caps, then the member limit for owners, then the invite request.
     * Each failure reaches the callback once.
     */
    private void inviteUsersWithOrgId(final String orgId, final List<String> uniqueIds,
                                      final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteUsersWithOrgId() called with: orgId = {}, uniqueIds = {}, apiCallback = {}", orgId, uniqueIds, callback);
        // Individual chats take no invitations, so this is rejected with code 9 before any list or
        // network check.
        if (chat.isIndividualChat()) {
            Log.e(TAG, "inviteUsersWithOrgId: can't invite member for individual chat");
            callback.onError(9,
                    ErrorCodeUtils.convertToSDKErrorMessage(9));
            return;
        }

        // A null or empty list fails with code 7. This must come before the limit check, which
        // adds uniqueIds.size().
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            Log.e(TAG, "inviteUsersWithOrgId: no uniqueId specified.");
            callback.onError(7,
                    ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        // The limit check and the invite both run only inside this fetch's success path, so a
        // failed fetch ends the call with the mapped error and no invite is sent.
        UserCapManager.getInstance().fetchUserCap2(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                onSuccess(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteUsersWithOrgId: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
            }

            public void onSuccess(Void response) {
                // The member limit is checked only when the constructor snapshot exists and
                // reports ownership. Otherwise the invite goes straight to the server with no
                // local limit check.
                if (userBinder != null && userBinder.isOwner()) {
                    List<BoardMember> boardMembers = userBinder.getInnerBoard().getMembers();

                    int currMembers = 0;
                    for (BoardMember bm : boardMembers) {
                        if (StringUtils.isEqual(orgId, bm.getGroupId()))
                            continue;
                        for (String uniqueId: uniqueIds) {
                            if (StringUtils.isEqual(uniqueId, bm.getUniqueId()))
                                continue;
                            currMembers++;
                        }
                    }

                    // A maximum of zero or below turns the check off. Otherwise one slot is held
                    // back: with a maximum of 10, a count of 6 and 4 new ids, 10 is more than 9,
                    // so code 4 is reported and nothing is sent.
                    long maxUsers = UsageLimits.getBoardUsersMax();
                    if (maxUsers > 0 && (maxUsers - 1) < currMembers + uniqueIds.size()) {
                        Log.e(TAG, "inviteUsersWithOrgId: exceeded max user limit");
                        callback.onError(4,
                                ErrorCodeUtils.convertToSDKErrorMessage(4));
                        return;
                    }
                }

                // TextUtils.isEmpty treats null and "" alike. An org id that is set puts all ids
                // under that org in the org map, and one that is missing sends them as plain
                // unique ids.
                InviteesVO inviteesVO = new InviteesVO();
                if (!TextUtils.isEmpty(orgId)) {
                    Map<String, List<String>> invites = new HashMap<String, List<String>>();
                    invites.put(orgId, uniqueIds);
                    inviteesVO.setOrgMap(invites);
                } else {
                    inviteesVO.setUniqueIds(uniqueIds);
                }

                // Both branches above reach this same request with the same fixed arguments. Only
                // the contents of inviteesVO differ.
                binderInteractor.inviteWithOptions(inviteesVO, 200, null, true, true, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteUsersWithOrgId: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "inviteUsersWithOrgId success");
                        // Completes with null once the server accepts the invite, which is the
                        // only path in this method that calls onCompleted.
                        callback.onCompleted(null);
                    }
                });
            }
        });
    }

    @Override
    public void inviteMembers(final List<User> users, final ApiCallback<Void> callback) {
        // The log guards against a null list here. The real null or empty check happens in
        // inviteWithUsers after the binder has loaded.
        Log.i(TAG, "inviteMembers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteMembers: loadBinder onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "inviteMembers() load success.");
                        // As with the org id variant, validation runs only after the binder load
                        // succeeds.
                        inviteWithUsers(users, callback);
                    }
                });
    }

    /**
     * Invites users who may belong to different orgs by grouping their unique ids per org id. It
     * follows the same order as inviteUsersWithOrgId: list check, user cap fetch, owner-only limit
     * check, then the invite.
     */
    private void inviteWithUsers(final List<User> users, final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteWithUsers called with user size = {}, callback = {}", users == null ? 0 : users.size(), callback);

        // A null or empty user list fails with code 7 before any cap fetch or invite request.
        if (users == null || users.size() == 0) {
            Log.e(TAG, "inviteWithUsers invite members can not be null or empty!");
            callback.onError(7,
                    ErrorCodeUtils.convertToSDKErrorMessage(7));
            return;
        }

        ((ChatImpl) chat).getUserBinder();
        // As in the org id variant, the limit check and the invite wait for this fetch, and a
        // failed fetch ends the call with no invite sent.
        UserCapManager.getInstance().fetchUserCap2(new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                onSuccess(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "inviteWithUsers: fetchUserCap onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
            }

            public void onSuccess(Void response) {
                // The same owner-only gate as in inviteUsersWithOrgId, based on the UserBoard
                // snapshot taken in the constructor.
                if (userBinder != null && userBinder.isOwner()) {
                    List<BoardMember> boardMembers = userBinder.getInnerBoard().getMembers();

                    int currMembers = 0;
                    for (User user : users) {
                        for (BoardMember bm : boardMembers) {
                            if (!org.apache.commons.lang3.StringUtils.equals(user.getOrgId(), bm.getGroupId()) && !org.apache.commons.lang3.StringUtils.equals(user.getUniqueId(), bm.getUniqueId()))
                                currMembers++;
                        }
                    }

                    long maxUsers = UsageLimits.getBoardUsersMax();
                    // The same arithmetic as the org id variant: no check at zero or below, and
                    // one slot held back. Here the incoming count is the number of users.
                    if (maxUsers > 0 && (maxUsers - 1) < currMembers + users.size()) {
                        Log.e(TAG, "inviteWithUsers: exceeded max user limit");
                        callback.onError(4,
                                ErrorCodeUtils.convertToSDKErrorMessage(4));
                        return;
                    }
                }

                // Groups unique ids by org id. For example, users (o1,u1), (o1,u2) and (o2,u3)
                // give {o1:[u1,u2], o2:[u3]}. Order within each list follows the input list, and a
                // repeated user is added twice.
                final Map<String, List<String>> invites = new HashMap<String, List<String>>();
                for (User user : users) {
                    String orgId = user.getOrgId();
                    String uniqueId = user.getUniqueId();
                    // A HashMap accepts a null key, so users whose org id is null are grouped
                    // together under null rather than being dropped.
                    if (invites.keySet().contains(orgId)) {
                        List<String> mids = invites.get(orgId);
                        mids.add(uniqueId);
                    } else {
                        List<String> mids = new ArrayList<String>();
                        mids.add(uniqueId);
                        invites.put(orgId, mids);
                    }
                }

                InviteesVO inviteesVO = new InviteesVO();
                // Unlike the single-org path, this always uses the org map, even when some or all
                // org ids are null or empty.
                inviteesVO.setOrgMap(invites);

                binderInteractor.inviteWithOptions(inviteesVO, 200, null, true, true, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "inviteWithUsers: inviteMembers onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "inviteWithUsers success");
                        // onCompleted is reached only after the request succeeds. The limit and
                        // list checks above end the call early through onError.
                        callback.onCompleted(null);
                    }
                });
            }
        });
    }

    @Override
    public void removeMember(final String uniqueId, final String orgId,
                             final ApiCallback<Void> callback) {
        // Removes the one member whose unique id and group id both match after the binder loads. A
        // member that is not found is reported locally and no request is sent.
        Log.i(TAG, "removeMember() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder response) {
                onBinderLoaded(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "removeMember: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
            }

            private void onBinderLoaded(Binder binder) {
                Log.i(TAG, "removeMember() load success.");
                // The search covers the member list of the binder just loaded by the interactor.
                List<BoardMember> bmembers = binderInteractor.getBinder().getMembers();

                BoardMember member = null;
                for (BoardMember m : bmembers){
                    // Plain equals is called on uniqueId and orgId, so both must be non-null.
                    // Unlike updateUserAccessType, a null value here throws inside the load
                    // callback instead of matching a null field.
                    if (uniqueId.equals(m.getUniqueId()) && orgId.equals(m.getGroupId())) {
                        member = m;
                        break;
                    }
                }

                // No exact match gives code 7 with its mapped message, and no remove request is
                // made.
                if (member == null) {
                    Log.e(TAG, "removeMember: Can't find the member with uniqueId = {} and orgId = {}",
                            uniqueId, orgId);
                    callback.onError(7,
                            ErrorCodeUtils.convertToSDKErrorMessage(7));
                    return;
                }

                // The matched BoardMember object is handed over as-is, so the removal targets that
                // entry of the loaded binder.
                binderInteractor.removeMember(member, new ApiCallbacks.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "removeMember: onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    public void onSuccess(Void response) {
                        Log.i(TAG, "removeMember: success");
                        callback.onCompleted(null);
                    }
                });
            }
        });
    }

    @Override
    public void getMembers(final ApiCallback<List<ChatMember>> callback) {
        // Returns every member of the loaded binder wrapped as a ChatMember. This is a read-only
        // call that sends no change request.
        Log.i(TAG, "getMembers() called with: apiCallback = {}", callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "getMembers: loadBinder onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "getMembers() load success.");
                        // Reads from the interactor's binder after the load. A binder with no
                        // members gives an empty list through onCompleted, not an error.
                        List<BoardMember> bmlist = binderInteractor.getBinder().getMembers();
                        // A new list is built on each call and filled in the binder's member
                        // order, one ChatMemberImpl per BoardMember.
                        List<ChatMember> memberList = new ArrayList<>();
                        for (BoardMember m : bmlist) {
                            memberList.add(new ChatMemberImpl(m));
                        }

                        Log.i(TAG, "getMembers() with size = {}", memberList.size());
                        callback.onCompleted(memberList);
                    }
                });
    }

    @Override
    public void setTags(final Map<String, String> tags, final ApiCallback<Void> callback) {
        // Prefixes every tag key with "API_" and creates those tags on the loaded binder. The
        // values are passed unchanged.
        Log.i(TAG, "setTags() called with: tags = {}, apiCallback = {}", tags, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(),
                new ApiCallback<Binder>() {
                    @Override
                    public void onCompleted(Binder response) {
                        onBinderLoaded(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "setTags: loadBinder onError() called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                ErrorCodeUtils.convertToSDKErrorMessage(
                                        ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                    }

                    private void onBinderLoaded(Binder binder) {
                        Log.i(TAG, "setTags() load success.");
                        // The renaming works like this: {"priority":"high"} becomes
                        // {"API_priority":"high"}. An empty map still reaches createTags as an
                        // empty map. tags must be non-null, since its keys are read here inside
                        // the load callback.
                        Map<String, String> new_tags = new HashMap<>();
                        for (String key : tags.keySet()) {
                            String val = tags.get(key);
                            new_tags.put("API_" + key, val);
                        }
                        // The prefixed map is sent in one createTags call, so all tags from one
                        // setTags call go to the server together.
                        binderInteractor.createTags(new_tags, new ApiCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                onSuccess(response);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "setTags() createTags onError() called with: errorCode = {}, message = {}",
                                        errorCode, errorMessage);
                                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                                        ErrorCodeUtils.convertToSDKErrorMessage(
                                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
                            }

                            public void onSuccess(Void response) {
                                Log.i(TAG, "setTags() createTags success");
                                callback.onCompleted(null);
                            }
                        });
                    }
                });
    }

    /**
     * Reports the access type of the first member whose group id and unique id match the user, or
     * NONE if none does. It follows the same load-first pattern as the other methods.
     */
    public void getAccessTypeForUser(final User user, final ApiCallback<Chat.MemberAccessType> callback) {
        Log.i(TAG, "getAccessTypeForUser() called with: user = {}, apiCallback = {}", user, callback);

        UserBinderUtils.loadBinder(binderInteractor, chat.getId(), new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder response) {
                onBinderLoaded(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getAccessTypeForUser: loadBinder onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                callback.onError(ErrorCodeUtils.convertToSDKErrorCode(errorCode),
                        ErrorCodeUtils.convertToSDKErrorMessage(
                                ErrorCodeUtils.convertToSDKErrorCode(errorCode)));
            }

            private void onBinderLoaded(Binder binder) {
                Log.i(TAG, "getAccessTypeForUser() load success.");
                List<BoardMember> memberList = binderInteractor.getBinder().getMembers();

                // NONE is the result when the binder has no members or no member matches the user.
                Chat.MemberAccessType type = Chat.MemberAccessType.NONE;
                for (BoardMember m : memberList) {
                    // Both ids must match. Any member that differs in either id is skipped, and
                    // this comparison uses the project's StringUtils.isEqual, not the
                    // commons-lang3 one used elsewhere here.
                    if (!StringUtils.isEqual(m.getGroupId(), user.getOrgId()) || !StringUtils.isEqual(m.getUniqueId(), user.getUniqueId()))
                        continue;

                    // The first of the three flags found set, checked in this order, decides the
                    // type. A matching member with none of them set leaves the type at NONE.
                    if (m.isLimitedAccess()) {
                        type = Chat.MemberAccessType.OWNER;
                    } else if (m.isRestricted()) {
                        type = Chat.MemberAccessType.EDITOR;
                    } else if (m.isFullAccess()) {
                        type = Chat.MemberAccessType.VIEWER;
                    }

                    // Stops at the first matching member, so later duplicates of the same user
                    // never change the result.
                    break;
                }

                // The result is delivered only when a callback was given. The load error branch
                // above calls the callback without this check.
                if (callback != null) {
                    callback.onCompleted(type);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.release();
        }
    }
}
