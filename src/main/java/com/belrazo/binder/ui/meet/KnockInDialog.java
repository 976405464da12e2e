/*
 * A bottom-anchored dialog that either asks the host to approve or deny people waiting to join, or
 * shows a notice of who wants to join. The Builder stores its settings in an arguments Bundle, and
 * onViewCreated reads them to pick one of three display modes. The one click listener given to
 * build is attached to the deny button, the approve button and the bottom layout, so it must tell
 * them apart by the clicked view. A separate CancelListener is told only when the dialog is
 * cancelled.
 */
package com.belrazo.binder.ui.meet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class KnockInDialog extends DialogFragment {
    private LinearLayout bottomLayout;
    private LinearLayout buttonLayout;
    private TextView messageView;
    private Button denyButton;
    private Button approveButton;
    private CancelListener cancelListener;

    private View.OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the Holo light dialog theme rather than the host activity's theme.
        super.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Not attached to container here; the DialogFragment places the view in its dialog.
        View view = inflater.inflate(R.layout.knock_in_meet_dlg, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_msg);
        denyButton = (Button) view.findViewById(R.id.btn_deny);
        approveButton = (Button) view.findViewById(R.id.btn_approve);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
        buttonLayout = (LinearLayout) view.findViewById(R.id.btn_layout);
        // Without arguments no mode is chosen, so the message stays empty and both layouts keep
        // their visibility from the layout file.
        final Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as false, so dialogs built without setShowApprove show one of
            // the two join notices.
            if (args.getBoolean("showApprove")) {
                showApprovePrompt(args.getString("message"));
            } else {
                // An empty or missing second message selects the count variant, where a missing
                // count reads as 0.
                if (TextUtils.isEmpty(args.getString("message2"))) {
                    showJoinCount(args.getString("message"), args.getInt("count"));
                } else {
                    showJoinNames(args.getString("message"), args.getString("message2"));
                }
            }
        }
        // The listener is read once here, so calling setClickListener after the view exists does
        // not rebind these views.
        denyButton.setOnClickListener(clickListener);
        approveButton.setOnClickListener(clickListener);
        bottomLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keep the dialog at the bottom of the window
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Full window width and a fixed height of 144 dp, converted to pixels for the current
        // screen density.
        int height = NavigationUtils.dpToPx(getContext(), 144.0F);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showApprovePrompt(String names) {
        // Before onViewCreated has run, the views are unset and the call is dropped rather than
        // kept for later.
        if (messageView == null) {
            return;
        }
        messageView.setText(getString(R.string.Msg_waiting_join_your_meet, names));
        // Approve mode shows the deny and approve buttons and hides the bottom layout; the two
        // notice modes do the reverse.
        buttonLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void showJoinCount(String names, int count) {
        if (messageView == null) {
            return;
        }
        buttonLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        // The names and the count fill the format string's arguments in that order, for example
        // the name list first and then the number 3.
        messageView.setText(SdkDelegate.getFormattedString(R.string.Msg_waiting_join, new Object[]{names, count}));
    }

    public void showJoinNames(String names, String users) {
        if (messageView == null) {
            return;
        }
        buttonLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        messageView.setText(SdkDelegate.getFormattedString(R.string.x_and_x_want_to_join_your_meet, new Object[]{names, users}));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public static class Builder {
        private Bundle args;

        public Builder() {
            args = new Bundle();
        }

        public Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder setSecondMessage(String message) {
            args.putString("message2", message);
            return this;
        }

        /**
         * The Boolean is unboxed when stored, so it must not be null.
         */
        public Builder setShowApprove(Boolean showApprove) {
            args.putBoolean("showApprove", showApprove);
            return this;
        }

        public Builder setCount(int count) {
            args.putInt("count", count);
            return this;
        }

        /**
         * The listeners are set directly on the new fragment, not saved in the arguments.
         */
        public KnockInDialog build(View.OnClickListener listener, CancelListener cancelListener) {
            KnockInDialog dialog = new KnockInDialog();
            dialog.setClickListener(listener);
            dialog.setCancelListener(cancelListener);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public interface CancelListener {
        void onCancelled();
    }
}
