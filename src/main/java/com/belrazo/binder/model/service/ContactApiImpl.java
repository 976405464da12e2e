/*
 * Sends contact requests through the SDK held from bind. Each request method builds a Request with
 * a new random request id, an object id and the contact's fields as params, then sends it. It maps
 * the JSON reply to the callback: onCompleted on SUCCESS, and otherwise onError with the server's
 * code and description. bind must run first, because every request method reads both sdk and
 * contact. removeContact differs in two ways: it waits for a finished response and takes its
 * object id from the contact.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactApiImpl implements ContactApi {
    private static final String TAG = "ao";
    /**
     * Both sdk and contact stay null until bind runs. A request method called earlier throws
     * NullPointerException when it reads them.
     */
    private SdkApi sdk;
    protected Member contact;

    @Override
    public void fetchSharedBinders(final Callback<List<UserBoard>> callback) {
        Request req = new Request("RETRIEVE_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        // The request and every returned board get the same object id, taken from
        // sdk.getUserId().
        req.setObjectId(sdk.getUserId());
        // The user_id param names the contact's user, which is separate from the object id taken
        // from the SDK above.
        req.addParam("user_id", contact.getUserId());
        Log.d(TAG, "fetchSharedBinders(), request={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "fetchSharedBinders(), response={}", jsonResponse);
                // Unlike removeContact, this handler does not check isFinished, so every response
                // the SDK delivers for this request reaches the callback.
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = jsonResponse.getData();
                    // A missing or empty "boards" list still completes, with an empty list.
                    List<UserBoard> boards = new ArrayList<>();
                    List<ResponseData> boardList = data.getList("boards");
                    if (boardList != null) {
                        // Makes one UserBoard per entry, carrying only its id and object id; any
                        // other fields in the entry are ignored.
                        for (ResponseData item : boardList) {
                            String id = item.getString("id");
                            UserBoard binder = new UserBoard();
                            binder.setId(id);
                            binder.setObjectId(sdk.getUserId());
                            boards.add(binder);
                        }
                    }
                    // With a null callback the request is still sent and the reply still logged,
                    // but nobody is notified.
                    if (callback != null) {
                        callback.onCompleted(boards);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }


    /**
     * The body is empty, so sdk and contact stay set and the object can still be used after
     * release.
     */
    @Override
    public void release() {

    }

    @Override
    public void bind(SdkApi sdk, Member contact) {
        this.sdk = sdk;
        this.contact = contact;
    }

    @Override
    public void lookupEmailStatus(final Callback<Integer> callback) {
        Request req = new Request("LOOKUP_EMAIL_REGISTER_STATUS");
        req.setObjectId(sdk.getUserId());
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", contact.getEmail());

        Log.d(TAG, "lookupEmailStatus(), request={}", req);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "lookupEmailStatus(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // register_status is passed on unchanged as an int; what each value means is
                    // left to the caller.
                    int status = jsonResponse.getData().getInt("register_status");
                    if (callback != null) {
                        callback.onCompleted(status);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }

                }
            }
        });
    }

    @Override
    public void removeContact(final Callback<Member> callback) {
        Request req = new Request("DELETE_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        // Uses the contact's own object id, unlike the other calls, which use
        // sdk.getUserId().
        req.setObjectId(contact.getObjectId());
        // contact_id is the contact's own id, not its user id as in fetchSharedBinders.
        req.addParam("contact_id", contact.getId());
        Log.d(TAG, "removeContact(), request={}", req);

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                // callback only when response finished
                if (jsonResponse.isFinished()) {
                    if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        if (callback != null) {
                            // Completes with null even though the callback is typed Member, so
                            // callers get no removed contact back.
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                        }
                    }
                }
            }
        });
    }

}
