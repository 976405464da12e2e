/*
 * Adapts PermissionHelper to a BaseSupportFragment: the fragment sends requests and answers
 * rationale checks itself, while its host activity supplies the dialog context and the package
 * used to open app settings.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class CustomFragmentPermissionHelper extends PermissionHelper<BaseSupportFragment> {
    CustomFragmentPermissionHelper(BaseSupportFragment target) {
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
        // A fragment not attached to an activity has no context for the dialog, so the rationale
        // is skipped and the user sees nothing for this denial.
        if (activity == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setMessage(permissionGroupLabel)
                .setPositiveButton(R.string.Settings, getTarget())
                .setNegativeText(R.string.Dismiss);
        getTarget().showDialog(builder.build(), "permission_rationale_dialog");
    }

    @Override
    FragmentActivity getHostActivity() {
        // May be null while the fragment is detached; openAppSettings and the label lookup both
        // check for that before use.
        return getTarget().getActivity();
    }
}
