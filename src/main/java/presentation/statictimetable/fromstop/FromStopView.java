/*
 * Android map activity that lets the user pick a departure stop for the route in the
 * "RouteSelection" intent extra, shown either as a searchable list or as markers on a map.
 * onCreate builds the whole view tree in code and starts ProcessGetStopsTask. That task fills the
 * shared stopList field from a local database, first downloading and storing the route's stops and
 * variants if they are not there yet. onPostExecute then calls setClockVisibility and
 * loadAdapterStops, which rebuild the adapter's data list and the map overlays from stopList and
 * the search text. Tapping a list row copies stopList and the chosen stop into the timetable and
 * opens ToStopView, while the lifecycle methods register and release location updates.
 */
package presentation.statictimetable.fromstop;

import SolbeDex.source.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import presentation.statictimetable.tostop.ToStopView;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.components.StandardTextView;
import source.db.stops.StoredStopFactory;
import source.db.variant.Variant;
import source.db.variant.VariantFactory;
import source.helpers.DrawableItemHelper;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.opentripplanner.ws.api.transit.routeData.StopList;
import source.opentripplanner.ws.api.transit.routeData.TripVariant;
import source.servlets.GetMe2Servlet;
import source.util.AlphanumComparator;
import source.util.BitmapText;
import source.util.DataConstants;
import source.util.ImageUtil;
import source.util.PolylineDecoder;
import source.util.StringUtil;

public class FromStopView extends ExtendedMapActivity implements RelativeLayoutThatDetectsSoftKeyboard.Listener
{
	//map
	private MapView mapView;

	//adapter
	private CustomFromStopListAdapter adapter;
	/**
	 * barText and bar form the loading indicator, and setClockVisibility hides both once loading
	 * ends.
	 */
	private StandardTextView barText;
	private ProgressBar bar;

	//Timetable
	private Timetable retrievedTimetable;

	//Stops
	private EditText stopSearch;

	//buttons
	private Button stopsListButton;
	private Button stopsMapButton;
	private RelativeLayout buttonsRL;
	/**
	 * True while the list is shown and false for the map; the bottom buttons toggle it and
	 * setClockVisibility reads it.
	 */
	private boolean isStopsList = true;

	/**
	 * Shared with the adapter: loadAdapterStops clears and refills this same list in place, so
	 * each caller must call notifyDataSetChanged afterwards.
	 */
	private ArrayList<FromStopData> data = new ArrayList<FromStopData>();
	/**
	 * Holds the search row and the list; it is the view shown in list mode.
	 */
	private LinearLayout ll;

	private LayoutInflater mInflater;
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

	/**
	 * Replaced on every loadAdapterStops call, so markers from an earlier search do not survive a
	 * new one.
	 */
	private FromStopSelectionOverlayItems overlay;

	/**
	 * noTimesFound and noTimesFoundText replace the list when there are no stops or an error
	 * message.
	 */
	private StandardTextView noTimesFoundText;

	private ImageView noTimesFound;

	private ListView stopsList;

	/**
	 * Created in onResume; loadAdapterStops re-adds it after clearing all overlays.
	 */
	private MyLocationOverlay myLocationOverlay;

	private LocationListener locationListener;

	/**
	 * locationManager and locationListener are set in createLocationManager and used by onPause
	 * and onDestroy to stop updates.
	 */
	private LocationManager locationManager;

	/**
	 * Built by the background task; it is null until the task finishes and is reset to null at the
	 * start of each run.
	 */
	private StopList stopList;

	/**
	 * Server-reported error; when non-empty, setClockVisibility shows it instead of the stops.
	 */
	private String errorMessage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme is set before any view is created so that the views built below pick it up.
		if (DataConstants.isHoloTheme()) {setTheme(android.R.style.Theme_Holo_NoActionBar);}

		Intent myIntent = getIntent();
		// Shared across screens: this screen reads the location and route from it and later adds
		// the stop list and chosen stop before passing it on.
		this.retrievedTimetable = (Timetable) myIntent.getSerializableExtra("RouteSelection");

