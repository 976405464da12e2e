/*
 * Presenter contract for the dial-in screen, given a saved location/number array.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.Presenter;

public interface DialInPresenter extends Presenter<DialInView, String[]> {

    void dial(String phoneNumber);
}
