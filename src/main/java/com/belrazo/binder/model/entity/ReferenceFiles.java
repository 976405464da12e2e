package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a reference files.
 */
public class ReferenceFiles extends Entity {
    private List<Entity> items;

    /**
     * Loads the reference file list.
     *
     * @return the reference file list
     */
    public List<Entity> getReferenceFiles() {

        // The list is created once and the same instance is returned on every call. Each
        // successful response replaces its contents.
        if (items == null) {
            items = new ArrayList<>();
        }

        // basic request property
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(entityId);

        req.addParam("property", "reference_files");

        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {

                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> referenceFiles = data.getList("reference_files");
                        if (referenceFiles != null) {
                            items.clear();
                            for (ResponseData referenceFile : referenceFiles) {
                                String fileId = referenceFile.getString("id");
                                String type = referenceFile.getString("type");
                                // Only "FILE" and "PAGE" entries are kept. Any other type is
                                // skipped silently.
                                if ("FILE".equals(type)) {
                                    BinderFile doc = new BinderFile();
                                    doc.setId(fileId);
                                    doc.setObjectId(objectId);
                                    items.add(doc);
                                } else if ("PAGE".equals(type)) {
                                    BinderPage page = new BinderPage();
                                    page.setId(fileId);
                                    page.setObjectId(objectId);
                                    items.add(page);
                                }
                            }
                        }
                    }
                }
            }
        });
        return items;
    }

    /**
     * Checks if the file has been deleted or not.
     */
    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    /**
     * Checks if the original file has been deleted or not
     *
     * @return {@code true} if the original file has been deleted, otherwise {@code false}
     */
    public boolean isOriginalFileDeleted() {
        return super.getBooleanProperty("is_original_file_deleted");
    }
}
