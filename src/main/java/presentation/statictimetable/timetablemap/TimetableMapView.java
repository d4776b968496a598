package presentation.statictimetable.timetablemap;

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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import presentation.home.MyPointToPointLocationOverlay;
import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.statictimetable.statictimes.StaticTimesData;

import source.Application;
import source.activities.ExtendedMapActivity;
import source.helpers.DrawableItemHelper;
import source.layouts.RelativeLayoutThatDetectsSoftKeyboard;
import source.util.BitmapText;
import source.util.DataConstants;
import source.util.ImageUtil;
import source.util.LocationUtil;
import source.util.PolylineDecoder;
import source.util.SharedPreferencesUtil;

/**
 * Map screen for one timetable selection read from the "RouteSelection" extra. It shows the
 * departure stop, an optional arrival stop, the trip line between them and the device location.
 */
public class TimetableMapView extends ExtendedMapActivity {
	private StaticTimesData timeData;
	private float SCALE;
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay;
	private LocationManager locationManager;
	private LocationListener locationListener;
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
				
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		
	    // The theme must be set before any view below is built with this context, and before
	    // setContentView at the end.
	    if (DataConstants.isHoloTheme()){
	    	setTheme(android.R.style.Theme_Holo_NoActionBar);
	    }	
	    Intent currentIntent = getIntent();
	    // The from stop and the processed stop time are read without checks, so the extra must
	    // carry them. The to stop may be null.
	    timeData = (StaticTimesData) currentIntent.getSerializableExtra("RouteSelection");
	    SCALE = getResources().getDisplayMetrics().density;
	    	    
	    //-- Root Layout definition
		RelativeLayoutThatDetectsSoftKeyboard rl = new RelativeLayoutThatDetectsSoftKeyboard(this);
		RelativeLayout.LayoutParams rl_lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		rl.setLayoutParams(rl_lp1);
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		//-- Title Layout definition
	    TextView title = new TextView(this);
	    // Id 1 is what the map's BELOW rule refers to, so changing one means changing the other.
	    title.setId(1);
	    title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText("Map");
		title.setTextSize(20.0f);
	    title.setTextColor(getResources().getColor(R.color.White));
	    title.setGravity(Gravity.CENTER);
	    title.setPadding(0, 0, 0, 0);
	    title.setIncludeFontPadding(false); //Forces no extra padding due to fonts
	    title.setShadowLayer(5, 2, 2, Color.BLACK);
	    
	    // A null typeface with BOLD gives the default font family in bold.
	    Typeface tf = null;
	    title.setTypeface(tf, Typeface.BOLD);
	    
