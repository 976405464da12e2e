/*
 * Links one Call to a CallView. It listens on EventBus for UPDATE events about that call and
 * forwards their status to the view, and asks the SDK to reject the call on request.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CallPresenterImpl implements CallPresenter {

    private final static String logTag = "b";

    static String getLogTag() {
        return logTag;
    }

    private Call call;
    private CallView view;

    @Override
    public void attachData(Call call) {
        // Registers with EventBus. release must be called to unregister, and a second attachData
        // without release makes EventBus refuse the duplicate registration.
        this.call = call;
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void release() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Events for other calls and INCOMING events are ignored, and
     * updates that arrive before attachView or after detachView are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallListEvent event) {
        CallManager.CallEventType type = event.getType();

        if (type == CallManager.CallEventType.UPDATE && event.getCall().equals(call)) {
            Log.i(logTag, "onCallUpdated");
            if (view != null)
                view.onCallStateChanged(event.getCall().getStatus());
        }
    }

    @Override
    public void attachView(CallView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void rejectCall() {
        // Success only logs, so the screen then closes through a later status update. On error the
        // view is dismissed directly.
        com.belrazo.sdk2.calls.impl.CallManager.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(getLogTag(), "rejectCall: completed");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(getLogTag(), "rejectCall: errorCode={}, errorMsg={}", errCode, errMsg);
                if (view != null) {
                    view.dismiss();
                }
            }
        });
    }
}
