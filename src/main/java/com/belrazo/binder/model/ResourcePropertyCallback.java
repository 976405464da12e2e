/*
 * Turns an SDK response for one named property into calls on an Entity.PropertyCallback. Success
 * reports the property's string value, and pending reports transfer progress. Every other status
 * reports the error code and description.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.ResponseData;

public class ResourcePropertyCallback implements SdkApi.CallbackListener {
    private final String propertyName;
    private final Entity.PropertyCallback callback;

    public ResourcePropertyCallback(String propertyName, Entity.PropertyCallback callback) {
        this.propertyName = propertyName;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, String taskID) {
        JsonResponse.ResponseStatus status = jsonResponse.getStatus();
        if (status == JsonResponse.ResponseStatus.SUCCESS) {
            // Stays null when the response has no data, no properties object, or no entry for
            // propertyName; the callback still fires with null.
            String data = null;
            ResponseData responseData = jsonResponse.getData();
            if (responseData != null) {
                ResponseData props = responseData.getObject("properties");
                if (props != null) {
                    data = props.getString(propertyName);
                }
            }

            // A null callback is allowed, and each branch checks for it before calling.
            if (callback != null) {
                callback.onStringPropertyChanged(taskID, data);
            }
        } else if (status == JsonResponse.ResponseStatus.PENDING) {
            ResponseData responseData = jsonResponse.getData();
            // Progress falls back to 0 of 0 when a pending response has no data. Otherwise both
            // values are read, e.g. bytes 512 of total_bytes 2048.
            long bytes = 0;
            long totalBytes = 0;
            if (responseData != null) {
                totalBytes = responseData.getLong("total_bytes");
                bytes = responseData.getLong("bytes");
            }

            if (callback != null) {
                callback.onLongPropertyChanged(taskID, bytes, totalBytes);
            }
        } else {
            if (callback != null) {
                callback.onIntPropertyChanged(taskID, jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }

}
