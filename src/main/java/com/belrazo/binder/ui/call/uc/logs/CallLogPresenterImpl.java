/*
 * Keeps the call-log screen in step with call logs from a CallLogManager, turning each shown
 * UserCallLog into a Call cached by call id and pushing full loads or add, update and remove
 * batches to an attached CallLogView. attachData creates the provider and registers listeners.
 * onUserVisibleChanged re-reads the PBX flag, and refreshView then picks between the
 * configuration, retry and loading states. release undoes the registrations. The calls map is
 * shared between provider callbacks and load responses and is guarded by synchronizing on it,
 * while dialing and voice mail go through MeetManager and report back to the view.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.CallLogManager;
import com.belrazo.binder.model.service.ContentApi;
import com.belrazo.binder.model.service.ConversationEvent;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.calls.impl.CallManager;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CallLogPresenterImpl implements BinderInfoService.BinderEventListener, ContentApi.ItemListener, CallLogPresenter {

    private static final String TAG = "c";

    private CallLogView view;
    /**
     * Cache of Call objects keyed by call id, so repeated logs for one call reuse a single Call.
     * Every read and write here holds the map's own lock, and the map is emptied at the start of
     * each load and in refreshCalls.
     */
    private Map<String, Call> calls = new HashMap<>();
    private ContentApi callLogProvider;
    /**
     * False until the first loadCallLogs, which uses loadItems; later loads use reloadItems.
     * release sets it back to false.
     */
    private boolean isSubscribed;
    /**
     * Snapshot of MyProfileInteractorImpl.isDeleted(), taken in attachData and again in
     * onUserVisibleChanged. It chooses between the no-calls and empty-state views and gates
     * loading in refreshView.
     */
    private boolean isPbxConnected;

    /**
     * Re-applies voice-mail visibility, and sets the badge from getVersion() only when voice mail
     * is enabled; nothing happens while no view is attached.
     */
    @Override
    public void onChanged() {
        if (view != null) {
            view.onVoiceMailVisibilityChanged(isVoiceMailEnabled());
            if (isVoiceMailEnabled()) {
                view.setVoiceMailBadge(MyProfileInteractorImpl.getInstance().getVersion());
            }
        }
    }

    /**
     * Without profile settings no provider is created, so later loads only clear the cache and
     * return. The listener and bus registrations made here are undone in release, so the two calls
     * must be paired.
     */
    @Override
    public void attachData(Void aVoid) {
        OrgUser userBinder = MyProfileInteractorImpl.getInstance().getSettings();
        if (userBinder != null) {
            callLogProvider = new CallLogManager();
            callLogProvider.attachItemListener(userBinder, this);
        }

        isPbxConnected = MyProfileInteractorImpl.getInstance().isDeleted();
        MyProfileInteractorImpl.getInstance().addListener(this);
        BusProvider.getBus().register(this);
    }

    @Override
    public void onItemsLoaded(List<UserCallLog> callLogs) {
        synchronized (calls) {
            // With no view or a null list the whole batch is ignored and the cache is left
            // untouched.
            if (view != null && callLogs != null) {
                List<Call> addCalls = new ArrayList<>();
                for (UserCallLog log : callLogs) {
                    if (!log.isCallActive() || isHiddenCallLog(log)) {
                        continue;
                    }

                    // An existing Call for the id is reused, so a log that is already cached is
                    // reported again rather than duplicated.
                    Call call = calls.get(log.getCallId());
                    if (call == null) {
                        call = new Call(log);
                        calls.put(log.getCallId(), call);
                    }
                    addCalls.add(call);
                }

                view.onCallsAdded(addCalls);
            }
        }
    }

    /**
     * Same filtering and cache reuse as onItemsLoaded, but the batch goes to onCallsUpdated, so
     * new and already-known calls alike are reported as updates.
     */
    @Override
    public void onItemsAdded(List<UserCallLog> callLogs) {

        synchronized (calls) {
            if (view != null && callLogs != null) {
                List<Call> updateCalls = new ArrayList<>();
                for (UserCallLog log : callLogs) {
                    if (!log.isCallActive() || isHiddenCallLog(log)) {
                        continue;
                    }

                    Call call = calls.get(log.getCallId());
                    if (call == null) {
                        call = new Call(log);
                        calls.put(log.getCallId(), call);
                    }
                    updateCalls.add(call);
                }

                view.onCallsUpdated(updateCalls);
            }
        }
    }

    /**
     * Removal is by call id, and ids not in the cache are skipped, so the view only receives Calls
     * that were cached. Once the last entry is gone, the no-calls or empty state is shown.
     */
    @Override
    public void onItemsRemoved(List<UserCallLog> callLogs) {
        synchronized (calls) {
            if (view != null && callLogs != null) {
                List<Call> removeCalls = new ArrayList<>();
                for (UserCallLog log : callLogs) {
                    Call call = calls.remove(log.getCallId());
                    if (call != null) {
                        removeCalls.add(call);
                    }
                }

                view.onCallsRemoved(removeCalls);

                if (calls.isEmpty()) {
                    showNoCallLogs();
                }
            }
        }
    }

    /**
     * The cache is cleared even when no provider exists. Both branches hand the returned list to
     * handleCallLogsResponse and only log on error.
     */
    private void loadCallLogs() {
        Log.i(TAG, "loadCallLogs: mIsSubscribed={}", isSubscribed);

        synchronized (calls) {
            calls.clear();
        }

        if (callLogProvider == null) {
            return;
        }

        if (!isSubscribed) {
            callLogProvider.loadItems(new ApiCallbacks.Callback() {

                @Override
                public void onCompleted(Object response) {
                    handleResponse((List<UserCallLog>) response);
                }

                public void handleResponse(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeCallLogs: errorCode={}, message={}", errorCode,
                            errorMessage);
                }
            });

            // Set as soon as the request is made, not on completion, so a second load issued
            // before the first finishes still goes to reloadItems.
            isSubscribed = true;
        } else {
            callLogProvider.reloadItems(new ApiCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((List<UserCallLog>) response);
                }

                public void handleResponse(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "retrieveCallLogs: errorCode={}, message={}", errorCode,
                            errorMessage);
                }
            });
        }
    }

    /**
     * A null or empty response shows the no-calls state without touching the cache. Otherwise new
     * active, non-hidden logs are added, and ids already cached keep their existing Call. Example:
     * three logs, two inactive and one hidden, leave the cache empty, so the no-calls state is
     * shown instead of an empty list.
     */
    private void handleCallLogsResponse(List<UserCallLog> response) {
        Log.i(TAG, "handleCallLogsResponse");

        if (response == null || response.isEmpty()) {
            showNoCallLogs();
        } else {
            synchronized (calls) {
                for (UserCallLog log : response) {
                    if (!log.isCallActive() || isHiddenCallLog(log)) {
                        continue;
                    }

                    Call call = calls.get(log.getCallId());
                    if (call != null) {
                        continue;
                    }

                    call = new Call(log);
                    calls.put(log.getCallId(), call);
                }

                if (calls.isEmpty()) {
                    showNoCallLogs();
                } else {
                    if (view != null) {
                        // The view receives a copy of every cached Call, including ones added
                        // earlier through onItemsLoaded or onItemsAdded, so later cache changes do
                        // not alter the list it holds.
                        view.onCallsLoaded(new ArrayList<>(calls.values()));
                    }
                }
            }
        }
    }

    /**
     * A set PBX flag leads to showNoCalls, a cleared one to showEmptyState. In both cases
     * voice-mail visibility is re-applied afterwards.
     */
    private void showNoCallLogs() {
        if (isPbxConnected) {
            if (view != null) {
                view.showNoCalls();
            }
        } else {
            if (view != null) {
                view.showEmptyState();
            }
        }

        Log.i(TAG, "processNoCallLogs: mIsVoiceMailConfigured={}", isVoiceMailEnabled());
        if (view != null) {
            view.onVoiceMailVisibilityChanged(isVoiceMailEnabled());
        }
    }

    /**
     * Stops and drops the provider and resets isSubscribed, so a load after a new attachData
     * starts a fresh subscription. The cache and the view reference are left as they are.
     */
    @Override
    public void release() {
        BusProvider.getBus().unregister(this);
        MyProfileInteractorImpl.getInstance().removeListener(this);
        if (callLogProvider != null) {
            callLogProvider.stopLoading();
            callLogProvider = null;
        }

        isSubscribed = false;
    }

    @Override
    public void attachView(CallLogView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Asks the provider to delete the given call's log, then the log of every cached Call for
     * which isSameCall matches it. With no provider nothing is deleted, and the cache itself is
     * not changed here.
     */
    @Override
    public void removeCall(Call call) {
        if (callLogProvider != null) {
            callLogProvider.deleteItem(CallHelper.getCallLog(call), null);
        }

        synchronized (calls) {
            Iterator<String> iter = calls.keySet().iterator();
            while (iter.hasNext()) {
                Call callItem = calls.get(iter.next());
                if (callItem == null || !callItem.isSameCall(call)) {
                    continue;
                }

                if (callLogProvider != null) {
                    callLogProvider.deleteItem(CallHelper.getCallLog(callItem), null);
                }
            }
        }
    }

    /**
     * The no-calls or empty state is shown right after reload() is requested, without waiting for
     * any reloaded items.
     */
    @Override
    public void refreshCalls() {
        synchronized (calls) {
            calls.clear();
        }

        if (callLogProvider != null) {
            callLogProvider.reload();
        }

        showNoCallLogs();
    }

    /**
     * If StringUtils.isEmpty(peerUserId) is false, the contact is looked up by user id; otherwise it is looked up
     * by display address. A user call is placed only when there is a user id and no display
     * address; otherwise the number is dialed. On error the UC settings are shown, and progress is
     * hidden on both outcomes.
     */
    @Override
    public void dialCall(final Call call) {
        if (call == null) {
            Log.w(TAG, "makeCall: no call object");
            return;
        }

        final String peerUserId = call.getPeerUserId();
        final String number = call.getDisplayAddress();

        Log.i(TAG, "makeCall: peerUserId={}", peerUserId);
        Log.i(TAG, "makeCall: number={}", number);
        final User contact;
        if (!StringUtils.isEmpty(peerUserId)) {
            contact = CallManager.getInstance().getUserByUserId(peerUserId);
        } else {
            contact = CallManager.getInstance().getUserByPhone(number);
        }

        Log.i(TAG, "makeCall: contact={}", contact);

        // Example: user id "u1" with an empty display address places a user call with the
        // looked-up contact. "u1" with "5551234" dials the number instead, and the contact found
        // by user id goes unused. When both are empty, only a warning is logged.
        if (!StringUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
            if (view != null) {
                view.showProgress();
            }
            MeetManager.getInstance().startPBXCall(contact, null, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall meetSession) {
                    // The fully qualified name is needed because the imported CallManager is the
                    // SDK class used for contact lookup; the session is stored in the UI-side
                    // CallManager.
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setMeetSession(
                            meetSession);
                    // The view may have been detached before the call completes, so each callback
                    // checks it again.
                    if (view != null) {
                        view.openCallWithUser(contact);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showUcSettings();
                        view.hideProgress();
                    }
                }
            });
        } else if (!StringUtils.isEmpty(number)) {
            if (view != null) {
                view.showProgress();
            }
            MeetManager.getInstance().startPBXCall(null, number, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall meetSession) {
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setMeetSession(
                            meetSession);
                    if (view != null) {
                        view.openCallWithNumber(number);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.showUcSettings();
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.w(TAG, "makeCall: call failed!");
        }
    }

    /**
     * The SIP config is parsed from getCreatedAt(). Nothing opens when the config is null or
     * StringUtils.isEmpty(getSipVoiceMail()) is true.
     */
    @Override
    public void openVoiceMail() {
        if (view != null) {
            final SipConfig config = SipConfig.parse(MyProfileInteractorImpl.getInstance().getCreatedAt());
            Log.i(TAG, "leaveVoiceMessage: config={}", config);
            if (config != null && !StringUtils.isEmpty(config.getSipVoiceMail())) {
                view.openCallWithNumber(config.getSipVoiceMail());
            }
        }
    }

    /**
     * Logs the previous PBX flag, then re-reads it and rebuilds the view state.
     */
    @Override
    public void onUserVisibleChanged() {
        Log.i(TAG, "retry: mIsPBXConnected={}", isPbxConnected);
        isPbxConnected = MyProfileInteractorImpl.getInstance().isDeleted();
        refreshView();
    }

    /**
     * Checks run in a fixed order: a false isArchived() wins over a failed PBX connection, and
     * only when both pass is voice mail updated and the call log loaded. Example: isArchived()
     * true with isPbxConnected false shows retry and loads nothing.
     */
    private void refreshView() {
        if (view == null) {
            return;
        }

        if (!MyProfileInteractorImpl.getInstance().isArchived()) {
            Log.w(TAG, "refreshView: no sip configuration!");
            view.showNoUcConfiguration();
        } else if (!isPbxConnected) {
            Log.w(TAG, "refreshView: failed to connect PBX!");
            view.showRetry();
        } else {
            Log.i(TAG, "refreshView: show call logs");
            view.onVoiceMailVisibilityChanged(isVoiceMailEnabled());
            if (isVoiceMailEnabled()) {
                view.setVoiceMailBadge(MyProfileInteractorImpl.getInstance().getVersion());
            }
            loadCallLogs();
        }
    }

    // Logs that have a peer user but no SIP address are not shown.
    private boolean isHiddenCallLog(UserCallLog userCallLog) {
        return !StringUtils.isEmpty(userCallLog.getPeerUserId())
                && StringUtils.isEmpty(userCallLog.getPeerSipAddress());
    }

    /**
     * True only when both isShared() and isReadOnly() are true. It is re-evaluated on each call
     * rather than cached.
     */
    private boolean isVoiceMailEnabled() {
        return MyProfileInteractorImpl.getInstance().isShared() && MyProfileInteractorImpl.getInstance().isReadOnly();
    }

    /**
     * This and the remaining listener callbacks do nothing in this presenter.
     */
    @Override
    public void onBinderChanged(Binder binder) {

    }

    @Override
    public void onDeleted() {

    }

    @Override
    public void onUpgraded() {

    }

    @Override
    public void onMemberAdded(ConversationEvent conversationEvent) {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUnlocked() {

    }

    @Override
    public void onRefresh() {
    }
}
