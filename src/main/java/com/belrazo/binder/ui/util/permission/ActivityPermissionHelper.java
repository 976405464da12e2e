/*
 * Binds the shared permission flow in PermissionHelper to a BaseActivity: requests and rationale
 * checks go through ActivityCompat with the activity itself, and the same activity shows the
 * settings dialog and serves as host for opening app settings.
 */
package com.belrazo.binder.ui.util.permission;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class ActivityPermissionHelper extends PermissionHelper<BaseActivity> {
    ActivityPermissionHelper(BaseActivity target) {
        super(target);
    }

    @Override
    void doRequestPermissions(int permissionsRequestCode, String[] permissions) {
        ActivityCompat.requestPermissions(getTarget(), permissions, permissionsRequestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), permission);
    }

    @Override
    void showRationaleDialog(String permissionGroupLabel) {
        // The activity is both the dialog's context and the object handed to the Settings button
        // alongside its label; Dismiss is given text only.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getTarget());
        builder.setMessage(permissionGroupLabel)
                .setPositiveButton(R.string.Settings, getTarget())
                .setNegativeText(R.string.Dismiss);
        getTarget().showDialog(builder.build(), "permission_rationale_dialog");
    }

    @Override
    FragmentActivity getHostActivity() {
        return getTarget();
    }
}
