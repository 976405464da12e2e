/*
 * Posts one workflow step's button press to the callback URL carried in TransactionData and
 * reports the outcome to the flow view. The constructor submits at once. submit serializes the
 * transaction, step and button ids and the payload into JSON with Gson, and enqueues an OkHttp
 * POST whose whole-call timeout is the step timeout in seconds. Both OkHttp callbacks end in
 * handleResponse, which runs on OkHttp's background thread and maps the reply to success, error or
 * failure.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSubmitter {

    private static final String TAG = "e";
    TransactionFlowContract.TransactionFlowView callback;
    TransactionData transactionData;

    public TransactionSubmitter(TransactionData transactionData, TransactionFlowContract.TransactionFlowView callback){
        this.callback = callback;
        this.transactionData = transactionData;
        submit(transactionData);
    }

    /**
     * Progress is hidden first on every path. A null response stands for a transport failure, and
     * any status other than 200 is also a failure, reported without reading the body.
     */
    protected void handleResponse(Object obj) {
        if (callback != null) {
            callback.hideProgress();
        }
        Response response = (Response) obj;
        Log.i(TAG, "onPostExecute response =" + response);
        if(response == null ) {
            if (callback != null) {
                callback.onSubmitFailed();
            }
            return;
        }
        if (response.code() != 200) {
            response.close();
            if (callback != null) {
                callback.onSubmitFailed();
            }
            return;
        }
        JSONObject jsonObject = null;
        try {
            // The body can be read only once. Parse or read errors are printed and reported
            // through onSubmitFailed.
            jsonObject = new JSONObject(response.body().string());
            // getString throws when "code" is absent, and so does reading a missing message from
            // an error object; both end in onSubmitFailed.
            String code = jsonObject.getString("code");
            JSONObject errorMsg = jsonObject.optJSONObject("error");
            String message = "";
            if (errorMsg != null) {
                message = errorMsg.getString("message");
            }

            // Success needs both conditions: {"code":"RESPONSE_SUCCESS"} succeeds, but the same
            // code with an error message, or any other code, goes to onSubmitError with that
            // message, which may be empty.
            if (TextUtils.isEmpty(message) && TextUtils.equals(code, "RESPONSE_SUCCESS")) {
                if (callback != null) {
                    callback.onSubmitSuccess();
                }
            } else {
                if (callback != null) {
                    callback.onSubmitError(message);
                }
            }
        } catch (JSONException error) {
            error.printStackTrace();
            if (callback != null) {
                callback.onSubmitFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onSubmitFailed();
            }
        }
    }

    public void submit(TransactionData transactionData) {
        String callbackUrl = transactionData.getCallbackUrl();
        StepRequestBody body = new StepRequestBody();
        // The transaction id is sent as a string.
        body.transactionId = String.valueOf(transactionData.getTransactionId());
        body.stepId = transactionData.getStepId();
        body.buttonId = transactionData.getButtonId();
        body.payload = transactionData.getPayload();

        // A step timeout of 0 means OkHttp applies no overall call timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .callTimeout(transactionData.getStepTimeout(), TimeUnit.SECONDS).build();

        String json = new Gson().toJson(body);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json"), json);

        Request request = new Request.Builder()
                .url(callbackUrl)
                .post(requestBody).build();
        // Asynchronous: a failure passes null to handleResponse, and a response passes itself.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handleResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response);
            }
        });
    }

    /**
     * Gson writes these fields under the snake_case keys given, leaving out any that are null.
     */
    class StepRequestBody {
        @SerializedName("transaction_id")
        String transactionId;
        @SerializedName("step_id")
        String stepId;
        @SerializedName("button_id")
        String buttonId;
        @SerializedName("payload")
        String payload;
    }
}
