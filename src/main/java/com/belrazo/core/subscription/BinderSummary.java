package com.belrazo.core.subscription;

import com.belrazo.isdk.response.ResponseData;

/**
 * The latest activity of a subscription's binder, as the SDK core sums it up.
 */
public class BinderSummary {
    private final ResponseData data;

    BinderSummary(ResponseData data) {
        this.data = data;
    }

    /**
     * @return the text that stands for the latest activity, such as who posted what
     */
    public String getDisplayName() {
        return data.getString("display_name");
    }
}
