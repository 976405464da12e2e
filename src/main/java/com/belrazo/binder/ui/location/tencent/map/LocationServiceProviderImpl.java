/*
 * Drives a location picker on a Tencent map. It gets a position fix, keeps a pin at the camera
 * target, reverse-geocodes where the camera settles, and lists nearby and searched places to a
 * LocationPresenter. Lifecycle calls must run onCreate before onViewCreated, because the map and
 * location manager only exist after initMap. Each settled camera starts a NearbyHttpTask; its
 * worker thread posts a message to the handler, which fires the keyword searches and wakes the
 * worker once all have answered. The flags autoLocate, pendingLocate and pendingSkips, plus a
 * round counter, decide which camera stops change the selection and which answers are shown.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.contract.LocationPickerPresenter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.LocationSearchAdapter;
import com.belrazo.binder.ui.location.PlaceInfo;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class LocationServiceProviderImpl implements View.OnClickListener, LocationPickerPresenter, TencentLocationListener,
        TencentMap.OnMapCameraChangeListener {

    private static final String TAG = "LocationServiceProviderImpl";
    /**
     * Background half of one nearby-search round: the worker thread only hands the point to the
     * handler and then parks until the keyword answers arrive. So the task lives for the whole
     * round, and cancel(true) interrupts that wait.
     */
    class NearbyHttpTask extends AsyncTask<Double, Integer, ArrayList<PlaceInfo>> {
        /**
         * Round number stamped by nearbySearch before execute; the keyword callbacks compare it
         * with nearbyRound so only the newest round shows its results.
         */
        long round;

        /**
         * The context argument is not kept.
         */
        NearbyHttpTask(Context ct) {

        }

        /**
         * Expects the latitude then the longitude, both narrowed to float for the search point.
         * Always returns null, so onPostExecute receives no list; results reach the view from
         * searchNearby instead.
         */
        protected ArrayList<PlaceInfo> doInBackground(Double... strings) {
            Log.d(TAG, "NearbyHttpTask doInBackground");
            final Location point = new Location().lat(strings[0].floatValue()).lng(
                    strings[1].floatValue());
            // Registers this worker as not cancelled before posting, so answers that arrive later
            // find an entry under this thread id.
            synchronized (cancelledThreads) {
                cancelledThreads.put(Thread.currentThread().getId(), false);
            }
            // The keyword searches run on the main thread; wait until they have all answered
            Message msg = new Message();
            msg.obj = point;
            msg.what = 1;
            Bundle b = new Bundle();
            // The thread id and round ride along in the bundle, so the callbacks can check
            // cancellation and staleness without reading the task.
            b.putLong("threadId", Thread.currentThread().getId());
            b.putLong("round", round);
            msg.setData(b);
            handler.sendMessage(msg);
            synchronized (nearbyTask) {
                try {
                    // Blocks until the round's last keyword callback calls nearbyTask.notify()
                    // while holding the same monitor.
                    wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "InterruptedException NearbyHttpTask cancel");
                    // cancel(true) from nearbySearch or detachFragment interrupts the wait;
                    // flagging the thread id true makes the keyword callbacks still pending drop
                    // their places.
                    synchronized (cancelledThreads) {
                        cancelledThreads.remove(Thread.currentThread().getId());
                        cancelledThreads.put(Thread.currentThread().getId(), true);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "NearbyHttpTask onCancelled");
        }

        /**
         * Runs only for a task that was not cancelled, so a superseded round leaves hiding the
         * progress indicator to the newer task.
         */
        @Override
        protected void onPostExecute(ArrayList<PlaceInfo> locations) {
            hideProgress();
        }
    }

    private Fragment fragment;
    private LocationPresenter view;
    private Context context;
    private MapView mapView;
    private TencentMap tencentMap = null;
    private TencentLocationManager locationManager;
    private TencentLocation currentLocation;
    /**
     * Decoded in initMap and recycled in detachFragment; the camera handlers check for null before
     * drawing with either bitmap.
     */
    private Bitmap markerBitmap = null;
    private Bitmap pinBitmap = null;
    /**
     * Last successful fix, drawn as the current-position marker and used as the origin for nearby
     * result distances, which stay unset until a fix arrives.
     */
    private LatLng currentLatLng = null;
    /**
     * When true, the next settled camera position becomes the selected location and is
     * reverse-geocoded. Fixes, clearSearch and suggestion picks clear it so their own camera move
     * does not overwrite the selection, and onCameraChangeFinish sets it back.
     */
    public boolean autoLocate = true;
    /**
     * Set when the camera is animated to the fix; forces the next camera stop to reverse-geocode
     * even with autoLocate off, and is cleared when that lookup answers.
     */
    private boolean pendingLocate = false;
    /**
     * The place shown to the presenter; fixes, camera stops, geocoding answers and suggestion
     * picks all mutate this one instance.
     */
    PlaceInfo selectedLocation = new PlaceInfo();
    /**
     * Filled by reverse geocoding and used by search as its region; it stays empty until such an
     * answer arrives.
     */
    private String city = "";
    /**
     * Counts camera stops to ignore: each clearSearch adds one, onCameraChangeFinish consumes one
     * and returns early, and onAttach resets it. For example, two clearSearch calls make the next
     * two camera stops skip geocoding and the nearby search.
     */
    public int pendingSkips = 0;
    /**
     * One nearby search per keyword each round; the array's length, six, is also the answer count
     * that closes a round.
     */
    private String[] searchKeywords = {"写字楼","酒店","学校","小区","商店","银行"};
    public LocationSearchAdapter autocompleteAdapter;

    private static final int[] requestLevels = new int[]{0, 1, 3, 4};

    /**
     * Starts at requestLevels[1], which is 1, and is passed unchanged to every location request.
     */
    private int requestLevel = requestLevels[1];

    /**
     * The latest task; replaced on each nearbySearch and used as lock and notify target when a
     * round ends.
     */
    private NearbyHttpTask nearbyTask = null;
    /**
     * Incremented before each new task, so the third round started has number 3 and answers from
     * rounds 1 and 2 can no longer close a round.
     */
    private long nearbyRound = 0;
    /**
     * Maps worker thread ids to a cancelled flag; workers and handler callbacks both touch it, so
     * every access is synchronized on the map.
     */
    private HashMap<Long, Boolean> cancelledThreads = new HashMap<>();

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this object; what == 1, posted by NearbyHttpTask, is the only message handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                    searchNearby(msg);
            }
        }
    };

    @Override
    public void onDestroy(LocationFragment fragment) {
        detachFragment(fragment);
    }

    @Override
    public void bindPresenter(LocationPresenter view) {
        this.view = view;
    }
    /**
     * Must run before onViewCreated, because initMap decodes resources and gets the location
     * manager through this context.
     */
    @Override
    public void onCreate(LocationFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        // The map layout is inflated into the stub only here, then wired up through initMap.
        ViewStub vs = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        vs.setLayoutResource(R.layout.layout_map_view);
        View mapView = vs.inflate();

        initMap(mapView);
    }

    /**
     * Decodes both marker bitmaps, registers this object for camera events, sets zoom 15 and
     * starts location updates with this object as listener, so onLocationChanged begins driving
     * the camera. The map controls are shown only once the map reports it has loaded.
     */
    private void initMap(View v) {
        Log.d(TAG, "initMap");
        mapView = (MapView) v.findViewById(R.id.mx_qq_map);
        markerBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.mark_location);
        pinBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.location_pin);
        tencentMap = mapView.getMap();
        tencentMap.setOnMapCameraChangeListener(this);
        tencentMap.setZoom(15);

        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);

        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded");

                if(view != null)
                    view.setControlsVisible(true);
            }
        });

        startLocation(this);
        autocompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public void onAttach(LocationFragment fragment) {
        // Resumes the map, and resetting pendingSkips keeps skips queued before a detach from
        // swallowing later camera stops.
        mapView.onResume();

        pendingSkips = 0;

        if(view != null) {
            if(autocompleteAdapter != null)
                view.setSearchAdapter(autocompleteAdapter);
        }
    }

    @Override
    public void updateLocation(LocationFragment fragment) {
        // Only stops the map view.
        mapView.onStop();
    }

    @Override
    public void addLocation(LocationFragment fragment) {
        // Pauses the map and removes this object's location updates; within this class, updates
        // for this object are requested only from initMap.
        mapView.onPause();
        stopLocation(this);
    }

    /**
     * Tears down in this order: map destroyed, bitmaps recycled, then an unfinished nearby task
     * cancelled with interruption so its worker stops waiting. The isRecycled checks let repeated
     * calls pass without recycling twice.
     */
    public void detachFragment(LocationFragment fragment) {
        mapView.onDestroy();
        this.fragment = null;

        if (markerBitmap != null && !markerBitmap.isRecycled()) {
            markerBitmap.recycle();
        }

        if (pinBitmap != null && !pinBitmap.isRecycled()) {
            pinBitmap.recycle();
        }

        if (nearbyTask != null) {
            if (nearbyTask.getStatus() != AsyncTask.Status.FINISHED)
                nearbyTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Shows progress before requesting updates; with a null listener no request is made. The
     * interval 5*60*1000 is 300000 milliseconds, five minutes, and the result code is only logged.
     */
    private void startLocation(TencentLocationListener listener) {
        showProgress();
        Log.d(TAG, "startLocation");
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5*60*1000);
        request.setRequestLevel(requestLevel);
        if(listener != null) {
            int resultCode = locationManager.requestLocationUpdates(request, listener);
            Log.d(TAG, "startLocation resultCode:" +resultCode);
        }
    }

    private void stopLocation(TencentLocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * Redraws on every camera move: clearAllOverlays removes everything, so the fix marker is
     * re-added when a fix exists and the pin is re-added at the camera target.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        Log.d(TAG, "onCameraChange");
        tencentMap.clearAllOverlays();
        if(currentLatLng != null && markerBitmap != null) {
            tencentMap.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .icon(new BitmapDescriptor(markerBitmap)));
        }

        LatLng target =
                new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget()
                        .getLongitude());
        if(target != null && pinBitmap != null) {
            tencentMap.addMarker(new MarkerOptions()
                    .position(target)
                    .icon(new BitmapDescriptor(pinBitmap)));
        }
    }

    /**
     * Runs when the camera settles. After redrawing the markers, it uses pendingSkips, autoLocate
     * and pendingLocate to decide whether the target becomes the selection, is reverse-geocoded,
     * and starts a nearby round.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
            Log.d(TAG, "onCameraChangeFinish");

            tencentMap.clearAllOverlays();
            if(currentLatLng != null && markerBitmap != null) {
                tencentMap.addMarker(new MarkerOptions()
                        .position(currentLatLng)
                        .icon(new BitmapDescriptor(markerBitmap)));
            }

            LatLng target =
                    new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget()
                            .getLongitude());
            if(target != null && pinBitmap != null) {
                tencentMap.addMarker(new MarkerOptions()
                    .position(target)
                    .icon(new BitmapDescriptor(pinBitmap)));
            }

            // A queued skip returns before any lookup but still sets autoLocate, so the following
            // stop is handled normally.
            if(pendingSkips > 0) {
                pendingSkips--;
                autoLocate = true;
                return;
            }
            double latitude = cameraPosition.getTarget().getLatitude();
            double longitude = cameraPosition.getTarget().getLongitude();

            // With autoLocate off, as after a fix, the selection keeps the coordinates it already
            // has.
            if(autoLocate) {
                selectedLocation.setLatitude(latitude);
                selectedLocation.setLongitude(longitude);
                updateLocationView(true);
            }

            if(pendingLocate || autoLocate) {
                Geo2AddressParam param = new Geo2AddressParam().location(new com.tencent.lbssearch.object.Location()
                        .lat(Double.valueOf(latitude).floatValue()).lng(Double.valueOf(longitude).floatValue()));
                TencentSearch tencentSearch = new TencentSearch(context);

                tencentSearch.geo2address(param, new HttpResponseListener() {

                    @Override
                    public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                        if (baseObject != null) {
                            Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                            if(obj.result != null) {
                                // The address replaces the selection's and the title is cleared,
                                // since a camera position carries no place name; city is refreshed
                                // for search as well.
                                selectedLocation.setAddress(obj.result.address);
                                selectedLocation.setTitle("");
                                updateLocationView(false);
                                city =  obj.result.ad_info.city;
                                pendingLocate = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e(TAG, (s == null ? "" : s));
                        pendingLocate = false;
                    }
                });
            }

            // Re-arms autoLocate for the next stop, then always starts a nearby round at the
            // target, even when the lookup was skipped because both flags were off.
            autoLocate = true;
            nearbySearch(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
    }

    /**
     * Only error 0 is handled; other errors are dropped. The fix becomes currentLatLng and the
     * selection. The camera is animated there with autoLocate off and pendingLocate on, so the
     * resulting stop reverse-geocodes the fix without replacing its coordinates.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Log.d(TAG, "onLocationChanged");

        if(error == 0) {
            currentLocation = tencentLocation;
            mapView.invalidate();
            currentLatLng = new LatLng(tencentLocation.getLatitude(),
                    tencentLocation.getLongitude());
            if(currentLocation != null) {
                autoLocate = false;
                pendingLocate = true;
                tencentMap.animateTo(currentLatLng);
            }

            selectedLocation.setLatitude(tencentLocation.getLatitude());
            selectedLocation.setLongitude(tencentLocation.getLongitude());
            selectedLocation.setAddress(tencentLocation.getAddress());
            updateLocationView(true);

            // This lookup only refreshes city and hands it to the autocomplete adapter as its
            // query; search also limits its region to city.
            reverseGeocode(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.d(TAG, "onStatusUpdate");
    }

    private void reverseGeocode(double latitude, double longitude) {
        Geo2AddressParam param = new Geo2AddressParam().location(new com.tencent.lbssearch.object.Location()
                    .lat(Double.valueOf(latitude).floatValue()).lng(Double.valueOf(longitude).floatValue()));
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    if(obj.result != null) {
                        city = obj.result.ad_info.city;
                        if(autocompleteAdapter != null)
                            autocompleteAdapter.setQuery(city);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed lookup leaves city and the adapter's query as they were.
                Log.e(TAG, s);
            }
        });
    }

    /**
     * Starts a new round: an unfinished previous task is cancelled with interruption, and the new
     * task gets the next round number before execute, since the worker copies round into its
     * message right away.
     */
    private void nearbySearch(double latitude, double longitude) {
        Log.d(TAG, "nearbySearch");
        if(view != null)
            view.requestCurrentLocation();
        showProgress();
        if (nearbyTask != null) {
            if (nearbyTask.getStatus() != AsyncTask.Status.FINISHED)
                nearbyTask.cancel(true);
        }
        nearbyTask = new NearbyHttpTask(context);
        nearbyTask.round = ++nearbyRound;
        nearbyTask.execute(latitude, longitude);

    }

    /**
     * Fires one nearby search per keyword, each within radius 1000 of the point and limited to the
     * first page of 10. The callbacks of one message share nearbyList and responses, which are
     * created per message, so rounds never mix their lists.
     */
    private void searchNearby(Message msg) {

        final long threadId = msg.getData().getLong("threadId");
        final long round = msg.getData().getLong("round");
        final ArrayList<PlaceInfo> nearbyList = new ArrayList<PlaceInfo>();
        final ArrayList<String> responses = new ArrayList<String>();
        nearbyList.clear();
        responses.clear();
        com.tencent.lbssearch.object.Location point = (Location) msg.obj;
        for(int i = 0; i < searchKeywords.length; i++) {

            SearchParam.Nearby nearby = new SearchParam.Nearby().point(point).r(1000);
            SearchParam param = new SearchParam().keyword(searchKeywords[i]).boundary(nearby)
                    .page_index(1).page_size(10);
            TencentSearch tencentSearch = new TencentSearch(context);
            tencentSearch.search(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                    Log.d(TAG, "nearbySearch onSuccess {} ", responses.size());
                    boolean cancelled;
                    synchronized (cancelledThreads) {
                        cancelled = cancelledThreads.get(threadId);
                    }
                    // A cancelled worker's answers are still counted, but their places are not
                    // added.
                    if (baseObject != null && !cancelled) {
                        SearchResultObject obj = (SearchResultObject) baseObject;
                        if(obj.data != null) {
                            for (SearchResultObject.SearchResultData data : obj.data) {
                                PlaceInfo location = new PlaceInfo();
                                location.setTitle(data.title);
                                location.setAddress(data.address);
                                location.setLatitude(data.location.lat);
                                location.setLongitude(data.location.lng);
                                LatLng target = new LatLng(data.location.lat, data.location.lng);
                                // Distance is measured from the last fix, not from the pin.
                                if (currentLatLng != null) {
                                    location.setDistance(mapView.getProjection().distanceBetween(
                                            currentLatLng, target));
                                }
                                nearbyList.add(location);
                            }
                        }
                    }
                    // Successes and failures both count. With 6 keywords, the sixth answer closes
                    // the current round whatever the outcomes were.
                    responses.add("onSuccess");
                    if (responses.size() >= searchKeywords.length && round == nearbyRound) {
                        // The sort uses PlaceInfo's natural ordering.
                        Collections.sort(nearbyList);
                       // Releases the waiting worker and hands the sorted list to the view under
                       // the same lock. A stale round skips this; its worker was already
                       // interrupted when the newer round began.
                       synchronized (nearbyTask) {
                           nearbyTask.notify();
                           notifyNearbyResults(nearbyList);
                       }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // Counting before the checks lets a failing last answer still close the round.
                    responses.add("onFailure");
                    Log.e(TAG, "nearbySearch onFailure");
                    if (responses.size() >= searchKeywords.length && round == nearbyRound) {
                        Collections.sort(nearbyList);
                        synchronized (nearbyTask) {
                            nearbyTask.notify();
                            notifyNearbyResults(nearbyList);
                        }
                    }
                    if(s == null)
                        return;
                    Log.e(TAG, s);
                }
            });
        }
    }

    /**
     * A null list is ignored; an empty list still reaches the view.
     */
    public void notifyNearbyResults(ArrayList<PlaceInfo> locations) {
        if(locations == null)
            return;
        if(view != null)
            view.showSearchResults(locations);
    }

    @Override
    public void selectLocation(PlaceInfo location) {
        // Only moves the camera; the resulting stop is then handled by onCameraChangeFinish under
        // the current flags.
        if(location != null)
            tencentMap.animateTo(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void showLocations() {
        // Returns the camera to the last fix with the same flags a new fix sets, so the stop
        // reverse-geocodes without moving the selection's coordinates. Without a map or fix
        // nothing happens.
        if(tencentMap != null && currentLatLng != null) {
            autoLocate = false;
            pendingLocate = true;
            tencentMap.animateTo(currentLatLng);
        }
    }

    @Override
    public void clearSearch() {
        pendingSkips++;
        autoLocate = false;
    }
    @Override
    public void refresh() {
        // Captures the map as a bitmap and saves it at quality 100 as Location_ plus the current
        // millisecond time. A thumbnail also goes to the cache dir, then both paths go to the
        // presenter, which is asked to submit.
        tencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.d(TAG , "Tencent Map onMapScreenShot");

                String dirPath = context.getCacheDir().getPath();
                String coverName = "Location_" + String.valueOf(System.currentTimeMillis());
                File cover = new File(dirPath, coverName + ".png");
                ImageUtils.saveBitmap(bitmap, cover, 100);
                String coverThumb = ImageUtils.saveBitmapToDir(dirPath, bitmap);
                if(view != null) {
                    view.setPaths(cover.getPath(), coverThumb);
                    view.submitPlace();
                }
            }
        });
    }
    public void showProgress() {
        if(view != null)
            view.showLoading();
    }

    public void hideProgress() {
        if(view != null)
            view.hideLoading();
    }
    /**
     * Handles the autocomplete suggestion at position. Its description becomes both title and
     * first address, and the camera moves there with autoLocate off so the stop keeps these
     * coordinates. A reverse lookup then replaces only the address.
     */
    @Override
    public void removeLocation(int position) {
        autoLocate = false;
        LocationSearchAdapter.Suggestion suggestion = autocompleteAdapter.getSuggestion(position);
        String primaryText = String.valueOf(suggestion.title);
        Log.i(TAG, "Autocomplete item selected: " + suggestion.description);

        selectedLocation.setTitle(suggestion.description.toString());
        selectedLocation.setLatitude(suggestion.latitude);
        selectedLocation.setLongitude(suggestion.longitude);
        selectedLocation.setAddress(suggestion.description.toString());
        selectLocation(selectedLocation);
        updateLocationView(false);

        Geo2AddressParam param = new Geo2AddressParam().location(new com.tencent.lbssearch.object.Location()
                .lat(Double.valueOf(suggestion.latitude).floatValue()).lng(Double.valueOf(suggestion.longitude).floatValue()));
        TencentSearch tencentSearch = new TencentSearch(context);

        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject != null) {
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                    if(obj.result != null) {
                        selectedLocation.setAddress(obj.result.address);
                        updateLocationView(false);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e(TAG, s);
            }
        });
    }

    @Override
    public void search(String query) {
        showProgress();
        // Keyword search in the region named by city, auto-extended, first page of 20. Results go
        // to showNearbyResults and carry no distances.
        new com.tencent.lbssearch.object.Location().lat((float) selectedLocation.getLatitude()).lng((float) selectedLocation.getLongitude());
        SearchParam.Region region = new SearchParam.Region().poi(city).autoExtend(true);
        SearchParam param = new SearchParam().keyword(query).boundary(region).page_index(1).page_size(20);
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.search(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                if (baseObject != null) {
                    SearchResultObject obj = (SearchResultObject) baseObject;
                    if(obj.data != null) {
                        ArrayList<PlaceInfo> list = new ArrayList<>();
                        for (SearchResultObject.SearchResultData data : obj.data) {
                            PlaceInfo location = new PlaceInfo();
                            location.setTitle(data.title);
                            location.setAddress(data.address);
                            location.setLatitude(data.location.lat);
                            location.setLongitude(data.location.lng);

                            LatLng target = new LatLng(data.location.lat, data.location.lng);
                            list.add(location);
                        }

                        if(view != null)
                            view.showNearbyResults(list);
                    }
                }
                hideProgress();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // a failed search ends its progress too
                hideProgress();
                if(s == null)
                    return;
                Log.e(TAG, s);
            }
        });
    }

    /**
     * One-shot pick without the map: it replaces context and the location manager, and on the
     * first fix it builds a PlaceInfo and attaches a 600×400 static map image as its original path
     * before calling the callback.
     */
    @Override
    public void pickLocation(final Context ctx, final ApiCallbacks.Callback<PlaceInfo> callback) {

        this.context = ctx;
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);
        // The anonymous listener, not this object, receives the fix, so the map flow's selection
        // and flags are left untouched.
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                if(error == 0) {
                    if(callback != null) {
                        final PlaceInfo location = new PlaceInfo();
                        location.setLatitude(tencentLocation.getLatitude());
                        location.setLongitude(tencentLocation.getLongitude());
                        location.setAddress(tencentLocation.getAddress());

                        String url = "";
                        try {
                            ApplicationInfo appInfo = context.getPackageManager()
                                    .getApplicationInfo(context.getPackageName(),
                                            PackageManager.GET_META_DATA);
                            // The key comes from the manifest meta-data entry TencentMapSDK. The
                            // same coordinates serve as map center and red marker, at zoom 12 and
                            // size 600*400.
                            String key = appInfo.metaData.getString("TencentMapSDK");
                            url = String.format("http://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s",
                                            location.getLatitude(), location.getLongitude(),
                                            location.getLatitude(), location.getLongitude(), key);

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The download runs off the main thread because future.get blocks; the
                        // callback then fires from onPostExecute.
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... params) {
                                String thumbPath = null;
                                FutureTarget<File> future = Glide.with(context)
                                        .load(params[0])
                                        .downloadOnly(600, 400);
                                try {
                                    thumbPath = future.get().getPath();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Fall back to a default cover image when the static map could not be loaded
                                    if(TextUtils.isEmpty(thumbPath)) {
                                        String dirPath = context.getCacheDir().getPath();
                                        // The fixed name means the fallback image is decoded and
                                        // written once and reused by later picks.
                                        String coverName = "Location_Cover";
                                        File cover = new File(dirPath, coverName + ".png");
                                        if(!cover.exists()) {
                                            ImageUtils.saveBitmap(
                                                    BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.location_pin_2),
                                                    cover, 100);
                                        }
                                        thumbPath = cover.getPath();
                                    }
                                }
                                return thumbPath;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                onCoverLoaded(s);
                            }

                            protected void onCoverLoaded(String path) {
                                location.setOriginalPath(path);
                                callback.onCompleted(location);
                            }

                        }.execute(url);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(error, reason);
                    }
                }
                // Removing the listener after the first answer, success or error, makes the pick
                // one-shot.
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {

            }
        });
    }

    /**
     * Callers pass true after a fix or camera stop set the coordinates, and false after geocoding
     * answers and suggestion picks. pendingLocate goes along, so the presenter also sees whether a
     * lookup is outstanding.
     */
    private void updateLocationView(boolean showLoc) {
        if(view != null)
            view.updateCurrentPlace(selectedLocation, showLoc, pendingLocate);
    }
}
