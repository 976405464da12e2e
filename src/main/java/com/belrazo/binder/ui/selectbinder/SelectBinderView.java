/*
 * Callbacks the binder-picker presenter uses to hand over loaded binders, a newly created binder,
 * or a creation error.
 */
package com.belrazo.binder.ui.selectbinder;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.ProgressView;

import java.util.Collection;

public interface SelectBinderView extends ProgressView {
    public void showError(int errorCode, String errorMessage);

    void showBinders(Collection<UserBoard> list);

    void onBinderCreated(UserBoard userBinder);
}
