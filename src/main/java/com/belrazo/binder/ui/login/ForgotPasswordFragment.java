/*
 * Shows the password-reset page in a web view inside a fragment. onViewCreated wires the back and
 * close controls, enables JavaScript and loads the reset URL from SdkDelegate; either control
 * finishes the hosting activity. onDestroyView tears the web view down together with the
 * fragment's view.
 */
package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;

public class ForgotPasswordFragment extends BaseFragment2 implements View.OnClickListener {
    private EnhancedWebView webView;

    private TextView closeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_forgot_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton backView = (ImageButton) view.findViewById(R.id.btn_back);
        closeView = (TextView) view.findViewById(R.id.close);
        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);

        // The web view is looked up here, after inflation, because its id lives in
        // layout_forgot_password.
        webView = (EnhancedWebView) view.findViewById(R.id.forgot_password_view);
        webView.setJavaScriptEnabled(true);
        // The URL is read from SdkDelegate each time the view is created, so a recreated view
        // loads the current reset URL.
        webView.loadUrl(SdkDelegate.getInstance().getResetPasswordUrl().toString());
    }

    @Override
    public void onClick(View view) {

        // Both controls act the same way: the whole activity is closed rather than stepping back
        // inside it.
        if (view.getId() == R.id.btn_back || view.getId() == R.id.close) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child views are removed before destroy; the null check covers a view that was never
        // created.
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
