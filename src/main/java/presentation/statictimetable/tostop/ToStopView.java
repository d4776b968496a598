/*
 * Lets the user pick an arrival stop for a timetable that already has a route and a departure
 * stop, and then opens StaticTimesView with the updated timetable. onCreate builds the whole
 * layout in code, then findAvailableStops works out which stops come after the departure stop and
 * prepareStopsList fills both the searchable list and the map from them. loadAdapterStops rebuilds
 * the shared data list and all map overlays each time the search text changes. A list-or-map flag
 * kept on the timetable picks which view is shown. The location overlay and location updates are
 * started in onResume and stopped in onPause and onDestroy.
 */
package presentation.statictimetable.tostop;

import SolbeDex.source.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import presentation.home.MyPointToPointLocationOverlay;
import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.statictimetable.Timetable;
import presentation.statictimetable.statictimes.StaticTimesView;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.components.StandardTextView;
import source.db.variant.Variant;
import source.db.variant.VariantFactory;
import source.helpers.DrawableItemHelper;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.opentripplanner.ws.api.transit.routeData.TripVariant;
import source.util.AlphanumComparator;
import source.util.BitmapText;
import source.util.DataConstants;
import source.util.ImageUtil;
import source.util.PolylineDecoder;
import source.util.StringUtil;

/**
 * View for choosing the arrival stop on the selected route, after the departure stop has been
 * selected. Stops can be picked from a searchable list or from a map.
 */
public class ToStopView extends ExtendedMapActivity implements RelativeLayoutThatDetectsSoftKeyboard.Listener {

    /**
     * Backing list handed to the adapter. loadAdapterStops clears and refills this same object, so
     * the adapter picks up changes once notifyDataSetChanged is called.
     */
    private ArrayList<ToStopData> data = new ArrayList<ToStopData>();
    private ListView stopList;
    private CustomToStopListAdapter adapter;
    private EditText stopSearch;
    private LinearLayout ll;
    /**
     * Read from the "RouteSelection" extra and passed on under the same key. It also holds the
     * list-or-map choice.
     */
    private Timetable retrievedTimetable;
    private ImageView noTimesFound;
    private StandardTextView noTimesFoundText;
    private Button stopsListButton;
    private Button stopsMapButton;
    private RelativeLayout buttonsRL;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private MapView mapView;
    /**
     * Stop-marker overlay. loadAdapterStops replaces it with a new instance on every rebuild.
     */
    private ToStopSelectionOverlayItems overlay;
    private LayoutInflater mInflater;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Stops after the departure stop, deduplicated by id and not filtered by search. Worked out
     * once in onCreate and then only read.
     */
    private ArrayList<Stop> availableStops = new ArrayList<Stop>();
    /**
     * Stored variants that contain the departure stop. Used only to draw route paths on the map.
     */
    private ArrayList<Variant> availableVariants = new ArrayList<Variant>();

    DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DataConstants.isHoloTheme()) {
            setTheme(android.R.style.Theme_Holo_NoActionBar);
        }
        Intent myIntent = getIntent(); // gets the previously created Intent
        // The extras must carry a Timetable with a departure stop, route and stop list.
        // findAvailableStops reads all three.
        retrievedTimetable = (Timetable) myIntent.getSerializableExtra("RouteSelection");

        // Screen density, used to turn dp into pixels. For example, 5 * SCALE is 10 px at density
        // 2.
        float SCALE = this.getResources().getDisplayMetrics().density;

        mInflater = (LayoutInflater) this.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayoutThatDetectsSoftKeyboard rl = new RelativeLayoutThatDetectsSoftKeyboard(this);
        rl.setListener(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(getResources().getColor(R.color.Black));

        TextView title = new TextView(this);
        // Ids such as 1, 2 and 3 are reused across containers. RelativeLayout rules only look up
        // siblings in the same parent, so each id only has to be unique within its parent.
        title.setId(1);
        title.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlelong));
        title.setText("Arrival Stop");
        title.setTextSize(20);
        title.setTextColor(this.getResources().getColor(R.color.White));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, 0);
        title.setIncludeFontPadding(false);
        title.setShadowLayer(5, 2, 2, Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title.setLayoutParams(titleButtonLP);
        rl.addView(title);

        RelativeLayout timesRL = new RelativeLayout(this);
        timesRL.setId(2);
        timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        timesRLParams.addRule(RelativeLayout.BELOW, 1);
        // Id 3 here resolves to buttonsRL, the sibling in rl, not to the ll inside timesRL. This
        // keeps the content area between the title and the bottom bar.
        timesRLParams.addRule(RelativeLayout.ABOVE, 3);
        timesRL.setLayoutParams(timesRLParams);

        //when no times displayed we need to show the noTimesFound icon and text.
        noTimesFound = new ImageView(this);
        noTimesFound.setImageResource(R.drawable.notimesclock);
        // Anchor for the BELOW 1 rule on noTimesFoundText within timesRL.
        noTimesFound.setId(1);
        RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFound.setLayoutParams(noTimesFoundParams);
        timesRL.addView(noTimesFound);
        noTimesFound.setVisibility(View.GONE);

        //when no times displayed we need to show the noTimesFound icon and text.
        noTimesFoundText = new StandardTextView(this);
        noTimesFoundText.setText("No services found for selected trip.");
        noTimesFoundText.setTextSize(16);
        noTimesFoundText.setTextColor(this.getResources().getColor(R.color.White));
        noTimesFoundText.setGravity(Gravity.CENTER);
        noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
        noTimesFoundText.setCustomPadding((int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE));
        noTimesFoundText.setId(2);
        RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 1);
        noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
        timesRL.addView(noTimesFoundText);
        noTimesFoundText.setVisibility(View.GONE);

        ll = new LinearLayout(this);
        ll.setId(3);
        ll.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(this.getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // These params replace the ones set a few lines above, so the container fills timesRL from
        // the top.
        ll.setLayoutParams(llParams);

        final LinearLayout searchLL = new LinearLayout(this);
        searchLL.setOrientation(LinearLayout.HORIZONTAL);
        searchLL.setBackgroundColor(this.getResources().getColor(R.color.Black));
        stopSearch = new EditText(this);
        stopSearch.setHintTextColor(this.getResources().getColor(R.color.White));
        stopSearch.setMinEms(10);
        stopSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        stopSearch.setHint("Enter stop here");
        stopSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke rebuilds the filtered list and all map overlays from
                // availableStops. Nothing is filtered incrementally.
                loadAdapterStops();
                adapter.notifyDataSetChanged();
            }
        });
        searchLL.addView(stopSearch);
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setTextColor(this.getResources().getColor(R.color.White));
        clear.setBackgroundResource(R.layout.buttonsmall);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which restores the unfiltered list and
                // markers.
                stopSearch.setText("");
            }
        });
        searchLL.addView(clear);
        ll.addView(searchLL);

        Button noArrivalStop = new Button(this);
        noArrivalStop.setText("No Arrival Stop");
        noArrivalStop.setTextColor(this.getResources().getColor(R.color.White));
        noArrivalStop.setBackgroundResource(R.layout.button);
        noArrivalStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                Intent myIntent = new Intent(ToStopView.this, StaticTimesView.class);
                // The timetable goes out with no arrival stop and flagged departure-only. These
                // changes are made on this activity's own timetable object, so picking an arrival
                // stop after returning here clears the flag again.
                retrievedTimetable.setToStop(null);
                retrievedTimetable.setDepartureOnly(true);
                myIntent.putExtra("RouteSelection", retrievedTimetable);
                startActivity(myIntent);
            }
        });
        ll.addView(noArrivalStop);

        stopList = new ListView(this);
        stopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ToStopData selectedItem = (ToStopData) parent.getAdapter().getItem(position);

                Intent myIntent = new Intent(ToStopView.this, StaticTimesView.class);
                // Picking a listed stop sets it as the arrival stop and clears the departure-only
                // flag that the "No Arrival Stop" button may have set earlier.
                retrievedTimetable.setToStop(selectedItem.stop);
                retrievedTimetable.setDepartureOnly(false);
                myIntent.putExtra("RouteSelection", retrievedTimetable);
                startActivity(myIntent);
            }
        });
        adapter = new CustomToStopListAdapter(this, R.layout.route_selection_listview, data, mInflater);
        stopList.setAdapter(adapter);
        ll.addView(stopList);
        timesRL.addView(ll);
        // Starts hidden. setClockVisibility decides between this list container and the map once
        // the stops are known.
        ll.setVisibility(View.GONE);

        // The Maps API key is chosen from the dev-mode and lite-application flags.
        mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()), Application.isLiteApplication(getApplicationContext())));
        mapView.setId(6);
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);
        RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mapView.setLayoutParams(mapViewParams);
        timesRL.addView(mapView);
        mapView.setVisibility(View.GONE);

        rl.addView(timesRL);

        buttonsRL = new RelativeLayout(this);
        buttonsRL.setId(3);
        buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
        // Stays hidden unless setClockVisibility finds at least one arrival stop. When there are
        // none, the list/map toggle is never offered.
        buttonsRL.setVisibility(View.GONE);
        RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRL.setLayoutParams(buttonsRLParams);

        stopsListButton = new Button(this);
        stopsListButton.setId(1);
        stopsListButton.setText("Stops List");
        stopsListButton.setTextColor(this.getResources().getColor(R.color.White));
        stopsListButton.setBackgroundResource(R.layout.buttonmedium);
        stopsListButton.setShadowLayer(2, 1, 1, Color.BLACK);
        RelativeLayout.LayoutParams stopsListButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stopsListButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        stopsListButtonParams.setMargins((int) (10 * SCALE), (int) (7 * SCALE), 0, 0);
        stopsListButton.setLayoutParams(stopsListButtonParams);
        stopsListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //switch to stoplist
                if (!retrievedTimetable.isStopListSelection()) {
                    retrievedTimetable.setStopListSelection(true);
                    setClockVisibility();
                }
            }
        });
        buttonsRL.addView(stopsListButton);

        stopsMapButton = new Button(this);
        stopsMapButton.setId(2);
        stopsMapButton.setText("Stops Map");
        stopsMapButton.setTextColor(this.getResources().getColor(R.color.White));
        stopsMapButton.setBackgroundResource(R.layout.buttonmedium);
        stopsMapButton.setShadowLayer(2, 1, 1, Color.BLACK);
        RelativeLayout.LayoutParams stopsMapButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stopsMapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        stopsMapButtonParams.setMargins(0, (int) (7 * SCALE), (int) (10 * SCALE), 0);
        stopsMapButton.setLayoutParams(stopsMapButtonParams);
        stopsMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //switch to map
                if (retrievedTimetable.isStopListSelection()) {
                    retrievedTimetable.setStopListSelection(false);
                    setClockVisibility();
                }
            }
        });
        buttonsRL.addView(stopsMapButton);

        rl.addView(buttonsRL);

        setContentView(rl);

        // Must run before prepareStopsList. setClockVisibility tests availableStops and
        // loadAdapterStops iterates it, and both also need the adapter and mapView created above.
        findAvailableStops();
        prepareStopsList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean hasLocationOverlay = false;
        // MyPointToPointLocationOverlay is a MyLocationOverlay subclass, since it is assigned to
        // myLocationOverlay. So this scan finds an overlay created by an earlier resume, including
        // one re-added by loadAdapterStops.
        for (int i = 0; i < mapView.getOverlays().size(); i++) {
            if (mapView.getOverlays().get(i) instanceof MyLocationOverlay) {
                hasLocationOverlay = true;
            }
        }

        if (!hasLocationOverlay) {
            // On the first resume no location overlay exists, because loadAdapterStops ran in
            // onCreate while myLocationOverlay was still null.
            myLocationOverlay = createLocationManager();
            if (myLocationOverlay != null) {
                List<Overlay> mapOverlays = mapView.getOverlays();
                mapOverlays.add(myLocationOverlay);
            }
        } else {
            // The overlay is already on the map, but onPause turned my-location off. It is turned
            // back on here.
            this.myLocationOverlay.enableMyLocation();
        }
    }

    //prepares the data list for the adapter
    private void prepareStopsList() {

        // Sets up visibility first, then builds the data and markers. With no available stops the
        // message is shown and the list just stays empty.
        setClockVisibility();
        loadAdapterStops();
        adapter.notifyDataSetChanged();

    }

    /**
     * Find all stops on selected route for departure stop
     */
    private void findAvailableStops() {

        availableStops.clear();
        availableVariants.clear();
        // fromStopId is an Integer. Both the contains checks and the comparison with stop ids
        // below depend on it.
        Integer fromStopId = retrievedTimetable.getFromStop().getId();

        VariantFactory variantFac = new VariantFactory(this);
        //get variants on selected route and location
        ArrayList<Variant> variants = variantFac.retrieveAll(retrievedTimetable.getLocation(), retrievedTimetable.getRoute().getAgencyId(), retrievedTimetable.getRoute().getRouteId());
        //check if they contain the stop
        for (Variant variant : variants) {
            ArrayList<Integer> variantStops = variant.getStopsAsArrayList();
            // Only stored variants that pass through the departure stop are kept. Their polylines
            // are what loadAdapterStops draws.
            if (variantStops.contains(fromStopId)) {
                availableVariants.add(variant);
            }
        }

        // Collects each stop that follows the departure stop in any trip variant, once per id. For
        // example, with departure F, variant A,B,F,C,D adds C and D. A later variant F,C,E adds
        // only E, because C is already recorded. Stops before F are skipped.
        ArrayList<Integer> stopIdsAdded = new ArrayList<Integer>();
        for (int i = 0; i < retrievedTimetable.getStopList().getTripVariant().size(); i++) {
            TripVariant variant = retrievedTimetable.getStopList().getTripVariant().get(i);
            boolean foundFromStop = false;
            for (int j = 0; j < variant.getStops().size(); j++) {
                // Ids that do not resolve to a Stop in the timetable's stop list come back null
                // and are ignored.
                Stop stop = getStopForId(variant.getStops().get(j));
                if (stop != null) {
                    // Seeing the departure stop again later in the same variant leaves
                    // foundFromStop true and adds nothing.
                    if (stop.getId() == fromStopId) {
                        foundFromStop = true;
                    } else if (!stopIdsAdded.contains(stop.getId()) && foundFromStop) {
                        availableStops.add(stop);
                        stopIdsAdded.add(stop.getId());
                    }
                }
            }
        }
    }

    /**
     * Linear search of the timetable's stop list by id. Returns the first match, or null when none
     * has that id.
     */
    private Stop getStopForId(int stop) {
        for (int i = 0; i < retrievedTimetable.getStopList().getStops().size(); i++) {
            if (retrievedTimetable.getStopList().getStops().get(i).getId() == stop) {
                return retrievedTimetable.getStopList().getStops().get(i);
            }
        }

        return null;
    }

    /**
     * Adds this stop to the current select stops overlay
     *
     * @param stop
     * @param routeType
     */
    private void addStopToMap(Stop stop, Integer routeType) {

        // Coordinates are in microdegrees, as GeoPoint expects.
        GeoPoint point = new GeoPoint(stop.getLatitudeAs1E6(), stop.getLongitudeAs1E6());

        ToStopSelectionOverlayItem stopIconOverlayItem = new ToStopSelectionOverlayItem(point, null, "test2", stop);
        float SCALE = this.getResources().getDisplayMetrics().density;

        // The marker icon comes from the route's transport type. BitmapText is given empty text,
        // so only the icon is used.
        int resourceId = drawableItemHelper.getImageResourceForTransportType(routeType.toString(), DrawableItemHelper.TRANSPORT_ICON);
        BitmapText transportType = new BitmapText(this, "", ImageUtil.getBitmapForReference(this.getResources(), resourceId), SCALE, 0);

        stopIconOverlayItem.setMarker(transportType);
        // overlay must already exist. loadAdapterStops creates it before calling this method.
        overlay.addOverlay(stopIconOverlayItem);
    }

    /**
     * Rebuilds the map overlays (route paths, user location and stop markers) and the list data
     * from the available stops that match the search text.
     */
    private void loadAdapterStops() {

        // Removes everything, including the location overlay, so the steps below must add back
        // every overlay that should stay.
        mapView.getOverlays().clear();

        //draw routes
        for (Variant variant : availableVariants) {
            // Each polyline is decoded into points and drawn as a path overlay. These are added
            // first, so the markers added later are drawn on top of them.
            GeoPoint[] points = PolylineDecoder.decodePolyline(variant.getPoints());
            mapView.getOverlays().add(new DirectionPathOverlay(points, null));
        }

        if (myLocationOverlay != null) {
            mapView.getOverlays().add(myLocationOverlay);
        }

        Drawable drawable1 = this.getResources().getDrawable(R.drawable.busicon);
        // A fresh overlay for each rebuild, so markers from the previous search text are gone.
        overlay = new ToStopSelectionOverlayItems(drawable1, mapView, this, retrievedTimetable);

        String searchText = stopSearch.getText().toString();
        if (!StringUtil.isEmpty(searchText)) {
            // Apostrophes are removed from the search text and from stop names and addresses, so
            // "o'con" and "ocon" both match "O'Connor".
            if (searchText.contains("'")) {
                searchText = searchText.replaceAll("'", "");
            }
        }

        data.clear();
        for (int i = 0; i < availableStops.size(); i++) {
            Stop stop = availableStops.get(i);
            //filter name by search text
            if (StringUtil.isEmpty(searchText) || (!StringUtil.isEmpty(stop.getName()) && stop.getName().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase())) || (!StringUtil.isEmpty(stop.getAddress()) && stop.getAddress().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase()))) {
                data.add(new ToStopData(stop));
                // Markers are added in availableStops order as each stop passes the filter. The
                // sort below reorders only the list data.
                addStopToMap(stop, retrievedTimetable.getRoute().getRouteType());

            }
        }

        if (data != null) {
            // Sorts list entries by stop name with AlphanumComparator. It runs after filtering, so
            // it sorts only what is shown.
            Collections.sort(data, new Comparator<ToStopData>() {
                public int compare(ToStopData s1, ToStopData s2) {
                    AlphanumComparator comp = new AlphanumComparator();
                    return comp.compare(s1.stop.getName(), s2.stop.getName());
                }

            });
        }

        // The stop-marker overlay goes on last, so it sits above the paths and the location
        // overlay.
        mapView.getOverlays().add(overlay);

        // Forces a redraw, since overlays were changed directly and not through the map.
        mapView.invalidate();

    }

    //set button state
    private void setClockVisibility() {

        // With at least one arrival stop, the mode flag on the timetable picks the list container
        // or the map, and the bottom toggle is shown. Otherwise the explanation replaces the list
        // and the toggle keeps its earlier visibility.
        if (availableStops != null && availableStops.size() > 0) {
            if (retrievedTimetable.isStopListSelection()) {
                stopsListButton.setBackgroundResource(R.layout.buttonmediumpressed);
                stopsMapButton.setBackgroundResource(R.layout.buttonmedium);
                ll.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
            } else {
                stopsListButton.setBackgroundResource(R.layout.buttonmedium);
                stopsMapButton.setBackgroundResource(R.layout.buttonmediumpressed);
                ll.setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
            }

            buttonsRL.setVisibility(View.VISIBLE);
            noTimesFound.setVisibility(View.GONE);
            noTimesFoundText.setVisibility(View.GONE);
            // Only the ListView is switched here. Whether its container is shown is set by ll's
            // visibility above.
            stopList.setVisibility(View.VISIBLE);
        } else {
            noTimesFound.setVisibility(View.VISIBLE);
            // Replaces the text set in onCreate, which is never shown on this screen.
            noTimesFoundText.setText("No arrival stops found, does the service terminate at your selected departure stop?");
            noTimesFoundText.setVisibility(View.VISIBLE);
            stopList.setVisibility(View.GONE);
        }
    }

    /**
     * creates and returns a MyLocationOverlay and puts location manager listener on phone so user
     * position is updated continuously.
     *
     * @return the location overlay, with my-location enabled
     */
    private MyPointToPointLocationOverlay createLocationManager() {

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        try {
            // Asks for updates at most every 60000 ms or every 20 m. The empty catch means a
            // missing provider or a denied permission does not stop the overlay from being
            // created.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 20, locationListener);
        } catch (Exception ex) {

        }

        try {
            // Same request for GPS. Either provider can fail on its own without affecting the
            // other.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, locationListener);
        } catch (Exception ex) {

        }

        // Always returns a new, enabled overlay, so callers' null check never fails.
        MyPointToPointLocationOverlay myLocation = new MyPointToPointLocationOverlay(this, mapView);
        myLocation.enableMyLocation();

        return myLocation;
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Tells the map framework that this screen shows no driving route.
        return false;
    }

    @Override
    protected void onPause() {
        // Stops location use while the activity is not in the foreground. onResume turns it back
        // on.
        myLocationOverlay.disableMyLocation();

        locationManager.removeUpdates(locationListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases location updates again when the activity is destroyed.
        myLocationOverlay.disableMyLocation();

        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
        // Hides the bottom toggle while the soft keyboard is up. Once the keyboard closes, the bar
        // is made visible again whatever state setClockVisibility left it in.
        buttonsRL.setVisibility(isShowing ? View.GONE : View.VISIBLE);
    }
}
