/*
 * Static helpers that build SDK requests for anonymous or token-based access to boards, send each
 * one through the shared client from BinderSdk.getSdk(), and report the outcome to an
 * AsyncCallbacks.Callback. Each method checks its required string first. Five of them report an
 * empty value as error 404, while queryAnonymousFile, queryAnonymousGroupByToken and
 * queryInviteInfoByToken return without calling back. On SUCCESS the response data is copied into
 * the callback's result type, and on any other status the response's error code and description go
 * to onError. Every method accepts a null callback, and the only state they share is the log tag.
 */
package com.belrazo.binder.model.api;

import android.text.TextUtils;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no instance state; every operation is a static method that sends one request per call.
 */
public class AnonymousApi {
    /**
     * Log tag passed to every Log.i call in this class.
     */
    private static final String TAG = "f";

    /**
     * Private so the class cannot be instantiated.
     */
    private AnonymousApi() {
    }

    /**
     * Completes with a map built from the "decoded_data" object of the response. If the data, that
     * object or its key list is missing, the callback still completes, with an empty map rather
     * than an error.
     */
    public static void decodeInvitationToken(String invitationToken, final AsyncCallbacks.Callback<Map<String, String>> callback) {
        Log.i(TAG, "decodeInvitationToken: invitationToken={}", invitationToken);
        // StringUtils.isEmpty is true for both null and "", so neither value sends a request.
        if (StringUtils.isEmpty((CharSequence) invitationToken)) {
            if (callback != null) {
                callback.onError(404, "No invitation token");
            }
            return;
        }

        final Request req = new Request("decode_invitation_token");
        // A fresh random id is set on each request; the handlers below ignore the reqId they
        // receive back.
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("token", invitationToken);
        Log.i(TAG, "decodeInvitationToken: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                // Only SUCCESS produces a result; every other status is passed to onError with the
                // server's code and description.
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    Map<String, String> result = new HashMap<>();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        // Keys are read from the nested "decoded_data" object, not from the top
                        // level of the response data as in readViewBinder.
                        ResponseData infoData = data.getObject("decoded_data");
                        if (infoData != null) {
                            List<String> keys = infoData.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    // Each value is read with getString whatever its type. Because
                                    // the map is a HashMap, a repeated key keeps only its last
                                    // value.
                                    result.put(key, infoData.getString(key));
                                }
                            }
                        }

                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Exchanges a view access token for the board's properties, flattened into a map of every
     * top-level key of the response data. As in decodeInvitationToken, missing data yields an
     * empty map.
     */
    public static void readViewBinder(String accessToken, final AsyncCallbacks.Callback<Map<String, String>> callback) {
        if (StringUtils.isEmpty((CharSequence) accessToken)) {
            if (callback != null) {
                callback.onError(404, "No view token");
            }
            return;
        }

        final Request req = new Request("READ_BOARD_BY_ACCESS_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("access_token", accessToken);
        Log.i(TAG, "readViewBinder: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    Map<String, String> result = new HashMap<>();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                result.put(key, data.getString(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to copy files from the board opened by access token into another board. Only
     * the two board ids are checked: accessToken, sequence and clientUuid are sent as given.
     */
    public static void copyAllFilesTo(String viewBinderId, String dstBinderId, String accessToken, long sequence, String clientUuid,
                                      final AsyncCallbacks.Callback<String> callback) {
        Log.i(TAG, "copyAllFilesTo: viewBinderId={}, dstBinderId={}", viewBinderId, dstBinderId);
        // The source board is checked before the destination, so when both ids are empty the error
        // names the view binder id.
        if (StringUtils.isEmpty((CharSequence) viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        if (StringUtils.isEmpty((CharSequence) dstBinderId)) {
            if (callback != null) {
                callback.onError(404, "No destination binder id");
            }
            return;
        }

        final Request req = new Request("COPY_FILE_FROM_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("access_board_id", viewBinderId);
        req.addParam("new_board_id", dstBinderId);
        req.addParam("access_token", accessToken);
        req.addParam("sequence", sequence);
        req.addParam("client_uuid", clientUuid);
        Log.i(TAG, "copyAllFilesTo: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Completes with the "file_clientUuid" string of the response data. That
                        // is the same key queryAnonymousFile sends as its file_clientUuid
                        // parameter.
                        callback.onCompleted(resp.getData().getString("file_clientUuid"));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Queries signature information for the item at the given sequence in an access board. The
     * result is flattened into a map of every top-level response key, as in readViewBinder.
     */
    public static void querySignatureInfo(String viewBinderId, long sequence, final AsyncCallbacks.Callback<Map<String, String>> callback) {
        Log.i(TAG, "querySignatureInfo: viewBinderId={}, sequence={}", viewBinderId, sequence);
        if (StringUtils.isEmpty((CharSequence) viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        final Request req = new Request("ANONYMOUS_QUERY_IS_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("access_board_id", viewBinderId);
        req.addParam("sequence", sequence);
        Log.i(TAG, "querySignatureInfo: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    Map<String, String> result = new HashMap<>();
                    ResponseData data = resp.getData();
                    if (data != null) {
                        List<String> keys = data.getKeys();
                        if (keys != null) {
                            for (String key : keys) {
                                result.put(key, data.getString(key));
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Resolves the anonymous actor for an access board and wraps its id in a BoardMember.
     */
    public static void fetchAnonymousUser(String viewBinderId, final AsyncCallbacks.Callback<BoardMember> callback) {
        Log.i(TAG, "fetchAnonymousUser: viewBinderId={}", viewBinderId);
        if (StringUtils.isEmpty((CharSequence) viewBinderId)) {
            if (callback != null) {
                callback.onError(404, "No view binder id");
            }
            return;
        }

        final Request req = new Request("QUERY_ANONYMOUS_ACTOR");
        req.setRequestId(UUID.randomUUID().toString());
        // The request's object id is the current SDK user id, while the board goes in the
        // access_board_id parameter.
        req.setObjectId(BinderSdk.getSdk().getUserId());
        req.addParam("access_board_id", viewBinderId);
        Log.i(TAG, "fetchAnonymousUser: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = resp.getData();
                    // When a SUCCESS response carries no data, neither onCompleted nor onError is
                    // called.
                    if (data != null) {
                        BoardMember member = new BoardMember();
                        // The member's object id is the board id passed in, not a value from the
                        // response; its own id is the "actor_id" string.
                        member.setObjectId(viewBinderId);
                        member.setId(data.getString("actor_id"));
                        if (callback != null) {
                            callback.onCompleted(member);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Looks up a file in a board by sequence and client UUID and returns a BinderFile for it.
     */
    public static void queryAnonymousFile(String boardId, long fileSequence, String fileClientUUID, final AsyncCallbacks.Callback<BinderFile> callback) {
        // TextUtils.isEmpty is true for null or an empty string. Here that ends the call without
        // invoking the callback, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(boardId)) {
            return;
        }
        Request req = new Request("QUERY_ANONYMOUS_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("board_id", boardId);
        // The file is identified by both its sequence and its client UUID; neither is checked
        // before sending.
        req.addParam("file_sequence", fileSequence);
        req.addParam("file_clientUuid", fileClientUUID);
        Log.i(TAG, "queryAnonymounsFileByBoard: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = resp.getData();
                    BinderFile file = new BinderFile();
                    // The resulting BinderFile carries only the "file_id" from the response and
                    // the board id passed in.
                    file.setId(data.getString("file_id"));
                    file.setObjectId(boardId);
                    if (callback != null) {
                        callback.onCompleted(file);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Looks up a group by token and completes with every top-level key of the response data. An
     * empty token returns silently without a callback.
     */
    public static void queryAnonymousGroupByToken(String token, final AsyncCallbacks.Callback<Map<String, String>> callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        final Request req = new Request("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("token", token);
        Log.i(TAG, "queryAnonymousGroupByToken: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    Map<String, String> result = new HashMap<>();
                    // Missing response data gives an empty map rather than an error.
                    if (resp.getData() != null) {
                        ResponseData data = resp.getData();
                        if (data != null) {
                            List<String> keys = data.getKeys();
                            if (keys != null) {
                                for (String key : keys) {
                                    result.put(key, data.getString(key));
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reports only whether the invite lookup succeeded; the response data is not passed on. The
     * callback is a raw type because the completion value is always null.
     */
    public static void queryInviteInfoByToken(String token, int actionType, final AsyncCallbacks.Callback callback) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        final Request req = new Request("QUERY_INVITE_INFO_BY_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("token", token);
        // The integer action type is sent under the key "QUERY_INVITE_ACTION_TYPE", next to the
        // token.
        req.addParam("QUERY_INVITE_ACTION_TYPE", actionType);
        Log.i(TAG, "queryInviteInfoByToken: req={}", req);
        BinderSdk.getSdk().sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                // With no callback, the response is not inspected at all.
                if (callback == null) {
                    return;
                }
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // Success completes with null, so callers must rely on the callback being
                    // invoked rather than on its value.
                    callback.onCompleted(null);
                } else {
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }
}
