/*
 * List-fragment base that mirrors BaseFragment2's dialog queuing and progress handling, but shows
 * dialogs through the hosting fragment manager rather than a child one. showDialog holds a dialog
 * while the fragment is paused, and onResume shows each held dialog and clears both holders.
 * Positive clicks on the permission rationale dialog open app settings, and permission results are
 * passed to mPermissionHelper.
 */
package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSupportFragment extends android.support.v4.app.ListFragment implements
        AlertDialogFragment.ButtonListener, AlertDialogFragment.CustomViewProvider , ProgressView {

    private final static String TAG = "j";

    /**
     * True from onPause until onResume; it decides whether showDialog queues a dialog.
     */
    private boolean mPaused;
    /**
     * Queued dialogs by tag, with weak keys; a repeated tag replaces the earlier dialog.
     */
    private WeakHashMap<String, DialogFragment> mShowingDialogs = new WeakHashMap<>();
    /** Holds the tags of queued dialogs strongly so their entries stay until resume. */
    private final Set<String> mShowingDialogTags = new HashSet<>();
    protected final PermissionHelper<BaseSupportFragment> mPermissionHelper =
            PermissionHelper.create(this);

    protected View mRootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the root view that a subclass stored in mRootView once the view is torn down.
        AppUtils.recycleView(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        mPaused = false;

        // Shows each queued dialog through getFragmentManager, then clears the map and the tag set
        // together so neither keeps stale entries.
        for (String tag : mShowingDialogs.keySet()) {
            DialogFragment dialog = mShowingDialogs.get(tag);
            dialog.show(getFragmentManager(), tag);
        }
        mShowingDialogs.clear();
        mShowingDialogTags.clear();
    }

    @Override
    public void onClickNeutral(AlertDialogFragment fragment) {
        // nothing to do here
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        if ("permission_rationale_dialog".equals(fragment.getTag())) {
            mPermissionHelper.openAppSettings();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {
        // nothing to do here
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Show dialog with fragment manager {@link #getFragmentManager()}. While the fragment is
     * paused, the dialog is kept and shown once the fragment resumes.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        if (mPaused) {
            // The tag goes into the strong set before the map, so the weak key is held from the
            // moment it is stored.
            mShowingDialogTags.add(tag);
            mShowingDialogs.put(tag, dialog);
        } else {
            dialog.show(getFragmentManager(), tag);
        }
    }

    @Override
    public View getView(AlertDialogFragment fragment) {
        // No AlertDialogFragment gets a custom view unless a subclass overrides this.
        return null;
    }
}
