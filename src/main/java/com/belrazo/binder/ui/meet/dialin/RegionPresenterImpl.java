/*
 * Presenter for the region picker: on attach it gives the view the phone numbers held by
 * MeetManager, and it holds no other state.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.meet.MeetManager;

public class RegionPresenterImpl implements RegionPresenter {

    private static final String EMPTY = "";

    private RegionView view;

    @Override
    public void attachView(RegionView view) {
        this.view = view;
        // The list is pushed once per attach, so each new view gets the current numbers.
        this.view.showRegions(MeetManager.getInstance().getPhoneNumbers());
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachData(Void data) {
    }

    @Override
    public void release() {
    }
}
