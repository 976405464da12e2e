package com.belrazo.binder.model.service;

import com.belrazo.isdk.response.ResponseData;

/**
 * Signs the user in by email, user id, access token or org id, and registers new users; each
 * request reports through Callback.
 */
public interface AccountService extends ApiCallbacks {

    void loginWithEmail(String email, String pwd, Callback<Void> callback);

    void loginWithUserId(String userId, String token, Callback<Void> callback);

    void loginWithAccessToken(String token, Callback<Void> callback);

    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, Callback<Void> callback);

    boolean isSdkReady();

    void getPasswordRule(Callback<ResponseData> callback);

    void verifyEmail(String email, Callback<Void> callback);

    void verifyEmailCode(String email, String verifyCode, Callback<Void> callback);

    void register(String email, String verifyCode, String firstName, String lastName, String passcode, String timezone, Callback<Void> callback);
}
