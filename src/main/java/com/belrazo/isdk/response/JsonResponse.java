package com.belrazo.isdk.response;

import com.belrazo.isdk.core.MxBinderSdkCore;
import com.belrazo.isdk.util.Logger;
import com.belrazo.isdk.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON reply. status is derived from the top-level "code" string and stays null when no
 * "code" was parsed.
 */
public class JsonResponse {
    /**
     * NONE marks a "code" value not listed in parseStatus, which is not the same as a null status.
     */
    public enum ResponseStatus {
        SUCCESS,
        ERROR,
        PENDING,
        NONE
    }

    /**
     * response code and state parsed from the JSON response
     */
    public String code;
    /**
     * Set only when the JSON has a "state" key.
     */
    public String state;
    public String rawJson;
    /**
     * Null when rawJson was empty, unparseable or had no "code". In that case isFinished,
     * isSuccess and isPending all return false.
     */
    private ResponseStatus status;
    /**
     * Null when parsing was skipped or failed; every getter below then returns its empty default.
     */
    private JSONObject json;

    /**
     * The default body parses to SUCCESS.
     */
    public JsonResponse() {
        this("{\"code\": \"RESPONSE_SUCCESS\"}");
    }

    public JsonResponse(int returnCode, String rawJson) {
        // An empty body, or the literal "null\n", is replaced by a minimal body chosen from
        // returnCode. 10001 (RET_PENDING) gives RESPONSE_PENDING, 10000 (RET_DONE) gives
        // RESPONSE_SUCCESS, and any other code gives RESPONSE_ERROR.
        if (StringUtils.isNullOrEmpty(rawJson) || rawJson.equals("null\n")) {
            if (returnCode == MxBinderSdkCore.ReturnCode.RET_PENDING.getCode()) {
                rawJson =  "{\"code\": \"RESPONSE_PENDING\"}";
            } else if (returnCode == MxBinderSdkCore.ReturnCode.RET_DONE.getCode()) {
                rawJson =  "{\"code\": \"RESPONSE_SUCCESS\"}";
            } else {
                rawJson =  "{\"code\": \"RESPONSE_ERROR\"}";
            }
        }
        if (rawJson.equals("null\n")) {
            Logger.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }

        this.rawJson = rawJson;
        parseJson();
    }

    /**
     * Unlike the other constructor, a null or empty string is kept as is and not parsed, leaving
     * json and status null.
     */
    public JsonResponse(String rawJson) {
        this.rawJson = rawJson;
        if (!StringUtils.isNullOrEmpty(rawJson)) {
            parseJson();
        }
    }

    /**
     * Malformed JSON is caught and printed, leaving json, code and status unset.
     */
    private void parseJson() {
        try {
            json = new JSONObject(rawJson);

            if (json.has("code")) {
                code = json.optString("code", null);
                parseStatus();
            }

            if (json.has("state")) {
                state = json.optString("state", null);
                json.put("state", state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ResponseStatus getStatus() {
        return status;
    }

    private void parseStatus() {
        switch (code) {
            case "RESPONSE_SUCCESS":
                status = ResponseStatus.SUCCESS;
                break;

            case "RESPONSE_PENDING":
                status = ResponseStatus.PENDING;
                break;

            case "RESPONSE_FAILED":
            case "RESPONSE_ERROR":
                status = ResponseStatus.ERROR;
                 break;
            default:
                status = ResponseStatus.NONE;
                break;
        }
    }

    /**
     * to get if the response is finished. If response is finished, it will return true otherwise false
     *
     * @return true if the response is finished otherwise false.
     */
    public boolean isFinished() {
        // PENDING, NONE and a null status all count as unfinished.
        return  status == ResponseStatus.SUCCESS || status == ResponseStatus.ERROR;
    }

    /**
     * to get if the response is success. If response is success, it will return true otherwise false
     *
     * @return true if the response is success otherwise false.
     */
    public boolean isSuccess() {
        return status == ResponseStatus.SUCCESS;
    }

    /**
     * to get if the response is pending. If response is pending, it will return true otherwise false
     *
     * @return true if the response is pending otherwise false.
     */
    public boolean isPending() {
        return status == ResponseStatus.PENDING;
    }

    @Override
    public String toString() {
        return rawJson;
    }



    /**
     * to get ResponseData returned from SDK
     *
     * @return ResponseData
     */
    public ResponseData getData() {
        if (json == null) {
            return null;
        }

        JSONObject obj = json.optJSONObject("data");
        // Null when there is no parsed JSON, or when "data" is missing or not an object.
        return obj != null ? new ResponseData(obj) : null;
    }

    public String[] getStringArray(String key) {
        if (json == null)
            return null;

        JSONArray jarray = json.optJSONArray(key);
        // A missing key, a non-array value and an empty array all give null rather than an empty
        // array.
        if (jarray != null && jarray.length() > 0) {
            String[] stringArray = new String[jarray.length()];
            for (int i = 0; i < stringArray.length; i++) {
                stringArray[i] = jarray.optString(i, null);
            }

            return stringArray;
        }

        return null;
    }

    /**
     * to get the detail error code returned from SDK, or 0 if there is none
     *
     * @return error code returned from SDK
     */
    public int getErrorCode() {
        if (json == null)
            return 0;

        JSONObject errorObj = json.optJSONObject("error");
        // 0 means no detail code: no parsed JSON, no "error" object, or no "detail_code" inside
        // it.
        return errorObj != null ?  errorObj.optInt("detail_code" , 0) : 0;
    }

    /**
     * to get the error description returned from SDK
     *
     * @return error description returned from SDK
     */
    public String getErrorDescription() {
        if (json == null)
            return null;

        JSONObject errorObj = json.optJSONObject("error");
        // Null without an "error" object. An "error" object lacking "description" gives an empty
        // string.
        return errorObj != null ?  errorObj.optString("description") : null;
    }

    /**
     * Same as getErrorDescription.
     */
    public String getErrorMessage() {
        return getErrorDescription();
    }
}
