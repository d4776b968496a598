/*
 * Shows the selected itinerary of a planned trip on a Google map inside a PlannedTripTabWidget
 * tab, from which it reads the trip. onCreate builds the layout and the MapView in code. onResume
 * adds, only when each is absent, one path overlay per leg that has geometry, one marker overlay
 * of timed departure and arrival icons built by addTransitionsToMap, and a location overlay.
 * Location updates and the location overlay start in onResume and stop in onPause and onDestroy.
 * The options menu opens a dialog that shows the map key.
 */
package presentation.plannedtrip.tripmap;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

import presentation.PresentationUtil;
import presentation.home.MyPointToPointLocationOverlay;
import presentation.plannedtrip.PlannedTrip;
import presentation.plannedtrip.PlannedTripTabWidget;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.components.HoloAlertDialog;
import source.helpers.DrawableItemHelper;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.util.ArrayUtils;
import source.util.BitmapText;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.ImageUtil;
import source.util.SharedPreferencesUtil;
import source.util.StringUtil;

/**
 * This class generates a route view for the user
 */
public class TripMap extends ExtendedMapActivity {
	private MapView mapView;
	private LocationListener locationListener;
	private LocationManager locationManager;
	private MyLocationOverlay myLocation;
	private LayoutInflater mInflater;
	/**
	 * Maps a transport mode name to the image resource used for each marker.
	 */
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		rootLayout.setBackgroundColor(getResources().getColor(R.color.Black));

		final LinearLayout mapContainer = new LinearLayout(this);
		mapContainer.setId(1);
		mapContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mapContainer.setOrientation(LinearLayout.VERTICAL);
		mapContainer.setBackgroundColor(getResources().getColor(R.color.White));

		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mapContainer.setLayoutParams(llParams);

		// The API key passed to MapView depends on whether the app runs in dev mode and whether it
		// is the lite build.
		mapView = new MapView(this, DataConstants.getMapsKey(Application
				.isDevMode(getApplicationContext()), Application
				.isLiteApplication(getApplicationContext())));
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapContainer.addView(mapView);

		rootLayout.addView(mapContainer);
		setContentView(rootLayout);

		// Shown only once, tracked under the help_map_key identifier, and points the user to the
		// Key menu entry handled in onOptionsItemSelected.
		PresentationUtil
				.createDisplayOnceDialog(
						this,
						"Map Key",
						"Wondering what parts of the map mean? Select your menu button and choose Key to view the key for this map.",
						"help_map_key");

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// PlannedTrip can ask for a full redraw; the flag is reset so that later resumes keep the
		// overlays.
		if (getPlannedTrip().isClearOverlays()) {
			mapView.getOverlays().clear();
			getPlannedTrip().setClearOverlays(false);
		}

		boolean hasTripOverlay = false;
		boolean hasLocationOverlay = false;

		// onResume runs on every return to the tab, so the existing overlays are scanned first to
		// avoid stacking duplicate paths, markers or location overlays.
		for (int i = 0; i < mapView.getOverlays().size(); i++) {
			if (mapView.getOverlays().get(i) instanceof TripMapOverlayItems
					|| mapView.getOverlays().get(i) instanceof DirectionPathOverlay) {
				hasTripOverlay = true;
			} else if (mapView.getOverlays().get(i) instanceof MyPointToPointLocationOverlay) {
				hasLocationOverlay = true;
			}
		}

		// With null legs the transition array stays empty, yet an empty marker overlay is still
		// added, so the next resume treats the trip as already drawn.
		if (!hasTripOverlay) {

			// Assumes an itinerary exists at the selected index; an out-of-range index throws.
			Leg[] leg = getPlannedTrip().getItinerary()[getPlannedTrip()
					.getSelectedItinerary()].getLegs();
			TripTransition[] transition = new TripTransition[0];

			if (leg != null) {
				for (int i = 0; i < leg.length; i++) {
					if (leg[i].getLegGeometry() != null
							&& !StringUtil.isEmpty(leg[i].getLegGeometry()
									.getPoints())) {
						mapView
								.getOverlays()
								.add(
										new DirectionPathOverlay(leg[i]
												.getLegGeometry()
												.getDecodedPoints(), leg[i]
												.getMode().name()));
					}

					// Transfer legs add no marker of their own. For example, legs walk, transfer,
					// bus give markers at the walk start, at the bus start and, from the last-leg
					// check below, at the bus end: three markers, later labelled DEPART, bus and
					// ARRIVE.
					if (!leg[i].isTransfer()) {

						transition = ArrayUtils
								.addToArray(
										transition,
										new TripTransition(leg[i].getMode()
												.name(), leg[i].getFrom()
												.getGeoPoint(), leg[i]
												.getStartTimeAsDate()),
										TripTransition.class);
					}

					if (i + 1 == leg.length) {
						// final destination
						transition = ArrayUtils
								.addToArray(
										transition,
										new TripTransition(leg[i].getMode()
												.name(), leg[i].getTo()
												.getGeoPoint(), leg[i]
												.getEndTimeAsDate()),
										TripTransition.class);
					}
				}
			}

			// create transitions
			addTransitionsToMap(transition);
		}

