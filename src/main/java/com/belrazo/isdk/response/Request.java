package com.belrazo.isdk.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the SDK core, sent as a JSON object: its "type", its request "id", the ids of
 * the objects it is about, its "params", "data" and "options", and flags. Values may be strings,
 * numbers, booleans, lists, arrays or maps; they are written as JSON through JSONObject.wrap.
 * The same request id keys the answers that the core sends back.
 */
public class Request {
    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";
    private static final String KEY_OBJECT_ID = "object_id";
    private static final String KEY_TARGET_ID = "target_id";
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_OWNER_ID = "owner_id";
    private static final String KEY_FOLDER_ID = "folder_id";
    private static final String KEY_SUBSCRIBE = "subscribe";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_DATA = "data";
    private static final String KEY_OPTIONS = "options";

    private final String type;
    private String requestId;
    /** Top-level fields besides type and id, in the order they were set. */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, Object> options = new LinkedHashMap<>();

    public Request(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /** The object the request is about (a binder, a user, ...). */
    public void setObjectId(String objectId) {
        fields.put(KEY_OBJECT_ID, objectId);
    }

    /** The object that owns the one the request is about, such as the binder of a file. */
    public void setTargetId(String targetId) {
        fields.put(KEY_TARGET_ID, targetId);
    }

    /** The item of the object that the request is about, such as a feed, a flow or a file. */
    public void setItemId(String itemId) {
        fields.put(KEY_ITEM_ID, itemId);
    }

    public void setUserId(String userId) {
        fields.put(KEY_USER_ID, userId);
    }

    public void setOwnerId(String ownerId) {
        fields.put(KEY_OWNER_ID, ownerId);
    }

    public void setFolderId(String folderId) {
        fields.put(KEY_FOLDER_ID, folderId);
    }

    public void setTag(String tag) {
        fields.put("tag", tag);
    }

    public void setSessionToken(String sessionToken) {
        fields.put("session_token", sessionToken);
    }

    /** A subscribed request keeps getting answers, with each change, until it is cancelled. */
    public void setSubscribe(boolean subscribe) {
        fields.put(KEY_SUBSCRIBE, subscribe);
    }

    public boolean isSubscribe() {
        return Boolean.TRUE.equals(fields.get(KEY_SUBSCRIBE));
    }

    public void setRemoveKeyChainPass(boolean remove) {
        fields.put("remove_key_chain_pass", remove);
    }

    public void setNotifyOwner(boolean notifyOwner) {
        fields.put("notify_owner", notifyOwner);
    }

    public void setFileTransfer(boolean fileTransfer) {
        fields.put("file_transfer", fileTransfer);
    }

    public void setSecure(boolean secure) {
        fields.put("secure", secure);
    }

    public void setLocal(boolean local) {
        fields.put("local", local);
    }

    public void setPersistent(boolean persistent) {
        fields.put("persistent", persistent);
    }

    public void setRealtime(boolean realtime) {
        fields.put("realtime", realtime);
    }

    public void setForce(boolean force) {
        fields.put("force", force);
    }

    public void setBoardLoaded(boolean boardLoaded) {
        fields.put("board_loaded", boardLoaded);
    }

    public void setRefresh(boolean refresh) {
        fields.put("refresh", refresh);
    }

    public void setAsync(boolean async) {
        fields.put("async", async);
    }

    public void setUpdateTask(boolean updateTask) {
        fields.put("update_task", updateTask);
    }

    public void setCallbackRequired(boolean callbackRequired) {
        fields.put("callback_required", callbackRequired);
    }

    public void setSilent(boolean silent) {
        fields.put("silent", silent);
    }

    /** Adds a named parameter; a later value under the same name replaces the earlier one. */
    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    /** A parameter that is present and true. */
    public void addFlag(String name) {
        addParam(name, true);
    }

    public void addDataItem(String name, Object value) {
        data.put(name, value);
    }

    public void addOption(String name, Object value) {
        options.put(name, value);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, type);
            json.putOpt(KEY_ID, requestId);
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                json.putOpt(field.getKey(), JSONObject.wrap(field.getValue()));
            }
            putMap(json, KEY_PARAMS, params);
            putMap(json, KEY_DATA, data);
            putMap(json, KEY_OPTIONS, options);
        } catch (JSONException e) {
            throw new IllegalArgumentException("request " + type + " can't be written as JSON", e);
        }
        return json;
    }

    private static void putMap(JSONObject json, String key, Map<String, Object> values) throws JSONException {
        if (!values.isEmpty()) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> value : values.entrySet()) {
                obj.put(value.getKey(), value.getValue() == null ? JSONObject.NULL : JSONObject.wrap(value.getValue()));
            }
            json.put(key, obj);
        }
    }

    /** The request as the JSON text that is sent to the SDK core. */
    @Override
    public String toString() {
        return toJson().toString();
    }
}
