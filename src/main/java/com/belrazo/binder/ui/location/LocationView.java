/*
 * Callbacks the location presenter uses to update the picker screen: result lists, the current
 * place and its label, progress, control visibility and returning the chosen place.
 * LocationFragment implements it.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.ProgressView;

import java.util.ArrayList;

/**
 * View of the location picker screen
 */
public interface LocationView extends ProgressView {
    // update controls
    public void setSearchAdapter(LocationSearchAdapter adapter);
    public void updateCurrentPlace(PlaceInfo place, boolean isValid, boolean isCurrentPositionField);
    public void setPaths(String originalPath, String thumbPath);
    public void showSearchResults(ArrayList<PlaceInfo> searchResults);
    public void clearSearchResults();
    public void showNearbyResults(ArrayList<PlaceInfo> postList);
    public void setMapControlsVisible(boolean visible);
    public void updateAddress();
    public void sendSelectedPlace();
}
