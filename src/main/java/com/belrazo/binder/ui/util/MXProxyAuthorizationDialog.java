/*
 * Shows alert dialogs from any Context by starting this activity and letting a hosted
 * AlertFragment build the dialog. The static starters put the dialog type, title, message and
 * button label into intent extras. They register the callback and any custom view in static
 * stores, and only their hashCodes travel in the intent. onCreate, which also runs after
 * onNewIntent recreates the activity, trims those stores to the current intent's entries, removes
 * dialogs left from earlier requests and shows a fragment tagged with the callback id. A button
 * click looks the callback up by that id and runs it, then dismissDialog finishes the activity and
 * drops the entries from the stores.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The activity only hosts the fragment dialog; each request reaches it through a fresh intent,
 * handled in onCreate or, when an instance is already running, in onNewIntent.
 */
public class MXProxyAuthorizationDialog extends BaseActivity {
    private static final String TAG = MXProxyAuthorizationDialog.class.getSimpleName();
    /**
     * Assigned in onCreate and reset to null in onDestroy.
     */
    private static MXProxyAuthorizationDialog instance = null;

    /**
     * Style handed to every AlertDialog.Builder that the fragment uses.
     */
    private static int theme = R.style.MXAlertDialog;
    /**
     * Callbacks cannot go into the intent, so they wait here and are found again by hashCode;
     * findCallback returns the first element with a matching hash.
     */
    private static Vector<Callback> callbacks = new Vector<>();
    /**
     * Keyed by view hashCode. Entries leave through dismissDialog, which removes the views
     * the fragment looked up, and onCreate trims it to the view of the current intent.
     */
    private static HashMap<Integer, View> customViews = new HashMap<>();

    /**
     * Type 0 dialog: a message and one button, whose label falls back to android.R.string.ok when
     * positiveMsg is 0; the click calls onAction.
     */
    public static void showAlert(Context context, String message, int positiveMsg, final Callback callback) {
        showWithType(context, 0, null, message, positiveMsg, callback);
    }
    /**
     * Constants
     */
    private static final class Const {
        /**
         * Extras that carry the hashCodes of the callback and the custom view; the fragment also
         * uses the callback key to save its id across recreation.
         */
        public static final String INSTANCE_KEY_CALLBACK_ID = "@mxalertactivity_callback_hashid@";
        public static final String INSTANCE_KEY_CUSTOMIZE_VIEW_ID = "@mxalertactivity_customize_view_hashid@";
    }

    /**
     * Flag
     */
    private static final class Flag {
        /**
         * Set by onNewIntent so that onCreate, after recreate, handles the intent as a new request
         * even though savedInstanceState is then non-null.
         */
        public static final String INTENT_NEW_INSTANCE = "@extra_new_dialog@";
    }

    /**
     * Interface
     */
    public interface Callback {
        /**
         * Called by the single button of type 0 and by the negative or cancel button of the other
         * types.
         */
        void onAction();
    }

    public interface PositiveCallback extends Callback {
        /**
         * Called by the positive button of types 1 and 3, whose registered callback is cast to
         * this interface.
         */
        void onPositive();
    }

    /**
     * Adds no methods; showCustomView requires this type so the positive button's cast to
     * PositiveCallback holds.
     */
    public interface ConfirmCallback extends PositiveCallback {
    }

    public interface ItemCallback extends Callback {
        /**
         * Receives the string resource id of the chosen entry, not its position: for items [idA,
         * idB], a tap on row 1 passes idB.
         */
        void onItemSelected(int index);
    }

