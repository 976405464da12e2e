/*
 * Shows alert, confirm, item-list and custom-view dialogs anywhere in the app by launching this
 * activity in a new task and hosting an AlertDialogFragment inside it. The static show methods put
 * the dialog type (0 to 3), texts and button string ids into intent extras. They keep the callback
 * in the static sCallbacks vector and any custom view in sCustomViews, passing only each object's
 * hashCode through the intent. onCreate prunes stale callbacks and fragments, then
 * showNormalDialog adds a fragment tagged with that hash. On a button press the fragment finds the
 * callback by hash, invokes it and calls closeDialog, which finishes the activity and drops the
 * stored callback and views.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * MXAlertDialog class provide the api wrapper to help method caller show dialog.
 *
 */
public class MXAlertDialog extends AppCompatActivity {
    private static final String LOG_TAG = MXAlertDialog.class.getSimpleName();
    /**
     * The running instance, set in onCreate and cleared in onDestroy or dismissByListener, so
     * static code can finish it without holding a reference of its own.
     */
    private static MXAlertDialog sCurrentDialog;
    /**
     * Callbacks are held here, not in the intent, because only their hashCode can travel as an
     * extra; findCallback matches on that hash.
     */
    private static Vector<DialogCallback> sCallbacks = new Vector<DialogCallback>();
    /**
     * Views cannot be put in a Bundle, so custom views wait here keyed by hashCode until
     * closeDialog removes them; a second view with an equal hashCode replaces the first.
     */
    private static HashMap<Integer, View> sCustomViews = new HashMap<Integer, View>();

    /**
     * Theme handed to every AlertDialog.Builder in the fragment.
     */
    private static int sDialogTheme = R.style.MXAlertDialog;

    /**
     * Caller use this method to dismiss current dialog
     */
    public static void dismissByListener(DialogCallback listener) {
        // Finishes whatever dialog activity is current, whichever listener is passed; the listener
        // is only removed from sCallbacks and is not invoked.
        Log.i(LOG_TAG, "dismissAlertByListener: gAlertActivity={}", sCurrentDialog);
        if (sCurrentDialog != null) {
            sCurrentDialog.finish();
            sCurrentDialog = null;
        }

        if (sCallbacks != null) {
            sCallbacks.remove(listener);
        }
    }

     /**
     * Caller should use this method to create only have ok button simple dialog
     */
    public static void showMessageDialog(Context context, String content, int positiveMsgId, DialogCallback callback) {
        // Type 0 is the plain alert with no title; a positiveMsgId of 0 makes createAlertDialog
        // fall back to android.R.string.ok.
        showDialog(context, 0, null, content, positiveMsgId, callback);
     }

    /**
     * Caller should use this method to create have title and ok button simple dialog
     */
     public static void showTitledDialog(Context context, String title, String content, int positiveMsgId, DialogCallback callback) {
         showDialog(context, 0, title, content, positiveMsgId, callback);
     }

     /**
     * Caller use this api to show dialog with a OK button
     */
    public static void showSimpleMessageDialog(Context context, String content, DialogCallback callback) {
        // Passing 0 as the button id gives the default OK label.
        showDialog(context, 0, null, content, 0, callback);
    }

