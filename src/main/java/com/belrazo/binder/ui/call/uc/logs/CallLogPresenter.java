/*
 * Actions the call log view asks its presenter for: voicemail, removing and dialing calls,
 * refreshing, and visibility reloads.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.sdk2.meet.model.Call;

public interface CallLogPresenter extends Presenter<CallLogView, Void> {
    public void openVoiceMail();
    public void removeCall(Call callSession);
    public void dialCall(Call callSession);
    public void refreshCalls();
    public void onUserVisibleChanged();
}
