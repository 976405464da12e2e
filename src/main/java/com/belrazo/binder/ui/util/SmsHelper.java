package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * Hands a text to the messaging app, for the user to pick whom to send it to.
 */
public class SmsHelper {
    private static final String TAG = "SmsHelper";

    private SmsHelper() {
    }

    /**
     * @return false when no app sends messages.
     */
    public static boolean sendText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendText(), no messaging app");
            return false;
        }
    }
}