		//Back button to the Static times screen
	    title.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//Give back button functionality and end this activity
				finish();			
			}});
	    
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);						
	    title.setLayoutParams(titleButtonLP);
	    
	    //Place into root layout
	    rl.addView(title);   
	    
	    //-- Map Layout definition
	    mapView = new MapView(this, DataConstants.getMapsKey(Application.isDevMode(getApplicationContext()), Application.isLiteApplication(getApplicationContext())));
	    mapView.setId(2);
	    mapView.setBuiltInZoomControls(true);
	    mapView.setClickable(true);
	    
		RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mapLayoutParams.addRule(RelativeLayout.BELOW, 1);
	    mapView.setLayoutParams(mapLayoutParams);
	    
	    //Place into root layout
	    rl.addView(mapView);
	    
	    //-- Point of interest addition to the map
	    GeoPoint startPoint = new GeoPoint(LocationUtil.convertDoubleTo1E6(timeData.getFromStop().getLatitude()),LocationUtil.convertDoubleTo1E6(timeData.getFromStop().getLongitude()));
	    // Stays null when there is no destination stop. Then no straight-line fallback and no
	    // arrival marker are added.
	    GeoPoint finishPoint = null;
	    if (timeData.getToStop() != null){
	    	finishPoint = new GeoPoint(LocationUtil.convertDoubleTo1E6(timeData.getToStop().getLatitude()), LocationUtil.convertDoubleTo1E6(timeData.getToStop().getLongitude()));
	    }
	    
		//Add the trip shape to the map
		addTripShape(startPoint, finishPoint);
	    
		//Add the departure and arrival stops
		addStops(startPoint, timeData.getProcessedStopTime().getDepartureTimeAsTime(getApplicationContext()));
		if (finishPoint != null){
			addStops(finishPoint, timeData.getProcessedStopTime().getArrivalTimeAsTime(getApplicationContext()));
		}
		
		// The map opens centred on the departure stop at zoom level 13.
		mapView.getController().setCenter(startPoint);
		mapView.getController().setZoom(13);
	
	    setContentView(rl);	
	}
	
	/**
	 * The encoded shape is used if present, else a straight two-point line, but only when a finish
	 * point exists. With neither, no line is drawn.
	 */
	private void addTripShape(GeoPoint startPoint, GeoPoint finishPoint){

		if (timeData.getShape() != null){		
			//Draw the decoded shape line of this trip
			mapView.getOverlays().add(new DirectionPathOverlay(PolylineDecoder.decodePolyline(timeData.getShape().getShapeLine()), null));
		}
		else if (finishPoint != null){
			//No shape available, draw a straight line between the stops
			GeoPoint[] points = new GeoPoint[]{startPoint, finishPoint};
			mapView.getOverlays().add(new DirectionPathOverlay(points, null));
		}
	}
	
	/**
	 * Each call adds its own itemized overlay holding a single marker, so two stops give two
	 * overlays.
	 */
	private void addStops(GeoPoint stopDestination, String time){
		//Return the overall view with a marker placed and look up the details
		Drawable icon = getResources().getDrawable(R.drawable.bustimeicon);
		TimetableMapOverlayItems stopLocations = new TimetableMapOverlayItems(icon, this);
		OverlayItem overlayitem;
		
		//Draw the bitmap to be used
		BitmapText stopOverlayBitmap;
		
		//Get the information about the image to be used
		int resourceId = drawableItemHelper.getImageResourceForTransportType("BUS", DrawableItemHelper.TRANSPORT_WITH_TIME);
		
		//Find the preference of this device whether or not to use 24 hour time or 12 hour time
		if (SharedPreferencesUtil.is24HourTime(this))
		{
			//Generate the bitmap
			stopOverlayBitmap = new BitmapText(this, time, ImageUtil.getBitmapForReference(getResources(),resourceId), SCALE, 0);
		}
		else
		{
			//Generate the bitmap using 12 hour time
			stopOverlayBitmap = new BitmapText(this, time, ImageUtil.getBitmapForReference(getResources(),resourceId), SCALE, -5);
			stopOverlayBitmap.setFontSize(11);
		}
		
		//Populate the map marker with this value
		overlayitem = new OverlayItem(stopDestination, null, null); 
		overlayitem.setMarker(stopOverlayBitmap);			
		stopLocations.addOverlay(overlayitem);
		mapView.getOverlays().add(stopLocations);
	}
	
	/**
	 * The listener ignores every callback. The requests (every 60000 ms or 20 m) are made only to
	 * keep providers active for the overlay. Each provider has its own try, so an exception from
	 * one does not stop the other. This method never returns null.
	 */
	private MyPointToPointLocationOverlay createLocationManager(){
		// STEP 1 - INITIALISE THE LISTENER AND MANAGER
		
	    // Acquire a reference to the system Location Manager
	    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	 
	    // Define a listener that responds to location updates
	    locationListener = new LocationListener() {
	        public void onLocationChanged(Location location) {}
	 
	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	 
	        public void onProviderEnabled(String provider) {}
	 
	        public void onProviderDisabled(String provider) {}
	      };
	    
	    // STEP 2 - REQUEST LOCATION UPDATES

	    //Attempt to use network provider if available
	    try{
	    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 20, locationListener);
	    }catch(Exception e){}
	    
	    //Attempt to use GPS provider if available
	    try{
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 20, locationListener);
	    }catch(Exception e){}	    	    
	    
	    // Create the overlay showing the current location
	    MyPointToPointLocationOverlay myPTPLocationOverlay =  new MyPointToPointLocationOverlay(this, mapView);
	    myPTPLocationOverlay.enableMyLocation();
	    return myPTPLocationOverlay;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Check whether a location overlay is already on the map
		boolean hasLocationOverlay = false;
    	// myLocationOverlay is typed as MyLocationOverlay, so the overlay added below is found
    	// here on later resumes. That stops a second location overlay being stacked.
    	for (int i = 0; i < mapView.getOverlays().size(); i++){
			if (mapView.getOverlays().get(i) instanceof com.google.android.maps.MyLocationOverlay){
    			hasLocationOverlay = true;
			}
    	}
		if (!hasLocationOverlay){
			//Create the map overlaying the current location
			myLocationOverlay = createLocationManager();
			if (myLocationOverlay != null){		
				//Display my current location
				List<Overlay> mapOverlays = mapView.getOverlays();		
				mapOverlays.add(myLocationOverlay);				
			}			
		}
		else{
			myLocationOverlay.enableMyLocation();
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// No driving route is shown on this map.
		return false;
	}
	
	/**
	 * The overlay and the listener are shut down whenever the screen leaves the foreground. The
	 * null checks cover a pause before any resume has created them.
	 */
	@Override
	protected void onPause() {
		//Cancel updates of the current location onscreen
		if (myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
		}		
	    // Remove the listener
		if (locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//Cancel updates of the current location onscreen
		if (myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
		}		
	    // Remove the listener
		if (locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}
}
