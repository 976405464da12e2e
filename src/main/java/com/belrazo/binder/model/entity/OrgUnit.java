/*
 * OrgUnit reads an organisation unit's name and order number, and lists its child units through a
 * RETRIEVE_LIST request on the "org_units" property. The child list lives on the instance across
 * calls. Each response adds only ids that findChild does not already find, so repeated calls never
 * duplicate or remove children.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OrgUnit extends Entity {
    private List<OrgUnit> children;

    public String getName() {
        return super.getStringProperty("name");
    }

    /**
     * Returns the same list instance on every call. Children arrive when the request callback
     * runs, so the list holds what has been added by that point.
     */
    public List<OrgUnit> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }

        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(super.getObjectId());
        request.setItemId(super.getId());
        request.addParam("property", "org_units");
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String appData) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    if (data != null) {
                        List<ResponseData> objs = data.getList("org_units");
                        for (ResponseData obj : objs) {
                            String id = obj.getString("id");
                            // Skipping ids already present keeps repeated calls from adding the
                            // same child twice.
                            if (findChild(id) == null) {
                                OrgUnit child = new OrgUnit();
                                child.setObjectId(getObjectId());
                                child.setId(id);
                                children.add(child);
                            }
                        }
                    }
                }
            }
        });

        return children;
    }

    public float getOrderNumber() {
        // A unit with no order number gets Float.MAX_VALUE, so it compares greater than any unit
        // that has one.
        return super.getFloatProperty("order_number", Float.MAX_VALUE);
    }

    /**
     * A linear search by id that returns null when the list is empty or missing, or when no child
     * matches.
     */
    private OrgUnit findChild(String id) {
        OrgUnit child = null;

        if (children != null && !children.isEmpty()) {
            for (OrgUnit c : children) {
                if (StringUtils.equals(c.getId(), id)) {
                    child = c;
                    break;
                }
            }
        }

        return child;
    }
}
