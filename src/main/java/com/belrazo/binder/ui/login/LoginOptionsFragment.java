/*
 * Shows the alternative-login screen: an action bar whose Back control finishes the host activity,
 * and an SSO button that opens the SSO login URL from SdkDelegate. The fragment owns a
 * LoginPresenter, which gets its interactor in onCreate and this fragment as its view once the
 * layout exists. When the app manager offers a ChatScreenProvider, its chat screen becomes a
 * helper. The helper is bound to the same presenter and receives the fragment's create,
 * view-created, resume, activity-result and destroy callbacks. On login success the fragment opens
 * the timeline in a fresh task and finishes the activity; errors and unverified accounts produce
 * no UI here.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.app.ChatScreenProvider;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.contract.LoginNavigationContract;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.net.URL;

public class LoginOptionsFragment extends PresenterFragment<LoginPresenter>
        implements View.OnClickListener, LoginView {

    private TextView actionBarTitle;
    private BrandingImageView leftIcon;
    private TextView leftText;
    private LinearLayout leftButtonLayout;
    private BrandingButtonWithBorder ssoLoginButton;
    /**
     * Null when no ChatScreenProvider is registered, and each lifecycle forward checks for that.
     */
    private LoginNavigationContract loginHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachData creates the interactor. The view is attached later, in onViewCreated, after
        // the layout's views are bound.
        presenter = new LoginPresenterImpl();
        presenter.attachData((Void) null);

        ChatScreenProvider provider = AppManager.getInstance().getChatScreenProvider();
        if (provider != null) {
            this.loginHelper = provider.getChatScreen();
            // The helper is bound to this fragment's presenter before its own onCreate runs, so it
            // can use the presenter from there.
            this.loginHelper.bindPresenter(presenter);
            this.loginHelper.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_other_log_in_options, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.loginHelper != null) {
            this.loginHelper.onViewCreated(this, view, savedInstanceState);
        }
        // These views are not null-checked, so the layout must contain them; only the SSO button
        // is optional.
        leftButtonLayout = (LinearLayout) view.findViewById(R.id.left_button_layout);
        leftButtonLayout.setOnClickListener(this);

        actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(SdkDelegate.getString(R.string.Log_In));

        leftIcon = (BrandingImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);

        leftText = (BrandingTextView) view.findViewById(R.id.left_text);
        leftText.setText(SdkDelegate.getString(R.string.Back));

        ssoLoginButton = (BrandingButtonWithBorder) view.findViewById(R.id.btn_sso_login);
        if (ssoLoginButton != null) {
            ssoLoginButton.setOnClickListener(this);
        }

        // The view is attached last, so presenter callbacks reach this fragment only after its
        // views exist.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.loginHelper != null) {
            // The helper's onAttach is called on every resume, not on fragment attachment.
            this.loginHelper.onAttach(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sso_login) {
            startSsoLogin();
        } else if (v.getId() == R.id.left_button_layout) {
            // Back finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.loginHelper != null) {
            this.loginHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.loginHelper != null) {
            this.loginHelper.onDestroy(this);
        }
    }

    private void startSsoLogin() {
        URL url = SdkDelegate.getInstance().getSsoLoginUrl();
        // Nothing happens when the SDK returns no SSO URL.
        if (url != null) {
            NavigationUtils.openUrl(getActivity(), url);
        }
    }

    @Override
    public void onLoginSuccess() {
        try {
            Intent intent = new Intent();
            // These flags request a fresh task for the timeline, replacing the current task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            Navigator.navigateToTimeline(getActivity(), intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showLoginError(int errorCode) {

    }

    @Override
    public void showAccountNotVerified() {

    }
}
