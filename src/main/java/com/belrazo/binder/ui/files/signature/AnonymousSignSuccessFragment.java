/*
 * Shows the result after a signer without an account finishes a document. The outcome is signed,
 * or declined when the "key_sign_or_decline" argument is true, which adds danger styling and
 * different messages. The action button and the inline log-in link both lead away from this
 * screen. During a meet the button goes to the timeline and the link is hidden. Otherwise the
 * button opens sign-up and the link opens log-in, both through navigateToLoginAfterSignedOut with
 * a flag extra.
 */
package com.belrazo.binder.ui.files.signature;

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
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;

public class AnonymousSignSuccessFragment extends BaseFragment2 implements View.OnClickListener {
    private Button createAccountButton;
    private RelativeLayout tipsLayout;
    private TextView tipsText;
    private TextView tipsSubText;
    private TextView signResultText;
    private TextView haveAccountText;

    public AnonymousSignSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in mRootView because onViewCreated looks up every child view
        // through it.
        mRootView = inflater.inflate(R.layout.layout_anonymous_sign_success, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAccountButton = (BrandingBgButton) mRootView.findViewById(R.id.btn_create_account);
        createAccountButton.setOnClickListener(this);
        tipsLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_tips);
        tipsText = (TextView) mRootView.findViewById(R.id.text_tips);
        tipsSubText = (TextView) mRootView.findViewById(R.id.tx_tips);
        signResultText = (TextView) mRootView.findViewById(R.id.tx_sign_result);
        haveAccountText = (TextView) mRootView.findViewById(R.id.tx_have_account);

        // The login link is built before the argument and meet checks, so it is set up even when a
        // meet hides it afterwards.
        setupLoginLink();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments and a missing key both mean the signed outcome, which keeps the
            // layout's default texts.
            boolean isDecline = arguments.getBoolean("key_sign_or_decline", false);
            if (isDecline) {
                // Clearing the compound drawables removes any icon beside the message in the
                // declined case.
                tipsSubText.setCompoundDrawables(null, null, null, null);
                tipsLayout.setBackgroundResource(R.color.mxColorDanger);
                tipsSubText.setText(getResources().getString(R.string.You_declined_to_sign_this_document));
                signResultText.setText(getResources().getString(R.string.We_will_notify_the_sender));
            }
        }

        if (SdkDelegate.isMeetInProgress()) {
            haveAccountText.setVisibility(View.GONE);
            createAccountButton.setText(getResources().getString(R.string.Go_to_belrazo));
            // The current profile's full name fills the placeholder in the logged-in message.
            String info = String.format(getResources().getString(R.string.You_are_logged_in_as_x),
                MyProfileInteractorImpl.getInstance().getSettings().getFullName());
            tipsText.setText(info);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_account) {
            if (SdkDelegate.isMeetInProgress()) {
                // During a meet this button leads to the timeline, matching the label set in
                // onViewCreated.
                Navigator.navigateToTimeline(getActivity(), null);
            } else {
                // go to register page
                Intent intent = new Intent();
                // This extra asks the login screen to open on sign-up; the link built in
                // setupLoginLink sends "key_to_log_in" instead.
                intent.putExtra("key_to_sign_up", true);
                Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
            }
        }
    }
    private void setupLoginLink() {
        String termsOfService = getResources().getString(R.string.have_an_account_log_in_here);
        String terms = getResources().getString(R.string.Log_in_here);

        SpannableStringBuilder ssb = new SpannableStringBuilder(termsOfService);

        // Only the first occurrence of the phrase becomes a link, and if the sentence lacks the
        // phrase it is shown as plain text. For example, in a 30-character sentence with an
        // 11-character phrase at index 17, both spans cover indices 17 to 28.
        if (termsOfService.indexOf(terms) != -1) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            ssb.setSpan(colorSpan, termsOfService.indexOf(terms),
                termsOfService.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable span only receives taps once this movement method is set.
            haveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan termSpan = new ColorLinkSpan() {
                @Override
                public void onClick(View widget) {
                    // open login
                    Intent intent = new Intent();
                    intent.putExtra("key_to_log_in", true);
                    Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
                }
            };
            ssb.setSpan(termSpan, termsOfService.indexOf(terms),
                termsOfService.indexOf(terms) + terms.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        haveAccountText.setText(ssb);
    }

    /**
     * Draws link text in the primary colour with no underline. Its own onClick does nothing, so
     * each use overrides it. It reads the enclosing fragment's resources at draw time.
     */
    class ColorLinkSpan extends ClickableSpan {

        public ColorLinkSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }
}
