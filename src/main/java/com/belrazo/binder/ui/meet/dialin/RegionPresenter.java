/*
 * Presenter contract for the region picker, which takes no data.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.Presenter;

public interface RegionPresenter extends Presenter<RegionView, Void> {
}
