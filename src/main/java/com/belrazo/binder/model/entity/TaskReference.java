/*
 * TaskReference resolves a reference's "reference_files" list into BinderFile and BinderPage
 * entities through a RETRIEVE_LIST request. It also exposes the deleted flags. BinderTodo and
 * Workflow both call fetchReferences and isOriginalFileDeleted to decide which references to keep.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A reference whose "reference_files" list resolves to BinderFile entries (type FILE) or BinderPage
 * entries (type PAGE).
 */
public class TaskReference extends Entity {
    /**
     * One list reused by every fetch, so lists returned earlier by this object change along with
     * it.
     */
    private List<Entity> references;

    public List<Entity> fetchReferences() {
        if (references == null) {
            references = new ArrayList<>();
        }
        // Clearing first means each fetch starts empty, and the list holds only what the latest
        // response adds.
        references.clear();

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(super.getObjectId());
        request.setItemId(super.getId());
        request.addParam("property", "reference_files");
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String appData) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> referenceFiles = data.getList("reference_files");
                        if (referenceFiles != null) {
                            for (ResponseData obj : referenceFiles) {
                                // Entries whose type is neither FILE nor PAGE are skipped.
                                String id = obj.getString("id");
                                String type = obj.getString("type");
                                if ("FILE".equals(type)) {
                                    BinderFile document = new BinderFile();
                                    document.setId(id);
                                    // New entities take this reference's object id, not an id from
                                    // the response.
                                    document.setObjectId(objectId);
                                    references.add(document);
                                } else if ("PAGE".equals(type)) {
                                    BinderPage page = new BinderPage();
                                    page.setId(id);
                                    page.setObjectId(objectId);
                                    references.add(page);
                                }
                            }
                        }
                    }
                }
            }
        });

        return references;
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    public boolean isOriginalFileDeleted() {
        return super.getBooleanProperty("is_original_file_deleted");
    }
}
