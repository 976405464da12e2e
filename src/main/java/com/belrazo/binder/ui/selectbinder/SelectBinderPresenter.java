/*
 * Operations the binder picker asks of its presenter: load the binder list, forward a chosen
 * binder, and create a new one.
 */
package com.belrazo.binder.ui.selectbinder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

public interface SelectBinderPresenter extends Presenter<SelectBinderView, Void> {
    void loadBinders();

    void openBinderAction(UserBoard b, Bundle args);

    void createBinder(String name);
}
