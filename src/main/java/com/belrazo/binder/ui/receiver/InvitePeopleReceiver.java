package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.Navigator;

/**
 * Opens the invitation screen that a screen asks for, such as a meet inviting more people; the
 * extras, with the kind of invitation under "invite_type", go to the screen.
 */
public class InvitePeopleReceiver extends BroadcastReceiver {
    private static final String TAG = "InvitePeopleReceiver";

    /**
     * The invitation screen's code in Navigator's table.
     */
    private static final int INVITE_ACTIVITY = 106;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent invite = new Intent(context, Navigator.getActivityClass(INVITE_ACTIVITY));
        if (intent.getExtras() != null) {
            invite.putExtras(intent.getExtras());
        }
        invite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(invite);
    }
}
