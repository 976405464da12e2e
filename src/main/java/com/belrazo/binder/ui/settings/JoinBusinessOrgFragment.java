/*
 * Shows an invitation to join a business organization and turns the Decline and Join Now buttons
 * into presenter calls carrying the org id read from the fragment arguments. onCreate builds the
 * presenter and reads the arguments, and onViewCreated binds the buttons before it attaches itself
 * as the view. The presenter then answers through showEmailVerification or onJoinDone. onJoinDone
 * finishes the activity, while showEmailVerification starts the email verification activity with
 * this fragment's arguments.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class JoinBusinessOrgFragment extends PresenterFragment<JoinBusinessOrgPresenter> implements View.OnClickListener, ActionBarProvider, JoinBusinessOrgView {
    public static String TAG = "JoinBusinessOrgFragment";

    private String orgId;
    private String orgName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new JoinBusinessOrgPresenterImpl();
        // attachData gives the presenter its interactor and must run before any join or decline;
        // while the interactor is null those calls do nothing.
        presenter.attachData(null);
        // getArguments() must be non-null here. A missing extra casts to null, and the presenter
        // then logs the empty org id and sends no request.
        orgId = (String) getArguments().get(JoinBusinessOrgActivity.EXTRA_ORG_ID);
        orgName = (String) getArguments().get(JoinBusinessOrgActivity.EXTRA_ORG_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Create the root view
        return inflater.inflate(R.layout.fragment_join_business_org, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvSentEmail = (TextView) view.findViewById(R.id.tv_sent_email);
        // The org name is formatted into the string resource and the result is parsed as HTML, so
        // markup in the resource text is rendered rather than shown literally.
        tvSentEmail.setText(Html.fromHtml(getString(R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition, orgName)));
        view.findViewById(R.id.decline_btn).setOnClickListener(this);
        view.findViewById(R.id.join_now_btn).setOnClickListener(this);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.decline_btn) {
            declineOrg();
        } else if (id == R.id.join_now_btn) {
            joinOrg();
        } else if (id == R.id.btn_right_text) {
            // A click on btn_right_text closes the screen with no presenter call, so the
            // invitation is neither joined nor declined.
            goBack();
        }
    }

    public void goBack() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void joinOrg() {
        if (presenter != null) {
            presenter.joinOrg(orgId);
        }
    }

    public void declineOrg() {
        if (presenter != null) {
            presenter.declineOrg(orgId);
        }
    }

    @Override
    public void showEmailVerification() {
        // Adds the marker to this fragment's own argument bundle and hands that same bundle on, so
        // the verification screen also receives the org id and name extras.
        getArguments().putInt("extra_email_verify_from", 101);
        EmailVerificationActivity.start(getActivity(), getArguments());
    }

    @Override
    public void onJoinDone() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean fullScreenMode) {
        return new ActionBarConfig() {
            @Override
            public void configure(final ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.join_business_org);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Skip);
            }
        };
    }
}
