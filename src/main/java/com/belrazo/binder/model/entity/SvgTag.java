/*
 * Wraps an svg tag entity: reads its type and tag string from stored properties, fetches a named
 * resource's path through an asynchronous client request, and maps the tag to a SignatureElement
 * with the same id and object id. fetchResourcePath builds its request from the entity's id and
 * object id and reports the outcome only through the given callback.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

public class SvgTag extends Entity {
    /**
     * the type of the svg tag
     * @return -
     */
    public int getSvgTagType() {
        // Read as a long and narrowed to int, so values outside int range wrap.
        return (int)super.getLong("svg_tag_type");
    }


    /**
     * get the String Value for the tag type
     *
     * @return -
     */
    public String getSvgTag() {
        return super.getString("svg_tag");
    }

    /**
     * <p> fetch the path of the given resource of the svg tag. </p>
     *
     * @param resourceName
     * @param callback
     */
    public void fetchResourcePath(String resourceName, final ApiCallbacks.Callback<String> callback) {
        // A null or empty name returns without sending anything, so the callback is never called.
        if (StringUtils.isEmpty(resourceName)) {
            return;
        }
        final Request request = new Request("GET_RESOURCE_PATH");
        String tid = UUID.randomUUID().toString();
        request.setRequestId(tid);
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.addParam("resource_name", resourceName);

        client.sendRequest(request, new CallbackListener() {

            @Override
            public void onResponse(JsonResponse response, String tid) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // The path stays null when the data or its "properties" object is absent, and
                    // onCompleted then receives null.
                    String path = null;

                    ResponseData data = response.getData();
                    if (data != null) {
                        ResponseData valueObject= data.getObject("properties");
                        if(valueObject!=null) {
                            path = valueObject.getString("resource_path");
                        }
                    }
                    // With a null callback the result is dropped.
                    if (callback != null) {
                        callback.onCompleted(path);
                    }
                } else {
                    // Every status other than SUCCESS goes to onError with the response's error
                    // code and description.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }


    /**
     * get the svg resource.
     *
     * @return -
     */
    public SignatureElement getSvgResource() {
        // A new element is built on each call, so two calls return distinct objects.
        SignatureElement signElement = new SignatureElement();
        signElement.setId(this.getId());
        signElement.setObjectId(this.getObjectId());

        return signElement;
    }

}
