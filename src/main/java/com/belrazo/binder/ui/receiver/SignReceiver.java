package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.sdk.R;

/**
 * Tells the user how the signing of a document ended: signed, or declined.
 */
public class SignReceiver extends BroadcastReceiver {
    private static final String TAG = "SignReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (IntentActions.ACTION_COMPLETE_SIGN.equals(intent.getAction())) {
            Toast.makeText(context, R.string.mx_sign_completed, Toast.LENGTH_SHORT).show();
        } else if (IntentActions.ACTION_DECLINE_SIGN.equals(intent.getAction())) {
            Toast.makeText(context, R.string.mx_sign_declined, Toast.LENGTH_SHORT).show();
        }
    }
}
