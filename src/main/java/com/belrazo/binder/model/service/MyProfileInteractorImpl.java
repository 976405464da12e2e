/*
 * Keeps the signed-in user's profile state and sends that user's profile, organisation, tag,
 * personal-room and account requests through the SDK client. A single lazily created instance
 * subscribes once to the user's update stream and to the user's tag list. Pushed events reach
 * handleUserUpdated, which passes them to registered listeners, records the upgrade state, and
 * completes organisation callbacks that were held back until the user had a group id. Most request
 * methods build a Request with a fresh random id, target the current user id, and map SUCCESS to
 * onCompleted and any other status to onError with the response's code and description. Getters
 * read a cached OrgUser or SDK properties synchronously. startUpgrade tears the subscriptions down
 * and drops the instance, so the next getInstance builds a new one.
 */
package com.belrazo.binder.model.service;

import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileInteractorImpl implements BinderInfoService {
    private static final String TAG = MyProfileInteractorImpl.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads; startUpgrade sets it back to null.
     */
    private static volatile BinderInfoService instance;
    /**
     * Registered listeners, kept free of duplicates by addListener. Every change to this list and
     * every loop over it in this class holds the monitor of this object.
     */
    private List<BinderInfoService.BinderEventListener> listeners;
    /**
     * Request ids of the user and tag subscriptions. unsubscribeAll replays each one as an
     * UNSUBSCRIBE_USER request and then empties the list.
     */
    private List<String> subscriptionTokens;
    private SdkApi sdkClient;
    /**
     * Cache filled only by getSettings. The two download methods read the field directly and stop
     * early while it is still null.
     */
    private OrgUser currentUser;
    /**
     * Starts at NONE. Only the pushed upgrade events move it, to UPGRADING or to
     * UPGRADE_COMPLETED.
     */
    private BinderInfoService.UpgradeState upgradeState = BinderInfoService.UpgradeState.NONE;
    /**
     * Guards refresh so that the user and tag subscriptions are sent only once; unsubscribeAll
     * clears it so they can be sent again.
     */
    private boolean isSubscribed;
    /**
     * Tags of the current user, keyed by tag id. LinkedHashMap keeps first-insertion order, and
     * getMembers returns entries in that order.
     */
    private HashMap<String, ConversationEvent> tagMap;
    /**
     * Maps a meet key to the request id of its personal meet room subscription. fetchBinder reuses
     * a stored id, and setName uses the same id to unsubscribe and cancel.
     */
    private Map<String, String> meetKeyToRoomId;
    /**
     * Callbacks of organisation requests that succeeded while the user had no group id yet. They
     * are completed and cleared when a SUBCRIBE_ORG_CHANGED event arrives, and entries may be
     * null.
     */
    private List<ApiCallbacks.Callback<Void>> pendingOrgCallbacks = new ArrayList<>();

    /**
     * The SDK client is read first because refresh needs its user id. The collections must exist
     * before refresh runs, since the subscriptions register callbacks that fill tagMap and loop
     * over listeners.
     */
    private MyProfileInteractorImpl() {
        sdkClient = BinderSdk.getSdk();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", sdkClient.getUserId());
        listeners = new ArrayList<>();
        subscriptionTokens = new ArrayList<>();
        tagMap = new LinkedHashMap<>();
        meetKeyToRoomId = new HashMap<>();
        refresh();
    }

    /**
     * Lazily builds the single instance with double-checked locking. refresh runs on every call,
     * outside the lock, so a user id that was empty at construction still gets subscribed on a
     * later call; once subscribed, refresh sends nothing.
     */
    public static BinderInfoService getInstance() {
        BinderInfoService result = instance;
        if (result == null) {
            synchronized (MyProfileInteractorImpl.class) {
                result = instance;
                if (result == null) {
                    result = new MyProfileInteractorImpl();
                    instance = result;
                }
            }
        }
        result.refresh();
        return result;
    }

    /**
     * Adding a listener that is already registered has no effect, so each listener receives each
     * event once.
     */
    @Override
    public synchronized void addListener(BinderInfoService.BinderEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(BinderInfoService.BinderEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Subscribes to the personal meet room for meetKey. A repeated call for the same key reuses
     * the stored request id rather than creating another. On success the callback gets a Binder
     * whose object id is only the board_id; a success with no data calls no callback at all.
     */
    @Override
    public void fetchBinder(String meetKey, final ApiCallbacks.Callback<Binder> callback) {
        // StringUtils.isEmpty treats null and empty alike, so a key with no mapping gets a new
        // UUID, and that UUID is stored before the request is sent.
        String requestId = meetKeyToRoomId.get(meetKey);
        if (StringUtils.isEmpty(requestId)) {
            requestId = UUID.randomUUID().toString();
            meetKeyToRoomId.put(meetKey, requestId);
        }

        Request request = new Request("SUBSCRIBE_PERSONAL_MEET_ROOM");
        request.setRequestId(requestId);
        request.addParam("meet_key", meetKey);

        Log.d(TAG, "subscribeMeetRoom: req={}", request);

        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        Binder binder = new Binder();
                        binder.setObjectId(boardId);

                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Ends the personal meet room subscription for meetKey. It sends
     * UNSUBSCRIBE_PERSONAL_MEET_ROOM under the subscription's own request id, cancels that id
     * locally, and forgets the mapping. A key with no stored id is ignored, so a second call does
     * nothing.
     */
    @Override
    public void setName(String meetKey) {
        String requestId = meetKeyToRoomId.get(meetKey);
        if (!StringUtils.isEmpty(requestId)) {
            Request request = new Request("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            request.setRequestId(requestId);
            request.addParam("meet_key", meetKey);
            // send the unsubscribe request and drop the local subscription
            sdkClient.sendRequest(request, null);
            sdkClient.cancelRequest(requestId);
            // Removing the mapping makes the next fetchBinder for this key generate a new request
            // id.
            meetKeyToRoomId.remove(meetKey);
        }
    }

    /**
     * Releases this instance. It drops the listeners, ends the user and tag subscriptions, ends
     * the personal meet room subscription when a personal room exists, and clears the singleton so
     * the next getInstance constructs and subscribes a new object. Callers still holding this
     * object keep an instance with no listeners and no subscriptions.
     */
    @Override
    public synchronized void startUpgrade() {
        Log.d(TAG, "release");
        listeners.clear();
        unsubscribeAll();
        UserBoard userBoard = getOwner();
        if (userBoard != null) {
            setName(userBoard.getMeetSessionKey());
        }
        instance = null;
    }

    /**
     * Sends first name, last name and phone number together in one UPDATE_ME request; the values
     * go to addParam exactly as passed. On success the callback receives null.
     */
    @Override
    public void updateMemberRole(String firstname, String lastName,
                                 String phone, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        // The current id from getUserId is the target. The same pattern is used for every
        // UPDATE_ME style request below.
        request.setTargetId(sdkClient.getUserId());
        request.addParam("first_name", firstname);
        request.addParam("last_name", lastName);
        request.addParam("phone_number", phone);
        Log.d(TAG, "updateUserInfo(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * UPDATE_ME carrying only initials_text, with the same success and error mapping as the other
     * UPDATE_ME calls.
     */
    @Override
    public void removeMember(String initialsText, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("initials_text", initialsText);
        Log.d(TAG, "updateUserInitials(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * UPDATE_ME that sets only the title parameter.
     */
    @Override
    public void renameFile(String title, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("title", title);
        Log.d(TAG, "updateJobTitle(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Changes the email through UPDATE_ME_EMAIL. A null or empty email throws
     * IllegalArgumentException before any request is built, while several methods below only log
     * and return in that case.
     */
    @Override
    public void unlink(String email, final ApiCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        Request request = new Request("UPDATE_ME_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("email", email);
        Log.d(TAG, "updateUserEmail(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });

    }

    /**
     * Sends the three local thumbnail paths (1x, 2x and 4x) in one UPDATE_ME_UPDATE_THUMBNAIL
     * request for the current user.
     */
    @Override
    public void changeRole(String thumbLocalPath, String thumb2XLocalPath, String thumb4XLocalPath,
                           final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_UPDATE_THUMBNAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("thumbnail_path", thumbLocalPath);
        request.addParam("thumbnail2x_path", thumb2XLocalPath);
        request.addParam("thumbnail4x_path", thumb4XLocalPath);
        Log.d(TAG, "updateUserProfilePicture(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME_CLEAR_THUMBNAIL for the current user with no parameters.
     */
    @Override
    public void commit(final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_CLEAR_THUMBNAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "clearUserProfilePicture(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends RESEND_VERIFY_EMAIL for the current user; success completes with null.
     */
    @Override
    public void delete(final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("RESEND_VERIFY_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "resendEmailConfirmation(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends GROUP_ACCEPT for the group id passed in url. An empty url logs and returns without
     * calling the callback. The request targets the user's current group id only when one is
     * already set.
     */
    @Override
    public void mute(String url, final ApiCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "acceptOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        Request request = new Request("GROUP_ACCEPT");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getUrl())) {
            request.setTargetId(getUrl());
        }
        request.addParam("id", url);
        Log.d(TAG, "acceptOrgInvitation(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // getUrl is read again here, at response time. If the user still has no group
                    // id, completion is deferred: the callback joins pendingOrgCallbacks and runs
                    // when handleUserUpdated sees SUBCRIBE_ORG_CHANGED.
                    if (StringUtils.isNotEmpty(getUrl())) {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    } else {
                        pendingOrgCallbacks.add(callback);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends GROUP_DECLINE with the same input check and targeting as mute. Unlike mute, a success
     * completes at once and is never deferred.
     */
    @Override
    public void unmute(String url, final ApiCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "declineOrgInvitation(), <groupId> cannot be empty!");
            return;
        }
        Request request = new Request("GROUP_DECLINE");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getUrl())) {
            request.setTargetId(getUrl());
        }
        request.addParam("id", url);
        Log.d(TAG, "declineOrgInvitation(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends GROUP_ADD_MEMBER. Null invitees log and return without a callback. Emails and user ids
     * are each added only when non-null, so a value object with both null sends a request with no
     * member parameters.
     */
    @Override
    public void inviteMembers(InviteesVO invitees, final ApiCallbacks.Callback<Void> callback) {
        if (null == invitees) {
            Log.w(TAG, "inviteOrgMembers(), <invitees> cannot be null!");
            return;
        }
        Request request = new Request("GROUP_ADD_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        if (StringUtils.isNotEmpty(getUrl())) {
            request.setTargetId(getUrl());
        }
        if (null != invitees.getEmails()) {
            request.addParam("emails", invitees.getEmails());
        }
        if (null != invitees.getUserIds()) {
            request.addParam("user_ids", invitees.getUserIds());
        }
        Log.d(TAG, "inviteOrgMembers(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends CREATE_GROUP with name and plan code and no target. Success completes at once only
     * when the user already has a group id; otherwise the callback waits in pendingOrgCallbacks
     * for SUBCRIBE_ORG_CHANGED.
     */
    @Override
    public void updateMember(String name, String planCode, final ApiCallbacks.Callback<Void>
            callback) {
        Request request = new Request("CREATE_GROUP");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("name", name);
        request.addParam("plan_code", planCode);
        Log.d(TAG, "createOrg(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (StringUtils.isEmpty(getUrl())) {
                        pendingOrgCallbacks.add(callback);
                    } else {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends LOGOUT. The returned 0 is fixed and carries no count; the outcome arrives only through
     * the callback.
     */
    @Override
    public int getCount(final ApiCallbacks.Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("LOGOUT");
        request.setRequestId(requestId);
        Log.d(TAG, "logout(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        return 0;
    }

    /**
     * Behaves like getCount but sends the LOGOUT_WITH_NOFITICATION request type, and also always
     * returns 0.
     */
    @Override
    public int countMembers(final ApiCallbacks.Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("LOGOUT_WITH_NOFITICATION");
        request.setRequestId(requestId);
        Log.d(TAG, "logout(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        return 0;
    }

    /**
     * Every profile getter below goes through this method, so after a change of user each of them
     * reads from the rebuilt object.
     */
    @Override
    public OrgUser getSettings() {
        // The cached user object is rebuilt when none exists or when its user id differs from the
        // current id from getUserId. After a change of user, callers therefore get a new
        // object, and state held on the old one is not carried over.
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdkClient.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new OrgUser();
            currentUser.setObjectId(sdkClient.getUserId());
        }
        return currentUser;
    }

    /**
     * Reports the cached user's guest flag.
     */
    @Override
    public boolean isLocked() {
        return getSettings().isGuest();
    }

    /**
     * Returns the group name held on the cached user.
     */
    @Override
    public String getOwnerId() {
        return getSettings().getGroupName();
    }

    /**
     * Reads the alias property of the user's group from the SDK. When the user has no group id it
     * logs and returns null without asking the SDK.
     */
    @Override
    public String getTitle() {
        String groupId = getUrl();
        if (TextUtils.isEmpty(groupId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }

        return sdkClient.getPropertyStringValue(groupId, "", "alias");
    }

    /**
     * Reads org_member_alias stored on the current user, with no group check. getPersonalUrl and
     * getThumbnail use it only when getTitle is also non-empty.
     */
    @Override
    public String getDescription() {
        return sdkClient.getPropertyStringValue(sdkClient.getUserId(), "",
                "org_member_alias");
    }

    /**
     * Sends UPDATE_GROUP_MEMBER_ALIAS for the current user. Without a group id it logs and
     * returns, and the callback is not called.
     */
    @Override
    public void hide(final String alias, final ApiCallbacks.Callback<Void> callback) {
        if (TextUtils.isEmpty(getUrl())) {
            Log.w(TAG, "setOrgUserAlias: not an org user!");
            return;
        }

        Request request = new Request("UPDATE_GROUP_MEMBER_ALIAS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("alias", alias);
        Log.d(TAG, "setOrgUserAlias: req={}", request);

        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Returns the user's group id. A null or empty value means the user is not an org member, and
     * many methods here branch on that.
     */
    @Override
    public String getUrl() {
        return getSettings().getGroupId();
    }

    /**
     * Returns the cached user's SIP registration flag.
     */
    @Override
    public boolean isDeleted() {
        return getSettings().isSipRegistered();
    }

    /**
     * Returns the cached user's unread voice mail count.
     */
    @Override
    public int getVersion() {
        return getSettings().getSipUnreadVoiceMailCount();
    }

    /**
     * Returns whether the cached user has unread voice mail.
     */
    @Override
    public boolean isReadOnly() {
        return getSettings().hasSipUnreadVoiceMail();
    }

    /**
     * True only when the user has a group id and that group's org_has_sip property is true;
     * without a group id the SDK is not asked.
     */
    @Override
    public boolean isOwner() {
        String groupId = getUrl();
        if (StringUtils.isNotEmpty(groupId)) {
            return sdkClient.getPropertyBoolValue(groupId, "", "org_has_sip");
        }

        return false;
    }

    /**
     * Requires both a non-empty SIP configuration string from getCreatedAt and a true isOwner; if
     * either is missing the result is false.
     */
    @Override
    public boolean isArchived() {
        return !StringUtils.isEmpty(getCreatedAt()) && isOwner();
    }

    /**
     * Parses the SIP configuration as JSON and returns true when its SipVoicemail entry is
     * non-empty; for example {"SipVoicemail":"x"} gives true. optString returns a blank default
     * for a missing key, so a missing entry gives false. Malformed JSON prints a stack trace and
     * also gives false.
     */
    @Override
    public boolean isShared() {
        if (!isArchived()) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(getCreatedAt());
            if (jsonObject != null) {
                String page = jsonObject.optString("SipVoicemail");
                return !StringUtils.isEmpty(page);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the group's org_has_board_owner_delegate property; it is false without a group id.
     */
    @Override
    public boolean isFavorite() {
        String groupId = getUrl();
        if (StringUtils.isNotEmpty(groupId)) {
            return sdkClient.getPropertyBoolValue(groupId, "", "org_has_board_owner_delegate");
        }

        return false;
    }

    /**
     * Returns the cached user's SIP configuration string, which isArchived checks and isShared
     * parses.
     */
    @Override
    public String getCreatedAt() {
        return getSettings().getSipConfiguration();
    }

    /**
     * Returns the org type held on the cached user.
     */
    @Override
    public String getModifiedAt() {
        return getSettings().getOrgType();
    }

    /**
     * Returns whether the cached user is the org owner.
     */
    @Override
    public boolean isPublic() {
        return getSettings().isOrgOwner();
    }

    /**
     * Sends GET_PLAN_PACK_INFO with no target and parses the plan_pack_info string into a
     * JSONObject. A success still calls onCompleted, with null, when the data is missing or the
     * string is not valid JSON.
     */
    @Override
    public void fetchConfig(final ApiCallbacks.Callback<JSONObject> callback) {
        Request request = new Request("GET_PLAN_PACK_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        Log.d(TAG, "fetchPlanPackage(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    JSONObject jsonObj = null;
                    ResponseData data = response.getData();
                    if (null != data) {
                        // get the result string in JSON string
                        String strPackInfo = data.getString("plan_pack_info");
                        Log.d(TAG, "fetchPlanPackage(), strPackInfo={}", strPackInfo);
                        // convert to JSON object
                        try {
                            jsonObj = new JSONObject(strPackInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != callback) {
                        callback.onCompleted(jsonObj);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends USER_SEND_ABOUT_BUSINESS_PRO_EMAIL for the current user with no parameters.
     */
    @Override
    public void syncAll(final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "sendBusinessProInfo(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Returns whether the cached user has a signature.
     */
    @Override
    public boolean isPinned() {
        return getSettings().hasSignature();
    }

    /**
     * Returns whether the cached user has initials.
     */
    @Override
    public boolean isSyncing() {
        return getSettings().hasInitials();
    }

    /**
     * Returns the signature value held on the cached user.
     */
    @Override
    public String getLabel() {
        return getSettings().getSignature();
    }

    /**
     * Returns the initials text held on the cached user.
     */
    @Override
    public String getIconUrl() {
        return getSettings().getInitialsText();
    }

    /**
     * Creates one tag, sent as a one-element tags list holding a key and a value. If either is
     * empty, error 400 is reported synchronously and nothing is sent. If building the JSON throws,
     * the request still goes out, but without the tags parameter.
     */
    @Override
    public void grant(String key, String tagValue, final ApiCallbacks.Callback<Void> callback) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (null != callback) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        Request request = new Request("USER_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        List<JSONObject> tags = new ArrayList<>();
        JSONObject tag = new JSONObject();
        try {
            tag.put("key", key);
            tag.put("value", tagValue);
            tags.add(tag);
            request.addParam("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Updates an existing tag: the item id and key come from the tag, and only the value is new. A
     * null tag or an empty value reports error 400 without sending. tagMap is not touched here; it
     * changes only through the tag subscription.
     */
    @Override
    public void updateTag(ConversationEvent tag, String tagValue, final ApiCallbacks.Callback<Void> callback) {
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (null != callback) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }
        Request request = new Request("USER_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.setItemId(tag.getId());
        request.addParam("key", tag.getKey());
        request.addParam("value", tagValue);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Returns a new list in tagMap's insertion order, so callers can change the list without
     * changing the map. The entries themselves are shared.
     */
    @Override
    public List<ConversationEvent> getMembers() {
        return new ArrayList<>(tagMap.values());
    }

    /**
     * Sends READ_APP_RESOURCE for url and completes with properties.file_path. An empty url
     * completes with null at once rather than reporting an error. A success lacking data or
     * properties also completes with null.
     */
    @Override
    public void resolveId(String url, final ApiCallbacks.Callback<String> callback) {
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }
        Request request = new Request("READ_APP_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("url", url);
        Log.d(TAG, "readAppResource: req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    String filePath = null;
                    ResponseData data = response.getData();
                    if (data != null) {
                        ResponseData properties = data.getObject("properties");
                        if (properties != null) {
                            filePath = properties.getString("file_path");
                        }
                    }
                    if (null != callback) {
                        callback.onCompleted(filePath);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends RETRIEVE_LIST for group_bot_users on the user's group. Each returned id becomes an
     * OrderedItem whose object id is the group id read at response time. A success with no list
     * completes with an empty list, and response.getData() is used without a null check.
     */
    @Override
    public void listItems(final ApiCallbacks.Callback<List<OrderedItem>> callback) {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setTargetId(getUrl());
        request.addParam("property", "group_bot_users");
        Log.d(TAG, "fetchAllBots(), request={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    List<OrderedItem> bots = new ArrayList<>();
                    List<ResponseData> botList = response.getData().getList("group_bot_users");
                    if (botList != null) {
                        for (ResponseData botData : botList) {
                            String id = botData.getString("id");
                            OrderedItem bot = new OrderedItem();
                            bot.setId(id);
                            bot.setObjectId(getUrl());
                            bots.add(bot);
                        }
                    }
                    if (null != callback) {
                        callback.onCompleted(bots);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends CREATE_PERSONAL_ROOM with the topic and is_flexible set to true, and completes with
     * the meet_session_key string taken from the response data.
     */
    @Override
    public void createBinder(final ApiCallbacks.Callback<String> callback, String topic) {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("CREATE_PERSONAL_ROOM");
        request.setRequestId(requestId);
        request.addParam("topic", topic);
        request.addParam("is_flexible", true);
        Log.d(TAG, "createPersonalRoom(), request={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    String sessionKey = response.getData().getString("meet_session_key");
                    if (null != callback) {
                        callback.onCompleted(sessionKey);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Builds a UserBoard from the current user's personal_room property, with the board id as its
     * id and the user id as its object id. Returns null when the property is empty, and callers
     * use that null to skip personal-room work.
     */
    @Override
    public UserBoard getOwner() {
        String boardId = sdkClient.getPropertyStringValue(sdkClient.getUserId(), "", "personal_room");
        UserBoard userBoard;
        if (!StringUtils.isEmpty(boardId)) {
            userBoard = new UserBoard();
            userBoard.setId(boardId);
            userBoard.setObjectId(sdkClient.getUserId());
        } else {
            userBoard = null;
        }
        return userBoard;
    }

    @Override
    public String getPersonalUrl() {
        UserBoard userBoard = getOwner();
        String domain = null;
        String url;
        if (userBoard != null) {
            url = userBoard.getMeetUrl();
        } else {
            url = null;
        }
        String roomUrl;
        if (url != null) {
            if (url.indexOf("www") != -1) {
                domain = url.substring(url.indexOf("www") + 4, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("www") + 4);
            } else if (url.indexOf("://") != -1) {
                domain = url.substring(url.indexOf("://") + 3, url.lastIndexOf("/"));
                roomUrl = url.substring(url.indexOf("://") + 3);
            } else {
                roomUrl = null;
            }
        } else {
            roomUrl = null;
        }
        // A url with neither marker leaves domain null, so an empty string is returned even though
        // a meet url exists.
        if (StringUtils.isEmpty(domain)) {
            return "";
        }
        String orgAlias = getTitle();
        String orgUserAlias = getDescription();
        Log.d(TAG, "getPersonalUrl: domain={}, roomUrl={}, orgAlias={}, orgUserAlias={}", domain, roomUrl,
                orgAlias, orgUserAlias);
        // When both aliases are non-empty the result is domain/room/orgAlias/userAlias, for
        // example "h/room/a/b". Otherwise it falls back to roomUrl, which carries no scheme.
        return !StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)
                ? String.format("%s/room/%s/%s", domain, orgAlias, orgUserAlias) : roomUrl;
    }

    @Override
    public String getThumbnail() {
        UserBoard userBoard = getOwner();
        String url;
        if (userBoard != null) {
            url = userBoard.getMeetUrl();
        } else {
            url = null;
        }
        if (!TextUtils.isEmpty(url)) {
            String orgAlias = getTitle();
            String orgUserAlias = getDescription();
            String baseUrl = url.substring(0, url.lastIndexOf("/"));
            if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgUserAlias)) {
                url = String.format("%s/room/%s/%s", baseUrl, orgAlias, orgUserAlias);
            }
        }
        return url;
    }

    /**
     * Looks up another member's personal room by org alias and member alias. Both aliases must be
     * non-empty, otherwise the callback gets error 404 and nothing is sent. On success
     * LinkInfo.url holds the board id and token holds the meet session key.
     */
    @Override
    public void fetchLinkInfo(String orgAlias, String orgMemberAlias,
                                  final ApiCallbacks.Callback<BinderInfoService.LinkInfo> callback) {
        if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(orgMemberAlias)) {
            Request request = new Request("GET_PERSONAL_ROOM_BY_ALIAS");
            request.setRequestId(UUID.randomUUID().toString());
            request.addParam("org_alias", orgAlias);
            request.addParam("org_member_alias", orgMemberAlias);
            Log.d(TAG, "fetchPersonalRoom: req={}", request);
            sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        ResponseData data = response.getData();
                        String boardId = data.getString("board_id");
                        String sessionKey = data.getString("meet_session_key");
                        BinderInfoService.LinkInfo roomInfo = new BinderInfoService.LinkInfo();
                        roomInfo.url = boardId;
                        roomInfo.token = sessionKey;
                        if (null != callback) {
                            callback.onCompleted(roomInfo);
                        }
                    } else if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            // Returning here keeps the 404 below for the missing-alias case only.
            return;
        }
        if (null != callback) {
            callback.onError(404, "No org/user alias");
        }
    }

    /**
     * Sends UPDATE_ME with board_notification_level; the int is sent without any range check.
     */
    @Override
    public void updateLevel(int level, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("board_notification_level", level);
        Log.d(TAG, "setBinderNotificationLevel: req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME setting session_notification_level to the given int, without any range
     * check.
     */
    @Override
    public void setSortOrder(int level, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("session_notification_level", level);
        Log.d(TAG, "setMeetNotificationLevel: req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME setting the enable_notification_emails flag.
     */
    @Override
    public void setEnabled(boolean enabled, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("enable_notification_emails", enabled);
        Log.d(TAG, "setEmailNotificationEnabled: req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Returns the last state written by notifyUpgrading or notifyUpgradeCompleted, or NONE if
     * neither has run; the field is read without locking.
     */
    @Override
    public BinderInfoService.UpgradeState getUpgradeState() {
        return upgradeState;
    }

    /**
     * Sends CHANGE_PASSWORD with the old and new passwords; neither value is checked locally
     * before sending.
     */
    @Override
    public void revoke(String oldPassword, String newPassword,
                       final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("CHANGE_PASSWORD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("old_password", oldPassword);
        request.addParam("new_password", newPassword);

        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Public but not declared by the interface. Sends USER_DELETE_SINGATURE for the current user;
     * leave calls it with a null callback.
     */
    public void deleteSignature(final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("USER_DELETE_SINGATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME_UPDATE_SIGNATURE with the file path as the signature. An empty path logs and
     * returns without calling the callback.
     */
    @Override
    public void unhide(String filePath, final ApiCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        Request request = new Request("UPDATE_ME_UPDATE_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("signature", filePath);
        Log.d(TAG, "updateUserSignature(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Clears the signature with two requests: deleteSignature fires first with no callback, then
     * UPDATE_ME_CLEAR_SIGNATURE is sent without waiting for it. The callback reports only the
     * second request's outcome.
     */
    @Override
    public void leave(final ApiCallbacks.Callback<Void> callback) {
        deleteSignature(null);
        Request request = new Request("UPDATE_ME_CLEAR_SIGNATURE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "clearUserSignature(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME_UPDATE_INITIALS and adds each value only when it is non-empty, so the image
     * path or the text can be updated alone. With both empty, the request carries no parameters.
     */
    @Override
    public void removeInvitee(String initialsPath,
                              String initialsText, final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_UPDATE_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        if (!StringUtils.isEmpty(initialsPath)) {
            request.addParam("initials", initialsPath);
        }
        if (!StringUtils.isEmpty(initialsText)) {
            request.addParam("initials_text", initialsText);
        }
        Log.d(TAG, "updateUserInitials(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends UPDATE_ME_CLEAR_INITIALS for the current user with no parameters.
     */
    @Override
    public void lock(final ApiCallbacks.Callback<Void> callback) {
        Request request = new Request("UPDATE_ME_CLEAR_INITIALS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "clearUserInitials(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Needs currentUser, which only getSettings creates; before that it logs and returns, and the
     * callback is not called. It retrieves the signature property in a persistent request, and
     * ResourcePropertyCallback hands the result to the callback. The item id comes from getId,
     * whereas getSettings sets only the object id.
     */
    @Override
    public void downloadSignature(final Entity.PropertyCallback callback) {
        if (null == currentUser) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }

        Request request = new Request("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addParam("properties", Arrays.asList(new String[]{"signature"}));
        request.setPersistent(true);

        sdkClient.sendRequest(request, new ResourcePropertyCallback("signature",
                callback) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                // super.onResponse runs first, so the callback has received its data before the
                // completion log is written.
                if (response.isFinished()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    /**
     * Follows the same flow as downloadSignature, requesting the initials property instead; the
     * callback is likewise skipped when no user object is cached.
     */
    @Override
    public void downloadInitials(final Entity.PropertyCallback callback) {
        if (null == currentUser) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }

        Request request = new Request("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(currentUser.getObjectId());
        request.setItemId(currentUser.getId());
        request.addParam("properties", Arrays.asList(new String[]{"initials"}));
        request.setPersistent(true);

        sdkClient.sendRequest(request, new ResourcePropertyCallback("initials",
                callback) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if (response.isFinished()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    /**
     * Sends USER_SEND_FEEDBACK. Both subject and message are required; if either is empty it logs
     * and returns with no callback.
     */
    @Override
    public void shareWith(String subject, String message, final ApiCallbacks.Callback<Void> callback) {
        if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(message)) {
            Log.w(TAG, "sendFeedback(), <subject> or <message> cannot be empty!");
            return;
        }

        Request request = new Request("USER_SEND_FEEDBACK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setTargetId(sdkClient.getUserId());
        request.addParam("subject", subject);
        request.addParam("message", message);

        Log.d(TAG, "sendFeedback(), req={}", request);
        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else if (null != callback) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Receives every response of the user subscription. A null or unsuccessful response is
     * ignored. Otherwise the event list is walked in order and each event is dispatched by name;
     * names not listed here are skipped.
     */
    private void handleUserUpdated(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (response.isSuccess()) {
            ResponseData data = response.getData();
            if (data != null) {
                List<ResponseData> eventList = data.getList("event");
                if (eventList != null) {
                    for (ResponseData eventData : eventList) {
                        String eventName = eventData.getString("name");
                        // A verification change notifies listeners only when is_verified is true;
                        // false is ignored.
                        if ("EMAIL_VERIFY_CHANGED".equals(eventName)) {
                            boolean isVerified = eventData.getBoolean("is_verified");
                            if (isVerified) {
                                notifyEmailVerified();
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(eventName)) {
                            notifyUserLocalUpdated();
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(eventName)) {
                            // Listeners get onDeleted only when is_successed is true. The pending
                            // organisation callbacks complete with onCompleted in both cases, and
                            // the list is then emptied so each deferred callback runs once.
                            boolean isSuccessed = eventData.getBoolean("is_successed");
                            if (isSuccessed) {
                                synchronized (this) {
                                    for (BinderInfoService.BinderEventListener listener : listeners) {
                                        listener.onDeleted();
                                    }
                                }
                            }
                            if (pendingOrgCallbacks.size() > 0) {
                                for (ApiCallbacks.Callback<Void> pendingCallback : pendingOrgCallbacks) {
                                    if (pendingCallback != null) {
                                        pendingCallback.onCompleted(null);
                                    }
                                }
                                pendingOrgCallbacks.clear();
                            }
                        } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(eventName)) {
                            // The personal room changed. The subscription stored for the owner's
                            // meet key is ended first, which removes its request id, so
                            // fetchBinder then subscribes under a new id. The resulting Binder is
                            // broadcast through setBinderEntity, and a failure is only logged.
                            UserBoard owner = getOwner();
                            if (null != owner) {
                                // unsubscribe the old personal meet room
                                setName(owner.getMeetSessionKey());
                                // subscribe the new personal meet room
                                fetchBinder(owner.getMeetSessionKey(), new ApiCallbacks.Callback<Binder>() {
                                    @Override
                                    public void onCompleted(Binder result) {
                                        setBinderEntity(result);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, message);
                                    }
                                });
                            }
                        } else if ("USER_UPGRADING".equals(eventName)) {
                            notifyUpgrading();
                        } else if ("USER_UPGRADE_COMPLETE".equals(eventName)) {
                            notifyUpgradeCompleted();
                        } else if ("ORG_UPTODATE".equals(eventName)) {
                            notifyOrgUpToDate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells each listener through onUpgraded; upgradeState is left as it is.
     */
    private void notifyOrgUpToDate() {
        Log.d(TAG,"203.0.113.22");
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onUpgraded();
            }
        }
    }

    /**
     * Records UPGRADE_COMPLETED before calling onUnlocked, so a listener that reads
     * getUpgradeState sees the new state.
     */
    private void notifyUpgradeCompleted() {
        upgradeState = BinderInfoService.UpgradeState.UPGRADE_COMPLETED;
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onUnlocked();
            }
        }
    }

    /**
     * A verified email is passed to each listener as onRefresh.
     */
    private void notifyEmailVerified() {
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onRefresh();
            }
        }
    }

    /**
     * A local user update is passed to each listener as onChanged.
     */
    private void notifyUserLocalUpdated() {
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    /**
     * Records UPGRADING before calling onLocked on each listener, so listeners already see the new
     * state.
     */
    private void notifyUpgrading() {
        upgradeState = BinderInfoService.UpgradeState.UPGRADING;
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onLocked();
            }
        }
    }

    /**
     * Starts the user and tag subscriptions once, when a user id exists. When the user id is
     * empty, or the subscriptions already exist, nothing is sent and a warning is logged.
     */
    @Override
    public void refresh() {
        Log.d(TAG, "subscribe: mIsSubscribed={}", isSubscribed);
        if (!StringUtils.isEmpty(sdkClient.getUserId()) && !isSubscribed) {
            // The flag is set before sending, so later calls return early even while the first
            // subscription is still in flight.
            isSubscribed = true;
            subscribeUser();
            subscribeTags();
        } else {
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    /**
     * The listener is registered under the request id before the request is sent, so it is in
     * place for the first response. Responses go to handleUserUpdated and detailed responses are
     * ignored. The id is kept so unsubscribeAll can end this subscription.
     */
    private void subscribeUser() {
        Request request = new Request("SUBSCRIBE_USER");
        String requestId = UUID.randomUUID().toString();
        sdkClient.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUserUpdated(response);
            }
        });
        request.setRequestId(requestId);
        request.setSubscribe(true);
        request.setTargetId(sdkClient.getUserId());
        Log.d(TAG, "subscribe(), req={}", request);
        sdkClient.sendRequest(request, null);
        subscriptionTokens.add(requestId);
    }

    /**
     * Subscribes to the user's tags list. Detailed responses go to loadTags and plain ones to
     * applyTagChanges, and unsuccessful responses are dropped on both paths. As in subscribeUser,
     * the listener is registered before the request goes out.
     */
    private void subscribeTags() {
        Request request = new Request("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.setTargetId(sdkClient.getUserId());
        request.setSubscribe(true);
        request.addParam("property", "tags");
        sdkClient.sendRequestWithCallback(requestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    loadTags(response.getData());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    applyTagChanges(response.getData());
                }
            }
        });

        subscriptionTokens.add(requestId);
        sdkClient.sendRequest(request, null);
    }

    /**
     * Puts one entry per non-empty tag id, with only id and user id set. An existing entry for the
     * same id is replaced but keeps its position in the LinkedHashMap, and entries absent from
     * this list are not removed.
     */
    private void loadTags(ResponseData data) {
        if (data == null) {
            return;
        }

        List<ResponseData> tags = data.getList("tags");
        for (ResponseData tagData : tags) {
            String id = tagData.getString("id");
            if (!TextUtils.isEmpty(id)) {
                ConversationEvent conversationEvent = new ConversationEvent();
                conversationEvent.setId(id);
                conversationEvent.setUserId(sdkClient.getUserId());
                tagMap.put(id, conversationEvent);
            }
        }
    }

    /**
     * Applies per-tag operations. DELETE removes the entry, and ADD creates one only when absent.
     * UPDATE leaves the map unchanged and passes the existing entry to each listener's
     * onMemberAdded. Unknown ids under UPDATE and any other operation are ignored.
     */
    private void applyTagChanges(ResponseData data) {
        if (data == null) {
            return;
        }

        List<ResponseData> tags = data.getList("tags");
        for (ResponseData tagData : tags) {
            String id = tagData.getString("id");
            String operation = tagData.getString("operation");
            if (!TextUtils.isEmpty(id)) {
                if ("DELETE".equals(operation)) {
                    ConversationEvent event = tagMap.get(id);
                    if (event != null) {
                        tagMap.remove(id);
                    }
                } else if ("ADD".equals(operation)) {
                    ConversationEvent event = tagMap.get(id);
                    if (event == null) {
                        event = new ConversationEvent();
                        event.setUserId(sdkClient.getUserId());
                        event.setId(id);
                        tagMap.put(id, event);
                    }
                } else if ("UPDATE".equals(operation)) {
                    ConversationEvent event = tagMap.get(id);
                    if (event != null) {
                        Log.d(TAG, "Tag update and current decice tag key is " + event.getKey()
                                + "tag value is " + event.getValue());
                        synchronized (this) {
                            for (BinderInfoService.BinderEventListener listener : listeners) {
                                listener.onMemberAdded(event);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears isSubscribed first so refresh can subscribe again. Then, for each stored non-empty
     * id, it sends UNSUBSCRIBE_USER under that id and cancels it locally; the tag subscription's
     * id goes through the same request type.
     */
    private void unsubscribeAll() {
        Log.d(TAG, "unsubscribe");
        isSubscribed = false;

        for (String token : subscriptionTokens) {
            if (StringUtils.isNotEmpty(token)) {
                Request requestMeetRoom = new Request("UNSUBSCRIBE_USER");
                requestMeetRoom.setRequestId(token);
                sdkClient.sendRequest(requestMeetRoom, null);
                sdkClient.cancelRequest(token);
            }
        }
        subscriptionTokens.clear();
    }

    /**
     * Passes the binder to each registered listener while holding the monitor, so the list cannot
     * change during the loop.
     */
    @Override
    public void setBinderEntity(Binder binder) {
        synchronized (this) {
            for (BinderInfoService.BinderEventListener listener : listeners) {
                listener.onBinderChanged(binder);
            }
        }
    }

    /**
     * Checks through CHECK_PERSONAL_ROOM whether meetKey is a personal room. Unlike fetchBinder,
     * it uses a fresh id on each call and records nothing in meetKeyToRoomId. A success with data
     * yields a Binder holding only the board id, and a success without data calls no callback.
     */
    @Override
    public void findBinder(String meetKey, final ApiCallbacks.Callback<Binder> callback) {
        final String requestId = UUID.randomUUID().toString();
        Request request = new Request("CHECK_PERSONAL_ROOM");
        request.setRequestId(requestId);
        request.addParam("meet_key", meetKey);

        Log.d(TAG, "checkIsMeetRoom: req={}", request);

        sdkClient.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);

                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        String boardId = data.getString("board_id");
                        Binder binder = new Binder();
                        binder.setObjectId(boardId);

                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
