/*
 * Base fragment for screens that build their own content view, show dialogs that wait out a pause,
 * and keep their child fragment manager across re-attaches when the instance is retained.
 * Subclasses override onCreateView(Bundle) and call setContentView there. The framework
 * onCreateView stores the inflater and container first, so setContentView(int) can inflate, and
 * then returns whatever view was set. showDialog queues a dialog by tag while paused, and onResume
 * shows each queued dialog through the child fragment manager. Progress and error calls go to
 * ProgressHud and a long Toast, so a presenter can drive this fragment as its ProgressView.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class BaseFragment2 extends Fragment implements AlertDialogFragment.ButtonListener,
        AlertDialogFragment.CustomViewProvider, ProgressView {

    private final static String TAG = "h";

    /**
     * Set in onPause and cleared in onResume; while it is true, showDialog queues dialogs instead
     * of showing them.
     */
    private boolean mPaused;

    /**
     * Dialogs waiting for resume, keyed by tag. A second dialog with the same tag replaces the
     * first, and the map is emptied after each resume.
     */
    private HashMap<String, DialogFragment> mShowingDialogs = new HashMap<>();
    protected final PermissionHelper<BaseFragment2> mPermissionHelper = PermissionHelper.create(this);
    /**
     * Child fragment manager captured on the first attach of a retained fragment and put back on
     * later attaches.
     */
    private FragmentManager mRetainedChildFragmentManager;

    protected LayoutInflater mInflater;
    protected View mRootView;
    private ViewGroup mContainer;

    private View mContentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A retained fragment gets its previous child fragment manager back on re-attach
        if (getRetainInstance()) {
            // On a re-attach, the saved manager is written into Fragment's private
            // mChildFragmentManager field by reflection, so getChildFragmentManager returns that
            // same manager again. If the field is missing or cannot be set, the stack trace is
            // printed and attach continues with the new manager.
            if (mRetainedChildFragmentManager != null) {
                try{
                    Field e = Fragment.class.getDeclaredField("mChildFragmentManager");
                    e.setAccessible(true);
                    e.set(this, mRetainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // First attach: remember the current manager so the next attach can restore it.
                mRetainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    /**
     * Returns the saved child manager, or takes the current one when none is saved, for example
     * after onDestroyView cleared it.
     */
    protected FragmentManager getRetainedChildFragmentManager() {
        if (mRetainedChildFragmentManager == null) {
            mRetainedChildFragmentManager = getChildFragmentManager();
        }
        return mRetainedChildFragmentManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads getActivity(), which is attached at this point in the lifecycle. Finishing the
        // activity does not stop this fragment's remaining callbacks from running.
        if (!SdkDelegate.isInitialized() && !getActivity().isFinishing()) {
            // SDK is not initialized, so finish the activity instead of doing any further UI work
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        // The subclass hook runs after the inflater and container are stored. If it never calls
        // setContentView, the default Fragment view is returned.
        onCreateView(savedInstanceState);
        return mContentView == null ? super.onCreateView(inflater, container, savedInstanceState) : mContentView;
    }

    /**
     * Override to build the screen and call setContentView here, because mInflater and mContainer
     * are set only from onCreateView until onDestroyView.
     */
    protected void onCreateView(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references held for the current view so a later onCreateView starts fresh.
        // The saved child manager is dropped too, so getRetainedChildFragmentManager takes a new
        // one next time.
        AppUtils.recycleView(mRootView);
        mInflater = null;
        mContainer = null;
        mContentView = null;
        mRetainedChildFragmentManager = null;
        ProgressHud.dismissFor(getContext());
    }

    protected View getContentView() {
        return mContentView;
    }

    protected void setContentView(int resId) {
        // Needs mInflater, so call it only between onCreateView and onDestroyView. Inflating with
        // attachToRoot false applies the container's layout params without adding the view to the
        // container.
        setContentView(mInflater.inflate(resId, mContainer, false));
    }

    protected void setContentView(View view) {
        mContentView = view;
    }

    /**
     * Returns null before a content view is set and after the view is destroyed.
     */
    public View findViewById(int resId) {
        return mContentView != null ? mContentView.findViewById(resId) : null;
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

        // Shows each dialog queued while paused through the child fragment manager, then empties
        // the queue so no dialog shows twice.
        for (String tag : mShowingDialogs.keySet()) {
            DialogFragment dialog = mShowingDialogs.get(tag);
            System.out.println("!!!!!!! unpause dialog: " + tag + " ; " + dialog);
            dialog.show(getChildFragmentManager(), tag);
        }
        mShowingDialogs.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, mPaused);
        // Dialogs are held while the fragment is paused, because showing one commits a fragment
        // transaction, which can fail once state has been saved.
        if (mPaused) {
            System.out.println("!!!!!!! storing dialog: " + tag + " ; " + dialog);
            mShowingDialogs.put(tag, dialog);
        } else {
            System.out.println("!!!!!!! showing dialog: " + tag + " ; " + dialog);
            dialog.show(getChildFragmentManager(), tag);
        }
    }

    /**
     * Called when a positive button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        // Only the dialog tagged permission_rationale_dialog reacts: it opens the app's settings
        // screen through the permission helper. Other tags do nothing.
        if ("permission_rationale_dialog".equals(fragment.getTag())) {
            mPermissionHelper.openAppSettings();
        }
    }

    /**
     * Called when a neutral button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickNeutral(AlertDialogFragment fragment) {}

    /**
     * Called when a negative button of the holding {@link com.belrazo.binder.ui.common.AlertDialogFragment} is clicked.
     * @param fragment The {@link com.belrazo.binder.ui.common.AlertDialogFragment}.
     */
    @Override
    public void onClickNegative(AlertDialogFragment fragment) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the helper after the framework has handled them, so requests made
        // through mPermissionHelper receive their answers.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View getView(AlertDialogFragment fragment) {
        return null;
    }

}
