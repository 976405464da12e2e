/*
 * View contract that receives call status changes and can be told to close.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.sdk2.meet.model.CallStatus;

public interface CallView extends ProgressView {
    public void onCallStateChanged(CallStatus state);

    public void dismiss();
}
