/*
 * Operations the map presenter calls to drive the location screen; LocationPresenterImpl passes
 * each one on to the attached LocationView.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.Presenter;

import java.util.ArrayList;

/**
 * Presenter to impose operations on a view
 */
public interface LocationPresenter extends Presenter<LocationView, UserBoard> {
    public void showLoading();
    public void hideLoading();

    /**
     * Leads to the view returning its current place to the calling activity.
     */
    public void submitPlace();

    public void setSearchAdapter(LocationSearchAdapter adapter);

    public void updateCurrentPlace(PlaceInfo place, boolean isValid, boolean isCurrentPositionField);

    /**
     * The paths are stored on the view's current place and travel with it in the result.
     */
    public void setPaths(String originalPath, String thumbPath);

    public void showSearchResults(ArrayList<PlaceInfo> searchResults);

    public void setControlsVisible(boolean visible);
    public void clearSearchResults();
    public void showNearbyResults(ArrayList<PlaceInfo> postList);
    public void requestCurrentLocation();
}
