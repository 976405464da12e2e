/*
 * Signee reads one signer's properties and works out a signing status code from the signee and its
 * current SignatureFile. getActor and getCurrentSignature turn stored ids into entity objects.
 * getElements lists the signee's signature elements through a RETRIEVE_LIST request.
 * getSigningStatus combines the submitted flags with the signature's status, its sign-by-order
 * flag and its pending signee.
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

public class Signee extends Entity {
    public Member actor;

    /**
     * Keeps the same Member while the actor id is unchanged, and an empty id clears it.
     */
    public Member getActor() {
        String actorId = super.getStringProperty("actor");

        if (StringUtils.isEmpty((CharSequence) actorId)) {
            actor = null;
        } else {
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                actor = new Member(objectId, actorId);
            }
        }
        return actor;
    }

    public boolean isSubmitted() {
        return super.getBooleanProperty("is_submitted");
    }

    public boolean isPartiallySubmitted() {
        // Needs both the submitted flag and at least one submitted element. For example, submitted
        // with a count of 0 gives false.
        return isSubmitted() && getSubmittedElementsCount() > 0;
    }

    public int getElementsCount() {
        return super.getIntProperty("elements_count");
    }

    public int getSubmittedElementsCount() {
        return super.getIntProperty("submitted_elements_count");
    }

    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    public String getMessage() {
        return getStringProperty("msg");
    }

    /**
     * Builds a fresh list on every call. Elements are added when the request callback runs, each
     * as a new SignatureElement under this signee's object id.
     */
    public List<SignatureElement> getElements() {
        final List<SignatureElement> elements = new ArrayList<>();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(this.entityId);
        request.setObjectId(this.objectId);
        request.addParam("property", "elements");
        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String appData) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> objs = data.getList("elements");
                    if (objs != null) {
                        for (ResponseData obj : objs) {
                            String id = obj.getString("id");
                            SignatureElement element = new SignatureElement();
                            element.setId(id);
                            element.setObjectId(objectId);
                            elements.add(element);
                        }
                    }
                }
            }
        });
        return elements;
    }

    /**
     * Creates a new SignatureFile on each call, or returns null when no signature id is set.
     */
    public SignatureFile getCurrentSignature() {
        String sigId = getStringProperty("current_signature");
        if (com.belrazo.isdk.util.StringUtils.isNullOrEmpty(sigId)) return null;
        SignatureFile sf = new SignatureFile();
        sf.setId(sigId);
        sf.setObjectId(objectId);
        return sf;
    }

    /**
     * Returns 0 when there is no current signature or this signee is not among its signed signees.
     * A submitted signee gets 3 with zero submitted elements and 4 otherwise. An unsubmitted one
     * gets 5 when the signature status is 40, or 2 when signing is not by order. By order, it gets
     * 2 if it is the pending signee and 1 if not.
     */
    public int getSigningStatus() {
        int status;

        SignatureFile sigFile = getCurrentSignature();
        // contains relies on Entity.equals, so a match needs the same class and the same entity
        // and object ids.
        if (sigFile == null || !sigFile.getSignedSignees().contains(this)) {
            status = 0;
        } else {
            if (isSubmitted()) {
                if (getSubmittedElementsCount() == 0) {
                    status = 3;
                } else {
                    status = 4;
                }
            } else if (sigFile.getStatus() == 40) {
                status = 5;
            } else if (!sigFile.isSignByOrder()) {
                status = 2;
            } else {
                Signee pendingSignee = sigFile.getPendingSignee();
                if (pendingSignee.equals(this)) {
                    status = 2;
                } else {
                    status = 1;
                }
            }
        }
        return status;
    }

    public boolean isAnonymous(){
        return super.getBooleanProperty("is_anonymous");
    }

    /**
     * Gets the signee's place in the signing order.
     */
    public long getSequence() {
        return super.getLongProperty("sequence");
    }
}
