/*
 * Static Android UI helpers for launching stack activities, pushing and popping fragments on an
 * MXStackActivity, finishing activities, showing and hiding the soft keyboard, showing toasts,
 * opening URLs, media and files, and answering a few device queries. The startStackActivity
 * overloads each fill in defaults and hand off until the seven-argument form builds and starts the
 * intent. The for-result variants put the same two extras on the intent but start it from a
 * fragment or an activity. Fragment and finish helpers act only when the given activity is an
 * MXStackActivity and do nothing otherwise. The one piece of shared state is the static toast that
 * showSingleToast and cancelToast both use.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.api.FileOpener;
import com.belrazo.binder.ui.app.BbcodePreviewFragment;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.BaseStackFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.SettingsManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This utilizes to show UI mostly
 */
public class NavigationUtils {
    private final static String TAG = "ax";
    private static boolean enabled = true;
    /**
     * Holds the toast from the last showSingleToast call so that the next call, or cancelToast,
     * can cancel it; it is static and so shared by every caller.
     */
    private static Toast toast;

    /**
     * Reports whether the lock screen currently restricts input; context must be non-null.
     */
    public static final boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Returns true only when both arguments are non-null and the package manager finds an activity
     * for the intent, so callers can check before startActivity instead of catching
     * ActivityNotFoundException.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent != null && context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (intent.resolveActivity(packageManager) != null) {
                return true;
            }
        }
        return false;
    }

    public static float getDisplayDensity(Context context) {
        // A null context yields 1, the baseline density, so dp values pass through unchanged.
        return context == null ? 1 : context.getResources().getDisplayMetrics().density;
    }

    public static ScreenSize getScreenSize(Context context) {
        ScreenSize screenSize = new ScreenSize();
        // Pixel sizes come from the current display metrics, so width and height follow the
        // current orientation; context must be non-null.
        screenSize.width = context.getResources().getDisplayMetrics().widthPixels;
        screenSize.height = context.getResources().getDisplayMetrics().heightPixels;
        return screenSize;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.625 is 26.25, plus 0.5 is 26.75, which casts to 26.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Used to start an MXStackActivity
     */
    public static void startStackActivity(Context context, Class<? extends MXStackActivity> activityClazz) {
        startStackActivity(context, activityClazz, null);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity> activityClazz, Bundle extras) {
        // Passes no fragment class name, so the intent gets no primary_fragment_clazz extra.
        startStackActivity(context, activityClazz, (String) null, extras);
    }

    public static void startStackActivityWithFragment(Context context, Class<? extends MXStackActivity>
            activityClazz, Class<? extends Fragment> clazz, Bundle extras) {
        // The activity receives the fragment's fully qualified class name, not an instance; clazz
        // must be non-null.
        startStackActivity(context, activityClazz, clazz.getName(), extras);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity> activityClazz, String fragmentClazzName, Bundle extras) {
        startStackActivity(context, activityClazz, fragmentClazzName, extras, false);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity>
            activityClazz, String fragmentClazzName, Bundle extras, boolean isTablet) {

        // No title and no extra flags.
        startStackActivity(context, activityClazz, fragmentClazzName, extras, null, isTablet, 0);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity>
            activityClazz, String fragmentClazzName, Bundle extras, String title) {

        startStackActivity(context, activityClazz, fragmentClazzName, extras, title, false, 0);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity>
            activityClazz, String fragmentClazzName, Bundle extras, String title, boolean isTablet) {

        startStackActivity(context, activityClazz, fragmentClazzName, extras, title, isTablet, 0);
    }

    public static void startStackActivity(Context context, Class<? extends MXStackActivity>
            activityClazz, String fragmentClazzName, Bundle extras, String title, boolean isTablet, int flags) {

        // Every startStackActivity overload ends here.
        Intent intent = new Intent(context, activityClazz);
        // The fragment class name goes under primary_fragment_clazz and the arguments under
        // primary_fragment_args; each is left off when empty or null.
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);

        // add this flag when context is not an Activity
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from an
            // application or service context; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Caller flags are added on top of NEW_TASK rather than replacing it; 0 means none.
        if (flags != 0)
            intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void startFragmentForResult(Context context, Fragment fragment, int requestCode, Class<
            ? extends MXStackActivity> activityClazz, String fragmentClazzName, Bundle extras) {

        startFragmentForResult(context, fragment, requestCode, activityClazz, fragmentClazzName, extras, null);

    }

    public static void startStackActivityForResult(Activity activity, int requestCode,
                                                   Class<? extends MXStackActivity> activityClazz, String fragmentClazzName, Bundle extras) {

        startStackActivityForResult(activity, requestCode, activityClazz, fragmentClazzName, extras, null);

    }

    public static void startFragmentForResult(Context context, Fragment fragment, int requestCode, Class<
            ? extends MXStackActivity> activityClazz, String fragmentClazzName, Bundle extras, String title) {

        // Builds the same two extras as startStackActivity, but adds no NEW_TASK flag.
        Intent intent = new Intent(context, activityClazz);
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);

        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);

        // Starting through the fragment delivers the result to that fragment's onActivityResult;
        // fragment must be non-null, because it is not checked.
        fragment.startActivityForResult(intent, requestCode);

    }

    public static void startStackActivityForResult(Activity activity, int requestCode, Class<?
            extends MXStackActivity> activityClazz, String fragmentClazzName, Bundle extras, String title) {
        // A null activity returns quietly and nothing is started.
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, activityClazz);
        if (!TextUtils.isEmpty(fragmentClazzName))
            intent.putExtra("primary_fragment_clazz", fragmentClazzName);
        if (extras != null)
            intent.putExtra("primary_fragment_args", extras);


        // The result comes back to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void closeFragment(Context context, Fragment fragment) {
        if (null == fragment) return;

        // On tablets the fragment is hosted inside a BaseStackFragment, so closing means popping
        // it there; on phones the whole MXStackActivity is finished.
        if (AppUtils.isTablet(context)) {
            Fragment parentFragment = fragment.getParentFragment();
            if (null == parentFragment)
                return;

            // Looks at most two levels up, the parent and then the grandparent; if neither is a
            // BaseStackFragment, nothing is closed.
            if (!(parentFragment instanceof BaseStackFragment))
                parentFragment = parentFragment.getParentFragment();

            if (parentFragment instanceof BaseStackFragment)
                ((BaseStackFragment) parentFragment).popFragment();
        } else {
            Activity activity = fragment.getActivity();
            if (activity instanceof MXStackActivity)
                activity.finish();
        }
    }

    public static boolean isEnterKeyEvent(int actionId, KeyEvent keyEvent) {
        // True for the IME Done action whatever the key event, or for a hardware Enter key-down;
        // Enter key-up returns false, so one press counts once.
        return (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN));
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context == null || editText == null)
            return;
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(final Context context, View v) {
        if (context == null || v == null)
            return;

        // A view that is not attached to a window has no token to hide the keyboard with, so this
        // falls back to the current activity's root view after 50 ms; with no current activity
        // nothing happens.
        if (v.getWindowToken() == null) {
            if (SdkDelegate.getCurrentActivity() != null) {
                final View rootView = SdkDelegate.getCurrentActivity().getWindow().getDecorView().getRootView();
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)
                                context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The root view's token is read when the runnable runs, not when it is
                        // posted.
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }
                }, 50);
            }
        } else {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity act) {
        if (act == null) return;
        // Uses the focused view's token; when nothing has focus the keyboard is left alone.
        // HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
        if (act != null && act.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboardDelayed(final EditText editText, final Context context, long delayMs) {
        if (context == null || editText == null)
            return;
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread, normally the main thread, or it throws.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    /**
     * Push a new fragment onto current fragment in an activity store a acivity stack
     */
    public static void pushFragment(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle bundle, boolean isTablet) {
        pushFragment(activity, fragmentClazz, bundle, isTablet, null);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle bundle, boolean isTablet) {
        pushFragment(activity, fragment, bundle, isTablet, null);
    }

    public static void pushFragment(Activity activity, Class<? extends Fragment> fragmentClazz, Bundle bundle, boolean isTablet, String title) {
        // Created with no arguments; the next overload sets the bundle through setArguments.
        Fragment fragment = Fragment.instantiate(activity, fragmentClazz.getName(), null);
        pushFragment(activity, fragment, bundle, isTablet, title);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle bundle, boolean isTablet, String title) {
        if (activity == null || fragment == null) return;
        // setArguments must run before the fragment is attached; arguments are set even when the
        // activity is not a stack activity and nothing gets pushed.
        fragment.setArguments(bundle);
        if (isStackActivity(activity))
            ((MXStackActivity) activity).push(fragment, title);
    }

    public static void pushFragment(Activity activity, Fragment fragment, Bundle bundle, int enterAnim, int exitAnim, String title) {
        if (activity == null || fragment == null) return;
        fragment.setArguments(bundle);
        if (isStackActivity(activity))
            ((MXStackActivity) activity).push(fragment, enterAnim, exitAnim, title);
    }


    public static void popFragment(Activity activity) {
        // A null or non-stack activity is ignored, because instanceof is false for both.
        if (isStackActivity(activity))
            ((MXStackActivity) activity).pop();
    }

    /**
     * Used to finish activity
     */
    public static void finishActivity(Activity activity) {
        if (isStackActivity(activity)) {
            // Only stack activities are finished; any other activity stays open.
            activity.finish();
            // overridePendingTransition(0, 0) right after finish suppresses the exit animation on
            // tablets.
            if (AppUtils.isTablet(activity))
                activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Used to set result and finish activity
     */
    public static void setResultAndFinish(Activity activity, int result, Intent resultData) {
        if (isStackActivity(activity)) {
            activity.setResult(result, resultData);
            activity.finish();
            if (AppUtils.isTablet(activity))
                activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Used to set result and finish activity without animation
     */
    public static void setResultAndFinishQuietly(Activity activity, int result, Intent resultData) {
        if (isStackActivity(activity)) {
            // setResult must come before finish so the result reaches the caller.
            activity.setResult(result, resultData);
            activity.finish();
        }
    }

    public static void openUrl(Context context, URL url) {
        if (context == null || url == null) return;
        // A null Uri from parseUrl means nothing is opened.
        Uri uri = UriUtils.parseUrl(url);
        if (uri == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets any kind of context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When no app can handle the Uri, the exception is caught and printed and the user
            // sees nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called to start the player activity
     *
     * @param context The context from which the player is launched
     * @param uri     The data location or resource value to be played
     */
    public static void playMedia(Context context, Uri uri) {
        startPlayerActivity(context, uri);
    }

    private static void startPlayerActivity(Context context, Uri uri) {
        // The intent names PlayerActivity explicitly and also sets package, action and category;
        // setFlags replaces all flags with NEW_TASK.
        Intent intent = new Intent(SdkDelegate.getContext(), PlayerActivity.class);
        // The context argument supplies the package name and starts the activity, while
        // SdkDelegate's context builds the component.
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    public static void openMediaFile(final Context context, final String path) {
        // The .mov check is case-insensitive; for such files a warning dialog shows first and the
        // file opens from its callback. path must be non-null.
        if (path.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showSimpleMessageDialog(context, context.getString(R.string.Mov_file_play_warning), new MXAlertDialog.DialogCallback() {
                @Override
                public void doPostExecute() {
                    openFile(context, path);
                }
            });
        } else
            openFile(context, path);
    }

    private static void openFile(Context context, String filename) {
        // When FileOpener.open returns false, a generic Failed toast is shown.
        if (!FileOpener.open(context, filename)) {
            NavigationUtils.showToast(context, context.getString(R.string.Failed));
        }
    }

    public static void launchPlayer(Context context, Uri uri) {
        // Builds the same intent as startPlayerActivity.
        Intent intent = new Intent(SdkDelegate.getContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String subject, String text) {
        if (context == null) return;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only the inner share intent gets CLEAR_WHEN_TASK_RESET; the chooser wrapping it gets
        // NEW_TASK so any context can start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        Intent chooserIntent = Intent.createChooser(intent, context
                .getString(R.string.Share));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    public static void clearStack(Activity activity) {
        if (isStackActivity(activity)) {
            ((MXStackActivity) activity).popAllFragments();
        }
    }

    public static void showCenteredToast(Context context, String message) {
        // A local toast, not stored in the static field, so cancelToast cannot cancel it.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String message) {
        // The cast selects the CharSequence overload; without it the call would resolve to this
        // String overload and recurse forever.
        NavigationUtils.showToast(context, (CharSequence) message);
    }

    public static void showToast(Context context, int message) {
        // message is a string resource id.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastConditionally(Context context, CharSequence message, boolean isAttention) {
        // isAttention bypasses the user setting. Otherwise the toast shows only when
        // the app is in front.
        if (isAttention || SettingsManager.init(context).isForeground()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Show new toast, if already exist toast, cancel it first.
     *
     * @param context
     * @param message
     */
    public static void showSingleToast(Context context, int message) {
        // Cancelling the previous toast keeps toasts from queueing up; only toasts shown through
        // this method are tracked.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void cancelToast() {
        // The field keeps its value after cancel, so later calls cancel the same toast again.
        if (toast != null)
            toast.cancel();
    }


    public static boolean isStorageAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Storage counts as unavailable when the system Downloads provider is disabled in any of
        // three ways. That package must exist, because PackageManager throws
        // IllegalArgumentException for an unknown package name.
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
            return false;

        // Requires read-write mounted external storage; MEDIA_MOUNTED_READ_ONLY gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void exitFloatingWindow() {
        Log.i(TAG, "exitFloating");
        // Closes the floating meeting window through its singleton.
        FloatingMeetManager.getInstance().close();
    }

    public static void showCallError(Context context) {
        // The dialog only informs the user; its callback does nothing.
        MXAlertDialog.showSimpleMessageDialog(context, SdkDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                new MXAlertDialog.DialogCallback() {
                    @Override
                    public void doPostExecute() {
                        return;
                    }
                });
    }

    public static void openImageLink(Context context, ImageView imageView) {
        final String link = (String) imageView.getTag(R.id.tag_img_link);
        // The link tag takes priority over the image URL tag; when neither is set nothing happens.
        if (!TextUtils.isEmpty(link)) {
            URL url = null;
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                // A malformed link leaves url null, and openUrl then returns without opening
                // anything.
                e.printStackTrace();
            }
            openUrl(context, url);
        } else {
            String imgURL = (String) imageView.getTag(R.id.tag_img_url);
            if (!TextUtils.isEmpty(imgURL)) {
                Bundle arguments = new Bundle();
                arguments.putString("img_url", imgURL);
                // Without a link, the image opens in a BbcodePreviewFragment inside a new
                // MXStackActivity, with the URL under img_url.
                NavigationUtils.startStackActivityWithFragment(context, MXStackActivity.class, BbcodePreviewFragment.class, arguments);
            }
        }
    }

    private static boolean isStackActivity(Activity activity) {
        // False for null as well as for any other activity type.
        return activity instanceof MXStackActivity;
    }

    public static int getVisibleTop(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The top of the visible display frame in pixels, for example the status bar height when
        // the window is laid out below it.
        return r.top;
    }

    public static boolean isKeyboardShown(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        int screenHeight = rootView.getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Compares the visible bottom with two thirds of the decor height: with a height of 1800
        // the line is 1200, so a keyboard that leaves the bottom at 1000 gives 200 and true, while
        // no keyboard gives 1200 - 1800 = -600 and false.
        int heightDifference = screenHeight * 2 / 3 - r.bottom;
        boolean isKeyboardShown = (heightDifference > 0);
        return isKeyboardShown;
    }

    /*
     * Check if the app requests the given permission in AndroidManifest.xml
     */
    public static boolean hasPermission(Context context, String permissionName) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                // Checks only what the manifest declares, not whether the permission is granted at
                // runtime; names must match exactly.
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        if (permission.equals(permissionName))
                            return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A lookup failure is printed and the method falls through to false.
                e.printStackTrace();
            }
        }
        return false;
    }

}
