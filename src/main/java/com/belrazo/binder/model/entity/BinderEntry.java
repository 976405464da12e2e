/*
 * Wraps one entry of an agent's listing and reads its name, type, thumbnail path, modified time
 * and length as named properties through the inherited Entity getters. loadThumbnail starts at
 * most one thumbnail_path retrieval at a time. thumbnailKey marks that a retrieval is running, and
 * the response callback clears it once a response reports it is finished. fetchEntries sends a
 * RETRIEVE_LIST request for the entries property and fills the shared entries list with child
 * BinderEntry objects that carry only an id and this entry's object id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ResourcePropertyCallback;
import com.belrazo.isdk.SdkApi.CallbackListener;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data model of one entry, which may be a file, a folder or a drive
 */
public class BinderEntry extends Entity {
    /**
     * Reused across calls: fetchEntries clears and refills this same instance, so a list returned
     * earlier changes when fetchEntries runs again.
     */
    private List<BinderEntry> entries = new ArrayList<>();
    private String thumbnailKey;

    public BinderEntry() {
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    public int getType() {
        return super.getIntProperty("type");
    }

    public String getThumbnailPath() {
        return super.getStringProperty("thumbnail_path");
    }

    public long getModified() {
        return super.getLongProperty("modified");
    }

    public long getLength() {
        return super.getLongProperty("length");
    }

    /**
     * Starts a thumbnail_path retrieval only when thumbnailKey is empty. Otherwise a load is
     * already running and the call does nothing.
     */
    public void loadThumbnail(final PropertyCallback l) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(thumbnailKey)) {
            // A fresh random key per retrieval identifies this load and, while it is set, makes
            // later calls return without starting another.
            thumbnailKey = UUID.randomUUID().toString();

            super.retrieveProperty("thumbnail_path", thumbnailKey, new ResourcePropertyCallback("thumbnail_path", l) {
                @Override
                public void onResponse(JsonResponse response, String entityId) {
                    super.onResponse(response, entityId);
                    if (response.isFinished()) {
                        // Only a finished response clears the key, so progress responses keep the
                        // gate closed; if no finished response arrives, later calls stay no-ops.
                        thumbnailKey = null;
                    }
                }
            });
        }
    }

    public List<BinderEntry> fetchEntries() {
        entries.clear();

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.addParam("property", "entries");
        client.sendRequest(request, new CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> entriesList = data.getList("entries");
                        if (entriesList != null) {
                            for (ResponseData temp : entriesList) {
                                String entryId = temp.getString("id");

                                // Children get only an id and this entry's object id; their name,
                                // type and other properties are read later through the property
                                // getters.
                                BinderEntry child = new BinderEntry();
                                child.setId(entryId);
                                child.setObjectId(objectId);
                                entries.add(child);
                            }
                        }
                    }
                }
            }
        });

        // The list is returned as soon as sendRequest returns, holding whatever the callback has
        // added by then.
        return entries;
    }

    public boolean isContainer() {
        return true;
    }
}
