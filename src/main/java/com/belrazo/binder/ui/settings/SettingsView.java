/*
 * Callbacks the settings presenter drives: showing an email address, reporting a request's success
 * or error, and signalling completion.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.ProgressView;

public interface SettingsView extends ProgressView {

    public void showOrgName(String email);

    public void onSuccess();

    public void onError();

    public void onDone();
}
