/*
 * Relays every LocationPresenter call to the attached LocationView, doing nothing while no view is
 * attached. It holds no state of its own besides the view, and attachData ignores its argument, so
 * the map presenter drives all data through the view. Most methods map to the like-named view
 * method, with the exceptions noted below.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.BasePresenter;

import java.util.ArrayList;

public class LocationPresenterImpl extends BasePresenter<LocationView, UserBoard> implements LocationPresenter {
    private static final String TAG = "d";

    public void attachData(UserBoard item) {
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void attachView(LocationView view) {
        super.attachView(view);
        // Sets the view field that each method checks, so calls made before attachView are
        // dropped.
        this.view = view;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        if(view != null) {
            // Maps onto setMapControlsVisible, which shows or hides the result list and the
            // my-location button.
            view.setMapControlsVisible(visible);
        }
    }

    @Override
    public void updateCurrentPlace(PlaceInfo place, boolean isValid, boolean isCurrentPositionField) {
        if (view != null) {
            view.updateCurrentPlace(place, isValid, isCurrentPositionField);
        }
    }

    @Override
    public void showSearchResults(ArrayList<PlaceInfo> searchResults) {
        if (view != null) {
            view.showSearchResults(searchResults);
        }
    }

    @Override
    public void showLoading() {
        if(view != null) {
            view.showProgress();
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            view.hideProgress();
        }
    }

    @Override
    public void setPaths(String originalPath, String thumbPath) {
        if (view != null) {
            view.setPaths(originalPath, thumbPath);
        }
    }

    @Override
    public void submitPlace() {
        if (view != null) {
            view.sendSelectedPlace();
        }
    }

    @Override
    public void setSearchAdapter(LocationSearchAdapter adapter) {
        if (view != null) {
            view.setSearchAdapter(adapter);
        }
    }

    @Override
    public void showNearbyResults(ArrayList<PlaceInfo> postList) {
        if (view != null) {
            view.showNearbyResults(postList);
        }
    }

    @Override
    public void clearSearchResults() {
        if(view != null) {
            // Refreshes the address label from the view's current place; the result list itself is
            // left as it is.
            view.updateAddress();
        }
    }

    @Override
    public void requestCurrentLocation() {
        if(view != null) {
            // Empties the search results list and resets its highlighted row; no location request
            // is made here.
            view.clearSearchResults();
        }
    }


}
