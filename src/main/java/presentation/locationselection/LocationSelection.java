/*
 * Shows a screen where the user picks a location; the layout is built in code and a list is filled
 * in the background on each resume. ProcessGetLocationListTask fetches every location from the
 * servlet client when no usable list is cached and groups it into country headings and city rows.
 * Its onPostExecute then installs the adapter and replaces the progress indicator with either the
 * list or an error message. Meanwhile a listener on the network and GPS providers takes the first
 * fix and, when no location is stored, ProcessGetUserLocationTask looks up the nearest one and
 * offers it in a dialog. A list tap or the dialog's Yes ends the activity with result code 101 and
 * the chosen item under "LocationSelected".
 */
package presentation.locationselection;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Vector;

import source.activities.ExtendedMapActivity;
import source.components.HoloAlertDialog;
import source.components.StandardTextView;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.servlets.GetMe2Servlet;
import source.util.DataConstants;
import source.util.StringUtil;

public class LocationSelection extends ExtendedMapActivity {

	/**
	 * Starts empty so the first resume always fetches; later resumes reuse it unless its first
	 * entry carries an error message.
	 */
	private Location[] locationList = new Location[0];

	private ProgressBar bar;
	private StandardTextView barText;
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private ListView timesList;
	private LinearLayout ll;

	/**
	 * Nearest location for the device fix, written by ProcessGetUserLocationTask in the background
	 * and read in its onPostExecute.
	 */
	private Location closestLocation;

	private LayoutInflater mInflater;

	private LocationListener locationListener;

	private LocationManager locationManager;

	/**
	 * Set once the first fix is handled and never cleared here. Later fixes for this activity
	 * instance are ignored, including fixes after a resume registers a new listener.
	 */
	private boolean retrievedLocation;

