package com.belrazo.binder.ui.flow;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.sdk.R;

/**
 * Half-height screen whose blank area closes it. On Android 8.0 it also manages the system
 * auto-rotation setting while it is shown.
 */
public class HalfFlowDetailActivity extends MXStackActivity {
    private View blankSpaceView;

    private boolean autoRotateAllowed = true;
    /**
     * onActivityResult runs before onResume, so this flag skips exactly one focus check after
     * coming back.
     */
    private boolean returnedFromActivity = false;
    /**
     * Ensures the write-settings screen opens at most once. A later resume still without
     * permission finishes the activity.
     */
    private boolean writeSettingsRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blankSpaceView = findViewById(R.id.blank_space);
        blankSpaceView.setVisibility(View.VISIBLE);
        // Add the click listener to finish activity when user click outside of the current
        // activity on the free space.
        blankSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HalfFlowDetailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skip the check when coming back from an activity started for a result
        if (!returnedFromActivity) {
            shouldClearFocusForEditText();
        }
        returnedFromActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both resources turns off the transition animation when leaving.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isAutoRotate() {
        // Always auto-rotate on Android 8.0
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return true;
        } else {
            return super.isAutoRotate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnedFromActivity = true;
    }

    private void shouldClearFocusForEditText() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (!AppUtils.isAutoRotationOn(this)) {
                // Changing the system rotation setting needs the write-settings permission, which
                // the user can only grant on the system screen.
                if (!Settings.System.canWrite(this)) {
                    if (!writeSettingsRequested) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 1000);
                        writeSettingsRequested = true;
                    } else {
                        finish();
                    }
                } else {
                    AppUtils.setAutoRotation(this, true);
                }
            } else {
                // Auto-rotation was on when resumed, so onStop must not touch the user's setting.
                autoRotateAllowed = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // On Android 8.0, switch the auto-rotation setting off again when leaving
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Turns the setting off only when it was off at resume and this app may write it.
            if (Settings.System.canWrite(this) && autoRotateAllowed) {
                AppUtils.setAutoRotation(this, false);
            }
        }
        super.onStop();
    }
}
