package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Static helpers only. The private constructor keeps the class from being instantiated.
 */
public class FragmentUtils {
    private static final String TAG = "z";

    private FragmentUtils() {
    }

    /**
     * fm is used directly, so it must not be null here. Unlike findFragmentByTag, there is no
     * guard.
     */
    public static Fragment findFragmentById(FragmentManager fm, int id) {
        return fm.findFragmentById(id);
    }

    /**
     * A null manager or a null or empty tag returns null without a lookup.
     */
    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        if (fm != null && !TextUtils.isEmpty(tag)) {
            return fm.findFragmentByTag(tag);
        }
        return null;
    }

    /**
     * Add a new {@code Fragment} to the default content container.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         the {@code Fragment} is added.
     * @param args
     *         the arguments supplied when the fragment was instantiated, if any.
     * @param tag
     *         the optional tag name for the fragment, to later retrieve the fragment with
     *         {@code findFragmentByTag()}. Or null if you don't need it.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag) {
        // Always targets R.id.layout_content_container with no enter animation, through the
        // tag-taking addFragmentById overload.
        FragmentUtils.addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    /**
     * Replace one fragment with a new {@code Fragment} and put it to the specified container.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         the {@code Fragment} is added.
     * @param args
     *         the arguments supplied when the fragment was instantiated, if any.
     * @param tag
     *         the optional tag name for the fragment, to later retrieve the fragment with
     *         {@code findFragmentByTag()}. Or null if you don't need it.
     * @param containerViewId
     *         the view id of the container to place the fragment
     */
    public static void replaceFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerViewId) {
        // A null manager is logged and ignored, so the caller gets no signal that nothing was
        // replaced.
        if (fm == null) {
            Log.e(TAG, "replaceFragmentById(), fm = null");
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Arguments are set only when both fragment and args are non-null. A null args keeps
        // whatever arguments the fragment already has.
        if (fragment != null && args != null) {
            fragment.setArguments(args);
        }
        fragmentTransaction.replace(containerViewId, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Add a new {@code Fragment} to current activity with animations and put it to the specified container.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         the {@code Fragment} is added.
     * @param args
     *         the arguments supplied when the fragment was instantiated, if any.
     * @param tag
     *         the optional tag name for the fragment, to later retrieve the fragment with
     *         {@code findFragmentByTag()}. Or null if you don't need it.
     * @param containerViewId
     *         the view id of the container to place the fragment
     * @param enterAnimId
     *         This animation runs for a new incoming fragment. In the case of show & hide, this
     *         animation runs for the entering fragment.In the case of remove fragment ,
     *         it is used for an outgoing fragment.
     */
    public static void addFragmentWithAnimation(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerViewId,
                                                int enterAnimId) {
        // A null manager is logged and the call does nothing.
        if (fm == null) {
            Log.e(TAG, "addFragmentById(), fm = null");
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Zero or negative ids mean no animation. The exit slot is always 0.
        if (enterAnimId > 0) {
            fragmentTransaction.setCustomAnimations(enterAnimId, 0);
        }
        // Unlike replaceFragmentById, fragment is not null-checked here, so passing args with a
        // null fragment throws.
        if (args != null) {
            fragment.setArguments(args);
        }
        // A null tag takes the two-argument overload, so no tag is registered.
        if (tag == null) {
            fragmentTransaction.add(containerViewId, fragment);
        } else {
            fragmentTransaction.add(containerViewId, fragment, tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Add a new {@code Fragment} to current activity and put it to the specified container.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         the {@code Fragment} is added.
     * @param args
     *         the arguments supplied when the fragment was instantiated, if any.
     * @param containerViewId
     *         the view id of the container to place the fragment
     */
    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, int containerViewId) {
        FragmentUtils.addFragmentById(fm, fragment, args, null, containerViewId);
    }

    /**
     * Delegates with animation id 0, which skips setCustomAnimations.
     */
    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag, int containerViewId) {
        FragmentUtils.addFragmentWithAnimation(fm, fragment, args, tag, containerViewId, 0);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, int containerViewId) {
        FragmentUtils.addFragmentById(fm, fragment, null, containerViewId);
    }

    /**
     * Relies on findFragmentById, so fm must not be null. Nothing happens when no fragment has
     * that id.
     */
    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment fragment = FragmentUtils.findFragmentById(fm, id);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A null manager, an empty tag or no matching fragment all make this a no-op.
     */
    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment fragment = findFragmentByTag(fm, tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * With animation to show a fragment by the specified fragment.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         The fragment to be shown.
     * @param enterAnimId
     *         This animation runs for a new incoming fragment. In the case of show & hide, this
     *         animation runs for the entering fragment.In the case of remove fragment ,
     *         it is used for an outgoing fragment.
     */
    public static void showFragmentWithAnimation(FragmentManager fm, Fragment fragment, int enterAnimId) {
        // A null manager is logged and ignored.
        if (fm == null) {
            Log.e(TAG, "showFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        //show and hide with animations
        if (enterAnimId > 0) {
            // Only positive ids set an animation. The exit slot is 0 because this call only shows.
            fragmentTransaction.setCustomAnimations(enterAnimId, 0);
        }
        fragmentTransaction.show(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * With animation to hide a fragment by the specified fragment.
     * @param fm
     *         FragmentManager
     * @param fragment
     *         The fragment to be hidden.
     * @param exitAnimId
     *         the animation to run for the exiting fragment. In the case of show & hide, this
     *         animation runs for the exiting fragment. This is unused in the case of remove.
     */
    public static void hideFragmentWithAnimation(FragmentManager fm, Fragment fragment, int exitAnimId) {
        if (fm == null) {
            Log.e(TAG, "hideFragmentWithAnimation(), fm = null");
            return;
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        //show and hide with animations
        if (exitAnimId > 0) {
            // Only positive ids set an animation. The enter slot is 0 because this call only
            // hides.
            fragmentTransaction.setCustomAnimations(0, exitAnimId);
        }
        fragmentTransaction.hide(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }
}
