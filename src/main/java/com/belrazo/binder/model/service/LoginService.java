/*
 * Sends account requests to the server through the SDK. The four login variants all use the LOGIN
 * command and differ only in the type param (email, user_id, token or client) and the credentials
 * sent with it. The other request methods each send their own command: GET_PASSWORD_RULE,
 * VERIFY_EMAIL, VERIFY_EMAIL_CODE or REGISTER. Every reply goes through the same branch: SUCCESS
 * goes to onCompleted, and anything else to onError with the server's code and description.
 * isSdkReady is the only method that sends nothing; it answers synchronously from the SDK's online
 * flag.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class LoginService implements AccountService {

    private static final String TAG = "ak";
    /**
     * Read once from BinderSdk when the instance is built. An SDK installed later is not seen by
     * this instance, and a null read here stays null.
     */
    private SdkApi sdk = BinderSdk.getSdk();

    public LoginService() {
    }

    @Override
    public void loginWithEmail(final String email, final String pwd, final ApiCallbacks.Callback<Void> callback) {
        // Throws before any request is built. getPasswordRule, verifyEmail and verifyEmailCode
        // have no such check, so in those methods a null sdk raises NullPointerException instead.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("LOGIN");
        // A new random UUID on every call, so no two requests from this service share an id.
        req.setRequestId(UUID.randomUUID().toString());
        // The type value tells which credential params come with this LOGIN request; here they are
        // email and password.
        req.addParam("type", "email");
        req.addParam("email", email);
        req.addParam("password", pwd);

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                // Only the response is logged, not the request that carries the password.
                Log.d(TAG, "loginWithEmail(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        // Success carries no value, so the callback learns only that the login
                        // went through.
                        callback.onCompleted(null);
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
    public void loginWithUserId(final String userId, final String token, final ApiCallbacks.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // The user_id form pairs the id with a token and handles the reply the same way as the
        // email form.
        req.addParam("type", "user_id");
        req.addParam("user_id", userId);
        req.addParam("token", token);

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "loginWithUserId(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void loginWithAccessToken(final String token, final ApiCallbacks.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        // The token form sends no user identity, only the token.
        req.addParam("type", "token");
        req.addParam("token", token);

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "loginWithAccessToken(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, final ApiCallbacks.Callback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Client login sends client_id, secret and unique_id. The method logs only that it was
        // called, not its parameters.
        Request req = new Request("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("type", "client");
        req.addParam("client_id", clientId);
        req.addParam("secret", secret);
        req.addParam("unique_id", uniqueId);
        // StringUtils.isEmpty is true for both null and "", so for either value of orgId the
        // request carries only type, client_id, secret and unique_id, with no org_id.
        if (!StringUtils.isEmpty(orgId)) {
            req.addParam("org_id", orgId);
        }

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "loginWithOrgId(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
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
    public boolean isSdkReady() {
        // Throws rather than returning false when there is no SDK, so a missing SDK is not
        // mistaken for being offline.
        if (sdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        return sdk.isOnline();
    }

    @Override
    public void getPasswordRule(final ApiCallbacks.Callback<ResponseData> callback) {

        // The request has no params, so the rule is asked for without naming a user.
        Request req = new Request("GET_PASSWORD_RULE");
        req.setRequestId(UUID.randomUUID().toString());
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "getPasswordRule(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = jsonResponse.getData();
                    // On SUCCESS with no data the callback completes with null; with data it gets
                    // the object under "rule".
                    if (data != null) {
                        ResponseData rule = data.getObject("rule");
                        if (callback != null) {
                            callback.onCompleted(rule);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(null);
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
    public void verifyEmail(final String email, final ApiCallbacks.Callback<Void> callback) {
        Request req = new Request("VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", email);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "verifyEmail(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // callback is used without a null check, so callers must pass one; a null
                    // callback throws inside the response handler.
                    callback.onCompleted(null);
                } else {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void verifyEmailCode(final String email, final String verifyCode, final ApiCallbacks.Callback<Void> callback) {
        Request req = new Request("VERIFY_EMAIL_CODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", email);
        // verification_code is always added here, while register adds it only when it is
        // non-empty.
        req.addParam("verification_code", verifyCode);
        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "verifyEmailCode(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // As in verifyEmail, callback must be non-null.
                    callback.onCompleted(null);
                } else {
                    callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void register(String email, String verifyCode, String firstName, String lastName, String passcode, String timezone, final ApiCallbacks.Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        Request req = new Request("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addParam("email", email);
        // When verifyCode is null or empty, verification_code is left out, so the same method
        // serves sign-ups with and without a code.
        if (!StringUtils.isEmpty(verifyCode)) {
            req.addParam("verification_code", verifyCode);
        }
        req.addParam("first_name", firstName);
        req.addParam("last_name", lastName);
        req.addParam("passcode", passcode);
        req.addParam("timezone", timezone);
        // The log line leaves out the passcode and the verification code.
        Log.d(TAG, "register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timezone);

        sdk.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String jsonBody) {
                Log.d(TAG, "loginWithEmail(), response={}", jsonResponse);
                if (jsonResponse.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }

}