		// Converts dp to pixels, e.g. at density 1.5 a padding of 5 dp gives (int) 7.5 = 7 px.
		final float SCALE = getResources().getDisplayMetrics().density;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//the root item
		RelativeLayoutThatDetectsSoftKeyboard rl = new RelativeLayoutThatDetectsSoftKeyboard(this);
		rl.setListener(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black)); 

		//fill the title bars
		TextView title = new TextView(this);
		// Ids only need to be unique among siblings: title 1, timesRL 2 and buttonsRL 3 sit in the
		// root, while ids 1 to 6 are reused inside timesRL, where the BELOW rules refer to them.
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText("Departure Stop");
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 0, 0, 0);
		title.setIncludeFontPadding(false);
		title.setShadowLayer(5, 2, 2, Color.BLACK);
		title.setTypeface(null, Typeface.BOLD);
		title.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the title acts as a back button.
				finish();
			}
		});
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleButtonLP);
		rl.addView(title);

		//add relative layout for the times
		RelativeLayout timesRL = new RelativeLayout(this);
		timesRL.setId(2);
		timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		timesRLParams.addRule(RelativeLayout.BELOW, 1);
		// Places timesRL between the title (id 1) and the bottom bar (id 3) so it fills the middle
		// of the screen.
		timesRLParams.addRule(RelativeLayout.ABOVE, 3);
		timesRL.setLayoutParams(timesRLParams);

		//add progress bar
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		bar.setId(1);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barParams);
		timesRL.addView(bar);

		//add the progress bar text
		barText = new StandardTextView(this);
		barText.setText("Retrieving stops...");
		barText.setTextSize(16);
		barText.setTextColor(getResources().getColor(R.color.White));
		barText.setGravity(Gravity.CENTER);
		barText.setShadowLayer(2, 1, 1, Color.BLACK);
		barText.setCustomPadding((int)( 5 * SCALE), (int)( 5 * SCALE),(int)( 5 * SCALE),(int)( 5 * SCALE));
		barText.setId(2);
		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		barTextParams.addRule(RelativeLayout.BELOW, 1);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barText.setLayoutParams(barTextParams);
		timesRL.addView(barText);

		//error message for when there are no stops
		noTimesFound = new ImageView(this);
		noTimesFound.setImageResource(R.drawable.notimesclock);
		noTimesFound.setId(3);
		RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFound.setLayoutParams(noTimesFoundParams);
		timesRL.addView(noTimesFound);
		// Hidden until setClockVisibility finds no stops to show.
		noTimesFound.setVisibility(View.GONE);
		//add the error message text
		noTimesFoundText = new StandardTextView(this);
		noTimesFoundText.setText("No services found for selected trip.");
		noTimesFoundText.setTextSize(16);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
		noTimesFoundText.setGravity(Gravity.CENTER);
		noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
		noTimesFoundText.setCustomPadding((int)( 5 * SCALE), (int)( 5 * SCALE),(int)( 5 * SCALE),(int)( 5 * SCALE));
		noTimesFoundText.setId(4);
		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 3);
		noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
		timesRL.addView(noTimesFoundText);
		noTimesFoundText.setVisibility(View.GONE);

		// create the layout for the list
		ll = new LinearLayout(this);
		ll.setId(5);
		// These params are replaced by llParams at the next steps.
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ll.setLayoutParams(llParams);

		LinearLayout searchLL = new LinearLayout(this);
		searchLL.setOrientation(LinearLayout.HORIZONTAL);
		searchLL.setBackgroundColor(getResources().getColor(R.color.Black));

		stopSearch = new EditText(this);
		stopSearch.setHintTextColor(getResources().getColor(R.color.White));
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
					int before, int count) 
			{
				// Each keystroke rebuilds the list and the markers; before the task finishes,
				// stopList is null, so only the path overlays are rebuilt and data stays empty.
				loadAdapterStops();
				adapter.notifyDataSetChanged();
			}
		});
		searchLL.addView(stopSearch);

		Button clear = new Button(this);
		clear.setText("Clear");
		clear.setTextColor(getResources().getColor(R.color.White));
		clear.setBackgroundResource(R.layout.buttonsmall);
		clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the unfiltered list.
				stopSearch.setText("");
			}
		});
		searchLL.addView(clear);
		//create the list view and set the adapter
		ll.addView(searchLL);
		stopsList = new ListView(this);
		stopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position indexes the adapter's items, which are the sorted data list.
				FromStopData selectedItem = (FromStopData) parent.getAdapter().getItem(position);
				Intent myIntent = new Intent(FromStopView.this, ToStopView.class);

				// The whole stop list is passed on together with the chosen stop, and the
				// selection flag is set before the extra is written.
				retrievedTimetable.setStopList(stopList);
				retrievedTimetable.setFromStop(selectedItem.stop);
				retrievedTimetable.setStopListSelection(true);
				myIntent.putExtra("RouteSelection", retrievedTimetable);
				startActivity(myIntent);
			}
		});
		//add the adapter
		adapter = new CustomFromStopListAdapter(this, R.layout.route_selection_listview, data, mInflater);
		stopsList.setAdapter(adapter);
		ll.addView(stopsList);
		timesRL.addView(ll);
		ll.setVisibility(View.GONE);

		// The maps key depends on the dev-mode and lite-application flags.
		mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()),Application.isLiteApplication(getApplicationContext())));
		mapView.setId(6);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		RelativeLayout.LayoutParams mapViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mapViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mapView.setLayoutParams(mapViewParams);
		timesRL.addView(mapView);
		mapView.setVisibility(View.GONE);

		//add the times view to root
		rl.addView(timesRL);

		//create the bottom bar
		buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
		// Hidden until the stops load; onSoftKeyboardShown also hides it while the keyboard is up.
		buttonsRL.setVisibility(View.GONE);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsRL.setLayoutParams(buttonsRLParams);

		//create and add the list button
		stopsListButton = new Button(this);
		stopsListButton.setId(1);
		stopsListButton.setText("Stops List");
		stopsListButton.setTextColor(getResources().getColor(R.color.White));
		stopsListButton.setBackgroundResource(R.layout.buttonmedium);
		stopsListButton.setShadowLayer(2, 1, 1, Color.BLACK);
		RelativeLayout.LayoutParams stopsListButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		stopsListButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stopsListButtonParams.setMargins((int)( 10 * SCALE), (int)( 7 * SCALE), 0, 0);
		stopsListButton.setLayoutParams(stopsListButtonParams);
		stopsListButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts only when switching modes, so tapping the active button again does nothing.
				if (!isStopsList)
				{
					isStopsList = true;
					setClockVisibility();
				}
			}
		});
		buttonsRL.addView(stopsListButton);

		//create and add the map button
		stopsMapButton = new Button(this);
		stopsMapButton.setId(2);
		stopsMapButton.setText("Stops Map");
		stopsMapButton.setTextColor(getResources().getColor(R.color.White));
		stopsMapButton.setBackgroundResource(R.layout.buttonmedium);
		stopsMapButton.setShadowLayer(2, 1, 1, Color.BLACK);
		RelativeLayout.LayoutParams stopsMapButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		stopsMapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stopsMapButtonParams.setMargins(0, (int)( 7 * SCALE), (int)( 10 * SCALE), 0);
		stopsMapButton.setLayoutParams(stopsMapButtonParams);
		stopsMapButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isStopsList)
				{
					isStopsList = false;
					setClockVisibility(); 
				}
			}
			
		});
		buttonsRL.addView(stopsMapButton);

		//add the buttons to root
		rl.addView(buttonsRL);

		//set the content view to the root layout
		setContentView(rl);

		//retrieve the stops
		new ProcessGetStopsTask().execute();
	}

	/**
	 * Adds one marker at the stop's position, using an icon chosen by route type, and centres the
	 * map at zoom 13 for the first stop. overlay must already have been created by
	 * loadAdapterStops, and routeType must not be null because toString is called on it.
	 */
	private void addStopToMap(Stop stop, Integer routeType, boolean isFirstStop) 
	{
		// GeoPoint takes microdegrees, e.g. a latitude of 12.345678 becomes 12345678.
		GeoPoint point = new GeoPoint(stop.getLatitudeAs1E6(), stop.getLongitudeAs1E6());

		if (isFirstStop)
		{
			mapView.getController().setCenter(point);
			mapView.getController().setZoom(13); 
		}

		FromStopSelectionOverlayItem stopIconOverlayItem = new FromStopSelectionOverlayItem(point, null, "test2",stop);
		
		final float SCALE = getResources().getDisplayMetrics().density;
		int resourceId = drawableItemHelper.getImageResourceForTransportType(routeType.toString(), DrawableItemHelper.TRANSPORT_ICON);
		BitmapText transportType = new BitmapText(this,"",ImageUtil.getBitmapForReference(getResources(), resourceId),SCALE,0);
		stopIconOverlayItem.setMarker(transportType);

		overlay.addOverlay(stopIconOverlayItem);
	}

	/**
	 * Rebuilds everything from stopList in this order: clear the overlays, add a path per stored
	 * variant, re-add the location overlay, create the stop overlay, filter and de-duplicate stops
	 * into data, sort, and finally add the stop overlay so its markers draw above the paths.
	 */
	private void loadAdapterStops() 
	{
		mapView.getOverlays().clear();

		VariantFactory variantFac = new VariantFactory(this);
		// Reads the variants from the database on the calling thread, which includes every search
		// keystroke.
		ArrayList<Variant> variants = variantFac.retrieveAll(retrievedTimetable.getLocation(), retrievedTimetable.getRoute().getAgencyId(), retrievedTimetable.getRoute().getRouteId());

		for (Variant variant : variants)
		{
			GeoPoint[] points = PolylineDecoder.decodePolyline(variant.getPoints());
			mapView.getOverlays().add(new DirectionPathOverlay(points, null)); 
		}

		// The clear above removed the location overlay, so it is added back here.
		if (myLocationOverlay != null) {mapView.getOverlays().add(myLocationOverlay);}

		Drawable drawable1 = getResources().getDrawable(R.drawable.busicon);
		overlay = new FromStopSelectionOverlayItems(drawable1,mapView,this, retrievedTimetable, stopList);

		//filter by the search text
		String searchText = stopSearch.getText().toString();
		// Apostrophes are stripped from the search text, and from stop names and addresses, before
		// matching.
		if (!StringUtil.isEmpty(searchText) && searchText.contains("'")) 
		{
			// For example "Mary's Rd" becomes "Marys Rd", which then matches a stop named "MARY'S
			// RD" once its apostrophe is stripped and both sides are lowercased.
			searchText = searchText.replaceAll("'", "");
		}

		data.clear();
		// Any error message leaves data empty, even if a stop list exists.
		if (stopList != null && stopList.getTripVariant() != null && stopList.getTripVariant().size() > 0 && StringUtil.isEmpty(errorMessage))
		{
			boolean isFirstStop = true;

			//track the stops already added
			ArrayList<Integer> stopIdsAdded = new ArrayList<Integer>();

			FromStopData from;

			for (int i = 0; i < stopList.getTripVariant().size(); i++)
			{
				TripVariant tripVariant = stopList.getTripVariant().get(i);

				for (int j = 0; j < tripVariant.getStops().size(); j++)
				{
					// Ids with no entry in stopList.getStops() are skipped.
					Stop stop = getStopForId(tripVariant.getStops().get(j));
					if (stop != null)
					{
						if (!stopIdsAdded.contains(stop.getId()))
						{
							// Matches if the search is empty or if the name or address contains
							// it, ignoring case and apostrophes, e.g. "main" matches the address
							// "12 Main St".
							if (StringUtil.isEmpty(searchText) || (!StringUtil.isEmpty(stop.getName()) && stop.getName().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase())) || (!StringUtil.isEmpty(stop.getAddress()) && stop.getAddress().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase())))
							{
								from = new FromStopData(stop);
								data.add(from);

								stopIdsAdded.add(stop.getId());

								addStopToMap(from.stop, retrievedTimetable.getRoute().getRouteType(), isFirstStop);
								// With a filter active, the map centres on the first matching stop
								// in variant order, not on the first stop of the route.
								isFirstStop = false;
							}

						}
					}
				}
			}
		}

		if (data != null)
		{
			// Only the list is sorted, by stop name using AlphanumComparator; the markers keep
			// their variant order.
			Collections.sort(data, new Comparator<FromStopData>() 
			{
				@Override
				public int compare(FromStopData s1, FromStopData s2)
				{
					AlphanumComparator comp = new AlphanumComparator();

					return comp.compare(s1.stop.getName(), s2.stop.getName());
				}
			});	
		}

		mapView.getOverlays().add(overlay);
	}

	/**
	 * Does a linear scan that returns the first stop with the id, or null if there is none. It is
	 * called for every stop of every variant, so the cost grows with both lists.
	 */
	private Stop getStopForId(int stop) 
	{
		for (int i = 0; i < stopList.getStops().size(); i++)
		{
			if (stopList.getStops().get(i).getId() == stop)
			{
				return stopList.getStops().get(i);
			}
		}

		return null;
	}

	/**
	 * Hides the progress indicator, then shows the list or the map together with the bottom bar
	 * when stops exist, or otherwise the clock image and a message. It depends only on stopList,
	 * errorMessage and isStopsList, not on data.
	 */
	private void setClockVisibility() 
	{
		barText.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
		if (stopList != null && stopList.getTripVariant().size() > 0 && StringUtil.isEmpty(errorMessage))
		{
			if (isStopsList)
			{
				stopsListButton.setBackgroundResource(R.layout.buttonmediumpressed);
				stopsMapButton.setBackgroundResource(R.layout.buttonmedium);
				ll.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);
			}
			else
			{
				stopsListButton.setBackgroundResource(R.layout.buttonmedium);
				stopsMapButton.setBackgroundResource(R.layout.buttonmediumpressed);
				ll.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
			}
			buttonsRL.setVisibility(View.VISIBLE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			stopsList.setVisibility(View.VISIBLE);
		}
		else
		{
			noTimesFound.setVisibility(View.VISIBLE);

			if (StringUtil.isEmpty(errorMessage))
			{
				// With no server message, any empty result gets this text, including a route whose
				// stored variants are empty.
				noTimesFoundText.setText("Connection error, please try again later.");
			}
			else
			{
				noTimesFoundText.setText(errorMessage);
			}
			noTimesFoundText.setVisibility(View.VISIBLE);

			stopsList.setVisibility(View.GONE);
		}
	}

	/**
	 * Registers a listener with both the network and GPS providers at a minimum of 60000 ms and 20
	 * m between updates. The listener ignores every callback, and the overlay's enableMyLocation
	 * does the drawing. Each registration failure is caught on its own, so one unavailable
	 * provider does not block the other, and as shown the method never returns null.
	 */
	private MyPointToPointLocationOverlay createLocationManager() 
	{
		MyPointToPointLocationOverlay myLocation = null;

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		locationListener = new LocationListener() 
		{
			public void onLocationChanged(Location location) {}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		};

		try
		{
			// Register the listener with the Location Manager to receive location updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 20, locationListener);
		}
		catch (Exception ex)
		{ }

		try
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, locationListener);
		}
		catch (Exception ex)
		{ }

		//once the locations have been retrieved
		myLocation = new MyPointToPointLocationOverlay(this,mapView);
		myLocation.enableMyLocation();

		return myLocation;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Loads the route's stops off the UI thread into the stopList and errorMessage fields, and
	 * then refreshes the views on the UI thread. The string result is ignored, and onPostExecute
	 * reads the fields directly.
	 */
	private class ProcessGetStopsTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) 
		{
			// Resets the shared fields so a repeated run does not reuse stale results.
			errorMessage = null;
			stopList = null;

			//is it already in the db?
			VariantFactory variantFac = new VariantFactory(FromStopView.this);
			// Makes sure both tables exist before they are queried.
			variantFac.buildTable();
			StoredStopFactory stopFac = new StoredStopFactory(FromStopView.this);
			stopFac.buildTable();

			// Downloads only when no variant is stored for this location and route; otherwise the
			// stored data is used as is.
			if (!variantFac.doesVariantExist(retrievedTimetable.getLocation(), retrievedTimetable.getRoute().getRouteId(), retrievedTimetable.getRoute().getAgencyId()))
			{
				GetMe2Servlet servlet = new GetMe2Servlet(FromStopView.this);
				StopList tempStopList = servlet.getStops(retrievedTimetable.getLocation(), retrievedTimetable.getRoute().getRouteId(), retrievedTimetable.getRoute().getAgencyId());

				// A null response leaves errorMessage null, so the block below still reads the
				// database; if nothing is stored, the list comes out empty and the
				// connection-error text is shown.
				if (tempStopList != null)
				{
					if (StringUtil.isEmpty(tempStopList.getErrorMessage()))
					{
						for (int i = 0; i < tempStopList.getStops().size(); i++)
						{
							// Tags each downloaded stop with the timetable's location before
							// storing it.
							tempStopList.getStops().get(i).setLocation(retrievedTimetable.getLocation());
						}

						stopFac.deleteAndInsert(tempStopList.getStops());

						//store as a variant
						for (int i = 0; i < tempStopList.getTripVariant().size(); i++)
						{
							TripVariant tv = tempStopList.getTripVariant().get(i);

							Variant v = new Variant();
							v.setLocation(retrievedTimetable.getLocation());

							// The geometry is copied only when it is non-empty; otherwise the
							// variant's points are left as they are.
							if (!StringUtil.isEmpty(tv.getGeometry())) {v.setPoints(tv.getGeometry());}
							v.setRouteId(tempStopList.getRoute());
							v.setRouteAgency(tempStopList.getRouteAgency());
							v.setStops(tv.getStopsAsString());

							variantFac.insert(v);
						}
					}
					else
					{
						errorMessage = tempStopList.getErrorMessage();
					}
				}	
			}

			// Builds stopList from the database even right after a download, so both paths produce
			// the same structure.
			if (errorMessage == null)
			{
				//retrieve them all and set the stop list
				stopList = new StopList(null, false);

				ArrayList<Variant> variants = variantFac.retrieveAll(retrievedTimetable.getLocation(), retrievedTimetable.getRoute().getAgencyId(), retrievedTimetable.getRoute().getRouteId());
				stopList.setRoute(retrievedTimetable.getRoute().getRouteId());
				stopList.setRouteAgency(retrievedTimetable.getRoute().getAgencyId());

				for (int index = 0; index < variants.size(); index++)
				{
					Variant variant = variants.get(index);

					TripVariant tv = new TripVariant();
					tv.setGeometry(variant.getPoints());
					tv.setStops(variant.getStopsAsArrayList());
					stopList.getTripVariant().add(tv);
				}

				//populate all of the stops
				ArrayList<Integer> uniqueStops = new ArrayList<Integer>();
				for (int i = 0; i < stopList.getTripVariant().size(); i++)
				{
					ArrayList<Integer> stops = stopList.getTripVariant().get(i).getStops();

					for (int j = 0; j < stops.size(); j++)
					{
						if (!uniqueStops.contains(stops.get(j)))
						{
							uniqueStops.add(stops.get(j));
							stopList.getStops().add(stopFac.retrieveStop(stops.get(j)));
						}
					}
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			//populate the adapter
			setClockVisibility();
			loadAdapterStops();
			adapter.notifyDataSetChanged();
		} 
	}

	/**
	 * Scans for an existing MyLocationOverlay: on the first resume none exists, so location
	 * tracking is created and its overlay added; on later resumes the existing overlay is
	 * re-enabled. loadAdapterStops re-adds myLocationOverlay after clearing, which keeps this scan
	 * finding it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		boolean hasLocationOverlay = false;

		for(int i = 0;i<mapView.getOverlays().size();i++)
		{
			if (mapView.getOverlays().get(i) instanceof MyLocationOverlay)
			{
				hasLocationOverlay = true;
			}
		}
		// Get the Location Manager
		if (hasLocationOverlay == false)
		{
			myLocationOverlay = createLocationManager();

			if (myLocationOverlay != null)
			{
				List<Overlay> mapOverlays = mapView.getOverlays();
				mapOverlays.add(myLocationOverlay);
			}
		}
		else
		{
			myLocationOverlay.enableMyLocation();
		}
	}

	/**
	 * Stops the overlay and unregisters the listener; both were set up by onResume, which always
	 * runs before onPause.
	 */
	@Override
	protected void onPause() {
		myLocationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		myLocationOverlay.disableMyLocation();
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Hides the bottom bar while the soft keyboard is up and shows it again afterwards, but only
	 * when stops loaded, so in the error state the bar stays hidden.
	 */
	public void onSoftKeyboardShown(boolean isShowing) 
	{
		if (stopList != null && stopList.getTripVariant().size() > 0 && StringUtil.isEmpty(errorMessage))
		{
			buttonsRL.setVisibility(isShowing?View.GONE:View.VISIBLE);
		}
	}
}
