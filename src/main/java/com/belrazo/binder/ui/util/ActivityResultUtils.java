package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Hands the picked or taken media of an activity result to a listener; see MediaResultUtils for
 * the request codes and the message.
 */
public class ActivityResultUtils {
    private static final String TAG = "ActivityResultUtils";

    public interface ResultListener {
        void onMessage(Message message);
    }

    private ActivityResultUtils() {
    }

    public static void dispatch(Context context, final ResultListener listener, int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        MediaResultUtils.handleResult(context, new MediaResultUtils.ResultCallback() {
            @Override
            public void onResult(Message message) {
                listener.onMessage(message);
            }
        }, requestCode, resultCode, data);
    }
}
