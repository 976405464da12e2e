package com.belrazo.core.subscription;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.util.StringUtils;

/**
 * A service of the signed-in user that a web page of the server shows: the page's address and
 * its title are properties of the user in the SDK core. The web app screens read them through
 * getUserId (the address) and getOrgId (the title).
 */
public abstract class ServiceBase {
    private final String urlProperty;
    private final String titleProperty;

    protected ServiceBase(String urlProperty, String titleProperty) {
        this.urlProperty = urlProperty;
        this.titleProperty = titleProperty;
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
     * @return the address of the service's web page, or "" when the user has none
     */
    public String getUserId() {
        return getUserProperty(urlProperty);
    }

    /**
     * @return the title of the service's web page
     */
    public String getOrgId() {
        return getUserProperty(titleProperty);
    }

    /**
     * @return true when the user has the service, that is when it has a web page
     */
    public boolean isEnabled() {
        return !StringUtils.isNullOrEmpty(getUserId());
    }
}
