/*
 * Manages one flow on a board for its caller. It opens live subscriptions to the flow's events,
 * references, activities, checklists, checklist tasks and checklist templates, and it sends
 * one-shot edit requests through the shared SdkApi client. initialize must run first: it stores
 * the flow, builds a board that carries the flow's binder id, and keeps the listeners that pushed
 * changes are reported to. Each subscription registers a listener under a fresh UUID and then
 * sends a subscribing request with that id. Replies through onDetailedResponse become a list for
 * the caller's callback, while replies through onResponse update a per-kind cache keyed by item id
 * before the matching listener hears what was added, updated or deleted. Edit requests turn
 * SUCCESS into onCompleted and any other status into onError with the reply's own code and
 * description, and some bad arguments are rejected locally without sending anything.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.ReferenceFiles;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One instance serves one flow at a time. initialize overwrites flow, board and the listeners, but
 * it does not end subscriptions opened for an earlier flow and it does not empty the caches. Those
 * have to be handled with unsubscribeAll before the instance is pointed at another flow.
 */
public class FlowManager implements FlowController {
    /**
     * Tag passed as the first argument to every Log call in this class.
     */
    private static final String TAG = "k";

    /**
     * Fetched once when the instance is built. Every request, listener registration and
     * cancellation in this class goes through this one client.
     */
    private final SdkApi client = BinderSdk.getSdk();
    /**
     * Set by initialize. Its id and object id address most requests, and its binder id addresses
     * the checklist templates and the board used for uploads. Methods such as subscribeFlow and
     * delete read it without a null check, so initialize has to run before them.
     */
    private BinderFlow flow;
    /**
     * A Binder made in initialize whose only set value is the flow's binder id as object id.
     * uploadFile hands it to the file creator, uses its object id as the upload target, and gives
     * that object id to the returned TaskReference.
     */
    private Binder board;

    /**
     * Each of these six ids is null until its subscribe method runs. While that subscription is
     * live, the field holds its UUID, and the matching unsubscribe method sets it back to null.
     * The unsubscribe methods test with isEmpty, so a null id means there is nothing to cancel and
     * no request is sent.
     */
    private String checklistTemplatesRequestId;
    private String checklistTasksRequestId;
    private String referencesRequestId;
    private String checklistsRequestId;
    private String activitiesRequestId;
    private String flowSubscriptionId;

    //cache all objects
    private Map<String, Feed> activitiesCache = new HashMap<String, Feed>();
    /**
     * Together with activitiesCache above, these maps hold one entity per item id for each
     * subscribed kind. The response handlers and ADD handling look the id up first and create an
     * entity only when it is absent, so repeated lists and pushes return the same instance. Only a
     * DELETE push removes an entry, and no unsubscribe method empties these maps.
     */
    private Map<String, Checklist> checklistsCache = new HashMap<String, Checklist>();
    private Map<String, ChecklistTask> checklistTasksCache = new HashMap<String, ChecklistTask>();
    private Map<String, ChecklistTemplate> checklistTemplatesCache = new HashMap<String, ChecklistTemplate>();
    private Map<String, ReferenceFiles> referencesCache = new HashMap<String, ReferenceFiles>();
    /**
     * The four listeners come from initialize and may be null. Every handler checks its listener
     * before calling it and skips empty lists, so a listener only hears about batches that contain
     * at least one entity. When a listener is null, the cache is still updated.
     */
    private FlowListener flowListener;
    private ActivityListener activityListener;
    private ChecklistListener checklistListener;
    private ChecklistTaskListener checklistTaskListener;

    @Override
    public void initialize(BinderFlow flow, FlowListener flowListener, ActivityListener activityListener, ChecklistListener checklistListener, ChecklistTaskListener checklistTaskListener) {
        // The flow is stored without a null check, and a null flow throws on flow.getBinderId()
        // two lines down. Calling initialize again swaps flow, board and listeners, but live
        // subscriptions and cached entities from before stay in place.
        this.flow = flow;
        // The board is rebuilt on every call, so uploads always follow the binder of the current
        // flow.
        this.board = new Binder();
        board.setObjectId(flow.getBinderId());
        this.flowListener = flowListener;
        this.activityListener = activityListener;
        this.checklistListener = checklistListener;
        this.checklistTaskListener = checklistTaskListener;
    }

    @Override
    public void subscribeFlow(final Callback<Void> callback) {
        // Cancels any earlier flow subscription first, and that step also sends
        // UNSUBSCRIBE_BOARD_FLOW. As a result, at most one flow subscription is live per instance,
        // and a second call replaces the first.
        unsubscribeFlow();

        // One fresh UUID serves two roles: it is the key the listener is registered under, and it
        // is the request id set on the request below.
        flowSubscriptionId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent. onDetailedResponse reports how
        // the subscribe went to callback. onResponse hands every reply it receives to
        // handleFlowEventsUpdate, which passes events on to flowListener.
        client.sendRequestWithCallback(flowSubscriptionId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                // Only this reply decides between onCompleted and onError. Replies arriving
                // through onResponse never reach callback.
                if (jresp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(jresp.getErrorCode(), jresp.getErrorDescription());
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleFlowEventsUpdate(jresp);
            }
        });