     /**
      * Builds the intent for a type-0 alert; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
      * start it.
      */
     private static void showDialog(Context context, int flag, String title, String msg,
            int positiveMsgId, DialogCallback callback) {
        Log.d(LOG_TAG, "showDialog type=" + flag + " title=" + title + " message=" + msg);

         Intent intent = new Intent(context, MXAlertDialog.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         Bundle args = new Bundle();
         args.putInt("@alert_dialog_type@", flag);
         // Title and message are added only when non-null, so an absent key reads back as null in
         // the fragment.
         if (title != null) {
             args.putString("@alert_dialog_param_title@", title);
         }
         if (msg != null) {
             args.putString("@alert_dialog_param_message@", msg);
         }
         args.putInt("@alert_dialog_param_positive_msg@", positiveMsgId);
         intent.putExtras(args);
         if (callback != null) {
             // The callback stays strongly referenced in the static vector until closeDialog or
             // dismissByListener removes it. Registering the same object twice leaves two entries,
             // and each close removes one.
             sCallbacks.add(callback);
             // Without a callback no hash extra is written, and onCreate then reads 0.
             intent.putExtra("@mxalertactivity_callback_hashid@", callback.hashCode());
         }

         context.startActivity(intent);
     }

     /**
     * Caller should use this method to create a simple confirm dialog with "OK" and "Cancel" buttons.
     */
    public static void showConfirmDialog(Context context, String title, String msg,
                int positiveMsgId, ConfirmCallback callback) {
         // A negative id of -1 tells showConfirmDialogWithCancel to leave the key out, so the
         // default Cancel text is used.
         showConfirmDialogWithCancel(context, title, msg, positiveMsgId,
                 -1, callback);
    }

    /**
     * Caller should use this method to create a simple confirm dialog with both "OK" and "Cancel" customized buttons.
     */
    public static void showConfirmDialogWithCancel(Context context, String title, String msg,
            int positiveMsgId, int negativeMsgid, ConfirmCallback callback) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        // Type 1 is the confirm dialog; title and message are written even when null.
        args.putInt("@alert_dialog_type@", 1);
        args.putString("@alert_dialog_param_title@", title);
        args.putString("@alert_dialog_param_message@", msg);
        args.putInt("@alert_dialog_param_positive_msg@", positiveMsgId);
        // -1 means the default "Cancel" text
        if (negativeMsgid != -1) {
            args.putInt("@alert_dialog_param_negative_msg@", negativeMsgid);
        }
        intent.putExtras(args);
        if (callback != null) {
            sCallbacks.add(callback);
            intent.putExtra("@mxalertactivity_callback_hashid@", callback.hashCode());
        }

        context.startActivity(intent);
    }

