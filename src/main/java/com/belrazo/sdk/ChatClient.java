package com.belrazo.sdk;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.sdk.client.ChatClientDelegate;

/**
 * The SDK's entry for a host app. A user is linked while the SDK core has a signed-in user; the
 * client delegate is there only then.
 */
public final class ChatClient {
    private static final ChatClientDelegate CLIENT_DELEGATE = new ChatClientDelegate();

    private ChatClient() {
    }

    public static boolean isLinked() {
        return !StringUtils.isNullOrEmpty(BinderSdk.getSdk().getUserId());
    }

    /**
     * @return the delegate of the linked user, or null when no user is linked
     */
    public static ChatClientDelegate getClientDelegate() {
        return isLinked() ? CLIENT_DELEGATE : null;
    }
}
