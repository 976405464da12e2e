/*
 * Adapts PermissionHelper to a BaseFragment2 in the same way: requests and rationale checks go
 * through the fragment, and the dialog context and settings host come from its activity.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class FragmentPermissionHelper extends PermissionHelper<BaseFragment2> {
    FragmentPermissionHelper(BaseFragment2 target) {
        super(target);
    }

    @Override
    void doRequestPermissions(int permissionsRequestCode, String[] permissions) {
        getTarget().requestPermissions(permissions, permissionsRequestCode);
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getTarget().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    void showRationaleDialog(String permissionGroupLabel) {
        FragmentActivity activity = getTarget().getActivity();
        // Without an attached activity no dialog can be built, so nothing is shown and the denial
        // passes without any prompt.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        // The fragment itself is handed to the Settings button alongside its label, and Dismiss
        // gets text only.
        builder.setMessage(permissionGroupLabel)
                .setPositiveButton(R.string.Settings, getTarget())
                .setNegativeText(R.string.Dismiss);
        getTarget().showDialog(builder.build(), "permission_rationale_dialog");
    }

    @Override
    FragmentActivity getHostActivity() {
        return getTarget().getActivity();
    }
}