	/**
	 * Store for the user's saved location; callers check doesTableExist and build the table before
	 * reading from it.
	 */
	private LocationFactory locationFac = new LocationFactory(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (DataConstants.isHoloTheme()) {
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}

		// Screen density used to turn dp into pixels: with density 1.5, 5 * SCALE is 7.5 and the
		// int cast gives 7 px of padding.
		final float SCALE = this.getResources().getDisplayMetrics().density;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Holds everything
		RelativeLayout rl = new RelativeLayout(this);

		rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		rl.setBackgroundColor(LocationSelection.this.getResources().getColor(R.color.Black));

		// Title Bar
		TextView title = new TextView(LocationSelection.this);

		// These small ids only need to be unique among children of one RelativeLayout, because
		// BELOW rules resolve against siblings, so the bar inside timesRL can also use 1.
		title.setId(1);

		title.setBackgroundDrawable(LocationSelection.this.getResources().getDrawable(R.drawable.titlelong));

		title.setText("Set Location");

		title.setTextSize(20);

		title.setTextColor(LocationSelection.this.getResources().getColor(R.color.White));

		title.setGravity(Gravity.CENTER);

		title.setPadding(0, 0, 0, 0);

		title.setIncludeFontPadding(false);

		title.setShadowLayer(5, 2, 2, Color.BLACK);

		title.setTypeface(null, Typeface.BOLD);

		// Tapping the title finishes without setting a result, acting as a way back.
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LocationSelection.this.finish();

			}
		});

		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		title.setLayoutParams(titleButtonLP);

		rl.addView(title);

		// Holds the progress indicator, the empty state and the location list
		RelativeLayout timesRL = new RelativeLayout(this);

		timesRL.setId(2);

		timesRL.setBackgroundColor(LocationSelection.this.getResources().getColor(R.color.Black));

		RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// Placing the content below the title keeps the list from drawing under the title bar.
		timesRLParams.addRule(RelativeLayout.BELOW, title.getId());

		timesRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		timesRL.setLayoutParams(timesRLParams);

		// Progress bar
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

		bar.setId(1);

		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		bar.setLayoutParams(barParams);

		timesRL.addView(bar);

		// Progress bar text
		barText = new StandardTextView(this);

		barText.setText("Please wait while all available locations are found.");

		barText.setTextSize(16);

		barText.setTextColor(LocationSelection.this.getResources().getColor(R.color.White));

		barText.setGravity(Gravity.CENTER);

		barText.setShadowLayer(2, 1, 1, Color.BLACK);

		barText.setCustomPadding((int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE));

		barText.setId(2);

		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		barTextParams.addRule(RelativeLayout.BELOW, bar.getId());

		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		barText.setLayoutParams(barTextParams);

		timesRL.addView(barText);

		// No times found image
		noTimesFound = new ImageView(this);

		noTimesFound.setImageResource(R.drawable.notimesclock);

		noTimesFound.setId(3);

		RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		noTimesFound.setLayoutParams(noTimesFoundParams);

		timesRL.addView(noTimesFound);

		// The empty-state views and the list start hidden; setClockVisibility decides which of
		// them replaces the progress indicator.
		noTimesFound.setVisibility(View.GONE);

		// No times found text
		noTimesFoundText = new StandardTextView(this);

		noTimesFoundText.setText("No services found for selected trip.");

		noTimesFoundText.setTextSize(16);

		noTimesFoundText.setTextColor(LocationSelection.this.getResources().getColor(R.color.White));

		noTimesFoundText.setGravity(Gravity.CENTER);

		noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);

		noTimesFoundText.setPadding((int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE), (int) (5 * SCALE));

		noTimesFoundText.setId(4);

		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		noTimesFoundTextParams.addRule(RelativeLayout.BELOW, noTimesFound.getId());

		noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		noTimesFoundText.setLayoutParams(noTimesFoundTextParams);

		timesRL.addView(noTimesFoundText);

		noTimesFoundText.setVisibility(View.GONE);

		// Location list
		ll = new LinearLayout(this);

		ll.setId(5);

		ll.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		ll.setOrientation(LinearLayout.VERTICAL);

		ll.setBackgroundColor(LocationSelection.this.getResources().getColor(R.color.Black));

		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		ll.setLayoutParams(llParams);

		timesList = new ListView(this);
		
		timesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Heading items reuse their country's first location, so they are filtered out
				// here and tapping one does nothing.
				LocationSelectionDataItem selectedItem = (LocationSelectionDataItem) parent.getAdapter().getItem(position);
				
				if (!selectedItem.isFirstForCountry) {

					Intent intent = new Intent();
	
					// The item is Serializable, which lets it travel as an Intent extra; result
					// code 101 with this key carries the selection back to the starting activity.
					intent.putExtra("LocationSelected", selectedItem);
	
					setResult(101, intent);
					
					finish();
					
				}

			}

		});
		
		timesList.setFastScrollEnabled(true);

		ll.addView(timesList);

		timesRL.addView(ll);

		ll.setVisibility(View.GONE);

		rl.addView(timesRL);

		setContentView(rl);

	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// A listener is registered on every resume to pair with removeUpdates in onPause.
		createLocationManager();

		// A new task runs on each resume but only contacts the servlet when the cached list is
		// empty or failed.
		new ProcessGetLocationListTask().execute();

	}

	private class ProcessGetLocationListTask extends AsyncTask<Void, Void, String> {

		private CustomLocationSelectionListAdapter adapter;

		@Override
		protected void onPreExecute() {

			// Nothing to do here

		}

		protected String doInBackground(Void... params) {

			// Fetch when nothing is cached or the previous result signalled an error through its
			// first entry's message; a good list is kept across resumes.
			if (locationList.length == 0 || !StringUtil.isEmpty(locationList[0].getErrorMessage())) {

				GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());

				locationList = servlet.getAllLocations();

			}

			// The adapter, including the stored-location read, is built here off the main thread
			// and only attached to the ListView in onPostExecute.
			adapter = loadAdapterLocationSelection();

			return "";

		}

		@Override
		protected void onPostExecute(String result) {

			// setAdapter and the visibility changes touch views, so they run here on the main
			// thread.
			timesList.setAdapter(adapter);

			setClockVisibility();

		}

	}

	private CustomLocationSelectionListAdapter loadAdapterLocationSelection() {

		Vector<LocationSelectionDataItem> data = new Vector<LocationSelectionDataItem>();

		// A heading is added only when the country differs from the previous entry's. Locations A
		// and B in one country and C in another give heading(A), A, B, heading(C), C. A country
		// that recurs after a different one gets a second heading.
		String previousCountry = null;

		// An empty list, or one whose first entry holds an error message, yields an empty adapter.
		if (locationList.length > 0 && StringUtil.isEmpty(locationList[0].getErrorMessage())) {

			for (int i = 0; i < locationList.length; i++) {

				if (previousCountry == null) {

					previousCountry = locationList[i].getCountry();

					data.add(new LocationSelectionDataItem(locationList[i], true));

					data.add(new LocationSelectionDataItem(locationList[i], false));

				} else if (previousCountry.equals(locationList[i].getCountry())) {

					data.add(new LocationSelectionDataItem(locationList[i], false));

				} else {

					previousCountry = locationList[i].getCountry();

					data.add(new LocationSelectionDataItem(locationList[i], true));

					data.add(new LocationSelectionDataItem(locationList[i], false));

				}

			}
			
		}

		// The table is built before reading so retrieveLocation has something to query on first
		// run. The result, possibly null, decides which row shows the selected marker.
		if (!locationFac.doesTableExist()) {
			
			locationFac.buildTable();
			
		}
		
		Location location = locationFac.retrieveLocation();
		
		return new CustomLocationSelectionListAdapter(this, R.layout.location_selection_listview, data, mInflater, location);
		
	}

	private void setClockVisibility() {

		barText.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);

		// Same success test as loadAdapterLocationSelection, so the list is shown exactly when the
		// adapter has rows.
		if (locationList.length > 0 && StringUtil.isEmpty(locationList[0].getErrorMessage())) {

			ll.setVisibility(View.VISIBLE);

			noTimesFound.setVisibility(View.GONE);

			noTimesFoundText.setVisibility(View.GONE);

			timesList.setVisibility(View.VISIBLE);

		} else {
			noTimesFound.setVisibility(View.VISIBLE);
			// An empty array means the fetch gave nothing usable and is reported as a connection
			// error; otherwise the first entry's error message is shown as is.
			if (locationList == null || locationList.length == 0) {
				noTimesFoundText.setText("Connection error, please try again later.");
			} else {
				noTimesFoundText.setText(locationList[0].getErrorMessage());
			}

			noTimesFoundText.setVisibility(View.VISIBLE);

			timesList.setVisibility(View.GONE);

		}

	}
	
	private void createLocationManager() {
		
		// Acquire a reference to the system Location Manager
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
  
        // Define a listener that responds to location updates 
        locationListener = new LocationListener() {
           
        	public void onLocationChanged(android.location.Location location) {

        		// Only the first fix is acted on. The lookup runs only when no location is already
        		// stored, and a missing table is built and treated as holding none.
        		if (!retrievedLocation) {
        			
                	if (locationFac.doesTableExist()) {
            			
            			Location storedUserLocation = locationFac.retrieveLocation();
            			
            			if (storedUserLocation == null) {
            				
            				new ProcessGetUserLocationTask().execute(location);
            				
            			}
            			
            		} else {
            		
            			locationFac.buildTable();
            			
            			new ProcessGetUserLocationTask().execute(location);
            		
            		}
            		
                	retrievedLocation = true;
                	
        		}
        		
            }
           
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
            
        };

        // Register the listener with the Location Manager to receive location updates 
        try {
        	// Both providers feed the same listener with no minimum time or distance. An exception
        	// from either registration is discarded so the other still gets its chance.
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        } catch (Exception ex) {}       
        try {
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (Exception ex) {}
		
	}

	protected boolean isRouteDisplayed() {

		// No route is drawn on this map activity.
		return false;

	}

	private class ProcessGetUserLocationTask extends AsyncTask<android.location.Location, Void, String> {

		@Override
		protected void onPreExecute() {

			// Nothing to do here

		}

		protected String doInBackground(android.location.Location... params) {

			// Without a fix, closestLocation keeps its earlier value, which may be null.
			if (params != null && params[0] != null) {
				
				GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
				
				closestLocation = servlet.getNearestLocation(params[0].getLatitude(), params[0].getLongitude());
				
			}

			return "";

		}

		@Override
		protected void onPostExecute(String result) {

			// The prompt appears only when a nearest location came back without an error message.
			if (closestLocation != null && StringUtil.isEmpty(closestLocation.getErrorMessage())) {
				
		     	AlertDialog.Builder ad = HoloAlertDialog.holoAlertDialog(LocationSelection.this);
		     	
		    	ad.setTitle("Set Location");
		    	ad.setMessage("GetMe2 Anywhere has discovered " + closestLocation.getCity() + " is your closest supported location, would you like to set this as your default location?");
		    			    	
		    	ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    		
		    		public void onClick(DialogInterface dialog, int which) {  
		       	
		    			Intent intent = new Intent();
		    			
		        		// Yes returns the same result a list tap would, wrapping the location as a
		        		// non-heading item.
		        		intent.putExtra("LocationSelected", new LocationSelectionDataItem(closestLocation, false));
		            	
		        		setResult(101, intent);
		        		
		        		finish();
		        		
		    		} 
		    	
		    	});
		       		
		    	ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    		
		    		// No only dismisses the dialog and leaves the list open for a manual choice.
		    		public void onClick(DialogInterface dialog, int which) {}
		    	
		    	});
		    	
				try {
					// Any exception from showing the dialog is discarded, so a failed prompt
					// leaves the screen as it was.
					ad.create().show();
				} catch(Exception e) {}
				
			}
			
		}

	}

	@Override
	protected void onPause() {

		if (locationManager != null) {
			
			// Stops updates from both providers while the screen is not in the foreground;
			// onResume registers a fresh listener.
			locationManager.removeUpdates(locationListener);
			
		}
		
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		if (locationManager != null) {
			
			locationManager.removeUpdates(locationListener);
			
		}
		
		super.onDestroy();

	}
	
}
