package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.profile.MemberProfileFragment;
import com.belrazo.binder.ui.util.NavigationUtils;

/**
 * Carries out the actions that a chat's parts ask for by broadcast: showing a user's profile,
 * whose extras go to the profile screen.
 */
public class ActionReceiver extends BroadcastReceiver {
    private static final String TAG = "ActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (IntentActions.ACTION_SHOW_USER_PROFILE.equals(intent.getAction())) {
            NavigationUtils.startStackActivity(context, FragmentTypes.getActivityClass(FragmentTypes.STACK),
                    MemberProfileFragment.class.getName(), intent.getExtras());
        }
    }
}
