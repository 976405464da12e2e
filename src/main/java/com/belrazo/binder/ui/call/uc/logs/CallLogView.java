/*
 * Callbacks through which the call-log presenter drives the screen: full loads and incremental
 * add, update and remove batches of Call items, voice-mail visibility and badge, empty, retry and
 * configuration states, and opening a call by user or number.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.ProgressView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface CallLogView extends ProgressView {
    void onCallsLoaded(List<Call> callLogs);

    void onVoiceMailVisibilityChanged(boolean visible);

    void setVoiceMailBadge(int version);

    void openCallWithUser(User contact);

    void openCallWithNumber(String number);

    void onCallsAdded(List<Call> calls);

    void onCallsUpdated(List<Call> calls);

    void onCallsRemoved(List<Call> calls);

    void showEmptyState();

    void showRetry();

    void showNoCalls();

    void showNoUcConfiguration();

    void showUcSettings();
}
