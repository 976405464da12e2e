/*
 * Shows the meeting screen to a user without an account and sends them into the login flow. After
 * the layout is inflated, onViewCreated wires the create-account button and builds the
 * have-an-account text, whose log-in phrase becomes a colored, tappable link. Both paths call
 * Navigator with a new Intent that carries either key_to_sign_up or key_to_log_in. A
 * key_is_recording argument set to true reveals the top message layout.
 */
package com.belrazo.binder.ui.meet.anonymous;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.BaseFragment2;

public class AnonymousMeetFragment extends BaseFragment2 implements View.OnClickListener {
    private RelativeLayout topMsgLayout;
    private Button createAccountButton;
    private TextView haveAccountText;

    /**
     * Kept public with no arguments so the framework can recreate the fragment; options arrive
     * through getArguments instead.
     */
    public AnonymousMeetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_anonymous_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mRootView is set in onCreateView, which the framework calls before this method, so these
        // lookups find the inflated views.
        this.topMsgLayout = this.mRootView.findViewById(R.id.top_msg_layout);
        this.createAccountButton = this.mRootView.findViewById(R.id.btn_create_account);
        this.createAccountButton.setOnClickListener(this);
        this.haveAccountText = this.mRootView.findViewById(R.id.tx_have_account);
        this.setupAccountText();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing bundle, or a flag that is missing or false, leaves the top message layout
            // as the layout file defines it.
            if (bundle.getBoolean("key_is_recording")) {
                this.topMsgLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        i.putExtra("key_to_sign_up", true);
        Navigator.navigateToLoginAfterSignedOut(this.getActivity(), i);
    }

    private void setupAccountText() {
        String tip = this.getResources().getString(R.string.have_an_account_log_in_here);
        String logText = this.getResources().getString(R.string.Log_in_here);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
        // If the translated sentence lacks the phrase, the text is shown plain with no link. For
        // example, with the sentence "Have an account? Log in here" and the phrase "Log in here",
        // both spans cover characters 17 to 28.
        if (tip.indexOf(logText) != -1) {
            ssb.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.colorPrimary)), tip.indexOf(logText), tip.indexOf(logText) + logText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without this movement method the ClickableSpan would not receive taps on the text.
            this.haveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
            ssb.setSpan(new AnonymousMeetFragment.PrimaryLinkSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent();
                    i.putExtra("key_to_log_in", true);
                    Navigator.navigateToLoginAfterSignedOut(AnonymousMeetFragment.this.getActivity(), i);
                }
            }, tip.indexOf(logText), tip.indexOf(logText) + logText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        this.haveAccountText.setText(ssb);
    }

    /**
     * A link span drawn in the primary color with no underline; callers subclass it to give
     * onClick its action.
     */
    class PrimaryLinkSpan extends ClickableSpan {
        public PrimaryLinkSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(AnonymousMeetFragment.this.getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
