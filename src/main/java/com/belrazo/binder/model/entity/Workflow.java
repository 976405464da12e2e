/*
 * Workflow reads a workflow's properties and builds its steps, action logs and transaction
 * references as entities under the same object id. getSteps requests the "steps" list and sorts it
 * by order number. isReadyToAdvance walks those steps, with their assignees and action logs, to
 * decide whether the current user may act now. The nested WorkflowStep and ActionLog classes are
 * the entity types this code creates for steps and logs.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.SdkApi;
import com.belrazo.isdk.response.JsonResponse;
import com.belrazo.isdk.response.Request;
import com.belrazo.isdk.response.ResponseData;

import com.belrazo.isdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Workflow extends Entity {
    private BoardMember creator;

    /**
     * Keeps the same BoardMember while the creator id is unchanged, and an empty id clears it.
     */
    public BoardMember getCreator() {
        String creatorId = super.getStringProperty("creator");

        if (StringUtils.isEmpty((CharSequence) creatorId)) {
            creator = null;
        } else {
            if (creator == null || !StringUtils.equals(creator.getId(), creatorId)) {
                creator = new BoardMember();
                creator.setId(creatorId);
                creator.setObjectId(objectId);
            }
        }
        return creator;
    }

    public String getTitle() {
        return super.getStringProperty("title");
    }

    public String getSubTitle() {
        return super.getStringProperty("sub_title");
    }

    public String getCard() {
        return super.getStringProperty("card");
    }

    public String getContent() {
        return super.getStringProperty("content");
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }

    public List<TaskReference> getTransactionReferences() {
        // Keeps only references whose original file is not deleted and whose fetched list is not
        // empty when fetchReferences returns.
        List<TaskReference> references = new ArrayList<>();
        ArrayList<String> refs = super.getListProperty("transaction_references");
        if (null != refs) {
            for (String ref : refs) {
                TaskReference tr = new TaskReference();
                tr.setId(ref);
                tr.setObjectId(objectId);
                List<Entity> list = tr.fetchReferences();
                if (!tr.isOriginalFileDeleted() && null != list && !list.isEmpty()) {
                    references.add(tr);
                }
            }
        }
        return references;
    }

    public long getExpirationDate() {
        return super.getLongProperty("expiration_date");
    }

    /**
     * Never returns null. Empty or unparsable text yields a new empty JSONObject.
     */
    public JSONObject getDisplayStatus() {
        String displayStatusStr = super.getStringProperty("display_status");
        try {
            if (!StringUtils.isEmpty((CharSequence) displayStatusStr)) {
                return new JSONObject(displayStatusStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    /**
     * Orders steps by ascending order number, with equal numbers comparing as 0.
     */
    private Comparator<Workflow.WorkflowStep> stepComparator = new Comparator<Workflow.WorkflowStep>() {
        @Override
        public int compare(Workflow.WorkflowStep step1, Workflow.WorkflowStep step2) {
            int order = step1.getOrderNumber();
            int order2 = step2.getOrderNumber();

            if (order < order2) {
                return -1;
            } else if (order > order2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    public List<Workflow.WorkflowStep> getSteps() {

        // A fresh list on every call, filled by the request callback.
        final List<Workflow.WorkflowStep> steps = new ArrayList<>();
        String listeners = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(listeners);
        request.setItemId(this.entityId);
        request.setObjectId(this.objectId);
        request.addParam("property", "steps");

        client.sendRequest(request, new SdkApi.CallbackListener() {
            @Override
            public void onResponse(JsonResponse response, String appData) {
                if (response.getStatus() == JsonResponse.ResponseStatus.SUCCESS) {
                    ResponseData data = response.getData();
                    List<ResponseData> objs = data.getList("steps");
                    if (objs != null) {
                        for (ResponseData obj : objs) {
                            String id = obj.getString("id");
                            Workflow.WorkflowStep step = new Workflow.WorkflowStep();
                            step.setId(id);
                            step.setObjectId(objectId);
                            steps.add(step);
                        }
                    }
                }
            }
        });

        // The sort covers the steps present when sendRequest returns.
        Collections.sort(steps, stepComparator);
        return steps;
    }

    public boolean isReadyToAdvance() {
        boolean isParallelApproval = false;
        String currentCard = getCard();
        List<WorkflowStep> steps = getSteps();
        // Every later branch needs this flag, so the method gives false whenever the status is not
        // 10, after the card and steps have already been fetched.
        isParallelApproval = getStatus() == 10;

        if (TextUtils.isEmpty(currentCard)) {
            // no card yet: only steps without action logs are considered
            if (steps != null) {
                int firstStepOrder = Integer.MIN_VALUE;
                for (WorkflowStep step : steps) {
                    BoardMember assignee = step.getAssignee();
                    if (assignee != null) {
                        boolean isMine = assignee.isMyself();
                        List<ActionLog> logs = step.getActionLogs();
                        ActionLog log = null;
                        if(logs != null && logs.size() > 0){
                            log = logs.get(0);
                        }

                        // A step with any action log is skipped before it can set firstStepOrder.
                        if(log != null){
                            continue;
                        }

                        int step_order = step.getOrderNumber();
                        // The first assigned step without a log fixes the order to match, whoever
                        // it is assigned to.
                        if (firstStepOrder == Integer.MIN_VALUE) {
                            firstStepOrder = step_order;
                        }
                        // For example, steps ordered 1 (logged), 2 (another user) and 2 (mine)
                        // give a first order of 2, so the result is true when the status is 10.
                        if (isMine && isParallelApproval && firstStepOrder == step_order) {
                            return true;
                        }
                    }
                }
            }
        } else {
            if (steps != null) {
                int currentStepOrder = Integer.MIN_VALUE;
                int firstStepOrder = Integer.MIN_VALUE;
                for (WorkflowStep step : steps) {
                    int status = step.getStatus();
                    // steps with status 0 or 10 set the first order
                    if ((status == 0 || status == 10)
                            && (firstStepOrder == Integer.MIN_VALUE || firstStepOrder == step.getOrderNumber())) {
                        // Re-assigning the same value changes nothing, so in effect the first step
                        // with status 0 or 10 fixes firstStepOrder.
                        firstStepOrder = step.getOrderNumber();
                    }
                    BoardMember assignee = step.getAssignee();
                    if (assignee != null) {
                        boolean isMine = assignee.isMyself();
                        // currentStepOrder is the order of the first step assigned to the current
                        // user.
                        if (isMine && currentStepOrder == Integer.MIN_VALUE) {
                            currentStepOrder = step.getOrderNumber();
                        }
                        // For example, a first step of mine with order 1 and status 0 sets both
                        // orders to 1 and returns true.
                        if (isMine && isParallelApproval && firstStepOrder == currentStepOrder) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public long getUpdatedTime() {
        return super.getLongProperty("updated_time");
    }

    public int getStatus() {
        return super.getIntProperty("status");
    }

    public String getCallbackUrl() {
        return super.getStringProperty("callback_url");
    }

    public long getStepTimeout() {
        // The int property is widened to long.
        return (long) super.getIntProperty("step_timeout");
    }

    public static class WorkflowStep extends Entity {
        private BoardMember assignee;
        private JSONArray actionsCache;

        /**
         * Unlike the other getters, an empty id leaves the last assignee in place rather than
         * clearing it.
         */
        public BoardMember getAssignee() {
            String assigneeId = super.getStringProperty("assignee");

            if (!StringUtils.isEmpty((CharSequence) assigneeId)) {
                if (assignee == null || !StringUtils.equals(assignee.getId(), assigneeId)) {
                    assignee = new BoardMember();
                    assignee.setId(assigneeId);
                    assignee.setObjectId(objectId);
                }
            }
            return assignee;
        }

        public JSONArray getActions() {
            // Parses only once. After a successful parse later changes are not read, while empty
            // or invalid text leaves the cache null and is parsed again on the next call.
            if (actionsCache == null) {
                String actions = super.getStringProperty("actions");
                if (!StringUtils.isEmpty((CharSequence) actions)) {
                    try {
                        actionsCache = new JSONArray(actions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return actionsCache;
        }

        /**
         * Returns null rather than an empty list when there are no log ids, and builds new
         * ActionLog objects on each call.
         */
        public List<Workflow.ActionLog> getActionLogs() {
            List<Workflow.ActionLog> actionLogs = null;
            List<String> logIds = super.getListProperty("action_logs");
            if (logIds != null && logIds.size() > 0) {
                actionLogs = new ArrayList<>();
                for (String logId : logIds) {
                    Workflow.ActionLog log = new Workflow.ActionLog();
                    log.setId(logId);
                    log.setObjectId(objectId);
                    actionLogs.add(log);
                }
            }
            return actionLogs;
        }

        public int getOrderNumber() {
            return super.getIntProperty("order_number");
        }

        public int getStatus() {
            return super.getIntProperty("status");
        }
    }

    public static class ActionLog extends Entity {
        public String getClickButtonId() {
            return super.getStringProperty("click_btn_id");
        }
    }

    /**
     * Gets the label that tells the state of the transaction.
     */
    public String getStatusLabel() {
        // Returns an empty string instead of null when the label is missing.
        String label = super.getStringProperty("status_label");
        return label != null ? label : "";
    }
}
