/*
 * Presenter contract for the plan screen, adding nothing to the base lifecycle.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;

public interface YourPlanPresenter extends Presenter<YourPlanView, Void>{

}
