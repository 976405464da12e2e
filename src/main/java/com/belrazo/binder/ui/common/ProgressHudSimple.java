/*
 * Shows one progress dialog at a time with a message and a sub-message line, kept in static fields
 * along with the Context it was opened for. show dismisses any current dialog, refuses a finishing
 * Activity, then builds a SimpleHudDialog from the progress_hud layout with its spinner running.
 * Unlike ProgressHud, the dialog's own onDismiss clears the static fields, so a user cancel or any
 * other dismissal also releases them.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class ProgressHudSimple {
    private static final String TAG = "i";
    /**
     * The current HUD. It is cleared by dismiss() and by the dialog's onDismiss when that dialog
     * is still the current one.
     */
    protected static SimpleHudDialog dialog;
    /**
     * The Context of the last successful show, cleared along with dialog when it is dismissed.
     */
    protected static Context appContext;

    public static void show(Context context, CharSequence message, CharSequence subMessage) {
        // Defaults to a cancelable HUD with no cancel listener.
        show(context, message, subMessage, true, null);
    }

    public static void show(Context context, CharSequence message, CharSequence subMessage, boolean cancelable, OnCancelListener cancelListener) {
        if(context == null) return;

        // Closing the previous HUD first keeps a single one on screen, and its onDismiss may clear
        // appContext, which the lines below set again.
        dismiss();
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // A finishing Activity cannot host the dialog, so nothing is shown and the stored
            // Context is dropped.
            if (activity.isFinishing()) {
                appContext = null;
                Log.w(TAG, "{} destroyed", activity);
                return;
            }
        }

        if (context != appContext) {
            appContext = context;
        }

        dialog = SimpleHudDialog.createDefaultHud(context, message, false, cancelable, cancelListener);
        dialog.setMessage(message);
        if (TextUtils.isEmpty(subMessage)) {
            dialog.setSubmessage(subMessage);
        }
        // Runs on every call, so the sub-message line is always made visible, whether its text is
        // empty or not.
        dialog.setSubmessage(subMessage);
        dialog.show();
    }

    public static boolean dismiss(){
        // Any failure while dismissing is logged and returns false, leaving the reference in
        // place.
        try {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
                return true;
            }
        } catch (Throwable e) {
            Log.e(TAG, "dismiss() {}", e);
        }
        return false;
    }

    /**
     * Dialog built from R.layout.progress_hud that registers itself for show, dismiss and cancel;
     * dismiss releases the HUD's static references to this dialog, the others do nothing.
     */
    protected static class SimpleHudDialog extends Dialog
            implements OnCancelListener, OnDismissListener, OnShowListener {
        private boolean spinnerVisible;

        public SimpleHudDialog(Context context, int styleId) {
            super(context, styleId);
            configure();
        }

        private void configure() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);
            setSpinnerVisible(true);
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The identity check lets a dismissal of a dialog that has since been replaced leave
            // the newer HUD's fields alone. Cancelling also dismisses a Dialog, so it ends up here
            // too.
            if (ProgressHudSimple.dialog == this) {
                ProgressHudSimple.dialog = null;
                ProgressHudSimple.appContext = null;
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ImageView spinner = (ImageView)findViewById(R.id.spinnerImageView);

            // Applied once the window gains focus, so the frame animation starts only on a shown
            // window; the spinner's background must be an AnimationDrawable.
            if (!isSpinnerVisible()) {
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                // Get the background, which has been compiled to an AnimationDrawable object.
                AnimationDrawable frameAnimation = (AnimationDrawable) spinner.getBackground();
                // Start the animation
                frameAnimation.start();
            }
        }

        public void setMessage(CharSequence message) {
            TextView txtView = (TextView)findViewById(R.id.message);
            if (txtView == null) return;

            // The spacing follows the spinner's visibility whenever there is a message; for
            // example, a spinner set to GONE also removes the gap above the text.
            int visibility = findViewById(R.id.spinnerImageView).getVisibility();

            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(visibility);

                txtView.setVisibility(View.VISIBLE);
                txtView.setText(message);
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE);

                txtView.setVisibility(View.GONE);
            }
        }

        public void setSubmessage(CharSequence submessage) {
            // Sets the text and shows the view unconditionally, including for null or empty text.
            TextView txtView = (TextView)findViewById(R.id.submessage);
            txtView.setText(submessage);
            txtView.setVisibility(View.VISIBLE);
        }

        private static SimpleHudDialog createHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener, boolean showSpinner, float mesgTextSize) {
            // Passing 0 for width and height keeps the window's default size.
            return createSizedHud(context, message, subtitle, cancelable, cancelListener, showSpinner, mesgTextSize, 0, 0);
        }

        private static SimpleHudDialog createSizedHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener, boolean showSpinner, float mesgTextSize, int aWidth, int aHeight) {
            SimpleHudDialog dialog = new SimpleHudDialog(context, R.style.ProgressHUD);
            dialog.setSpinnerVisible(showSpinner);
            dialog.setTitle("");
            // The layout has to be set before the findViewById calls that follow.
            dialog.setContentView(R.layout.progress_hud);

            TextView msgTxtView = (TextView)dialog.findViewById(R.id.message);
            // A text size of 0 or less keeps the layout's size; positive values are read as sp.
            if (mesgTextSize > 0) {
                msgTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mesgTextSize);
            }

            TextView submsgTxtView = (TextView)dialog.findViewById(R.id.submessage);

            dialog.setMessage(message);

            dialog.setCancelable(cancelable);
            // This replaces the dialog's own cancel registration made in configure.
            dialog.setOnCancelListener(cancelListener);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Only positive dimensions override the window's layout parameters.
            if (aWidth > 0) params.width = aWidth;
            if (aHeight > 0) params.height = aHeight;
            dialog.getWindow().setAttributes(params);

            return dialog;
        }

        private static SimpleHudDialog createDefaultHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener) {
            // Default HUD: spinner on, default text size, natural window size.
            return createHud(context, message, subtitle, cancelable, cancelListener, true, 0);
        }

        public boolean isSpinnerVisible() {
            return spinnerVisible;
        }

        public void setSpinnerVisible(boolean spinnerVisible) {
            this.spinnerVisible = spinnerVisible;
        }
    }
}
