/*
 * Tells the user that a verification email was sent, and offers resend, skip and, in one mode, a
 * change of address. The verifyFrom argument picks the mode. With 102, the screen shows the
 * address line and a change-email button, and finishing opens AddAvatarFragment before closing.
 * Any other value shows a message built with the organisation name. Resend and change requests go
 * to the presenter, whose results come back through onSuccess, onDone and showOrgName.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class EmailVerificationFragment extends PresenterFragment<EmailVerificationPresenter>
    implements View.OnClickListener, ActionBarProvider, SettingsView {
    public static String TAG = "EmailVerificationFragment";
    private TextView emailText;
    private BrandingButton changeEmailButton;
    /**
     * Stays 101 when the arguments carry no extra_email_verify_from value.
     */
    private int verifyFrom = 101;
    private String organizationName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SettingsPresenter();
        presenter.attachData(null);

        // getArguments must be non-null here, or this line throws.
        if (getArguments().containsKey("extra_email_verify_from"))
            verifyFrom = getArguments().getInt("extra_email_verify_from", 101);
        // The organisation name is read only outside mode 102, the only case whose text uses it.
        if (verifyFrom != 102)
            organizationName = (String) getArguments().get(JoinBusinessOrgActivity.EXTRA_ORG_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_email_verification, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvInfo1 = (TextView) view.findViewById(R.id.tv_sent_email_info_1);
        View resendButton = view.findViewById(R.id.resend_btn);
        resendButton.setOnClickListener(this);
        emailText = (TextView) view.findViewById(R.id.tv_sent_email_info_2);
        // Fake bold draws the address in bold without needing a bold typeface.
        emailText.getPaint().setFakeBoldText(true);
        TextView tvInfo3 = (TextView) view.findViewById(R.id.tv_sent_email_info_3);

        // Mode 102 reveals the address line, the third info line and the change-email button,
        // which otherwise keep the visibility set in the layout.
        if (verifyFrom == 102) {
            tvInfo1.setText(getString(R.string.the_account_confirmation_email_has_been_sent_to));
            emailText.setVisibility(View.VISIBLE);
            tvInfo3.setVisibility(View.VISIBLE);
            changeEmailButton = (BrandingButton) view.findViewById(R.id.change_email_btn);
            changeEmailButton.setOnClickListener(this);
            changeEmailButton.setVisibility(View.VISIBLE);
        } else {
            // The string is formatted with organizationName and then parsed as HTML, so markup in
            // the resource is rendered.
            tvInfo1.setText(Html.fromHtml(getString(R.string.you_must_verify_your_account_before_joining_the_x_organization_the_account_confirmation_email_has_be, organizationName)));
        }

        // Attaching last lets the presenter fill emailText through showOrgName after the views
        // exist.
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.resend_btn) {
            resendEmail();
        } else if (id == R.id.btn_right_text) {
            // The action bar's Skip button carries this id.
            skip();
        } else if (id == R.id.change_email_btn) {
            showChangeEmailDialog();
        }
    }

    /**
     * Skipping ends the screen the same way as onDone, including the mode 102 avatar step.
     */
    public void skip() {
        onDone();
    }

    public void resendEmail() {
        // The presenter answers through onSuccess, which shows a toast.
        if (presenter != null)
            presenter.resendVerificationEmail(true);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess() {
        Toast.makeText(getActivity(), getString(R.string.Send_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDone() {
        // In mode 102 the avatar step is started in a new activity before this one finishes.
        if (verifyFrom == 102) {
            NavigationUtils.startStackActivityWithFragment(getActivity(), FragmentTypes.getActivityClass(8), AddAvatarFragment.class, null);
        }
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Puts the given text into the bold address line; calls before onViewCreated are ignored
     * because emailText is still null.
     */
    @Override
    public void showOrgName(String contact) {
        if (emailText != null)
            emailText.setText(contact);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTabletDevice) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Check_Your_Email);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Skip);
            }
        };
    }

    /**
     * Supplies the edit field only for the change-email dialog; other dialog tags get null and no
     * custom view.
     */
    @Override
    public View getView(AlertDialogFragment dialog) {
        if ("create_change_eamil_dlg".equals(dialog.getTag())) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setHint(R.string.new_email);

            return view;
        }
        return null;
    }

    /**
     * Reads the field from the dialog's custom view. Blank input sends nothing, but the keyboard
     * is hidden in either case.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("create_change_eamil_dlg".equals(dialog.getTag())) {
            EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.editText);
            String newEmail = editText.getText().toString();
            if (!TextUtils.isEmpty(newEmail) && presenter != null)
                presenter.changeEmail(newEmail);
            NavigationUtils.hideKeyboard(getActivity(), editText);
        }
    }

    /**
     * The tag must match the one checked in getView and onClickPositive, since setCustomView(this)
     * makes the dialog ask getView for its content.
     */
    private void showChangeEmailDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.change_email_address)
            .setCustomView(this)
            .setPositiveButton(R.string.confirm, this)
            .setNegativeButton(R.string.Cancel, this)
            .setAdjustSoftInput(true);
        super.showDialog(builder.build(), "create_change_eamil_dlg");
    }
}
