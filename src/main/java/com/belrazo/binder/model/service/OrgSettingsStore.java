/*
 * Reads organization branding settings and org-wide tags from the SDK property store. Each
 * branding getter looks up the current org id from MyProfileInteractorImpl and reads one property
 * directly. The tags are read once as a JSON string, parsed, and cached in orgTags until
 * clearCache resets it. updateBinderCover fetches the cover path asynchronously through
 * requestProperty and reports the result through the supplied callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.util.Log;


import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgSettingsStore implements OrgSettingsApi {

    private static final String TAG = "x";

    private final SdkApi sdk;
    /**
     * Cached parse of the org tags; null means not yet loaded, or that the last read found no
     * value, so the next getOrgTags call reads again.
     */
    private JSONObject orgTags;

    public OrgSettingsStore() {
        this.sdk = BinderSdk.getSdk();
    }

    @Override
    public String getBrandingBinderCoverPath() {
        String path = null;
        BinderInfoService infoService = MyProfileInteractorImpl.getInstance();
        if (infoService != null) {
            String organizationId = infoService.getUrl();
            // A null or empty org id skips the lookup, so the method returns null.
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) organizationId)) {
                path = sdk.getPropertyStringValue(organizationId, "", "branding_binder_cover_path");
            }
        }
        return path;
    }

    @Override
    public String getOrgString(String property, String def) {
        // getOrgTags may return null when no tags are stored, so the default is kept; for example,
        // with tags {"color":"red"}, getOrgString("color", "blue") gives "red", and a missing key
        // gives "blue".
        JSONObject tags = getOrgTags();
        String ret = def;
        if (tags != null) {
            ret = tags.optString(property, def);
        }

        return ret;
    }

    @Override
    public int getOrgInt(String property, int def) {
        JSONObject tags = getOrgTags();
        int ret = def;
        if (tags != null) {
            ret = tags.optInt(property, def);
        }

        return ret;
    }

    private JSONObject getOrgTags() {
        // Without an SDK a new empty object is returned on every call and nothing is cached.
        if (sdk == null) {
            return new JSONObject();
        }

        if (orgTags == null) {
            // Unlike the branding getters, this reads from sdk.getUserId() rather than from
            // the org id.
            String jsonStr = sdk.getPropertyStringValue(sdk.getUserId(), "", "org_tags");
            Log.d(TAG, "getOrgTags(), json={}", jsonStr);

            try {
                // An empty stored string leaves orgTags null, so the property is read again on the
                // next call.
                if (!StringUtils.isNullOrEmpty(jsonStr)) {
                    orgTags = new JSONObject(jsonStr);
                }
            } catch (JSONException e) {
                // Malformed JSON caches an empty object, so later calls return defaults without
                // reading again until clearCache.
                orgTags = new JSONObject();
            }
        }
        return orgTags;
    }

    @Override
    public String getRecordWaterMarkPath() {
        String path = null;
        BinderInfoService infoService = MyProfileInteractorImpl.getInstance();
        if (infoService != null) {
            String organizationId = infoService.getUrl();
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) organizationId)) {
                path = sdk.getPropertyStringValue(organizationId, "", "branding_record_water_mark_path");
            }
        }
        return path;
    }

    @Override
    public boolean isVendorLogoHidden() {
        BinderInfoService infoService = MyProfileInteractorImpl.getInstance();
        if (infoService != null) {
            String organizationId = infoService.getUrl();
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) organizationId)) {
                return sdk.getPropertyBoolValue(organizationId, "", "org_is_hide_belrazo_logo");
            }
        }
        // False when there is no profile service or no org id.
        return false;
    }

    @Override
    public void clearCache() {
        // The next getOrgString or getOrgInt call reads and parses the tags again.
        orgTags = null;
    }

    @Override
    public void updateBinderCover(final Entity.PropertyCallback callback) {
        // The id is created before the org check so the fallback callback below also receives one.
        final String reqId = UUID.randomUUID().toString();
        BinderInfoService infoService = MyProfileInteractorImpl.getInstance();
        if (infoService != null) {
            String organizationId = infoService.getUrl();
            if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) organizationId)) {
                // ResourcePropertyCallback is given the property name and the caller's callback;
                // the override only adds work after the superclass has handled the response.
                CallbackListener listener = new ResourcePropertyCallback("branding_binder_cover_path", callback) {
                    @Override
                    public void onResponse(JsonResponse rsp, String resId) {
                        super.onResponse(rsp, resId);
                        rsp.isFinished();
                    }
                };
                requestProperty("branding_binder_cover_path", reqId, organizationId, listener);
                return;
            }
        }
        // With no org id the callback runs at once with an empty value, and no request is sent.
        callback.onStringPropertyChanged(reqId, "");
    }

    /**
     * The userId argument becomes the request's object id; updateBinderCover passes the org id
     * here. Without an SDK nothing is sent and the listener is never called.
     */
    protected void requestProperty(String property, String resId, String userId, CallbackListener listener) {
        if (sdk == null) {
            return;
        }

        Request request = new Request("RETRIEVE_PROPERTY");
        request.setRequestId(resId);
        request.setObjectId(userId);
        request.addDataItem("properties", Arrays.asList(property));
        if (listener != null) {
            // Callbacks are requested only when a listener exists to receive them.
            request.setCallbackRequired(true);
        }
        sdk.sendRequest(request, listener);
    }
}