     /**
     * Caller should use this method to create item list dialog.
     */
    public static void showItemListDialog(Context context, String title,
            ArrayList<Integer> listitems, ItemSelectCallback callback) {
        Intent intent = new Intent(context, MXAlertDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        // Type 2: items are string resource ids, resolved by the fragment, and the chosen id, not
        // its index, goes back to the callback.
        args.putInt("@alert_dialog_type@", 2);
        args.putString("@alert_dialog_param_title@", title);
        args.putIntegerArrayList("@alert_dialog_param_items@", listitems);
        intent.putExtras(args);
        if (callback != null) {
            sCallbacks.add(callback);
            intent.putExtra("@mxalertactivity_callback_hashid@", callback.hashCode());
        }

        context.startActivity(intent);
    }

    /**
     * Caller should use this method to create dialog with customized view.
     */
    public static void showCustomViewDialog(Context context, String title, View customview,
            int positiveMsgId, SimpleConfirmCallback callback) {
         Intent intent = new Intent(context, MXAlertDialog.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         Bundle args = new Bundle();
         // Type 3 dialogs show the caller's view as their body.
         args.putInt("@alert_dialog_type@", 3);
         if (title != null) {
             args.putString("@alert_dialog_param_title@", title);
         }
         args.putInt("@alert_dialog_param_positive_msg@", positiveMsgId);
         // The view is parked by hashCode and its key written separately from the callback hash,
         // so the fragment can fetch it after the activity starts.
         sCustomViews.put(customview.hashCode(), customview);
         args.putInt("@mxalertactivity_customize_view_hashid@", customview.hashCode());
         intent.putExtras(args);
         if (callback != null) {
             sCallbacks.add(callback);
             intent.putExtra("@mxalertactivity_callback_hashid@", callback.hashCode());
         }

         context.startActivity(intent);
    }

    /**
     * DialogCallback is the interface for caller to implement doPostExecute() to handle the dialog event.
     */
    public interface DialogCallback {
        /**
         * Called when the dialog's OK (alert) or Cancel button is pressed
         */
        public void doPostExecute();
    }

    /**
     * Told when an alert's button is pressed.
     */
    public interface OnAlertListener extends DialogCallback {
    }

    /**
     * Told, by onButtonClicked, when an alert's button is pressed.
     */
    public abstract static class AlertListener implements DialogCallback {
        public abstract void onButtonClicked();

        /**
         * Forwards the button event to onButtonClicked, so subclasses implement just that method.
         */
        @Override
        public void doPostExecute() {
            onButtonClicked();
        }
    }

    /**
     * An alert with the message and an OK button; the callback, if any, hears its press.
     */
    public static void showAlert(Context context, String content, DialogCallback callback) {
        showSimpleMessageDialog(context, content, callback);
    }

    /**
     * An alert with the message and a button of that label.
     */
    public static void showAlert(Context context, String content, int buttonLabel, DialogCallback callback) {
        showMessageDialog(context, content, buttonLabel, callback);
    }

    /**
     * @see DialogCallback
     */
    public interface ConfirmCallback extends DialogCallback {
        /**
         * Execute when user press OK button
         */
        public void onConfirm();
    }

     /**
     * Callback for the customized view dialog.
     *
     */
    public interface SimpleConfirmCallback extends ConfirmCallback {
    }

    /**
     * @see DialogCallback
     */
    public interface ItemSelectCallback extends DialogCallback {
        /**
         * Receives the string resource id of the picked row, taken from the list given to
         * showItemListDialog.
         */
        public void onItemSelected(int selectedItemId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the early return below, so dismissByListener can also finish an instance the
        // system recreated.
        sCurrentDialog = this;

        Log.d(LOG_TAG, "onCreate");

        Intent intent = super.getIntent();
        // Since && binds tighter than ||, this returns when there is no intent, or when saved
        // state exists and the new-dialog marker is absent. That is a system recreation, where the
        // fragment manager restores the existing fragment and adding another would show it twice.
        if (intent == null || !intent.getBooleanExtra("@extra_new_dialog@", false)
                && savedInstanceState != null)
            return;

        // clean and set intent to expect when system recreate activity.
        intent.removeExtra("@extra_new_dialog@");

        // Hash of the callback for this dialog, or 0 when none was registered.
        int dialogid = intent.getIntExtra("@mxalertactivity_callback_hashid@", 0);
        DialogCallback tempCallback = null;
        // Fragments of other callbacks left in this activity are removed by the tag
        // showNormalDialog gave them, and the matching callback is kept.
        for (DialogCallback temp : sCallbacks) {
            if (temp.hashCode() != dialogid) {
                FragmentUtils.removeFragmentByTag(getSupportFragmentManager(),
                        String.valueOf(temp.hashCode()));
            } else {
                tempCallback = temp;
            }
        }
        // Only when a match is found is the vector cut down to that single callback; every other
        // registered callback is dropped.
        if (tempCallback != null) {
            sCallbacks.clear();
            sCallbacks.add(tempCallback);
        }

        // All extras, including the callback hash, become the fragment's arguments.
        showNormalDialog(dialogid, intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers this activity as the current one each time it returns to the foreground.
        SdkDelegate.setCurrentActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Marking the new intent and setting it before recreate() lets the recreated onCreate
        // treat it as a fresh dialog even though savedInstanceState is then non-null.
        if (intent != null) {
            // recreate activity
            intent.putExtra("@extra_new_dialog@", true);
            super.setIntent(intent);
            super.recreate();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();

        // Clears the static reference so a finished activity is not finished again or kept alive.
        sCurrentDialog = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showNormalDialog(int callbackHashId, Bundle args) {
        Log.d(LOG_TAG, "showNormalDialog args=" + args);

        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment alertDialogFm = new AlertDialogFragment();
        alertDialogFm.setCallbackHashId(callbackHashId);
        alertDialogFm.setArguments(args);
        // The tag is the callback hash as a string, which is what onCreate matches when removing
        // stale fragments.
        alertDialogFm.show(fm, String.valueOf(callbackHashId));
    }

    /**
     * Linear scan returning the first callback whose hashCode equals the id, or null when none
     * does.
     */
    private static DialogCallback findCallback(final int callbackHashId) {
        for (DialogCallback temp : sCallbacks) {
            if (temp.hashCode() == callbackHashId)
                return temp;
        }
        return null;
    }

    private static void removeCallback(final int callbackHashId) {
        // Vector.remove drops only the first matching entry.
        if (findCallback(callbackHashId) != null) {
            sCallbacks.remove(findCallback(callbackHashId));
        }
    }

    private static void removeCustomView(final int customviewHashId) {
        if (sCustomViews != null) {
            sCustomViews.remove(customviewHashId);
        }
    }

    /**
     * Builds one of four dialog kinds from the type in its arguments and routes each button press
     * to the callback whose hash it holds.
     */
    public static class AlertDialogFragment extends DialogFragment {

        /**
         * Last dialog built, kept so onDestroy can clear its custom view and title.
         */
        private android.support.v7.app.AlertDialog AlertDialog;
        private View mCustomListView, mCustomView;
        /**
         * Zero when the dialog has no callback; findCallback then normally returns null and
         * presses only close the dialog.
         */
        private int mCallbackHashId = 0;

        /**
         * Must be called before show(); the value is also saved in onSaveInstanceState so a
         * restored fragment keeps it.
         */
        public void setCallbackHashId(int id) {
            mCallbackHashId = id;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered for the fragment's lifetime and unregistered in onDestroy.
            BusProvider.getBus().register(this);
            Log.d(LOG_TAG, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null) {
                // On restore the field is refilled from saved state, since setCallbackHashId is
                // not called again.
                mCallbackHashId = savedInstanceState
                        .getInt("@mxalertactivity_callback_hashid@");
            }
            // Without arguments onCreateDialog could not read a type, so the host activity is
            // finished instead.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDestroy() {
            // Clears the dialog's hold on views that may come from the static sCustomViews map
            // before the fragment goes away.
            if (AlertDialog != null) {
                AlertDialog.setView(null);
                AlertDialog.setCustomTitle(null);
            }
            super.onDestroy();

            BusProvider.getBus().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Keeps the callback hash across recreation.
            outState.putInt("@mxalertactivity_callback_hashid@", mCallbackHashId);
        }

        /**
         * Callers invoke the callback first and then call this, so the callback is still findable
         * when it runs.
         */
        public void closeDialog() {
            getActivity().finish();
            // Zero animations make the dialog activity vanish without a transition.
            getActivity().overridePendingTransition(0, 0);

            // Drops this dialog's callback and any stored views so the static collections do not
            // keep them.
            MXAlertDialog.removeCallback(mCallbackHashId);
            if (mCustomListView != null) {
                MXAlertDialog.removeCustomView(mCustomListView.hashCode());
            }
            if (mCustomView != null) {
                MXAlertDialog.removeCustomView(mCustomView.hashCode());
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Types 0 to 3 are written by the show methods; any other value leaves dialog null and
            // skips the setup below.
            int dialogType = getArguments().getInt("@alert_dialog_type@");
            Log.d(LOG_TAG, "onCreateDialog args=" + getArguments());
            Dialog dialog = null;
            switch (dialogType) {
                case 0: // alert
                    dialog = createAlertDialog(getArguments());
                    break;
                case 1: // confirm
                    dialog = createConfirmDialog(getArguments());
                    break;
                case 2: // item select
                    dialog = createItemListDialog(getArguments());
                    break;
                case 3: // customized view
                    dialog = createCustomViewDialog(getArguments());
                    break;
                default:
                    ;
            }

            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the back key release so back does not close the dialog; with
                        // the two calls below, only a button can close it.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                            return true;
                        }
                        return false;
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }

            return dialog;
        }

        private Dialog createAlertDialog(Bundle args) {
            Log.d(LOG_TAG, "createAlertDialog args=" + args);
            String msg = args.getString("@alert_dialog_param_message@");
            String title = args.getString("@alert_dialog_param_title@");
            int positiveMsgId = args.getInt("@alert_dialog_param_positive_msg@");
            // 0 means no label was given, as with showSimpleMessageDialog, so the platform OK
            // string is used.
            if (positiveMsgId == 0) {
                positiveMsgId = android.R.string.ok;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), sDialogTheme).setMessage(msg).setPositiveButton(
                    SdkDelegate.getLocalizedString(positiveMsgId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The alert's only button reports through doPostExecute.
                            if (findCallback(mCallbackHashId) != null) {
                                findCallback(mCallbackHashId).doPostExecute();
                            }
                            closeDialog();
                        }
                    });

            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }

            AlertDialog = builder.create();
            return AlertDialog;
        }

        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString("@alert_dialog_param_title@");
            String msg = args.getString("@alert_dialog_param_message@");
            int positiveMsgId = args.getInt("@alert_dialog_param_positive_msg@");
            // When the key was left out, as showConfirmDialog does, the default is -1 and the
            // label becomes R.string.Cancel.
            int negativeMsgId = args.getInt("@alert_dialog_param_negative_msg@",
                    -1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), sDialogTheme)
                    .setMessage(msg)
                    .setPositiveButton(SdkDelegate.getLocalizedString(positiveMsgId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button calls onConfirm; the cast expects the callback
                            // registered for this hash to be a ConfirmCallback.
                            ConfirmCallback callback = (ConfirmCallback) findCallback(mCallbackHashId);
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            closeDialog();
                        }
                    })
                    .setNegativeButton(SdkDelegate.getLocalizedString(negativeMsgId == -1 ? R.string.Cancel
                            : negativeMsgId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports through doPostExecute, the method every callback type
                            // has.
                            DialogCallback callback = findCallback(mCallbackHashId);
                            if (callback != null) {
                                callback.doPostExecute();
                            }
                            closeDialog();
                        }
                    });
            android.support.v7.app.AlertDialog confirmDialog = builder.create();
            // The title is set only when non-empty, so a null title shows no title bar.
            if (!TextUtils.isEmpty(title)) {
                confirmDialog.setTitle(title);
            }

