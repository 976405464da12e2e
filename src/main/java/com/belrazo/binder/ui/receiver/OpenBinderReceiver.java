package com.belrazo.binder.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Opens the binder that a screen asks for, under "UserBinderVO", with the other extras
 * handed on to it.
 */
public class OpenBinderReceiver extends BroadcastReceiver {
    private static final String TAG = "OpenBinderReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        BinderItemVo binder = intent.hasExtra("UserBinderVO")
                ? (BinderItemVo) Parcels.unwrap(intent.getParcelableExtra("UserBinderVO")) : null;
        if (binder == null) {
            Log.w(TAG, "onReceive(), no binder to open");
            return;
        }
        Navigator.navigateToBinder(context, binder, intent.getExtras());
    }
}
