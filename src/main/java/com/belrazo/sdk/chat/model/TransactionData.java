package com.belrazo.sdk.chat.model;

/**
 * A button that the user pressed on a step of a transaction, handed to the host app's listener or
 * posted to the transaction's callback URL.
 */
public class TransactionData {

    private final long transactionId;
    private final String stepId;
    private final String buttonId;
    private final String payload;
    private final String callbackUrl;
    /**
     * In seconds.
     */
    private final long stepTimeout;

    public TransactionData(long transactionId, String stepId, String buttonId, String payload,
                           String callbackUrl, long stepTimeout) {
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.stepTimeout = stepTimeout;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public long getStepTimeout() {
        return stepTimeout;
    }

    @Override
    public String toString() {
        return "TransactionData{transactionId=" + transactionId + ", stepId='" + stepId
                + "', buttonId='" + buttonId + "', payload='" + payload + "'}";
    }
}
