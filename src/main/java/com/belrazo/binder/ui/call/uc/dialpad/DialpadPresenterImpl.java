/*
 * Delegates contact search to CallManager and places PBX audio calls through MeetManager,
 * reporting to the attached DialpadCallView. makeCall shows progress, looks up a Member by the
 * number, and starts the call with or without that member as the callee. On success the session is
 * stored in the uc CallManager. Success and failure both hide progress. attachView must come
 * before makeCall, and detachView clears the view so later callbacks skip the UI.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.ui.call.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;

import java.util.List;

public class DialpadPresenterImpl implements DialpadPresenter {
    private static final String TAG = "d";
    private DialpadCallView view;

    @Override
    public void attachData(Void data) {

    }

    @Override
    public void attachView(DialpadCallView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {

    }

    @Override
    public void searchContacts(String keyword, Callback<List<EntityState>> cb) {
        CallManager.getInstance().searchContacts(keyword, cb);
    }

    @Override
    public void makeCall(final String number, Callback<Void> cb) {
        Log.i(TAG, "makeCall(), number={}", number);


        // With no attached view the call is never placed, so no session starts.
        if (view == null)
            return;

        if (view != null) {
            view.showProgress();
        }

        // Null when no member has this phone number, and it is passed to isSameNumber as is.
        final Member contact = CallManager.getInstance().getMemberByPhone(number);
        boolean sameNumber = com.belrazo.sdk2.calls.impl.CallManager.getInstance().isSameNumber(number,  contact);
        // When isSameNumber is true, the call starts with no callee object and onCallStarted
        // reports a null member. Otherwise any member found is wrapped in UserImpl and reported.
        if (sameNumber) {
            MeetManager.getInstance().startPBXCall(null, number, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall session) {
                    handleSession(session);
                }

                public void handleSession(AudioCall session) {
                    // The session is stored before the view check, so it is kept even if the view
                    // detached while the call was starting.
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setMeetSession(session);
                    if (view != null) {
                        view.onCallStarted(null, number);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Progress is hidden on failure as well, so while the view stays attached the
                    // spinner from makeCall is always dismissed.
                    if (view != null) {
                        view.onCallFailed();
                        view.hideProgress();
                    }
                }
            });
        } else {
            UserImpl calleeImpl = contact != null ? new UserImpl(contact) : null;
            MeetManager.getInstance().startPBXCall(calleeImpl, number, new ApiCallback<AudioCall>() {
                @Override
                public void onCompleted(AudioCall session) {
                    handleSession(session);
                }

                public void handleSession(AudioCall session) {
                    com.belrazo.binder.ui.call.uc.CallManager.getInstance().setMeetSession(session);
                    if (view != null) {
                        view.onCallStarted(contact, number);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.onCallFailed();
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