        // Subscribes with both the flow's item id and its object id. Passing a null listener here
        // leaves the registration above as the only handler this class gives for this id.
        Request req = new Request("SUBSCRIBE_BOARD_FLOW");
        req.setRequestId(flowSubscriptionId);
        req.setSubscribe(true);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        Log.i(TAG, "subscribe(), request={}", req);
        client.sendRequest(req, null);
    }

    /**
     * The initial references list goes to callback. Later changes go to flowListener through
     * handleReferencesUpdate.
     */
    @Override
    public void subscribeReferences(final Callback<List<ReferenceFiles>> callback) {
        Log.i(TAG, "subscribeReferences");

        // As in the other subscribe methods, the previous references subscription is cancelled
        // first. referencesCache is kept, so entities seen before keep their identity after a
        // resubscribe.
        unsubscribeReferences();

        // The request object is built before the id exists. The id is attached below, after the
        // listener has been registered under it.
        Request req = new Request("RETRIEVE_LIST");
        referencesRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(referencesRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                handleReferencesResponse(jresp, callback);
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleReferencesUpdate(jresp);
            }
        });

        // The property param selects which list of the flow RETRIEVE_LIST returns. Both handlers
        // read the list back under the same key, references, so the two strings must stay in step.
        req.setRequestId(referencesRequestId);
        req.setObjectId(flow.getObjectId());
        req.setItemId(flow.getId());
        req.setSubscribe(true);
        req.addParam("property", "references");

        Log.i(TAG, "subscribeReferences(), req={}", req);
        client.sendRequest(req, null);
    }

    /**
     * Turns the list reply into cached ReferenceFiles for the caller. A null reply returns early
     * with neither onCompleted nor onError, so the caller's callback stays silent in that case.
     * Every listed id is cached, whether or not it ends up in the result.
     */
    private void handleReferencesResponse(JsonResponse resp, final Callback<List<ReferenceFiles>> callback) {
        if (resp == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ReferenceFiles> results = new ArrayList<ReferenceFiles>();
            ResponseData data = resp.getData();
            // A missing data block or a missing references list is not treated as an error.
            // callback still gets onCompleted, with an empty list.
            if (data != null) {
                List<ResponseData> items = data.getList("references");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        // Reusing the cached instance keeps identity: an object handed out here is
                        // the same one later reported by handleReferencesUpdate for that id.
                        ReferenceFiles references = referencesCache.get(id);
                        if (null == references) {
                            references = new ReferenceFiles();
                            references.setId(id);
                            references.setObjectId(flow.getObjectId());
                            referencesCache.put(id, references);
                        }
                        // An entity enters the result only when its getReferenceFiles list is
                        // non-null and non-empty. For three listed ids where only the second
                        // cached entity holds files, the cache gains all three and callback
                        // receives a one-element list.
                        List<Entity> refs = references.getReferenceFiles();
                        if (refs != null && !refs.isEmpty()) {
                            results.add(references);
                        }
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(results);
            }
        } else {
            // Any status other than SUCCESS goes to onError with the reply's own error code and
            // description. Nothing is cached in that case.
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies one pushed batch to referencesCache and reports it to flowListener. Each item is
     * sorted by its operation field. ADD reuses or creates the cached entity. UPDATE reports only
     * ids already cached. DELETE removes and reports only cached ids. Any other value, including a
     * missing one, is ignored. Replies that are not SUCCESS are dropped without any call.
     */
    private void handleReferencesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ReferenceFiles> added = new ArrayList<ReferenceFiles>();
            List<ReferenceFiles> updated = new ArrayList<ReferenceFiles>();
            List<ReferenceFiles> deleted = new ArrayList<ReferenceFiles>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("references");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // Worked case: for the items ADD r1, UPDATE r9 (never cached) and DELETE
                        // r1, the cache ends without r1. added is [r1], updated is empty and
                        // deleted is [r1]. flowListener then gets onReferencesAdded followed by
                        // onReferencesDeleted, both carrying the same instance.
                        if ("ADD".equals(operation)) {
                            // An ADD for an id that is already cached, for example one from the
                            // initial list, is reported with the existing instance rather than a
                            // new one. That keeps the objects held by the caller current.
                            ReferenceFiles references = referencesCache.get(id);
                            if (null == references) {
                                references = new ReferenceFiles();
                                references.setId(id);
                                references.setObjectId(flow.getObjectId());
                                referencesCache.put(id, references);
                            }
                            added.add(references);
                        } else if ("UPDATE".equals(operation)) {
                            ReferenceFiles b = referencesCache.get(id);
                            if (null != b) {
                                updated.add(b);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ReferenceFiles b = referencesCache.remove(id);
                            if (null != b) {
                                deleted.add(b);
                            }
                        }
                    }
                }
            }

            // The calls always go in the order added, updated, deleted, whatever order the items
            // had in the batch. Within each list, entities keep their batch order.
            if (null != flowListener) {
                if (!added.isEmpty()) {
                    flowListener.onReferencesAdded(added);
                }
                if (!updated.isEmpty()) {
                    flowListener.onReferencesUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    flowListener.onReferencesDeleted(deleted);
                }
            }
        }
    }

    @Override
    public void subscribeActivities(final Callback<List<Feed>> callback) {
        Log.i(TAG, "subscribeActivities");

        // Replaces any earlier activities subscription. Replies through onDetailedResponse go to
        // handleActivitiesResponse and end at callback. Replies through onResponse go to
        // handleActivitiesUpdate and end at activityListener.
        unsubscribeActivities();

        Request req = new Request("RETRIEVE_LIST");
        activitiesRequestId = UUID.randomUUID().toString();
        // The id is generated before registration, so the listener and the request share one key,
        // just as in subscribeReferences.
        client.sendRequestWithCallback(activitiesRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                handleActivitiesResponse(jresp, callback);
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleActivitiesUpdate(jresp);
            }
        });

        req.setRequestId(activitiesRequestId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        // property activities must match the list key that both activity handlers read.
        req.addParam("property", "activities");

        Log.i(TAG, "subscribeActivities(), req={}", req);
        client.sendRequest(req, null);
    }

    @Override
    public void subscribeChecklists(final Callback<List<Checklist>> callback) {
        Log.i(TAG, "subscribeChecklists");

        // Cancels the previous checklists subscription first, so only the newest callback and
        // registration remain. checklistsCache survives the switch.
        unsubscribeChecklists();

        Request req = new Request("RETRIEVE_LIST");
        checklistsRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(checklistsRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                handleChecklistsResponse(jresp, callback);
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleChecklistsUpdate(jresp);
            }
        });

        req.setRequestId(checklistsRequestId);
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.setSubscribe(true);
        // The property value checklists is also the list key that handleChecklistsResponse and
        // handleChecklistsUpdate read.
        req.addParam("property", "checklists");

        Log.i(TAG, "subscribeChecklists(), req={}", req);
        client.sendRequest(req, null);
    }

    @Override
    public void subscribeChecklistTasks(Checklist checklist, final Callback<List<ChecklistTask>> callback) {
        Log.i(TAG, "subscribeChecklistTasks");

        // A null checklist returns before unsubscribeChecklistTasks runs. Any existing task
        // subscription therefore stays live, and callback is not called.
        if (null == checklist) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }

        // Only one task subscription exists per instance, whatever the checklist. Subscribing for
        // checklist B cancels the one opened for checklist A, even though their cached tasks share
        // one map.
        unsubscribeChecklistTasks();

        Request req = new Request("RETRIEVE_LIST");
        checklistTasksRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(checklistTasksRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                handleChecklistTasksResponse(jresp, callback);
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleChecklistTasksUpdate(jresp);
            }
        });

        req.setRequestId(checklistTasksRequestId);
        // Item id and object id come from the checklist here, not from the flow. The task entities
        // built by the handlers still take flow.getObjectId() as their object id.
        req.setItemId(checklist.getId());
        req.setObjectId(checklist.getObjectId());
        req.setSubscribe(true);
        req.addParam("property", "checklist_tasks");

        Log.i(TAG, "subscribeChecklistTasks(), req={}", req);
        client.sendRequest(req, null);
    }

    @Override
    public void subscribeChecklistTemplates(final Callback<List<ChecklistTemplate>> callback) {
        Log.i(TAG, "subscribeChecklistTemplates");

        // Templates have their own request id field, so their subscription is replaced or
        // cancelled independently of the others.
        unsubscribeChecklistTemplates();

        Request req = new Request("RETRIEVE_LIST");
        checklistTemplatesRequestId = UUID.randomUUID().toString();
        client.sendRequestWithCallback(checklistTemplatesRequestId, new SdkApi.DetailedResponseListener() {
            @Override
            public void onDetailedResponse(JsonResponse jresp, String iden) {
                handleChecklistTemplatesResponse(jresp, callback);
            }

            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleChecklistTemplatesUpdate(jresp);
            }
        });

        req.setRequestId(checklistTemplatesRequestId);
        // Templates are addressed by the flow's binder id alone, with no item id. The cached
        // templates also carry that binder id as their object id, unlike every other kind here.
        req.setObjectId(flow.getBinderId());
        req.setSubscribe(true);
        req.addParam("property", "checklist_templates");

        Log.i(TAG, "subscribeChecklistTemplates(), req={}", req);
        client.sendRequest(req, null);
    }


    /**
     * flow_item_id is always sent. The name is sent only when StringUtils.isNotEmpty(name) holds, and subtasks only
     * when the array is non-empty. Success completes with no object.
     */
    @Override
    public void createChecklistTemplate(String name, String[] subTasks, final Callback<Void> callback) {
        Log.i(TAG, "createChecklistTemplate: name={}, subTasks={}", name, subTasks);
        Request req = new Request("CREATE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        // Like the template subscription, this request targets the binder id rather than the flow
        // object. The flow's own id goes along as flow_item_id.
        req.setObjectId(flow.getBinderId());
        if (StringUtils.isNotEmpty(name)) {
            req.addParam("name", name);
        }
        req.addParam("flow_item_id", flow.getId());
        if (subTasks != null && subTasks.length > 0) {
            // The array is passed on as given, so null or empty strings inside it are not filtered
            // out here.
            req.addParam("subtasks", subTasks);
        }
        Log.i(TAG, "createChecklistTemplate: req={}", req);
        // Success calls onCompleted(null). The new template reaches checklistTemplatesCache only
        // when a later list reply or push names its id.
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                if (jresp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(jresp.getErrorCode(), jresp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Updates checklistTemplatesCache by the same ADD/UPDATE/DELETE rules as
     * handleReferencesUpdate.
     */
    private void handleChecklistTemplatesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ChecklistTemplate> added = new ArrayList<ChecklistTemplate>();
            List<ChecklistTemplate> updated = new ArrayList<ChecklistTemplate>();
            List<ChecklistTemplate> deleted = new ArrayList<ChecklistTemplate>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklist_templates");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // A new template gets flow.getBinderId() as its object id, the same as in
                        // handleChecklistTemplatesResponse, so either path yields identical
                        // entities for one id.
                        if ("ADD".equals(operation)) {
                            ChecklistTemplate l = checklistTemplatesCache.get(id);
                            if (null == l) {
                                l = new ChecklistTemplate();
                                l.setId(id);
                                l.setObjectId(flow.getBinderId());
                                checklistTemplatesCache.put(id, l);
                            }

                            added.add(l);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTemplate l = checklistTemplatesCache.get(id);
                            if (null != l) {
                                updated.add(l);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTemplate l = checklistTemplatesCache.remove(id);
                            if (null != l) {
                                deleted.add(l);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike handleReferencesResponse, this method returns every listed id with no filtering. A
     * null reply returns without calling callback.
     */
    private void handleChecklistTemplatesResponse(JsonResponse resp, final Callback<List<ChecklistTemplate>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ChecklistTemplate> results = new ArrayList<ChecklistTemplate>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklist_templates");
                if (items != null) {
                    for (ResponseData item : items) {
                        // A list that names the same id twice yields the same instance twice in
                        // results. The second lookup finds the entity cached by the first.
                        String id = item.getString("id");
                        ChecklistTemplate template = checklistTemplatesCache.get(id);
                        if (null == template) {
                            template = new ChecklistTemplate();
                            template.setId(id);
                            template.setObjectId(flow.getBinderId());
                            checklistTemplatesCache.put(id, template);
                        }

                        results.add(template);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(results);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Builds the Feed list for the callback of subscribeActivities. It reuses instances from
     * activitiesCache, so the objects the caller holds are the same ones handleActivitiesUpdate
     * reports later.
     */
    private void handleActivitiesResponse(JsonResponse resp, final Callback<List<Feed>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Feed> results = new ArrayList<Feed>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("activities");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        Feed activity = activitiesCache.get(id);
                        if (null == activity) {
                            activity = new Feed();
                            activity.setId(id);
                            // Activities belong to the flow object, so new ones take
                            // flow.getObjectId() rather than the binder id.
                            activity.setObjectId(flow.getObjectId());
                            activitiesCache.put(id, activity);
                        }

                        results.add(activity);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(results);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed activity changes by the same rules as handleReferencesUpdate, then notifies
     * activityListener.
     */
    private void handleActivitiesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        // Only a SUCCESS reply is applied. Any other status leaves activitiesCache and
        // activityListener untouched.
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Feed> added = new ArrayList<Feed>();
            List<Feed> updated = new ArrayList<Feed>();
            List<Feed> deleted = new ArrayList<Feed>();

            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("activities");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            Feed l = activitiesCache.get(id);
                            if (null == l) {
                                l = new Feed();
                                l.setId(id);
                                l.setObjectId(flow.getObjectId());
                                activitiesCache.put(id, l);
                            }

                            added.add(l);
                        } else if ("UPDATE".equals(operation)) {
                            Feed l = activitiesCache.get(id);
                            if (null != l) {
                                updated.add(l);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove returns null for an unknown id. Deleting an activity that was
                            // never cached, or one already removed by an earlier batch, therefore
                            // reports nothing.
                            Feed l = activitiesCache.remove(id);
                            if (null != l) {
                                deleted.add(l);
                            }
                        }
                    }
                }
            }

            // The listener gets at most three calls per batch, in the order added, updated,
            // deleted.
            if (null != activityListener) {
                if (!added.isEmpty()) {
                    activityListener.onActivitiesAdded(added);
                }
                if (!updated.isEmpty()) {
                    activityListener.onActivitiesUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    activityListener.onActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Mirrors handleActivitiesResponse for checklists: every listed id is returned, cached
     * instances are reused, and a null reply gives no callback.
     */
    private void handleChecklistsResponse(JsonResponse resp, final Callback<List<Checklist>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Checklist> results = new ArrayList<Checklist>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklists");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        // An instance already cached, whether from an earlier list or an ADD push,
                        // is handed back unchanged rather than replaced.
                        Checklist checklist = checklistsCache.get(id);
                        if (null == checklist) {
                            checklist = new Checklist();
                            checklist.setId(id);
                            checklist.setObjectId(flow.getObjectId());
                            checklistsCache.put(id, checklist);
                        }

                        results.add(checklist);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(results);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed checklist changes by the same rules as handleReferencesUpdate, then notifies
     * checklistListener.
     */
    private void handleChecklistsUpdate(JsonResponse resp) {
        // Only SUCCESS replies are applied. Any other status is dropped without reaching
        // checklistListener.
        if (resp == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<Checklist> added = new ArrayList<Checklist>();
            List<Checklist> updated = new ArrayList<Checklist>();
            List<Checklist> deleted = new ArrayList<Checklist>();

            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklists");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            Checklist l = checklistsCache.get(id);
                            if (null == l) {
                                l = new Checklist();
                                l.setId(id);
                                l.setObjectId(flow.getObjectId());
                                checklistsCache.put(id, l);
                            }

                            added.add(l);
                        } else if ("UPDATE".equals(operation)) {
                            Checklist l = checklistsCache.get(id);
                            if (null != l) {
                                updated.add(l);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // A DELETE removes the entity from checklistsCache, so a later UPDATE
                            // for the same id is ignored unless an ADD brings it back first.
                            Checklist l = checklistsCache.remove(id);
                            if (null != l) {
                                deleted.add(l);
                            }
                        }
                    }
                }
            }

            // The order of calls is fixed: added, then updated, then deleted.
            if (null != checklistListener) {
                if (!added.isEmpty()) {
                    checklistListener.onChecklistsAdded(added);
                }
                if (!updated.isEmpty()) {
                    checklistListener.onChecklistsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    checklistListener.onChecklistsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Builds the task list for subscribeChecklistTasks. Tasks from every checklist share
     * checklistTasksCache, keyed only by task id.
     */
    private void handleChecklistTasksResponse(JsonResponse resp, final Callback<List<ChecklistTask>> callback) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ChecklistTask> results = new ArrayList<ChecklistTask>();
            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklist_tasks");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        // Tasks seen under an earlier task subscription are still cached, so they
                        // come back as the same instances.
                        ChecklistTask ct = checklistTasksCache.get(id);
                        if (null == ct) {
                            ct = new ChecklistTask();
                            ct.setId(id);
                            ct.setObjectId(flow.getObjectId());
                            checklistTasksCache.put(id, ct);
                        }

                        results.add(ct);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(results);
            }
        } else {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies pushed task changes by the same rules as handleReferencesUpdate, then notifies
     * checklistTaskListener.
     */
    private void handleChecklistTasksUpdate(JsonResponse resp) {
        // Only SUCCESS replies change checklistTasksCache or reach checklistTaskListener.
        if (resp == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            List<ChecklistTask> added = new ArrayList<ChecklistTask>();
            List<ChecklistTask> updated = new ArrayList<ChecklistTask>();
            List<ChecklistTask> deleted = new ArrayList<ChecklistTask>();

            ResponseData data = resp.getData();
            if (data != null) {
                List<ResponseData> items = data.getList("checklist_tasks");
                if (items != null) {
                    for (ResponseData item : items) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        if ("ADD".equals(operation)) {
                            ChecklistTask l = checklistTasksCache.get(id);
                            if (null == l) {
                                l = new ChecklistTask();
                                l.setId(id);
                                l.setObjectId(flow.getObjectId());
                                checklistTasksCache.put(id, l);
                            }

                            added.add(l);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTask l = checklistTasksCache.get(id);
                            if (null != l) {
                                updated.add(l);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removing on DELETE means a repeated DELETE for the same task reports
                            // it only the first time.
                            ChecklistTask l = checklistTasksCache.remove(id);
                            if (null != l) {
                                deleted.add(l);
                            }
                        }
                    }
                }
            }

            // Each non-empty list becomes one call, in the order added, updated, deleted.
            if (null != checklistTaskListener) {
                if (!added.isEmpty()) {
                    checklistTaskListener.onChecklistTasksAdded(added);
                }
                if (!updated.isEmpty()) {
                    checklistTaskListener.onChecklistTasksUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    checklistTaskListener.onChecklistTasksDeleted(deleted);
                }
            }
        }
    }

    @Override
    public void updateTextMessage(FeedItem comment, String text, String richText, List<String> attendeeIds, final Callback<Void> callback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", text, richText);

        // A null comment fails locally with 404 before any request is built.
        if (comment == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (null != callback) {
                callback.onError(404, "No comment");
            }
            return;
        }

        // Here the comment's own id is the item id, whereas deleteTextMessage uses the flow's id
        // and sends the comment id as a param.
        Request req = new Request("UPDATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(flow.getObjectId());
        // Text and rich text are trimmed and sent only when they are not empty. is_modified is
        // always sent.
        if (false == StringUtils.isEmpty(text)) {
            // Trimming happens after the emptiness check. Text made only of spaces passes
            // StringUtils.isEmpty and is sent as an empty string, so "   " becomes "".
            req.addParam("text", text.trim());
        }
        if (false == StringUtils.isEmpty(richText)) {
            req.addParam("rich_text", richText.trim());
        }
        // mentioned_user_ids is left out when the list is null or empty. Otherwise the list is
        // passed as given, duplicates included.
        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }
        req.addParam("is_modified", true);
        Log.i(TAG, "updateTextMessage: req={}", req);
        // Uses sendRequestSync, as do deleteTextMessage, setBookmarked, delete and setDueDate. The
        // outcome still reaches callback only through this listener.
        client.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteTextMessage(FeedItem comment, final Callback<Void> callback) {
        Log.i(TAG, "deleteTextMessage");

        if (comment == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (null != callback) {
                callback.onError(404, "No comment");
            }
            return;
        }

        // The flow is the item id, and the comment is named through comment_id.
        Request req = new Request("DELETE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addParam("comment_id", comment.getId());
        Log.i(TAG, "deleteTextMessage: req={}", req);
        client.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setBookmarked(boolean bookmarked, final Callback<Void> callback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", bookmarked);

        Request req = new Request("FLOW_BOOKMARK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // is_bookmarked is always sent, even when the flow already has that state. No local field
        // changes, and the result arrives only through callback.
        req.addParam("is_bookmarked", bookmarked);
        Log.i(TAG, "setBookmarked: req={}", req);
        client.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void delete(final Callback<Void> callback) {
        // Deleting the flow does not cancel subscriptions or empty the caches. If the flow
        // subscription is live, a FLOW_DELETED event reaches flowListener through
        // handleFlowEventsUpdate.
        Log.i(TAG, "delete: flow={}", flow.getId());

        Request req = new Request("DELETE_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        Log.i(TAG, "delete: req={}", req);
        client.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setDueDate(long dueTime, final Callback<Void> callback) {
        Log.i(TAG, "setDueDate: dueTime={}", dueTime);

        Request req = new Request("FLOW_SET_DUE_DATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // dueTime goes unchanged as due_time. No range check is made, so zero or negative values
        // reach the server as they are.
        req.addParam("due_time", dueTime);
        Log.i(TAG, "setDueDate: req={}", req);
        client.sendRequestSync(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends is_todo together with an optional name and mentions. The name is sent only when isTodo
     * is set and StringUtils.isEmpty(name) is false.
     */
    @Override
    public void makeTodo(boolean isTodo, String name, List<String> attendeeIds, final Callback<Void> callback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", isTodo, name);

        Request req = new Request("BASIC_FLOW_REQUEST_SET_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // is_todo is added before the name check, but an exception thrown below leaves the request
        // unsent.
        req.addParam("is_todo", isTodo);
        if (isTodo && false == StringUtils.isEmpty(name)) {
            req.addParam("name", name);
        } else if (isTodo) {
            throw new IllegalArgumentException("name must be specified!");
        }

        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }

        Log.i(TAG, "makeTodo: req={}", req);
        // Unlike the bookmark and due-date calls, this one goes through sendRequest.
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateFlowInfo(String name, List<String> attendeeIds, String note, boolean isMarked, final Callback<Void> callback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", name, note, isMarked);

        // Only a non-null flow whose isFlowTodo() is true gets a request. Any other flow fails at
        // once with a local 500, and nothing is sent.
        if (flow != null && flow.isFlowTodo()) {
            Request req = new Request("FLOW_REQUEST_UPDATE_FLOW_INFO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            req.setObjectId(flow.getObjectId());
            //only populate those args which are different from current flow data.
            if (!StringUtils.equals(name, flow.getName())) {
                req.addParam("name", name);
            }
            if (attendeeIds != null && !attendeeIds.isEmpty()) {
                req.addParam("mentioned_user_ids", attendeeIds);
            }
            if (!StringUtils.equals(note, flow.getNote())) {
                req.addParam("note", note);
            }
            // is_marked is compared with flow.isMarked() in the same way. If nothing differs and
            // no mentions are given, the request still goes out carrying only the ids.
            if (isMarked != flow.isMarked()) {
                req.addParam("is_marked", isMarked);
            }

            Log.i(TAG, "makeTodo: req={}", req);
            client.sendRequest(req, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse resp, String iden) {
                    if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onError(500, "Invalid flow");
            }
        }
    }

    /**
     * An empty name is rejected locally with 404 and nothing is sent.
     */
    @Override
    public void createChecklist(String name, List<String> attendeeIds, final Callback<Checklist> callback) {
        Log.i(TAG, "createCheckList: checklistName={}", name);

        if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (null != callback) {
                callback.onError(404, "No checklist name");
            }
            return;
        }

        // The flow is the item id, since the checklist does not exist yet. The name is sent
        // unchanged, so a name made only of spaces passes the isEmpty check above.
        Request req = new Request("CREATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addParam("name", name);

        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }

        Log.i(TAG, "createCheckList: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    // The returned Checklist is new and is not put into checklistsCache, so it is
                    // a different instance from any that handleChecklistsUpdate later reports for
                    // the same id. A SUCCESS reply with no data gives callback null.
                    Checklist checklist = null;
                    ResponseData data = resp.getData();
                    if (data != null) {
                        //get checklist id.
                        String id = data.getString("item_id");
                        //create locally now.
                        checklist = new Checklist();
                        checklist.setId(id);
                        checklist.setObjectId(flow.getObjectId());
                    }

                    if (null != callback) {
                        callback.onCompleted(checklist);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Rejects a null checklist and an empty name, each with a local 404. A name equal
     * to the current one stops here with only a log line and no request.
     */
    @Override
    public void updateChecklist(Checklist checklist, String newChecklistName, List<String> attendeeIds, final Callback<Void> callback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newChecklistName);

        if (null == checklist) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(newChecklistName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (null != callback) {
                callback.onError(404, "No task name");
            }
            return;
        }

        // The comparison uses the name on the caller's Checklist object as it stands. Whatever
        // name that object holds decides whether a request is sent.
        if (StringUtils.equals(newChecklistName, checklist.getName())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            return;
        }

        Request req = new Request("UPDATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // Here the checklist's id is the item id, while deleteChecklist uses the flow's id and
        // passes the checklist through checklist_id.
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.addParam("name", newChecklistName);
        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }

        Log.i(TAG, "updateChecklist: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteChecklist(Checklist checklist, final Callback<Void> callback) {
        Log.i(TAG, "deleteChecklist");

        if (null == checklist) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        Request req = new Request("DELETE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The flow is the item id, and the checklist to remove goes in checklist_id. The cached
        // entity stays in checklistsCache until a DELETE push removes it.
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        req.addParam("checklist_id", checklist.getId());
        Log.i(TAG, "deleteChecklist: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * The task is created under the checklist, which is the entity. A null checklist or an empty
     * name gets a local 404.
     */
    @Override
    public void createChecklistTask(Checklist checklist, String taskName, List<String> attendeeIds, final Callback<Void> callback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);

        if (null == checklist) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (null != callback) {
                callback.onError(404, "No task name");
            }
            return;
        }

        Request req = new Request("CREATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        // taskName goes as given, and mentions are added only when the list is non-null and
        // non-empty.
        req.addParam("name", taskName);

        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }

        Log.i(TAG, "createChecklistTask: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * is_completed is always sent, so a call made only to rename also sets the completion state.
     * The name is sent only when StringUtils.isNotEmpty(newTaskName) holds.
     */
    @Override
    public void updateChecklistTask(ChecklistTask checklistTask, String newTaskName, List<String> attendeeIds, boolean isCompleted, final Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);

        if (null == checklistTask) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        Request req = new Request("UPDATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        // The task's own id is the item id, so no checklist is needed. deleteChecklistTask
        // differs: it addresses the checklist and passes task_id.
        req.setItemId(checklistTask.getId());
        req.setObjectId(flow.getObjectId());
        if (StringUtils.isNotEmpty(newTaskName)) {
            req.addParam("name", newTaskName);
        }
        if (attendeeIds != null && !attendeeIds.isEmpty()) {
            req.addParam("mentioned_user_ids", attendeeIds);
        }
        req.addParam("is_completed", isCompleted);

        Log.i(TAG, "updateChecklistTask: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteChecklistTask(Checklist checklist, ChecklistTask task, final Callback<Void> callback) {
        // Both arguments are checked before anything is built, and each missing one gets its own
        // 404 message.
        if (null == checklist) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (null == task) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (null != callback) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        Request req = new Request("DELETE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(flow.getObjectId());
        req.addParam("task_id", task.getId());
        Log.i(TAG, "deleteChecklistTask: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createReferences(List<BinderFile> files, List<BinderPage> pages, final Callback<Void> callback) {
        Request req = new Request("FLOW_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // Null entries are skipped, so files [f1, null, f2] send the two ids of f1 and f2. If both
        // lists are null or empty, the request is still sent, with neither files nor pages.
        if (files != null && !files.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (BinderFile file : files) {
                if (file != null) {
                    ids.add(file.getId());
                }
            }
            req.addParam("files", ids);
        }
        if (pages != null && !pages.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            for (BinderPage page : pages) {
                if (page != null) {
                    ids.add(page.getId());
                }
            }
            req.addParam("pages", ids);
        }


        Log.i(TAG, "createReferences: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteReference(ReferenceFiles references, final Callback<Void> callback) {
        Log.i(TAG, "deleteReference");

        if (null == references) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (null != callback) {
                callback.onError(404, "No deleted file list");
            }
            return;
        }

        Request req = new Request("FLOW_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // Sends a one-element array holding the id of the ReferenceFiles. The local cache keeps
        // the entry until a DELETE push for that id reaches handleReferencesUpdate.
        req.addParam("references", new String[]{references.getId()});
        Log.i(TAG, "deleteReference: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, final Callback<TaskReference> callback) {
        // Always uploads with asAttachment false, which uploadFile sends as attach_clip false.
        uploadFile(folder, path, name, false, callback);
    }

    @Override
    public void setCompleted(boolean isCompleted, final Callback<Void> callback) {
        // Gated like updateFlowInfo: only a non-null flow with isFlowTodo() true sends a request,
        // and any other case gets a local 500.
        if (flow != null && flow.isFlowTodo()) {
            Request req = new Request("FLOW_REQUEST_SET_COMPLETE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(flow.getId());
            req.setObjectId(flow.getObjectId());
            req.addParam("is_completed", isCompleted);
            Log.i(TAG, "setCompleted: req={}", req);
            client.sendRequest(req, new SdkApi.CallbackListener() {
                @Override
                public void onResponse(JsonResponse resp, String iden) {
                    if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onError(500, "Invalid flow");
            }
        }
    }

    @Override
    public void setFlagged(boolean isFlagged, final Callback<Void> callback) {
        Log.i(TAG, "setFlagged: flagged={}", isFlagged);

        Request req = new Request("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        //only populate those args which are different from current flow data.
        if (isFlagged != flow.isMarked()) {
            req.addParam("is_marked", isFlagged);
        }
        Log.i(TAG, "setFlagged: req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse resp, String iden) {
                if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setReminderMe(long time, final Callback<Void> callback) {
        Request req = new Request("FLOW_REQUEST_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());
        // time goes unchanged as reminder_time, with no check for zero or negative values.
        req.addParam("reminder_time", time);
        Log.i(TAG, "setReminderMe(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                if (jresp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(jresp.getErrorCode(), jresp.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void assignTo(Member member, final Callback<Void> callback) {
        Request req = new Request("BOARD_REQUEST_ASSIGN_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(flow.getObjectId());

        // Four cases are handled. A BoardMember whose isTeam() is true sends only
        // assignee_team_id, taken from its group. A TeamMember sends assignee_id plus its own team
        // id. Any other member sends assignee_id alone. A null member takes the else branch below.
        if (member != null) {
            if (member instanceof BoardMember && ((BoardMember) member).isTeam()) {
                req.addParam("assignee_team_id", ((BoardMember) member).getGroup().getTeamId());
            } else {
                req.addParam("assignee_id", member.getId());
                if (member instanceof TeamMember) {
                    req.addParam("assignee_team_id", ((TeamMember) member).getTeamId());
                }
            }
        } else {
            // A null member sends only is_null true and no assignee fields.
            req.addParam("is_null", true);
        }

        Log.i(TAG, "assignTo(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                if (jresp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(jresp.getErrorCode(), jresp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uploads a file into the board's object, not flow.getObjectId(). An empty path
     * is rejected with a local 404. A null name is sent as an empty string.
     */
    private void uploadFile(BinderFolder folder, String path, String name, final boolean asAttachment, final Callback<TaskReference> callback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", path, name);

        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "uploadResourceFile: no file path!");
            if (null != callback) {
                callback.onError(404, "no file path");
            }
            return;
        }

        // A new creator is made for every upload and is given board before it fills the ticket
        // that is checked below.
        FileImportInteractor model = new BinderFileCreator();
        model.setBinder(board);
        FileImportInteractor.UploadTicket ticket = new FileImportInteractor.UploadTicket();
        model.generateUploadFeed(ticket);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", ticket.uploadId, ticket.uploadFileId);

        // The upload stops here when either ticket field is empty, and no request is sent.
        if (StringUtils.isEmpty(ticket.uploadId) || StringUtils.isEmpty(ticket.uploadFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            if (null != callback) {
                callback.onError(500, "generate upload id failed");
            }
            return;
        }

        Request req = new Request("FLOW_UPLOAD_ATTACHMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        // The flow is the item id, but the object id is the board's. The returned TaskReference
        // carries the same object id.
        req.setObjectId(board.getObjectId());
        // Within this class, setAsync(true) is set only on this request.
        req.setAsync(true);
        req.addParam("path", path);
        req.addParam("name", name == null ? "" : name);
        req.addParam("upload_id", ticket.uploadId);
        req.addParam("upload_file_id", ticket.uploadFileId);
        // asAttachment is sent as attach_clip. The only caller here, uploadResourceFile, passes
        // false.
        req.addParam("attach_clip", asAttachment);

        Log.i(TAG, "uploadResourceFile(), req={}", req);
        client.sendRequest(req, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse jresp, String iden) {
                handleUploadResourceResponse(jresp, callback);
            }
        });
    }

    @Override
    public void unsubscribeAll() {
        // Ends all six subscriptions. Each call does nothing when its id is already null, so
        // calling this twice, or before any subscribe, sends nothing and cancels nothing. The
        // caches stay filled.
        unsubscribeFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    private void handleFlowEventsUpdate(JsonResponse resp) {
        // Replies that are not SUCCESS, that lack data, or that lack an event list are dropped
        // silently.
        if (resp.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
            ResponseData jdata = resp.getData();
            if (jdata == null) {
                return;
            }
            if (!jdata.has("event")) {
                return;
            }

            List<ResponseData> items = jdata.getList("event");
            if (null != items) {
                // Each event in the list produces one listener call, in list order. FLOW_UPDATED
                // and FLOW_SET_BOOKMARK_UPDATE both map to onFlowUpdated, FLOW_DELETED maps to
                // onFlowDeleted, and FLOW_TODO_UPDATED maps to onTodoUpdated. Other names are
                // ignored, so a list of two FLOW_UPDATED events calls onFlowUpdated twice.
                for (ResponseData item : items) {
                    String event = item.getString("name");
                    if ("FLOW_UPDATED".equals(event)) {
                        if (null != flowListener) {
                            flowListener.onFlowUpdated();
                        }
                    } else if ("FLOW_DELETED".equals(event)) {
                        if (null != flowListener) {
                            flowListener.onFlowDeleted();
                        }
                    } else if ("FLOW_SET_BOOKMARK_UPDATE".equals(event)) {
                        if (null != flowListener) {
                            flowListener.onFlowUpdated();
                        }
                    } else if ("FLOW_TODO_UPDATED".equals(event)) {
                        if (null != flowListener) {
                            flowListener.onTodoUpdated();
                        }
                    }
                }
            }
        }
    }

    private void unsubscribeFlow() {
        // This is the only unsubscribe method that sends a request. It sends
        // UNSUBSCRIBE_BOARD_FLOW under a new id, with only the flow's object id and no listener.
        // It then passes flowSubscriptionId to cancelRequest and clears the field.
        if (StringUtils.isNotEmpty(flowSubscriptionId)) {
            Request req = new Request("UNSUBSCRIBE_BOARD_FLOW");
            req.setObjectId(flow.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            client.sendRequest(req, null);
            client.cancelRequest(flowSubscriptionId);
            flowSubscriptionId = null;
        }
    }

    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(activitiesRequestId)) {
            // Passing the stored id to cancelRequest is all that ends the activities subscription.
            // No unsubscribe request is sent, and activitiesCache keeps its entries.
            client.cancelRequest(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    private void unsubscribeChecklists() {
        if (StringUtils.isNotEmpty(checklistsRequestId)) {
            client.cancelRequest(checklistsRequestId);
            checklistsRequestId = null;
        }
    }

    private void unsubscribeChecklistTasks() {
        if (StringUtils.isNotEmpty(checklistTasksRequestId)) {
            client.cancelRequest(checklistTasksRequestId);
            checklistTasksRequestId = null;
        }
    }

    private void unsubscribeChecklistTemplates() {
        if (StringUtils.isNotEmpty(checklistTemplatesRequestId)) {
            client.cancelRequest(checklistTemplatesRequestId);
            checklistTemplatesRequestId = null;
        }
    }

    /**
     * Only SUCCESS and ERROR reach callback; any other status is ignored. On success, callback
     * gets null when there is no data or when item_id is empty. Otherwise it gets a resource
     * carrying the board's object id.
     */
    private void handleUploadResourceResponse(JsonResponse resp, final Callback<TaskReference> callback) {
        JsonResponse.ResponseStatus status = resp.getStatus();

        if (status == JsonResponse.ResponseStatus.SUCCESS) {
            TaskReference tr = null;

            ResponseData data = resp.getData();
            if (data != null) {
                String entityId = data.getString("item_id");
                Log.d(TAG, "handleUploadResourceResponse(), id={}", entityId);

                if (!StringUtils.isEmpty(entityId)) {
                    TaskReference tresource = new TaskReference();
                    tresource.setId(entityId);
                    // The object id is the board's, matching the object the upload was sent to,
                    // not flow.getObjectId().
                    tresource.setObjectId(board.getObjectId());
                    tr = tresource;
                }
            }

            if (null != callback) {
                callback.onCompleted(tr);
            }
        } else if (status == JsonResponse.ResponseStatus.ERROR) {
            if (null != callback) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    private void unsubscribeReferences() {
        // !isEmpty is the same test as the isNotEmpty used by the other unsubscribe methods. A
        // null or empty id cancels nothing.
        if (!StringUtils.isEmpty(referencesRequestId)) {
            client.cancelRequest(referencesRequestId);
            referencesRequestId = null;
        }
    }
}
