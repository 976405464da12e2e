/*
 * View contract for a dialpad call: progress display plus call-started and call-failed
 * notifications.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.base.ProgressView;

public interface DialpadCallView extends ProgressView {
    void onCallStarted(Member member, String callee);

    void onCallFailed();
}
