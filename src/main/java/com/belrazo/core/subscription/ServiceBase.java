package com.belrazo.core.subscription;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.util.StringUtils;

/**
 * A service of the signed-in user that a web page of the server shows: the user has it when the
 * user's property that holds the page's address is set. The web app screens sign its pages in as
 * the user, with the user's id (getUserId) and token (getOrgId).
 */
public abstract class ServiceBase {
    private final String urlProperty;

    protected ServiceBase(String urlProperty) {
        this.urlProperty = urlProperty;
    }

    protected SdkApi getSdk() {
        return BinderSdk.getSdk();
    }

    private String getUserProperty(String name) {
        SdkApi sdk = getSdk();
        String value = sdk.getPropertyStringValue(sdk.getUserId(), "", name);
        return value != null ? value : "";
    }

    /**
     * @return the id of the signed-in user
     */
    public String getUserId() {
        return getUserProperty("user_id");
    }

    /**
     * @return the token of the signed-in user's session
     */
    public String getOrgId() {
        return getUserProperty("current_user_token");
    }

    /**
     * @return true when the user has the service, that is when it has a web page
     */
    public boolean isEnabled() {
        return !StringUtils.isNullOrEmpty(getUserProperty(urlProperty));
    }
}
