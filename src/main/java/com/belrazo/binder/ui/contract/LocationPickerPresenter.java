/*
 * Presenter contract for a location picker, bound to LocationPresenter and LocationFragment
 * through FragmentCallbacks. It lists, searches, refreshes and selects places, and adds, updates
 * or removes location fragments; a picked place arrives asynchronously through an ApiCallbacks
 * callback.
 */
package com.belrazo.binder.ui.contract;

import android.content.Context;

import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.base.FragmentCallbacks;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.PlaceInfo;

public interface LocationPickerPresenter extends FragmentCallbacks<LocationPresenter, LocationFragment> {
	void showLocations();
	/**
	 * The picked PlaceInfo is delivered through the callback, not returned.
	 */
	void pickLocation(Context context, ApiCallbacks.Callback<PlaceInfo> callback);
	void selectLocation(PlaceInfo place);
	void search(String address);
	void clearSearch();
	void refresh();
	void removeLocation(int resId);
	void addLocation(LocationFragment fragment);
	void updateLocation(LocationFragment fragment);
}
