/*
 * Implements TransactionManager for one bound Workflow. Each request carries the workflow's object
 * id and uses its id as the item id. Steps and references each have their own subscription with a
 * separate request id, so either can be replaced without touching the other. Step events become
 * new WorkflowStep stubs sent to the listener. References are kept in referenceCache, so one id
 * maps to one TaskReference instance. The first reference list goes to a callback, filtered to
 * references that resolve to objects, and later changes go to the listener. bind must run before
 * any other call.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Workflow;
import com.belrazo.binder.model.entity.Workflow.WorkflowStep;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.JsonResponse.ResponseStatus;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TransactionManagerImpl implements TransactionManager {

    private static final String TAG = "t";

    /**
     * Null until bind; subscribe, subscribeReferences and submitStep dereference it.
     */
    private Workflow transaction;

    private TransactionListener listener;

    /**
     * Null or empty means no steps subscription is active.
     */
    private String stepsRequestId;
    private String referencesRequestId;

    private final SdkApi client;
    /**
     * Maps a reference id to its single instance; entries are removed only on DELETE, and
     * unsubscribe leaves them in place.
     */
    private Map<String, TaskReference> referenceCache = new HashMap<>();

    public TransactionManagerImpl() {
        client = BinderSdk.getSdk();
    }

    @Override
    public void bind(Workflow transaction, TransactionListener listener) {
        this.transaction = transaction;
        this.listener = listener;
    }

    @Override
    public void subscribe() {
        // Each call cancels the earlier stepsRequestId before replacing it, so only one stays
        // live.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) stepsRequestId)) {
            client.cancelRequest(stepsRequestId);
        }
        // The new id is registered with its listener before the request that carries it is sent.
        stepsRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(stepsRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String rawData) {
                handleStepsUpdate(response);
            }

            @Override
            public void onDetailedResponse(JsonResponse response, String data) {

            }
        });

        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(stepsRequestId);
        // The workflow's own id goes in as the item id and its owning object id as the object id.
        req.setItemId(transaction.getId());
        req.setObjectId(transaction.getObjectId());
        req.addParam("property", "steps");

        client.sendRequest(req, null);
    }

    @Override
    public void unsubscribe() {
        // Cancels both subscriptions independently; either may already be absent.
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) stepsRequestId)) {
            client.cancelRequest(stepsRequestId);
            stepsRequestId = null;
        }

        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) referencesRequestId)) {
            client.cancelRequest(referencesRequestId);
            referencesRequestId = null;
        }
    }

    /**
     * A null response is logged and ignored, and so is a failure. Each entry creates a new
     * WorkflowStep, so the listener receives fresh objects even for repeated UPDATE or DELETE
     * events on the same id. For example, ADD s1 and DELETE s2 give onStepsAdded([s1]) and
     * onStepsRemoved([s2]). Unknown operations are dropped.
     */
    private void handleStepsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<WorkflowStep> updated = new ArrayList<>();
            List<WorkflowStep> added = new ArrayList<>();
            List<WorkflowStep> removed = new ArrayList<>();

            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> folders = respData.getList("steps");
                if (folders != null) {
                    for (ResponseData item : folders) {
                        String id = item.getString("id");
                        WorkflowStep step = new WorkflowStep();
                        step.setId(id);
                        step.setObjectId(transaction.getObjectId());

                        String op = item.getString("operation");
                        if ("ADD".equals(op)) {
                            added.add(step);
                        } else if ("UPDATE".equals(op)) {
                            updated.add(step);
                        } else if ("DELETE".equals(op)) {
                            removed.add(step);
                        }
                    }
                }
            }

            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onStepsAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onStepsUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    listener.onStepsRemoved(removed);
                }
            }
        }
    }

    @Override
    public void subscribeReferences(final Callback<List<TaskReference>> callback) {
        // Cancels any earlier references subscription, so only one stays live.
        unsubscribeReferences();

        Request req = new Request("RETRIEVE_LIST");

        // Full lists go to handleReferencesResponse and the callback; item operations go to
        // handleReferencesUpdate and the listener.
        referencesRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(referencesRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse response, String rawData) {
                handleReferencesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String rawData) {
                handleReferencesUpdate(response);
            }
        });

        req.setRequestId(referencesRequestId);
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        req.setSubscribe(true);
        req.addParam("property", "transaction_references");

        Log.d(TAG, "subscribeReferences(), req={}", req);
        client.sendRequest(req, null);
    }

    /**
     * Builds the first reference list, reusing cached instances and caching new ones before
     * filtering. For example, if r1 resolves to two objects and r2 to none, the callback gets
     * [r1], yet both stay cached. A null response is logged and the callback is not called; a
     * failure goes to onError.
     */
    private void handleReferencesResponse(JsonResponse response,
                                          Callback<List<TaskReference>> callback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<TaskReference> references = new ArrayList<>();

            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> folderArray = respData.getList("transaction_references");
                if (folderArray != null) {
                    for (ResponseData folderObj : folderArray) {
                        String id = folderObj.getString("id");
                        TaskReference reference = referenceCache.get(id);
                        if (reference == null) {
                            reference = new TaskReference();
                            reference.setId(id);
                            reference.setObjectId(transaction.getObjectId());

                            referenceCache.put(id, reference);
                        }

                        // keep only references that point to at least one object
                        List<Entity> list = reference.fetchReferences();
                        if (list == null || list.isEmpty()) {
                            continue;
                        }

                        references.add(reference);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(references);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Unlike the first list, no filter is applied, so an ADD is reported even if the reference
     * resolves to nothing. UPDATE and DELETE report only cached ids; for example, DELETE of an
     * unseen id is dropped. Batches go out in the order added, updated, removed, each only when
     * non-empty.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getStatus() == ResponseStatus.SUCCESS) {
            List<TaskReference> added = new ArrayList<>();
            List<TaskReference> updated = new ArrayList<>();
            List<TaskReference> removed = new ArrayList<>();

            ResponseData respData = response.getData();
            if (respData != null) {
                List<ResponseData> transactionRef= respData.getList("transaction_references");
                if (transactionRef != null) {
                    for (ResponseData itemObj : transactionRef) {
                        String id = itemObj.getString("id");
                        String op = itemObj.getString("operation");
                        if ("ADD".equals(op)) {
                            TaskReference ref = referenceCache.get(id);
                            if (ref == null) {
                                ref = new TaskReference();
                                ref.setId(id);
                                ref.setObjectId(transaction.getObjectId());
                                referenceCache.put(id, ref);
                            }

                            added.add(ref);
                        } else if ("UPDATE".equals(op)) {
                            TaskReference ref = referenceCache.get(id);
                            if (ref != null) {
                                updated.add(ref);
                            }
                        } else if ("DELETE".equals(op)) {
                            TaskReference ref = referenceCache.remove(id);
                            if (ref != null) {
                                removed.add(ref);
                            }
                        }
                    }
                }
            }

            if (listener != null) {
                if (!added.isEmpty()) {
                    listener.onReferencesAdded(added);
                }
                if (!updated.isEmpty()) {
                    listener.onReferencesUpdated(updated);
                }
                if (!removed.isEmpty()) {
                    listener.onReferencesRemoved(removed);
                }
            }
        }
    }

    /**
     * Does nothing when no references subscription is active.
     */
    private void unsubscribeReferences() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) referencesRequestId)) {
            client.cancelRequest(referencesRequestId);
            referencesRequestId = null;
        }
    }

    @Override
    public void submitStep(String stepId, String buttonId, final Callback<Void> callback) {
        Request req = new Request("SUBMIT_TRANSCATION_STEP");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(transaction.getObjectId());
        req.setItemId(transaction.getId());
        req.addParam("step_id", stepId);
        req.addParam("btn_id", buttonId);

        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String data) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            }
        });
    }

}
