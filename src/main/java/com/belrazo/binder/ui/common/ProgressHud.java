/*
 * Shows one progress dialog at a time, kept in static fields together with the Context it was
 * opened for. Each show first dismisses any current dialog and refuses a finishing Activity. It
 * then builds a HudDialog from the progress_hud layout with a spinner, an optional message and an
 * optional sub-message. dismissFor closes the dialog only when it was opened for the given
 * Context, so one screen does not close another's HUD. The HudDialog show, dismiss and cancel
 * callbacks are empty, so the static state changes only through these methods.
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

public class ProgressHud {
    private static final String TAG = "h";
    /**
     * The HUD from the last show. dismiss() sets it to null only while it is showing, so after a
     * user cancel it still points to a closed dialog, which isShowing reports as not showing.
     */
    protected static HudDialog dialog;
    /**
     * The Context of the last successful show; dismissFor compares against it by identity.
     */
    protected static Context appContext;

    public static void show(Context context, CharSequence message) {
        // Defaults to a cancelable HUD with no cancel listener.
        show(context, message, true, null);
    }

    public static void show(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        show(context, message, (CharSequence)null, cancelable, cancelListener);
    }

    public static void show(Context context, CharSequence message, CharSequence subMessage, boolean cancelable, OnCancelListener cancelListener) {
        if(context == null) return;

        // Closing the previous HUD first keeps at most one on screen, even when this call then
        // bails out.
        dismiss();
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // A finishing Activity cannot host the dialog, so nothing is shown and the stored
            // Context is forgotten.
            if (activity.isFinishing()) {
                appContext = null;
                Log.w(TAG, "{} destroyed", activity);
                return;
            }
        }

        if (context != appContext) {
            appContext = context;
        }

        dialog = HudDialog.createDefaultHud(context, message, false, cancelable, cancelListener);
        dialog.setMessage(message);
        // The sub-message view is filled and shown only for non-empty text; otherwise it keeps
        // whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(subMessage)) {
            dialog.setSubmessage(subMessage);
        }

        dialog.show();
    }

    public static void show(Context context) {
        // A null message leaves only the spinner, because setMessage hides the text and its
        // spacing.
        show(context, null);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable, null);
    }

    public static boolean dismiss(){
        // Any failure while dismissing is logged and reported as false, and the reference is then
        // kept.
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

    public static void dismissFor(Context context) {
        // Matches by identity, so a Context other than the one used by the last show leaves the
        // HUD open.
        if (appContext == context) {
            dismiss();
            appContext = null;
        }
    }

    public static boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    /**
     * Dialog that registers itself for its own show, dismiss and cancel events and shows or hides
     * an animated spinner according to spinnerVisible.
     */
    protected static class HudDialog extends Dialog
            implements OnCancelListener, OnDismissListener, OnShowListener {
        private boolean spinnerVisible;

        public HudDialog(Context context, int styleId) {
            super(context, styleId);
            configure();
        }

        private void configure() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            // createSizedHud later calls setOnCancelListener again with the caller's listener,
            // which replaces this registration.
            super.setOnCancelListener(this);
            // The spinner is on by default; createSizedHud then applies the showSpinner argument.
            setSpinnerVisible(true);
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ImageView spinner = (ImageView)findViewById(R.id.spinnerImageView);

            // Visibility is applied here, once the window has focus, and the spinner's background
            // must be an AnimationDrawable or the cast throws.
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

            // With a message, the spacing copies the spinner's visibility, so a hidden spinner
            // leaves no gap above the text.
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
            // Always makes the view visible, even for empty text.
            TextView txtView = (TextView)findViewById(R.id.submessage);
            txtView.setText(submessage);
            txtView.setVisibility(View.VISIBLE);
        }

        private static HudDialog createHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener, boolean showSpinner, float mesgTextSize) {
            // A width and height of 0 keep the window's own size.
            return createSizedHud(context, message, subtitle, cancelable, cancelListener, showSpinner, mesgTextSize, 0, 0);
        }

        private static HudDialog createSizedHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener, boolean showSpinner, float mesgTextSize, int aWidth, int aHeight) {
            HudDialog dialog = new HudDialog(context, R.style.ProgressHUD);
            dialog.setSpinnerVisible(showSpinner);
            dialog.setTitle("");
            // The layout must be set before any findViewById below, which would otherwise return
            // null.
            dialog.setContentView(R.layout.progress_hud);

            TextView msgTxtView = (TextView)dialog.findViewById(R.id.message);
            // Only a positive size overrides the layout's text size, in sp; 0 keeps it.
            if (mesgTextSize > 0) {
                msgTxtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mesgTextSize);
            }

            TextView submsgTxtView = (TextView)dialog.findViewById(R.id.submessage);

            dialog.setMessage(message);

            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Centers the window; width and height change only for positive values.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (aWidth > 0) params.width = aWidth;
            if (aHeight > 0) params.height = aHeight;
            dialog.getWindow().setAttributes(params);

            return dialog;
        }

        private static HudDialog createDefaultHud(Context context, CharSequence message, boolean subtitle, boolean cancelable, OnCancelListener cancelListener) {
            // Default HUD: spinner shown, layout text size, window's own size.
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
