package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Entity;

/**
 * The org's branding values and its "org_tags" settings.
 */
public interface OrgSettingsApi {

    String getBrandingBinderCoverPath();

    String getOrgString(String property, String def);

    int getOrgInt(String property, int def);

    String getRecordWaterMarkPath();

    boolean isVendorLogoHidden();

    void clearCache();

    void updateBinderCover(Entity.PropertyCallback callback);
}
