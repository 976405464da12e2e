package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Abstraction for the ring presenter.
 */
public interface RingPresenterView extends Presenter<RingView, UserBoard> {
    /**
     * Starts joining the meet of the given binder; the outcome reaches the view through RingView
     * callbacks.
     */
    void checkJoin(String binderId);
    void declineBinder();
}
