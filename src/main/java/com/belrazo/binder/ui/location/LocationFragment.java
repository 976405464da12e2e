/*
 * Location picker screen: shows a map area, an address label, a result list and a search field,
 * and returns the chosen place to the calling activity. Map rendering, location lookup and
 * searching are delegated to a LocationPickerPresenter taken from SdkDelegate's callback holder.
 * That presenter is bound to a LocationPresenterImpl, which relays its results back into this
 * fragment through the LocationView methods. Lifecycle callbacks and activity results are
 * forwarded to the map presenter, and every such call is skipped when no callback holder exists.
 * Search mode, entered by tapping the search field, hides the action bar and map and swaps the
 * list's adapter.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.LocationPickerProvider;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.contract.LocationPickerPresenter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationFragment extends PresenterFragment<LocationPresenter> implements LocationView,
        View.OnClickListener, BaseActivity.BackPressListener, ActionBarProvider {
    /**
     * Log tag for the list click debug message.
     */
    private static final String TAG = "b";

    private ActionBarView actionBar;

    private RelativeLayout mapLayout;

    /**
     * Shown beside the address label for the device's own position; pinDrawable is shown for any
     * other selected place.
     */
    private Drawable currentPositionDrawable;
    public Drawable pinDrawable;

    public AutoCompleteTextView searchInput;

    /**
     * nearbyAdapter fills the list in search mode and searchAdapter outside it; setSearchMode
     * swaps which one poiList shows.
     */
    public PlaceAdapter nearbyAdapter;
    private PlaceAdapter searchAdapter;
    private ListView poiList;

    private ImageButton myLocationButton;

    /**
     * Null when SdkDelegate has no callback holder; every map call below is guarded for that case.
     */
    private LocationPickerPresenter mapPresenter; // map view presenter

    /**
     * Current selection; it starts as an empty PlaceInfo so updateAddress, setPaths and
     * sendSelectedPlace have an object before anything is picked, and is replaced by list clicks
     * and updateCurrentPlace.
     */
    public PlaceInfo place = new PlaceInfo();

    public ProgressBar progressBar;
    public TextView addressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the map presenter can be bound to it right
        // away; the view is attached at the end of onViewCreated.
        presenter = new LocationPresenterImpl();
        // attachData in LocationPresenterImpl ignores its argument, so null is passed.
        presenter.attachData((UserBoard) null);

        LocationPickerProvider callbackHolder = SdkDelegate.getInstance().getCallbackHolder();
        if(callbackHolder != null) {
            mapPresenter = callbackHolder.getProvider();
            // Binding comes before onCreate so the map presenter can report back through the
            // presenter from its first callback.
            mapPresenter.bindPresenter(presenter);
            mapPresenter.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        if(mapPresenter != null)
            mapPresenter.onAttach(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The map presenter pauses with the fragment (its map and location updates) and resumes
        // in onAttach from onResume.
        if(mapPresenter != null)
            mapPresenter.addLocation(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        if(mapPresenter != null)
            mapPresenter.updateLocation(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(mapPresenter != null)
            mapPresenter.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map presenter sets up its own parts of the inflated layout before this fragment
        // wires the remaining widgets.
        if(mapPresenter != null)
            mapPresenter.onViewCreated(this, view, savedInstanceState);

        currentPositionDrawable = getResources().getDrawable(R.drawable.location_current_position);
        // setCompoundDrawables draws a drawable at its bounds, so both icons get bounds of their
        // minimum size here before any label update uses them.
        currentPositionDrawable.setBounds(0, 0, currentPositionDrawable.getMinimumWidth(), currentPositionDrawable.getMinimumHeight());

        pinDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        pinDrawable.setBounds(0, 0, pinDrawable.getMinimumWidth(), pinDrawable.getMinimumHeight());

        addressText = (TextView) view.findViewById(R.id.tv_map_select_address);
        addressText.setText(getString(R.string.current_location));
        mapLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);

        searchInput = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        searchInput.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; it is consumed even for an empty
                // query, which just hides the progress bar, and other actions return false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchPlaces(keyword);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, by the user or by setSearchMode(false), hides any search
                // progress.
                if (s.toString().length() == 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        searchInput.setOnItemClickListener(poiItemClickListener);

        nearbyAdapter = new PlaceAdapter(getActivity());
        poiList = (ListView) view.findViewById(R.id.map_poi_list);
        progressBar = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        searchAdapter = new PlaceAdapter(getActivity());
        // The list starts outside search mode, so it shows searchAdapter.
        poiList.setAdapter(searchAdapter);

        poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick position:" + position);

                if(mapPresenter != null)
                    mapPresenter.clearSearch();

                // the action bar is hidden while the search field is active
                if (actionBar.isShown()) {
                    // In this branch poiList holds searchAdapter, so position indexes it; the row
                    // is highlighted through selectedPosition before the place is sent to the map
                    // presenter.
                    searchAdapter.selectedPosition = position;
                    searchAdapter.notifyDataSetChanged();
                    place = searchAdapter.getItem(position);
                    selectPlace(place);
                    updateAddress();
                } else {
                    // In search mode poiList holds nearbyAdapter; the address is trimmed before
                    // display, and search mode is left after the selection.
                    place = nearbyAdapter.getItem(position);
                    place.setAddress(place.getAddress().trim());

                    selectPlace(place);
                    updateAddress();
                    setSearchMode(false);
                }
            }
        });


        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the label to the current-position text and icon at once, before the map
                // presenter reports a place.
                addressText.setText(getString(R.string.current_location));
                addressText.setCompoundDrawables(currentPositionDrawable, null, null, null);
                requestCurrentLocation();
            }
        });

        // Attached last so view callbacks from the presenter find every widget already looked up.
        if(presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(mapPresenter != null)
            mapPresenter.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Tapping the search field enters search mode.
        if (view.getId() == R.id.et_map_search) {
            setSearchMode(true);
        }
    }

    @Override
    public void setMapControlsVisible(boolean visible) {
        if (visible) {
            poiList.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            poiList.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isLandscapeMode) {
        return new ActionBarConfig() {
            @Override
            public void configure(final ActionBarView actionBar) {
                LocationFragment.this.actionBar = actionBar;
                // TextUtils.isEmpty(null) is true, so the title is always the Location string.
                String title = TextUtils.isEmpty(null) ? getString(R.string.Location) : null;
                actionBar.showRightTextButton(R.string.Send);
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.setTitle(title);
                actionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Cancel finishes the activity without a result; Send hands over to
                        // onDoneClicked.
                        if (id == R.id.btn_left_text) {
                            NavigationUtils.finishActivity(getActivity());
                            return;
                        }

                        if (id == R.id.btn_right_text) {
                            onDoneClicked();
                            return;
                        }
                    }
                });
            }
        };
    }

    @Override
    public void showSearchResults(ArrayList<PlaceInfo> searchResults) {
        if (searchAdapter == null) return;
        // Each new result set resets the highlighted row to the first entry.
        searchAdapter.selectedPosition = 0;
        searchAdapter.clear();
        searchAdapter.addAll(searchResults);
    }

    @Override
    public void clearSearchResults() {
        if (searchAdapter == null) return;
        searchAdapter.selectedPosition = 0;
        searchAdapter.clear();
    }

    public void selectPlace(PlaceInfo place) {
        if(mapPresenter != null)
            mapPresenter.selectLocation(place);
    }

    public void requestCurrentLocation() {
        if(mapPresenter != null)
            mapPresenter.showLocations();
    }

    public void searchPlaces(final String query) {
        if(mapPresenter != null)
            mapPresenter.search(query);
    }

    private void onDoneClicked() {
        confirmSelection();
    }

    /**
     * Send does not return the place directly: the map presenter's refresh is called, and the
     * place goes back only when sendSelectedPlace runs, which presenter.submitPlace reaches.
     */
    public void confirmSelection() {
        if(mapPresenter != null)
            mapPresenter.refresh();
    }

    public void returnPlace(PlaceInfo place) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the PlaceInfo from the "place" extra, including any paths set by
        // setPaths.
        bundle.putSerializable("place", place);
        intent.putExtras(bundle);
        // Sets RESULT_OK with the intent and finishes the hosting activity.
        NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onBackPressed() {
        // A hidden map layout means search mode is on; back then leaves search mode and is
        // consumed, otherwise false lets the activity handle it.
        if (!mapLayout.isShown()) {
            setSearchMode(false);
            return true;
        }
        return false;
    }

    public void setSearchMode(boolean onSearchMode) {
        // actionBar is only set once getActionBarConfig's configure has run, hence its null check;
        // poiList, progressBar and searchInput are used unchecked, so onViewCreated must have run
        // first.
        if (onSearchMode) {
            if(actionBar != null)
                actionBar.setVisibility(View.GONE);

            if(mapLayout != null)
                mapLayout.setVisibility(View.GONE);

            poiList.setAdapter(nearbyAdapter);
            progressBar.setVisibility(View.GONE);
        } else {
            if(actionBar != null)
                actionBar.setVisibility(View.VISIBLE);

            if(mapLayout != null)
                mapLayout.setVisibility(View.VISIBLE);

            poiList.setAdapter(searchAdapter);
            // Clearing the text also triggers afterTextChanged, which hides the progress bar; the
            // nearby list is emptied so the next search starts blank.
            searchInput.setText("");
            AppUtils.hideKeyboard(getActivity(), searchInput);
            nearbyAdapter.clear();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called when an entry of the search field's suggestion list is clicked.
     */
    public void selectPoiAt(int position) {
        // The clicked position goes to the map presenter, then the label is refreshed from the
        // current place and search mode ends.
        if(mapPresenter != null)
            mapPresenter.removeLocation(position);
        updateAddress();
        setSearchMode(false);
    }

    @Override
    public void updateCurrentPlace(PlaceInfo place, boolean isValid, boolean isCurrentPositionField) {
        this.place = place;
        // place is stored even when isValid is false; only the label and icon stay unchanged then.
        if (isValid) {
            if (isCurrentPositionField) {
                showCurrentLocationLabel();
            } else {
                showThisLocationLabel();
            }
        }
    }

    public void updateAddress() {
        addressText.setCompoundDrawables(pinDrawable, null, null, null);
        // Title wins over address, and whitespace-only values count as empty: a title of "  " with
        // address "Main St" shows "Main St", and both blank show the this-location string.
        if (!TextUtils.isEmpty(this.place.getTitle()) && !TextUtils.isEmpty(this.place.getTitle().trim())) {
            addressText.setText(this.place.getTitle());
        } else if (!TextUtils.isEmpty(this.place.getAddress()) && !TextUtils.isEmpty(this.place.getAddress().trim())) {
            addressText.setText(this.place.getAddress());
        } else {
            addressText.setText(getString(R.string.this_location));
        }
    }

    public void showCurrentLocationLabel() {
        if (addressText != null) {
            addressText.setText(getString(R.string.current_location));
            addressText.setCompoundDrawables(currentPositionDrawable, null, null, null);
        }
    }

    public void showThisLocationLabel() {
        if (addressText != null) {
            addressText.setText(getString(R.string.this_location));
            addressText.setCompoundDrawables(pinDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPaths(String originalPath, String thumbPath) {
        if(place != null)
        {
            place.setOriginalPath(originalPath);
            place.setThumbnailPath(thumbPath);
        }
    }

    @Override
    public void sendSelectedPlace() {
        if (place != null) {
            returnPlace(place);
        }
    }

    @Override
    public void setSearchAdapter(LocationSearchAdapter adapter) {
        // Installs the map presenter's suggestion adapter into the search field; a null adapter or
        // a missing field leaves the old one in place.
        if(searchInput != null && adapter != null)
            searchInput.setAdapter(adapter);
    }

    @Override
    public void showNearbyResults(ArrayList<PlaceInfo> searchResults) {
        // Unlike showSearchResults, a null list is ignored here and the current nearby results
        // stay.
        if(nearbyAdapter != null && searchResults != null) {
            nearbyAdapter.clear();
            nearbyAdapter.addAll(searchResults);
        }
    }

    /**
     * Initialized with the instance, so it already exists when onViewCreated registers it for the
     * search field's suggestions.
     */
    private AdapterView.OnItemClickListener poiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectPoiAt(position);
        }
    };
}
