/*
 * Runs a Google Map place picker inside a fragment, plus a one-shot current-location lookup.
 * onCreate stores the fragment and context. onViewCreated inflates the map stub, requests the map
 * and connects a GoogleApiClient; onMapReady and onConnected then arrive separately, and if
 * onConnected comes first its camera move finds no map and is skipped. Camera changes,
 * autocomplete picks and searches all write into the shared locationModel, while autoUpdate,
 * locationFixed and pendingCameraMoves decide whether a camera change blanks the shown place,
 * starts reverse geocoding or is ignored. AsyncTasks fetch JSON from Google web services and hand
 * parsed PlaceInfo results back through the LocationPresenter callback.
 */
package com.belrazo.binder.ui.location.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.contract.LocationPickerPresenter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.LocationSearchAdapter;
import com.belrazo.binder.ui.location.PlaceInfo;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is registered as the connection, location, camera and map-ready listener by initMap
 * and onMapReady; pickLocation registers its own anonymous listeners instead.
 */
public class LocationMapPresenter implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnCameraChangeListener,
        OnMapReadyCallback, LocationPickerPresenter {
    private static final String TAG = "c";
    /**
     * Shared by both onConnected paths: updates every 5000 ms, at most every 16 ms. The registered
     * listeners ignore delivered locations, so every position used here comes from
     * getLastLocation.
     */
    private static final LocationRequest LOCATION_REQUEST =
            LocationRequest.create().setInterval(5000L).setFastestInterval(16L).setPriority(100);

    private com.google.android.gms.maps.GoogleMap googleMap;
    private GoogleApiClient apiClient;
    private BitmapDescriptor pinIcon = null;
    /**
     * Set when the code moves the camera to a known fix (onConnected, showLocations). The next
     * accepted camera change then starts a reverse geocode even if autoUpdate is false, and clears
     * this flag.
     */
    private boolean locationFixed = false;
    /**
     * False marks the next camera change as caused by the code, so the shown place is not blanked;
     * onCameraChange sets it back to true afterwards.
     */
    public boolean autoUpdate = true;
    /**
     * Initial autocomplete bounds; onConnected replaces them with a box one degree around the fix.
     */
    private LatLngBounds bounds = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    /**
     * Raised by clearSearch. The next camera change, seeing a count above zero, resets it to 0 and
     * skips all model updates, so several clearSearch calls are absorbed by a single change.
     */
    public int pendingCameraMoves = 0;
    private com.google.android.gms.maps.model.LatLng lastLatLng = null;
    /**
     * Null until initMap runs; onAttach hands it to the callback only once it exists.
     */
    public LocationSearchAdapter autoCompleteAdapter;
    private Fragment fragment;
    private Context context;
    /**
     * May be null; every use checks it first.
     */
    private LocationPresenter callback;
    private GeoDataClient geoDataClient;

    /**
     * A single PlaceInfo is shared by the UI callbacks and the tasks. Background tasks read its
     * coordinates on their own thread.
     */
    PlaceInfo locationModel = new PlaceInfo();
    private final String apiKeyFirstPart = "YOUR_API_KEY_PART_1";
    private final String apiKeySecondPart = "YOUR_API_KEY_PART_2";

    /**
     * Updates are removed only while the client is connected, but it is disconnected in either
     * case; the fragment reference is then dropped.
     */
    @Override
    public void onDestroy(LocationFragment fragment) {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        detachFragment(fragment);
    }

    @Override
    public void bindPresenter(LocationPresenter callback) {
        this.callback = callback;
    }

    /**
     * Must run before onViewCreated, because initMap uses both the fragment and the context stored
     * here.
     */
    @Override
    public void onCreate(LocationFragment locationFragment, Bundle savedInstanceState) {
        this.fragment = locationFragment;
        context = this.fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment locationFragment, View view, Bundle savedInstanceState) {
        // A ViewStub can be inflated only once, so this path runs once per view hierarchy.
        ViewStub stub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_google_map_view);
        View inflated = stub.inflate();

        initMap(inflated);
    }

    private void initMap(View inflated) {
        Log.d(TAG, "initMap");

        // An existing SupportMapFragment in the child manager is reused, so no second map is added
        // to R.id.map; otherwise a new one is created and committed there.
        SupportMapFragment gmap = (SupportMapFragment) fragment.getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (gmap == null) {
            gmap = SupportMapFragment.newInstance();
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.map, gmap).commit();
        }
        // onMapReady arrives later; until then googleMap stays null and camera calls are skipped.
        gmap.getMapAsync(this);

        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // onConnected or onConnectionFailed follows this asynchronously.
        apiClient.connect();

        geoDataClient = Places.getGeoDataClient(context);
        // The concrete type matters: onConnected casts the adapter back to
        // PlaceAutoCompleteAdapter to update its bounds.
        autoCompleteAdapter = new PlaceAutoCompleteAdapter(context, android.R.layout.simple_list_item_1, geoDataClient, bounds, null);
    }

    /**
     * Does nothing unless a callback is bound and initMap has already built the adapter.
     */
    @Override
    public void onAttach(LocationFragment locationFragment) {
        if (this.callback != null && autoCompleteAdapter != null) {
            callback.setSearchAdapter(autoCompleteAdapter);
        }
    }

    /**
     * Requires apiClient to have been built by initMap or pickLocation; with no client, this
     * throws NullPointerException.
     */
    @Override
    public void addLocation(LocationFragment locationFragment) {
        apiClient.disconnect();
    }

    /**
     * Only clears the fragment reference; initMap cannot run after this.
     */
    public void detachFragment(LocationFragment messageFragment) {
        fragment = null;
    }

    /**
     * Shows the controls, then configures the map; pinIcon is set before googleMap, and
     * onCameraChange draws a marker only once both exist. Enabling the my-location layer requires
     * the app to hold location permission.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Log.d(TAG, "onMapReady");
        if (this.callback != null) {
            callback.setControlsVisible(true);
        }
        // Map is ready to be used.
        MapsInitializer.initialize(context);
        // Created after MapsInitializer.initialize, which the descriptor factory needs before use.
        pinIcon = BitmapDescriptorFactory
                .fromResource(R.drawable.location_pin);
        map.setMyLocationEnabled(true);
        map.setOnCameraChangeListener(this);
        googleMap = map;
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // The built-in buttons are hidden; recentering goes through showLocations instead.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Passes locationFixed as it stands, so callers that change the flag before calling this
     * change what the presenter is told.
     */
    private void showLocation(boolean replace) {
        if (this.callback != null) {
            callback.updateCurrentPlace(locationModel, replace, this.locationFixed);
        }
    }

    /**
     * Starts updates, then reads the last fix once. A null fix returns early, leaving
     * locationFixed false and the bounds unchanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                LOCATION_REQUEST, this);
        if (apiClient.isConnected()) {
            Location mCurLocation = LocationServices.FusedLocationApi
                    .getLastLocation(apiClient);

            if (mCurLocation == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }

            double curLat = mCurLocation.getLatitude();
            double curLong = mCurLocation.getLongitude();
            locationModel.setLatitude(curLat);
            locationModel.setLongitude(curLong);

            lastLatLng = new LatLng(curLat, curLong);

            // With locationFixed true and autoUpdate false, the camera change caused by animateTo
            // keeps the shown place, starts a reverse geocode, and then resets both flags.
            this.locationFixed = true;
            this.autoUpdate = false;
            animateTo(lastLatLng);

            Log.d(TAG, "latitude:" + curLat + "-longitude:" + curLong);
            showLocation(true);
            // A fix at 10.0, 20.0 gives southwest 9.0, 19.0 and northeast 11.0, 21.0, a box two
            // degrees wide in each direction.
            bounds = new LatLngBounds(new LatLng(curLat - 1, curLong - 1), new LatLng(curLat + 1, curLong + 1));
            ((PlaceAutoCompleteAdapter) autoCompleteAdapter).setBounds(bounds);
        } else {
            Log.w(TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Main handler for both user drags and code-driven moves; the three flags choose which steps
     * run.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        double lat = cameraPosition.target.latitude;
        double lng = cameraPosition.target.longitude;
        Log.d(TAG, "onCameraChange latitude:" + lat + "-longitude:" + lng);
        // Any target with exactly zero latitude or longitude is skipped entirely: no marker, no
        // model change, no search.
        if (lat == 0 || lng == 0) {
            return;
        }

        // clear() removes every marker before the single pin is redrawn at the camera center.
        if (googleMap != null && pinIcon != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(this.pinIcon));
        }
        // Example: one clearSearch gives count 1 and autoUpdate false; the next change resets the
        // count to 0 and autoUpdate to true, and returns without touching the model, geocoding or
        // searching.
        if (this.pendingCameraMoves > 0) {
            this.pendingCameraMoves = 0;
            this.autoUpdate = true;
            return;
        } else {
            // The model takes the camera coordinates even when autoUpdate is false.
            locationModel.setLatitude(lat);
            locationModel.setLongitude(lng);
            // A user-driven change blanks title and address at once, so only coordinates show
            // until the geocode result arrives.
            if (this.autoUpdate) {
                locationModel.setAddress("");
                locationModel.setTitle("");
                showLocation(true);
            }
            // After an autocomplete pick, removeLocation has set autoUpdate false, so unless
            // locationFixed is set no geocode runs and the fetched name and address survive.
            if (this.locationFixed || this.autoUpdate) {
                // Created after the model update above, because the task copies the model's
                // coordinates when it is constructed.
                new ReverseGeocodeTask(context).execute();
                this.locationFixed = false;
            }
            // The next change counts as user-driven unless code clears this again.
            this.autoUpdate = true;
            // Every change not absorbed by pendingCameraMoves starts a fresh nearby-places search
            // at the new center.
            nearbySearch(lat, lng);
        }
    }

    /**
     * Animates back to the last fix with the same flags as onConnected, so the resulting change
     * keeps the place and reverse geocodes it. Does nothing if the map is not ready or there is no
     * fix.
     */
    @Override
    public void showLocations() {
        if (googleMap != null && lastLatLng != null) {
            this.autoUpdate = false;
            this.locationFixed = true;
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(lastLatLng), null);
        }
    }

    @Override
    public void clearSearch() {
        // Each call adds one, but a single camera change resets the count to zero.
        this.pendingCameraMoves = this.pendingCameraMoves + 1;
        this.autoUpdate = false;
    }

    /**
     * The snapshot is taken only from the map-loaded callback. It is saved as a full-quality PNG
     * such as Location_<millis>.png in the cache directory, plus a thumbnail from ImageUtils. Both
     * paths are passed to the callback before submitPlace, so submitPlace can use them.
     */
    @Override
    public void refresh() {
        if (googleMap == null) {
            return;
        }

        GoogleMap.SnapshotReadyCallback snapshotCallback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(TAG, "GoogleMap onMapScreenShot");
                String cachePath = context.getCacheDir().getPath();
                String fileName = "Location_" + String.valueOf(System.currentTimeMillis());
                File cacheFile = new File(cachePath, fileName + ".png");
                ImageUtils.saveBitmap(bitmap, cacheFile, 100);
                String thumbPath = ImageUtils.saveBitmapToDir(cachePath, bitmap);
                if (callback != null) {
                    callback.setPaths(cacheFile.getPath(), thumbPath);
                    callback.submitPlace();
                }
            }
        };

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.snapshot(snapshotCallback);
            }
        });
    }

    /**
     * Shown by search and nearbySearch; both tasks hide it when they post their results.
     */
    public void showProgress() {
        if (this.callback != null) {
            callback.showLoading();
        }
    }

    public void hideProgress() {
        if (this.callback != null) {
            callback.hideLoading();
        }
    }

    /**
     * Looks up the suggestion at index and requests its place details; the result arrives in
     * placeDetailsCallback. autoUpdate is cleared first, so the camera move that follows does not
     * blank the fetched name.
     */
    @Override
    public void removeLocation(int index) {
        this.autoUpdate = false;
        LocationSearchAdapter.Suggestion item = autoCompleteAdapter.getSuggestion(index);
        // The place id is taken from the suggestion's title; String.valueOf turns a null title
        // into the text "null".
        final String placeId = String.valueOf(item.title);
        Log.i(TAG, "Autocomplete item selected: " + item.description);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
        Task<PlaceBufferResponse> placeResult = geoDataClient.getPlaceById(placeId);
        placeResult.addOnCompleteListener(placeDetailsCallback);

        Log.i(TAG, "Called getPlaceById to get Place details for " + item.title);
    }

    /**
     * Handles place details for a chosen suggestion. Only the first place in the buffer is used,
     * and the buffer, whenever one was returned, is released.
     */
    private OnCompleteListener<PlaceBufferResponse> placeDetailsCallback = new OnCompleteListener<PlaceBufferResponse>() {
        // On success, the first place's name, address and coordinates replace the model's. The
        // camera is then animated there and the search results are cleared.
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            PlaceBufferResponse places = task.isSuccessful() ? task.getResult() : null;

            if (!task.isSuccessful()) {
                Log.e(TAG, "Place query did not complete. Error: " + task.getException());
                if (places != null) {
                    places.release();
                }
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            locationModel.setTitle(place.getName().toString());
            locationModel.setAddress(place.getAddress().toString());
            locationModel.setLatitude(place.getLatLng().latitude);
            locationModel.setLongitude(place.getLatLng().longitude);
            // selectLocation triggers a camera change with autoUpdate false, which keeps this
            // title and address and starts a nearby search.
            showLocation(false);
            selectLocation(locationModel);
            if (callback != null) {
                callback.clearSearchResults();
            }

            Log.i(TAG, "Place details received: " + place.getName());

            // Released only after every field has been copied into locationModel, because place is
            // read from this buffer.
            places.release();
        }
    };

    /**
     * Results go to callback.showNearbyResults, unlike the camera-driven search, which uses
     * showSearchResults.
     */
    @Override
    public void search(String constraint) {
        showProgress();
        new NearbySearchTask(context).execute(constraint);

    }

    /**
     * Overwrites the context and apiClient fields, so a later onDestroy or addLocation acts on
     * this client. Connection failure, a missing fix or a lost connection each report error code 0
     * with the same message. Success returns a PlaceInfo holding only coordinates and an image
     * path.
     */
    @Override
    public void pickLocation(Context context, final ApiCallbacks.Callback<PlaceInfo> callback) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(this.context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        Log.d(TAG, "onConnected");

                        final LocationListener updatesListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {

                                    }
                                };
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                                LOCATION_REQUEST, updatesListener);
                        if (apiClient.isConnected()) {
                            Location mCurLocation = LocationServices.FusedLocationApi
                                    .getLastLocation(apiClient);
                            // The fix is read once, then updates are removed and the client is
                            // disconnected at once, so the lookup never stays active.
                            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, updatesListener);
                            apiClient.disconnect();

                            if (mCurLocation == null) {
                                Log.e(TAG, "mGoogleApiClient location is null");
                                callback.onError(0, "Can not get current location.");
                                return;
                            }
                            final PlaceInfo place = new PlaceInfo();
                            place.setLatitude(mCurLocation.getLatitude());
                            place.setLongitude(mCurLocation.getLongitude());
                            String imageUrl = "";
                            try {
                                // The key comes from the manifest meta-data entry
                                // com.google.android.geo.API_KEY. If the package lookup fails,
                                // imageUrl stays empty and is still passed to the download.
                                String apiKey = LocationMapPresenter.this.context.getPackageManager().getApplicationInfo(LocationMapPresenter.this.context.getPackageName(), PackageManager.GET_META_DATA).metaData
                                        .getString("com.google.android.geo.API_KEY");
                                // "%7C" is passed as an argument so String.format does not parse
                                // it as a format specifier. At 1.5, 2.5 the query contains
                                // markers=color:red%7C1.5,2.5&zoom=12&size=600x400, then the key.
                                imageUrl = String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s&markers=color:red%s%s,%s&zoom=12&size=600x400", place.getLatitude(), place.getLongitude(),"%7C",place.getLatitude(),place.getLongitude()) + "&key=" + apiKey;
                            } catch (PackageManager.NameNotFoundException  nameNotFoundException) {
                                nameNotFoundException.printStackTrace();
                            }
                            // execute receives the String[] itself as its varargs array, so its
                            // runtime type is String[] and the cast in doInBackground succeeds.
                            new AsyncTask() {
                                @Override
                                protected String doInBackground(Object[] params) {
                                    return fetchStaticMap((String[]) params);
                                }

                                @Override
                                protected void onPostExecute(Object result) {
                                    onStaticMapResult((String) result);
                                }


                                protected String fetchStaticMap(String... params) {
                                    String path = null;
                                    // future.get blocks, which is allowed here because this runs
                                    // on the task's background thread; 600 by 400 matches the size
                                    // requested in the URL.
                                    FutureTarget<File> future = Glide.with(LocationMapPresenter.this.context)
                                            .download(params[0])
                                            .submit(600, 400);
                                    try {
                                        File cacheFile = future.get();
                                        path = cacheFile.getPath();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // When the download yields no path, a fixed
                                        // Location_Cover.png in the cache is used instead; it is
                                        // written from the drawable only the first time and reused
                                        // afterwards.
                                        if (TextUtils.isEmpty(path)) {
                                            String cachePath = LocationMapPresenter.this.context.getCacheDir().getPath();
                                            File cacheFile = new File(cachePath, "Location_" + "Cover" + ".png");
                                            if (!cacheFile.exists()) {
                                                ImageUtils.saveBitmap(BitmapFactory.decodeResource(LocationMapPresenter.this.context.getResources(), R.drawable.location_pin_2), cacheFile, 100);
                                            }
                                            path = cacheFile.getPath();
                                        }
                                    }
                                    return path;
                                }

                                // Runs on the main thread; title and address of the returned place
                                // are never set.
                                protected void onStaticMapResult(String path) {
                                    place.setOriginalPath(path);
                                    callback.onCompleted(place);
                                }
                            }.execute(new String[]{imageUrl});

                        } else {
                            Log.w(TAG, "mGoogleApiClient is not connected");
                            callback.onError(0, "Can not get current location.");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        callback.onError(0, "Can not get current location.");
                    }
                })
                .build();
        apiClient.connect();
    }

    @Override
    public void updateLocation(LocationFragment locationFragment) {

    }

    @Override
    public void onActivityResult(LocationFragment locationFragment, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Builds a zoom-15 position at loc; moveCamera applies it immediately, without animation.
     */
    private void animateTo(LatLng loc) {
        CameraUpdate center =
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder()
                                .target(loc)
                                .zoom(15f)
                                .build());

        moveCamera(center);
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        moveCameraWithCallback(cameraUpdate, null);
    }

    private void moveCameraWithCallback(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback cancelableCallback){
        // Returns silently while the map is not ready, so moves requested before onMapReady are
        // lost.
        if(googleMap == null)
            return;

        googleMap.moveCamera(cameraUpdate);

    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so the single token is the whole
        // stream; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the first result's formatted_address. Example:
     * {"results":[{"formatted_address":"A"},{"formatted_address":"B"}]} gives "A". An empty
     * results array gives null, and invalid JSON or a missing key is caught and also gives null.
     */
    private String parseFormattedAddress(String jason){
        try {
            String address = null;
            JSONObject reader = new JSONObject(jason);
            JSONArray array = reader.getJSONArray("results");
            if (array.length() > 0) {
                JSONObject obj = (JSONObject) array.get(0);
                address = obj.getString("formatted_address");
            }
            return address;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Asks the callback to refresh the current location, shows progress, then starts the task with
     * latitude and longitude as its two parameters.
     */
    private void nearbySearch(double latitude, double longitude) {
        Log.d(TAG, "nearbySearch");
        if (this.callback != null) {
            callback.requestCurrentLocation();
        }
        showProgress();
        new NearbyPlacesTask(context).execute(latitude, longitude);
    }

    /**
     * Each entry must have name, vicinity and geometry.location lat and lng. Any missing field
     * throws and discards the whole list, returning null rather than a partial list. An empty
     * results array gives an empty list.
     */
    private ArrayList<PlaceInfo> parseNearbyResults(String json) {
        try {
            ArrayList<PlaceInfo> list = new ArrayList<>();
            JSONObject reader = new JSONObject(json);
            JSONArray array = reader.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                PlaceInfo place = new PlaceInfo();
                place.setTitle(obj.getString("name"));
                place.setAddress(obj.getString("vicinity"));
                // geometry and location are read as JSON text and parsed again into objects.
                JSONObject geometry = new JSONObject(obj.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                place.setLatitude(location.getDouble("lat"));
                place.setLongitude(location.getDouble("lng"));
                list.add(place);
            }

            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null list is ignored; NearbyPlacesTask calls this after its own null check.
     */
    public void showNearbyResults(ArrayList<PlaceInfo> results) {
        if (results == null) {
            return;
        }
        if (callback != null) {
            callback.showSearchResults(results);
        }
    }

    /**
     * The animation triggers onCameraChange, where the current flags decide whether the model is
     * blanked or geocoded.
     */
    @Override
    public void selectLocation(PlaceInfo place) {
        if (googleMap != null && place != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())), null);
        }
    }

    /**
     * Looks up a street address for the model's coordinates as they were when the task was
     * created.
     */
    class ReverseGeocodeTask extends AsyncTask<Void, Integer , String> {

        private Context context;
        /**
         * Initialized on the creating thread. Latitude 1.5 and longitude 2.5 give "1.5,2.5", the
         * same format onAddressResult rebuilds to detect a stale result.
         */
        private final String latLng = locationModel.getLatitude() + "," + locationModel.getLongitude();

        ReverseGeocodeTask (Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void[] params) {
            return fetchAddress(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onAddressResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            onProgress(progress);
        }


        /**
         * Returns null when the request fails or the response has no address; onAddressResult then
         * blanks the address.
         */
        protected String fetchAddress(Void... params){
            HttpURLConnection urlConnection = null;
            String address = null;
            try {
                String baseUrl ="https://maps.googleapis.com/maps/api/geocode/json?latlng=";
                // The coordinates are taken from locationModel when the task is created, so a
                // later camera move does not change the query.
                String url = baseUrl + latLng + "&key=YOUR_API_KEY";
                URL placeUrl = new URL(url);
                urlConnection = (HttpURLConnection) placeUrl.openConnection();

                // The whole body is read into one string before parsing.
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String jason = readStream(in);
                address = parseFormattedAddress(jason);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return address;
        }

        protected void onAddressResult(String result) {
            // A result for coordinates the model has since left is dropped. Otherwise an empty or
            // null result blanks the address, and the title is always cleared.
            if (!latLng.equals(locationModel.getLatitude() + "," + locationModel.getLongitude())) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                locationModel.setAddress(result);
            } else {
                locationModel.setAddress("");
            }
            locationModel.setTitle("");
            showLocation(false);
        }


        protected void onProgress(Integer... progress) {

        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Runs a 1000-metre nearby search around two Double parameters, latitude first. For 1.5 and
     * 2.5 the query starts location=1.5,2.5&radius=1000.
     */
    class NearbyPlacesTask extends AsyncTask<Double, Integer , ArrayList<PlaceInfo>> {

        private Context context;

        NearbyPlacesTask (Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<PlaceInfo> doInBackground(Double[] params) {
            return fetchNearbyAt(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceInfo> result) {
            onNearbyResults(result);
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            onProgress(progress);
        }


        protected ArrayList<PlaceInfo> fetchNearbyAt(Double... params){
            HttpURLConnection urlConnection = null;
            ArrayList<PlaceInfo> results = null;
            try {
                String baseUrl ="https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=";
                String url = baseUrl + params[0] + "," + params[1] + "&radius=1000&key=YOUR_API_KEY";
                URL placeUrl = new URL(url);
                urlConnection = (HttpURLConnection) placeUrl.openConnection();

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String jason = readStream(in);
                results = parseNearbyResults(jason);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return results;
        }

        /**
         * Progress is hidden even when no results arrived, which stops the spinner started in
         * nearbySearch.
         */
        protected void onNearbyResults(ArrayList<PlaceInfo> results) {
            if (results != null) {
                showNearbyResults(results);
            }
            hideProgress();
        }


        protected void onProgress(Integer... progress) {

        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Keyword search within 50000 metres of the model's position.
     */
    class NearbySearchTask extends AsyncTask<String, Integer , ArrayList<PlaceInfo>> {

        private Context context;

        NearbySearchTask (Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<PlaceInfo> doInBackground(String[] params) {
            return fetchNearby(params);
        }

        @Override
        protected void onPostExecute(ArrayList<PlaceInfo> result) {
            onNearbyResults(result);
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            onProgress(progress);
        }


        protected ArrayList<PlaceInfo> fetchNearby(String... params){
            HttpURLConnection urlConnection = null;
            ArrayList<PlaceInfo> results = null;
            try {
                // The keyword is user input, so it is encoded before it goes into the query
                String keyword = params[0] == null ? null : URLEncoder.encode(params[0], "UTF-8");
                // The model's coordinates are read here on the background thread at run time, not
                // when the task was created.
                String url ="https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + locationModel.getLatitude() + "," + locationModel.getLongitude() + "&radius=50000&keyword=" + keyword + "&key=YOUR_API_KEY";
                URL placeUrl = new URL(url);
                urlConnection = (HttpURLConnection) placeUrl.openConnection();

                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String jason = readStream(in);
                results = parseNearbyResults(jason);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return results;
        }

        /**
         * A null list or a missing callback skips delivery, but progress is still hidden.
         */
        protected void onNearbyResults(ArrayList<PlaceInfo> results) {
            if (results != null && callback != null) {
                callback.showNearbyResults(results);
            }
            hideProgress();
        }


        protected void onProgress(Integer... progress) {

        }

        @Override
        protected void onPreExecute() {
        }

    }

}
