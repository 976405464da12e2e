/*
 * Runs a permission request from check to result for an activity or fragment, with subclasses
 * supplying the platform calls. A caller names a request code from a fixed table or passes
 * permissions directly; if all are already granted the callback fires at once, otherwise it is
 * parked under its request code and the request goes to the target. The host must forward its
 * result here, which pops the callback, calls it only when at least one result came back and all
 * are granted, and shows a settings dialog for a permission the system will no longer ask about.
 */
package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public abstract class PermissionHelper<T> {
    private static final String TAG = "d";
    /**
     * Fixed map from request code to the permissions it asks for; several codes share the same
     * set, so the code, not the permissions, tells the caller which request came back, and a code
     * missing here makes requestPermission do nothing.
     */
    private static final SparseArray<String[]> PERMISSIONS_BY_REQUEST_CODE = new SparseArray<>();

    static {
        PERMISSIONS_BY_REQUEST_CODE.put(20130,
                new String[]{android.Manifest.permission.READ_CONTACTS});

        PERMISSIONS_BY_REQUEST_CODE.put(20150,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
        PERMISSIONS_BY_REQUEST_CODE.put(20160,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});

        PERMISSIONS_BY_REQUEST_CODE.put(20180,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        PERMISSIONS_BY_REQUEST_CODE.put(20190,
                new String[]{android.Manifest.permission.RECORD_AUDIO});
        PERMISSIONS_BY_REQUEST_CODE.put(20200,
                new String[]{android.Manifest.permission.READ_PHONE_STATE});
        PERMISSIONS_BY_REQUEST_CODE.put(20210, new String[]{android.Manifest.permission.CAMERA});

        PERMISSIONS_BY_REQUEST_CODE.put(20230,
                new String[]{android.Manifest.permission.CALL_PHONE});

        PERMISSIONS_BY_REQUEST_CODE.put(20240,
                new String[]{android.Manifest.permission.READ_CALENDAR});
        PERMISSIONS_BY_REQUEST_CODE.put(20250,
                new String[]{android.Manifest.permission.WRITE_CALENDAR});

        PERMISSIONS_BY_REQUEST_CODE.put(20280, new String[]{android.Manifest.permission.GET_ACCOUNTS});

        PERMISSIONS_BY_REQUEST_CODE.put(20151,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
        PERMISSIONS_BY_REQUEST_CODE.put(20152,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});

        PERMISSIONS_BY_REQUEST_CODE.put(20140,
                new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA});

        PERMISSIONS_BY_REQUEST_CODE.put(20170, new String[]{android.Manifest.permission.CAMERA});
        PERMISSIONS_BY_REQUEST_CODE.put(20171, new String[]{android.Manifest.permission.CAMERA});

        PERMISSIONS_BY_REQUEST_CODE.put(20220,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});

        PERMISSIONS_BY_REQUEST_CODE.put(20260,
                new String[]{android.Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR});

        PERMISSIONS_BY_REQUEST_CODE.put(20270,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA});
        PERMISSIONS_BY_REQUEST_CODE.put(20290, new String[]{Manifest.permission.CAMERA});
    }

    private final T target;
    /**
     * Callbacks waiting for a system result, keyed by request code; a second request with the same
     * code replaces the earlier callback before it is answered.
     */
    private final SparseArray<PermissionCallback> pendingCallbacks;

    /**
     * The overload is picked by the argument's static type, so each target kind gets the subclass
     * that calls its own permission APIs.
     */
    public static PermissionHelper<BaseActivity> create(BaseActivity target) {
        return new ActivityPermissionHelper(target);
    }

    public static PermissionHelper<BaseFragment2> create(BaseFragment2 target) {
        return new FragmentPermissionHelper(target);
    }

    public static PermissionHelper<BaseSupportFragment> create(BaseSupportFragment target){
        return new CustomFragmentPermissionHelper(target);
    }

    /**
     * Check whether the given {@code Context} already granted all the required permissions.
     *
     * @param context    the {@code Context} to be checked for the given permissions.
     * @param permissions the permissions to be granted
     * @return true if all the permissions are already granted, otherwise false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Runtime permissions start at Android 6.0 (M); below that the check answers true without
        // looking at the context, so a null context only throws on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w(TAG, "hasPermissions: API version < M, returning true by default");

            // if API version < M always return true
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        // Starts true so an empty permission list counts as granted; the loop stops at the first
        // permission not granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    public PermissionHelper(T target) {
        this.target = target;
        this.pendingCallbacks = new SparseArray<>();
    }

    /**
     * A known code expands to its set, e.g. 20140 gives RECORD_AUDIO and CAMERA; an unknown code
     * yields null and the callback is never called.
     */
    public void requestPermission(Context context, int permissionsRequestCode, PermissionCallback callback) {
        String[] permissions = PermissionHelper.PERMISSIONS_BY_REQUEST_CODE.get(permissionsRequestCode);
        if (permissions != null) {
            requestPermissionsIfNeeded(context, permissions, permissionsRequestCode, callback);
        }
    }

    public void requestPermissionsIfNeeded(Context context, String[] permissions, int requestCode,
                                           PermissionCallback callback) {
        // Already granted: the callback fires synchronously with the same code, and neither a
        // system request nor a pending entry is made.
        if (hasPermissions(context, permissions)) {
            if (callback != null) {
                callback.onPermissionGranted(requestCode);
            }
        } else {
            requestPermissionsInternal(permissions, requestCode, callback);
        }
    }

    private void requestPermissionsInternal(String[] permissions, int permissionsRequestCode,
                                            PermissionCallback callback) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (callback != null)) {
            // if API version < M grant permission by default
            callback.onPermissionGranted(permissionsRequestCode);
            return;
        }
        // The callback is stored before the request is sent because the answer arrives later
        // through onRequestPermissionsResult, keyed by this code.
        pendingCallbacks.put(permissionsRequestCode, callback);
        doRequestPermissions(permissionsRequestCode, permissions);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for codes this helper did not send are ignored; a matched callback is removed
        // before use, so a repeated result for the same code finds nothing.
        final int callbackIndex = pendingCallbacks.indexOfKey(requestCode);
        if (pendingCallbacks.indexOfKey(requestCode) < 0) {
            return;
        }
        PermissionCallback callback = pendingCallbacks.valueAt(callbackIndex);
        pendingCallbacks.removeAt(callbackIndex);

        String deniedPermission = null;
        // Only the first denial matters: for RECORD_AUDIO and CAMERA with results GRANTED, DENIED,
        // CAMERA is picked and the loop stops.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermission = permissions[i];
                break;
            }
        }
        // A denial never reaches the callback; if the system would still show its own rationale it
        // passes silently, and the settings dialog appears only when shouldShowRationale is false.
        if (!TextUtils.isEmpty(deniedPermission)) {
            if (isPermanentlyDenied(deniedPermission)) {
                // Permission permanently denied -> show dialog to ask for permissions in settings
                showRationaleDialog(getPermissionGroupLabel(deniedPermission));
            }
        } else if (callback != null && grantResults.length > 0) {
            // an empty result means the request was interrupted, not granted
            callback.onPermissionGranted(requestCode);
        }
    }

    /**
     * Opens the system details screen for this app's package, started for a result under code
     * 2012; does nothing without a host activity.
     */
    public void openAppSettings() {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 2012);
    }

    T getTarget() {
        return target;
    }

    private boolean isPermanentlyDenied(String permission) {
        // After a denial, a false answer from the rationale check is taken to mean the system will
        // not ask the user again.
        return !shouldShowRationale(permission);
    }

    /**
     * Resolves the permission to its group and that group's display label, then fits it into the
     * Permission_rationale string; a failed lookup or missing activity leaves the label null and
     * the message is still formatted.
     */
    private String getPermissionGroupLabel(String permission) {
        String permLabel = null;
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            final PackageManager pm = activity.getPackageManager();

            try {
                final PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                final PermissionGroupInfo permGroup =
                        pm.getPermissionGroupInfo(permissionInfo.group, 0);
                permLabel = permGroup.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return SdkDelegate.getFormattedString(R.string.Permission_rationale, new Object[]{permLabel});
    }

    /**
     * Subclasses send the request through their target's own API, so the result returns to that
     * target, which must hand it back to onRequestPermissionsResult.
     */
    abstract void doRequestPermissions(int permissionsRequestCode, String[] permissions);

    abstract boolean shouldShowRationale(String permission);

    abstract void showRationaleDialog(String permissionGroupLabel);

    abstract FragmentActivity getHostActivity();

    /**
     * Only success is reported; denials produce no callback.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int permissionsRequestCode);
    }
}
