package com.belrazo.binder.model.service;

/**
 * The capability values that the server gives the current user and a meet's owner.
 */
public interface UserCapApi extends AsyncCallbacks {

    void fetchUserCap2(Callback<Void> callback);

    void fetchSessionOwnerCap2(String sessionKey, Callback<Void> callback);

    long getCap(int type, String capName, long defVal);
}
