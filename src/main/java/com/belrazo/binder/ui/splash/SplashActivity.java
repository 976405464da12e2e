package com.belrazo.binder.ui.splash;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.sdk.ChatClient;

/**
 * The first screen of the app: a user who is signed in goes on to the timeline, anyone else to
 * the sign-in; the intent that started the app goes with them.
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChatClient.isLinked()) {
            Navigator.navigateToTimeline(this, getIntent());
        } else {
            Navigator.navigateToLogin(this, getIntent());
        }
        finish();
    }
}
