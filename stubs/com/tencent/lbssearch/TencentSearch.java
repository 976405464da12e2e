package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;

/**
 * Stand-in for the Tencent search SDK's TencentSearch, a place search service that is not served
 * here: every request fails on the main thread, as it does with no service to reach.
 */
public class TencentSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        fail(listener);
    }

    public void search(SearchParam param, HttpResponseListener listener) {
        fail(listener);
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        fail(listener);
    }

    private void fail(final HttpResponseListener listener) {
        final String message = "The Tencent search service is not available";
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(0, null, message, new IllegalStateException(message));
            }
        });
    }
}
