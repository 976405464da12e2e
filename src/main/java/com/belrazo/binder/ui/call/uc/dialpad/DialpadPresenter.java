/*
 * Presenter contract for the dialpad: searches contacts by keyword and places a call to a number,
 * reporting through callbacks and DialpadCallView.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.service.ApiCallbacks.Callback;
import com.belrazo.binder.model.vo.EntityState;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface DialpadPresenter extends Presenter<DialpadCallView, Void> {
    void searchContacts(String keyword, Callback<List<EntityState>> cb);

    void makeCall(String callee, Callback<Void> cb);
}
