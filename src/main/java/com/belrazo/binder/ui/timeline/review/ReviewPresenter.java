/*
 * Review-screen presenter that can also send the invites.
 */
package com.belrazo.binder.ui.timeline.review;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

public interface ReviewPresenter extends Presenter<ReviewView, InviteesVO> {

    void createBinder();
}