            return confirmDialog;
        }

        private Dialog createItemListDialog(Bundle args) {
            final ArrayList<Integer> items = args
                    .getIntegerArrayList("@alert_dialog_param_items@");
            final String title = args.getString("@alert_dialog_param_title@");
            // Custom view id from the arguments; getInt gives 0 when the key is absent, and the
            // view found under that id, if any, becomes the custom title.
            int customviewId = getArguments().getInt(
                    "@mxalertactivity_customize_view_hashid@");
            mCustomListView = sCustomViews.get(customviewId);

            // Resolves each resource id to its text; for items [idA, idB], tapping row 1 sends idB
            // to the callback.
            String[] itemString = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemString[i] = getString(items.get(i));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), sDialogTheme).setItems(itemString,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int position) {
                            // Releases the orientation lock set before the dialog was returned.
                            AppUtils.setOrientationLocked(false, getActivity());
                            ItemSelectCallback callback = (ItemSelectCallback) findCallback(mCallbackHashId);
                            if (callback != null) {
                                callback.onItemSelected(items.get(position));
                            }
                            closeDialog();
                        }
                    });
            builder.setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.setOrientationLocked(false, getActivity());
                    DialogCallback callback = findCallback(mCallbackHashId);
                    if (callback != null) {
                        callback.doPostExecute();
                    }
                    closeDialog();
                }
            });
            AlertDialog = builder.create();
            if (mCustomListView != null) {
                // A view can have only one parent, so it is detached from any earlier dialog
                // before reuse.
                ViewParent parent = mCustomListView.getParent();
                if (parent instanceof ViewGroup)
                    ((ViewGroup) parent).removeView(mCustomListView);
                AlertDialog.setCustomTitle(mCustomListView);
            } else {
                // With no custom view the plain title is used, which may be null.
                AlertDialog.setTitle(title);
            }

            // Orientation stays locked while the list is shown; both button paths unlock it.
            AppUtils.setOrientationLocked(true, getActivity());
            return AlertDialog;
        }

        private Dialog createCustomViewDialog(Bundle args) {
            String title = args.getString("@alert_dialog_param_title@");

            // Looks up the caller's view by the hash showCustomViewDialog stored.
            int customviewId = getArguments().getInt(
                    "@mxalertactivity_customize_view_hashid@");
            mCustomView = sCustomViews.get(customviewId);

            // Unlike the alert, this id has no fallback for 0.
            int positiveMsgId = args.getInt("@alert_dialog_param_positive_msg@");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), sDialogTheme)
                    .setPositiveButton(SdkDelegate.getLocalizedString(positiveMsgId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // As in the confirm dialog, the positive button calls onConfirm on a
                            // ConfirmCallback.
                            ConfirmCallback callback = (ConfirmCallback) findCallback(mCallbackHashId);
                            if (callback != null) {
                                callback.onConfirm();
                            }
                            closeDialog();
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports through doPostExecute.
                            DialogCallback callback = findCallback(mCallbackHashId);
                            if (callback != null) {
                                callback.doPostExecute();
                            }
                            closeDialog();
                        }
                    });
            android.support.v7.app.AlertDialog customViewDialog = builder.create();

            if (!TextUtils.isEmpty(title)) {
                customViewDialog.setTitle(title);
            }

            if (mCustomView != null) {
                // Detaching from a previous parent lets the same view be shown again in a new
                // dialog.
                ViewParent parent = mCustomView.getParent();
                if (parent instanceof ViewGroup)
                    ((ViewGroup) parent).removeView(mCustomView);
                customViewDialog.setView(mCustomView);
            }

            // Kept so onDestroy can clear the view from this dialog.
            AlertDialog = customViewDialog;
            return customViewDialog;
        }
    }

}