    /**
     * ********************************************************************************************
     * PUBLIC FUNCTION
     * ********************************************************************************************
     */
    private static void showWithType(Context context, int type, String title,String message, int positiveMsg,Callback callback) {
        Log.d(TAG, "showDialog type=" + type + " title=" + title + " message=" + message);
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(AlertFragment.Const.INSTANCE_KEY_ALERT_TYPE, type);
        // Null title or message are left out of the bundle, so the fragment later reads null for
        // them.
        if (title != null)
            bundle.putString(AlertFragment.Const.AGRS_KEY_TITLE, title);
        if (message != null)
            bundle.putString(AlertFragment.Const.AGRS_KEY_MESSAGE, message);
        bundle.putInt(AlertFragment.Const.AGRS_KEY_POSITIVE_MSG, positiveMsg);
        intent.putExtras(bundle);
        // Without a callback no id extra is written, so onCreate reads 0 and the fragment is
        // tagged "0".
        if (callback != null) {
            callbacks.add(callback);
            intent.putExtra(Const.INSTANCE_KEY_CALLBACK_ID, callback.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * Type 3 dialog with customView as its content; customView must be non-null because its
     * hashCode is taken, and positiveMsg is used as given, with no fallback label.
     */
    public static void showCustomView(Context context, String title, View customView,
                            int positiveMsg, ConfirmCallback confirmCallback) {
        Intent intent = new Intent(context, MXProxyAuthorizationDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(AlertFragment.Const.INSTANCE_KEY_ALERT_TYPE, 3);

        if (title != null)
            bundle.putString(AlertFragment.Const.AGRS_KEY_TITLE, title);
        bundle.putInt(AlertFragment.Const.AGRS_KEY_POSITIVE_MSG, positiveMsg);
        // The view stays in the static map and only its hash goes in the bundle;
        // createCustomViewDialog looks it up again by that hash.
        customViews.put(customView.hashCode(), customView);
        bundle.putInt(Const.INSTANCE_KEY_CUSTOMIZE_VIEW_ID, customView.hashCode());
        intent.putExtras(bundle);
        if (confirmCallback != null) {
            callbacks.add(confirmCallback);
            intent.putExtra(Const.INSTANCE_KEY_CALLBACK_ID, confirmCallback.hashCode());
        }
        context.startActivity(intent);
    }

    /**
     * ********************************************************************************************
     * LIFECYCLE FUNCTION
     * ********************************************************************************************
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Log.d(TAG, "onCreate");


        Intent intent = super.getIntent();
        if (intent == null)
            return;
        boolean isNewInstance = intent.getBooleanExtra(Flag.INTENT_NEW_INSTANCE, false);
        // A plain restore, such as after rotation, brings back the saved AlertFragment through the
        // fragment manager, so a dialog is built only for a fresh start or a request marked new by
        // onNewIntent.
        if (isNewInstance || savedInstanceState == null) {
            // Clearing the flag keeps a later restore of this same intent from being handled as a
            // new request.
            intent.removeExtra(Flag.INTENT_NEW_INSTANCE);
            // 0 when the request registered no callback.
            int hashId = intent.getIntExtra(Const.INSTANCE_KEY_CALLBACK_ID, 0);
            Callback callback = null;
            // Fragments are tagged with their callback id, so dialogs from earlier requests are
            // removed here, and the stores keep only the entries of the current intent.
            for (Callback item : callbacks) {
                if (item.hashCode() != hashId) {
                    FragmentUtils.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(item.hashCode()));
                } else {
                    callback = item;
                }
            }
            // After this the Vector holds at most the current request's callback.
            callbacks.clear();
            if (callback != null) {
                callbacks.add(callback);
            }
            // 0 when the intent has no custom view; the map is then emptied, because no entry can
            // be found under that key.
            int viewId = intent.getIntExtra(Const.INSTANCE_KEY_CUSTOMIZE_VIEW_ID, 0);
            View view = customViews.get(viewId);
            customViews.clear();
            if (view != null) {
                customViews.put(viewId, view);
            }
            // The whole extras bundle becomes the fragment arguments, so the fragment reads the
            // type, texts and view id from it.
            showFragmentDialog(hashId, intent.getExtras());
        }
    }


    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Marks the intent so that onCreate, run again by recreate, shows it even though saved
            // state exists.
            intent.putExtra(Flag.INTENT_NEW_INSTANCE, true);
            // Replacing the stored intent makes getIntent in the recreated onCreate return this
            // request.
            super.setIntent(intent);
            super.recreate();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity.
        instance = null;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * ********************************************************************************************
     * PRIVATE FUNCTION
     * ********************************************************************************************
     */
    private void showFragmentDialog(int callbackId, Bundle bundle) {
        Log.d(TAG, "showNormalDialog args=" + bundle);
        FragmentManager manager = getSupportFragmentManager();
        AlertFragment dialogFragment = new AlertFragment();
        // Set before show; after recreation the fragment restores the id from its saved state
        // instead.
        dialogFragment.setCallbackId(callbackId);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(manager, String.valueOf(callbackId));
    }


    /**
     * Linear search by hashCode: callback is reset to null on each mismatch, so a search with no
     * match ends with null, while a match breaks out with that element.
     */
    private static Callback findCallback(int hashId) {
        Callback callback = null;
        Iterator<Callback> it = callbacks.iterator();
        while (it.hasNext()) {
            callback = it.next();
            if (callback.hashCode() == hashId) {
                break;
            } else {
                callback = null;
            }
        }
        return callback;
    }

    /**
     * Removes one element equal to the first match; other entries with the same hash remain.
     */
    private static void removeCallback(int hashId) {
        if (findCallback(hashId) != null) {
            callbacks.remove(findCallback(hashId));
        }
    }

    /**
     * Removes the entry whose key is the given hash; a missing key leaves the map unchanged.
     */
    private static void removeCustomView(int hashId) {
        if (customViews != null) {
            customViews.remove(hashId);
        }
    }


    /**
     * The fragment that shows the alert dialog.
     */
    public static class AlertFragment extends DialogFragment {
        /**
         * Set by the list and custom view builders; onDestroy clears the view and custom title
         * held by the dialog kept here.
         */
        private AlertDialog dialog;
        /**
         * 0 means no callback; because the framework recreates the fragment through the empty
         * constructor, the value is also saved in onSaveInstanceState and restored in onCreate.
         */
        private int callbackId = 0;
        /**
         * View used as the list dialog's custom title; dismissDialog removes it from customViews
         * by its hash.
         */
        private View customView;
        /**
         * Content view of the type 3 dialog, removed from customViews in the same way.
         */
        private View customMessageView;


        /**
         * Fragments need a public no-argument constructor so the framework can recreate them.
         */
        public AlertFragment() {
        }

        public void setCallbackId(int callbackId) {
            this.callbackId = callbackId;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered here and unregistered in onDestroy, so the bus holds the fragment only
            // for its lifetime.
            BusProvider.getBus().register(this);

            Log.d(TAG, "showNormalDialog savedInstance=" + savedInstanceState);
            if (savedInstanceState != null)
            {
                callbackId = savedInstanceState.getInt(MXProxyAuthorizationDialog.Const.INSTANCE_KEY_CALLBACK_ID);
            }

            // A fragment without arguments has no dialog to build, so the host activity is
            // finished.
            if (getArguments() == null) {
                getActivity().finish();
            }
        }

        public void onDestroy() {
            // Clears the view and custom title references held by the stored dialog, which for the
            // list and custom view types can be views kept in customViews.
            if (dialog != null) {
                dialog.setView(null);
                dialog.setCustomTitle(null);
            }
            super.onDestroy();
            BusProvider.getBus().unregister(this);
        }


        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Restored in onCreate, where it replaces the 0 that a framework-created fragment
            // starts with.
            outState.putInt(MXProxyAuthorizationDialog.Const.INSTANCE_KEY_CALLBACK_ID, this.callbackId);
        }

        /**
         * Each button handler calls this after running its callback, so the lookup happens before
         * the callback is removed from the store.
         */
        public void dismissDialog() {
            getActivity().finish();
            // Called right after finish so the activity closes with no transition animation.
            getActivity().overridePendingTransition(0, 0);
            removeCallback(this.callbackId);
            if (customView != null) {
                removeCustomView(customView.hashCode());
            }
            if(customMessageView != null)
                removeCustomView(customMessageView.hashCode());
        }

        /**
         * Creates the dialog for the alert type passed in the argument bundle.
         *
         * @return The newly created dialog, or null for an unknown type
         */

        public Dialog onCreateDialog(Bundle savedInstance) {
            // Dialog type from the arguments: 0 message with one button, 1 titled with positive
            // and negative buttons, 2 list, 3 custom view; any other value returns null.
            int index = getArguments().getInt(Const.INSTANCE_KEY_ALERT_TYPE);
            Log.d(TAG, "onCreateDialog args=" + getArguments());

            Dialog dialog = null;
            switch (index) {
                case 0:
                    dialog = createAlertDialog(getArguments());
                    break;
                case 1:
                    dialog = createTitledDialog(getArguments());
                    break;
                case 2:
                    dialog = createListDialog(getArguments());
                    break;
                case 3:
                    dialog = createCustomViewDialog(getArguments());
                    break;
                default:
                    // no dialog for an unknown type
                    break;
            }
            if (dialog != null) {
                // Returns true for an uncanceled back key release, so that key press is consumed
                // by the dialog's listener; other keys return false.
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // consume the release of the back key
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled();
                    }
                });
                // With touch outside and cancel both disabled, the dialog is closed through its
                // buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }


        /**
         * ********************************************************************************************
         * DIALOG
         * ********************************************************************************************
         */
        private Dialog createAlertDialog(Bundle bundle) {
            Log.d(TAG, "createAlertDialog args=" + bundle);
            String message = bundle.getString(Const.AGRS_KEY_MESSAGE);
            int positiveMsg = bundle.getInt(Const.AGRS_KEY_POSITIVE_MSG);
            // For example, a request made with positiveMsg 0 gets a button labelled with
            // android.R.string.ok.
            if (positiveMsg == 0)
                positiveMsg = android.R.string.ok;
            dialog = new AlertDialog.Builder(getActivity(), theme)
                    .setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The lookup can find nothing when the id is 0 or the entry was
                            // removed, so the callback is called only when found.
                            if (findCallback(callbackId) != null) {
                                findCallback(callbackId).onAction();
                            }
                            dismissDialog();
                        }
                    }).create();
            return dialog;
        }