		// create my location
		if (!hasLocationOverlay) {
			myLocation = createLocationManager();
			if (myLocation != null) {
				mapView.getOverlays().add(myLocation);
			}
		} else {
			// The overlay already present is the one stored in myLocation by an earlier resume;
			// onPause disabled it, so it is turned back on here.
			myLocation.enableMyLocation();
		}

	}

	/**
	 * Requests network and GPS updates at most every 60000 ms or every 20 m of movement, then
	 * builds and enables the location overlay. Any exception from the requests, such as an absent
	 * provider, is swallowed, so the overlay is still returned.
	 */
	private MyPointToPointLocationOverlay createLocationManager() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

		};

		try {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, (1000 * 60), 20,
					locationListener);
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, (1000 * 60), 20,
					locationListener);
		} catch (Exception e) {
			// no location provider installed?
		}

		MyPointToPointLocationOverlay myLocation = new MyPointToPointLocationOverlay(
				this, mapView);
		myLocation.enableMyLocation();

		return myLocation;
	}

	/**
	 * Builds one marker overlay from the transitions. Each marker is the mode icon with the
	 * transition time drawn on it, scaled by the screen density. The walk icon is only the
	 * overlay's default marker, because every item gets its own marker.
	 */
	private void addTransitionsToMap(TripTransition[] transition) {
		List<Overlay> mapOverlays = mapView.getOverlays();

		Drawable walkIcon = getResources().getDrawable(R.drawable.walk);
		TripMapOverlayItems transitionIconsOverlay = new TripMapOverlayItems(
				walkIcon, this);

		for (int i = 0; i < transition.length; i++) {

			// the third parameter is the snippet
			TripMapOverlayItem tripMapOverlayItem = new TripMapOverlayItem(
					transition[i].getPoint(), "blah", null, 1, "blah3");

			// fix for higher resolution screens
			float scale = getResources().getDisplayMetrics().density;

			String mode = transition[i].getMode();
			// The first transition also centres the map and sets zoom 12. With a single transition
			// this branch wins, so that transition is labelled DEPART, not ARRIVE.
			if (i == 0) {
				mode = "DEPART";
				mapView.getController().setCenter(transition[i].getPoint());
				mapView.getController().setZoom(12);
			} else if (i + 1 == transition.length) {
				mode = "ARRIVE";
			}

			int resourceId = drawableItemHelper.getImageResourceForTransportType(mode, drawableItemHelper.TRANSPORT_WITH_TIME);
			String time = DateUtil
					.dateToStringHH24colonMM(transition[i].getDate());
			BitmapText transportIcon;
			// The user's 24-hour setting picks the time format; the 12-hour text gets a smaller
			// font and a different offset.
			if (SharedPreferencesUtil.is24HourTime(this)) {
				transportIcon = new BitmapText(this, time, ImageUtil
						.getBitmapForReference(getResources(), resourceId),
						scale, 0);
			} else {
				String time12 = DateUtil
						.dateToStringHH12colonMM(transition[i].getDate());
				transportIcon = new BitmapText(this, time12, ImageUtil
						.getBitmapForReference(getResources(), resourceId),
						scale, -5);
				transportIcon.setFontSize(11);
			}

			// use the icon with the time text as marker
			tripMapOverlayItem.setMarker(transportIcon);
			transitionIconsOverlay.addOverlay(tripMapOverlayItem);

		}

		// add icon overlay to map screen
		mapOverlays.add(transitionIconsOverlay);

	}

	/**
	 * The cast throws if the parent activity is of another type.
	 */
	public PlannedTripTabWidget getTabHost() {
		return (PlannedTripTabWidget) getParent();
	}

	public PlannedTrip getPlannedTrip() {
		return getTabHost().getPlannedTrip();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_options_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item is reported as handled, including items other than the key entry.
		if (item.getItemId() == R.id.keyText) {
			createKeyDialog();
		}
		return true;
	}

	private void createKeyDialog() {
		AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);
		alert.setTitle("Key");

		// The key layout is inflated with the inflater stored in onCreate.
		alert.setView(mInflater.inflate(R.layout.key, null));

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ok picked, no other action needed
			}
		});

		alert.show();
	}

	@Override
	public void onBackPressed() {
		// When the back-button preference is on, back moves to the tab on the left instead of
		// leaving; the preference defaults to off.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		if (sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.backbutton), false))
			getTabHost().switchTabLeftIfPossible(false);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		// Stops the updates and the location overlay while the tab is hidden; onResume re-enables
		// the overlay but does not request provider updates again.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (myLocation != null) {
			myLocation.disableMyLocation();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Repeats the onPause cleanup. Both fields are null-checked because they stay null if
		// onResume never created the location overlay.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (myLocation != null) {
			myLocation.disableMyLocation();
		}
		super.onDestroy();
	}
}
