/*
 * Contact-scoped calls. bind supplies the SdkApi and the Member that the other methods work on,
 * and the lookups report through Callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.isdk.SdkApi;

import java.util.List;

public interface ContactApi extends ApiCallbacks {
    void fetchSharedBinders(final Callback<List<UserBoard>> callback);

    void release();

    void bind(SdkApi sdk, Member contact);

    void lookupEmailStatus(final Callback<Integer> callback);

    void removeContact(Callback<Member> callback);
}