        private Dialog createTitledDialog(Bundle bundle) {
            String title = bundle.getString(Const.AGRS_KEY_TITLE);
            String message = bundle.getString(Const.AGRS_KEY_MESSAGE);
            int positiveMsg = bundle.getInt(Const.AGRS_KEY_POSITIVE_MSG);
            // -1 marks a missing negative label, which is then replaced with R.string.Cancel.
            int negativeMsg = bundle.getInt(Const.AGRS_KEY_NEGATIVE_MSG, -1);
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), theme)
                    .setMessage(message)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The found callback is cast to PositiveCallback before onPositive is
                            // called.
                            if (findCallback(callbackId) != null) {
                                ((PositiveCallback) findCallback(callbackId)).onPositive();
                            }
                            dismissDialog();
                        }
                    }).setNegativeButton(negativeMsg == -1 ? R.string.Cancel : negativeMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (findCallback(callbackId) != null) {
                                findCallback(callbackId).onAction();
                            }
                            dismissDialog();
                        }
                    }).create();
            // An empty or null title leaves the dialog untitled.
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        private Dialog createListDialog(Bundle bundle) {
            // Entries are string resource ids, turned into display strings in the loop below.
            final ArrayList<Integer> items = bundle.getIntegerArrayList(Const.AGRS_KEY_ITEMS);
            String title = bundle.getString(Const.AGRS_KEY_TITLE);
            int customViewId = getArguments().getInt(MXProxyAuthorizationDialog.Const.INSTANCE_KEY_CUSTOMIZE_VIEW_ID);
            // A view found here replaces the plain title of the list.
            customView = customViews.get(customViewId);
            final String[] arr = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                arr[i] = getString(items.get(i));
            }
            dialog = new AlertDialog.Builder(getActivity(), theme)
                    .setItems(arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            // Unlocks the orientation that was locked when the list was built,
                            // before the callback runs.
                            AppUtils.setOrientationLocked(false, getActivity());
                            if (findCallback(callbackId) != null) {
                                ((ItemCallback) findCallback(callbackId)).onItemSelected(items.get(index));
                            }
                            dismissDialog();
                        }
                    }).setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlocks orientation on cancel too, so either button restores
                            // rotation.
                            AppUtils.setOrientationLocked(false, getActivity());
                            if (findCallback(callbackId) != null) {
                                findCallback(callbackId).onAction();
                            }
                            dismissDialog();
                        }
                    }).create();
            if(customView!=null){
                // A View can have only one parent, so it is detached from any earlier container
                // first; any siblings it had there stay.
                ViewParent parent = customView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(customView);
                }
                // Used as a custom title; the title string is then not set.
                dialog.setCustomTitle(customView);
            }else {
                dialog.setTitle(title);
            }
            // Orientation stays locked while the list is shown and is released by either button.
            AppUtils.setOrientationLocked(true, getActivity());

            return dialog;
        }

        private Dialog createCustomViewDialog(Bundle bundle) {
            String title = bundle.getString(Const.AGRS_KEY_TITLE);
            int customViewId = getArguments().getInt(MXProxyAuthorizationDialog.Const.INSTANCE_KEY_CUSTOMIZE_VIEW_ID);
            // Null when no view was registered under this id; the dialog then has buttons and a
            // title but no content view.
            customMessageView = customViews.get(customViewId);
            // Used as given; this builder applies no default label.
            int positiveMsg = bundle.getInt(Const.AGRS_KEY_POSITIVE_MSG);
            AlertDialog dialog = new AlertDialog.Builder(getActivity(), theme)
                    .setPositiveButton(positiveMsg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (findCallback(callbackId) != null) {
                                ((PositiveCallback) findCallback(callbackId)).onPositive();
                            }
                            dismissDialog();
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (findCallback(callbackId) != null) {
                                findCallback(callbackId).onAction();
                            }
                            dismissDialog();
                        }
                    }).create();
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (customMessageView != null) {
                // The view is detached from any earlier container first, because a View can have
                // only one parent.
                ViewParent parent = customMessageView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(customMessageView);
                }
                dialog.setView(customMessageView);
            }
            // Stored in the field so that onDestroy can clear its view.
            this.dialog = dialog;
            return dialog;
        }

        /**
         * Arguments
         */
        public static final class Const {
            // which dialog;
            public static final String INSTANCE_KEY_ALERT_TYPE = "@alert_dialog_type@";

            // dialog title;
            public static final String AGRS_KEY_TITLE = "@alert_dialog_param_title@";

            // dialog message;
            public static final String AGRS_KEY_MESSAGE = "@alert_dialog_param_message@";

            // dialog negative label;
            public static final String AGRS_KEY_NEGATIVE_MSG = "@alert_dialog_param_negative_msg@";

            // dialog positive label;
            public static final String AGRS_KEY_POSITIVE_MSG = "@alert_dialog_param_positive_msg@";

            // dialog list item;
            public static final String AGRS_KEY_ITEMS = "@alert_dialog_param_items@";
        }
    }
}
