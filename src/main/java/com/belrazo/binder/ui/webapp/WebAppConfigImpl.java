/*
 * Presenter that pairs the page parameters with a session and exposes a script bridge built around
 * the view passed to bind. WebViewHelper reads it. getUrl and getTitle return the session's user
 * id and org id, which become the c_user and token cookies.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.core.subscription.ServiceBase;

public class WebAppConfigImpl implements WebAppContract.Presenter {
    private final WebAppContract.Params params;
    private final ServiceBase session;
    private WebAppBridge bridge;

    public WebAppConfigImpl(WebAppContract.Params params, ServiceBase session) {
        this.params = params;
        this.session = session;
    }

    @Override
    public WebAppContract.Params getParams() {
        return params;
    }

    public void bind(WebAppContract.WebAppView view) {
        // Until bind runs, getJsBridge returns null, so bind has to come before
        // WebViewHelper.setup injects the bridge.
        this.bridge = new WebAppBridge(view);
        view.setPresenter(this);
    }

    @Override
    public String getUrl() {
        return session.getUserId();
    }

    @Override
    public String getTitle() {
        return session.getOrgId();
    }

    @Override
    public WebAppBridge getJsBridge() {
        return bridge;
    }

}
