package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * Hands the picked or taken media of an activity result to a screen; see MediaResultUtils for
 * the request codes and the message.
 */
public class ActivityResultHelper {
    private static final String TAG = "ActivityResultHelper";

    public interface ResultListener {
        void onResult(Message message);
    }

    private ActivityResultHelper() {
    }

    public static void handleActivityResult(Context context, final ResultListener listener, int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        MediaResultUtils.handleResult(context, new MediaResultUtils.ResultCallback() {
            @Override
            public void onResult(Message message) {
                listener.onResult(message);
            }
        }, requestCode, resultCode, data);
    }
}
