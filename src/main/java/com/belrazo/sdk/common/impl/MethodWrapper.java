package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;

/**
 * Bridges from model entities to SDK results that more than one SDK class needs.
 */
public class MethodWrapper {

    private MethodWrapper() {
    }

    /**
     * Downloads the member's picture and delivers its local path. Download progress is not
     * reported; a failure arrives with an SDK error code.
     */
    public static void fetchAvatar(String objectId, String id, final ApiCallback<String> callback) {
        Member member = new Member();
        member.setId(id);
        member.setObjectId(objectId);
        member.uploadPicture(new Entity.PropertyCallback() {
            @Override
            public void onStringPropertyChanged(String property, String path) {
                callback.onCompleted(path);
            }

            @Override
            public void onLongPropertyChanged(String property, long downloadSize, long totalSize) {
            }

            @Override
            public void onIntPropertyChanged(String property, int errorCode, String errorMessage) {
                int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            }
        });
    }

    /**
     * What a press on a button of a transaction's step hands to the host app or the transaction's
     * callback URL.
     */
    public static TransactionData getTransactionData(Workflow workflow, Workflow.WorkflowStep step,
                                                     String actionId, String payload) {
        return new TransactionData(workflow.getSequence(), step.getId(), actionId, payload,
                workflow.getCallbackUrl(), workflow.getStepTimeout());
    }
}
