package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.NavigationUtils;

/**
 * Opens the invitation screen that a screen asks for, such as a meet inviting more people; the
 * extras, with the kind of invitation under "invite_type", are the screen's arguments.
 */
public class InvitePeopleReceiver extends BroadcastReceiver {
    private static final String TAG = "InvitePeopleReceiver";

    /**
     * The invitation screen's code in Navigator's table.
     */
    private static final int INVITE_ACTIVITY = 106;

    @Override
    public void onReceive(Context context, Intent intent) {
        NavigationUtils.startStackActivity(context, Navigator.getActivityClass(INVITE_ACTIVITY), intent.getExtras());
    }
}
