package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belrazo.sdk.R;

/**
 * Follows the user leaving a meet: a meet that was being recorded tells them where the
 * recording will be.
 */
public class QuitMeetReceiver extends BroadcastReceiver {
    private static final String TAG = "QuitMeetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("key_is_recording", false)) {
            Toast.makeText(context, R.string.mx_recording_will_be_ready, Toast.LENGTH_LONG).show();
        }
    }
}
