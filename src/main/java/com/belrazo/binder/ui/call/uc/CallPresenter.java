/*
 * Presenter contract for an incoming-call screen that can also reject the call.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.sdk2.meet.model.Call;

public interface CallPresenter extends Presenter<CallView, Call> {
    void rejectCall();
}
