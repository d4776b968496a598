/*
 * Android activity that lists the transit routes for the current location, lets the user filter
 * them by typing, and opens a stop view for the picked route. onCreate builds the whole view tree
 * in code with the spinner showing and the list hidden, and it wipes stored stops, routes and
 * variants when the location is flagged for an update. Each onResume starts a background task that
 * reads routes from the local database and asks the server only when the location has no loaded
 * record or no routes, then stores what comes back. The task's onPostExecute swaps the spinner for
 * either the list or an error panel. storedRoutes and errorMessage are written on the background
 * thread and read on the UI thread afterwards.
 */
package presentation.statictimetable.routes;

import SolbeDex.source.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import presentation.statictimetable.Timetable;
import presentation.statictimetable.fromstop.FromStopView;

import source.activities.ExtendedActivity;
import source.components.StandardTextView;
import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.db.routes.StoredRoute;
import source.db.routes.StoredRouteFactory;
import source.db.stops.StoredStopFactory;
import source.db.systemvariables.SystemVariablesFactory;
import source.db.variant.VariantFactory;
import source.opentripplanner.ws.api.transit.RouteList;
import source.opentripplanner.ws.api.transit.RouteType;
import source.servlets.GetMe2Servlet;
import source.util.DataConstants;
import source.util.StringUtil;

public class RoutesView extends ExtendedActivity {
	/**
	 * Routes for the current location as last read by the task; null until the first task
	 * finishes, and loadAdapterRoutes filters it into data.
	 */
	private ArrayList<StoredRoute> storedRoutes;
	
	private EditText routeSearch;
	private ListView routesList;
	private ImageView noTimesFound;
	/**
	 * Backing list owned by the adapter; it is cleared and refilled in place, so every refill must
	 * be followed by notifyDataSetChanged.
	 */
	private ArrayList<RouteData> data = new ArrayList<RouteData>();
	private CustomRoutesListAdapter  adapter;
	private ProgressBar bar;
	private StandardTextView barText;
	private StandardTextView noTimesFoundText;
	private LinearLayout ll;
	/**
	 * Holds the server's error text; a non-empty value hides the list even when stored routes
	 * exist.
	 */
	private String errorMessage;
	private LayoutInflater mInflater;
	
	//Factories for data access
	LocationFactory locationFac = new LocationFactory(this);
	/**
	 * Each factory gets this activity as its context when the fields are initialised.
	 */
	StoredRouteFactory storedRouteFac = new StoredRouteFactory(this);
	StoredStopFactory storedStopFac = new StoredStopFactory(this);
	SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this);
	LoadedLocationFactory loadedLocFac = new LoadedLocationFactory(this);
	VariantFactory variantFac = new VariantFactory(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // The theme is set here so that it comes before setContentView at the end of this method.
        if(DataConstants.isHoloTheme()) {
    		setTheme(android.R.style.Theme_Holo_NoActionBar);
    	}
        
        // Display density converts the 5dp padding below to pixels; for example, a density of 2.0
        // gives 10 px.
        float SCALE = getResources().getDisplayMetrics().density;
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rl.setLayoutParams(rlParams);
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		//******Build and add title label, and click event******
		TextView title = new TextView(this);
		// Id 1 is the anchor for the BELOW rule on timesRL. Ids 1 and 2 appear again inside
		// timesRL, which does not clash because RelativeLayout rules resolve only among the
		// children of the same layout.
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText("Routes");
		title.setTextSize(20.0f);
		title.setTextColor(getResources().getColor(R.color.White));
		// Both flags occupy separate bits, so adding them gives the same value as OR-ing them.
		title.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		title.setPadding(0, 0, 0, 0);
		title.setIncludeFontPadding(false);
		title.setShadowLayer(5, 2, 2, Color.BLACK);
		title.setTypeface(null, Typeface.BOLD);
		
		// Tapping the title closes the activity, which returns to the previous screen.
		title.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {finish();}});
		
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleButtonLP);
		
		rl.addView(title);
		
		RelativeLayout timesRL = new RelativeLayout(this);
        timesRL.setId(2);
        timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
        RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // timesRL fills the space from under the title down to the bottom.
        timesRLParams.addRule(RelativeLayout.BELOW, 1);
        timesRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timesRL.setLayoutParams(timesRLParams);
		
        
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		bar.setId(1);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barParams);
		timesRL.addView(bar);
			
		barText = new StandardTextView(this);
		// The location string read here is used both for choosing the loading message and for the
		// update check further down.
		String location = locationFac.retrieveLocation().getLocation();
		// doesTableExist is tested first, so hasData runs only once the routes table is there,
		// because buildTable is called later in this method.
		if(storedRouteFac.doesTableExist() && storedRouteFac.hasData(location)) {
			barText.setText("Loading routes...");
		} else {
			barText.setText("Please wait while GetMe2 Anywhere finds your routes for the first time. This may take a few moments...");
		}
		barText.setTextSize(16.0f);
		barText.setTextColor(getResources().getColor(R.color.White));
		barText.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		barText.setShadowLayer(2, 1, 1, Color.BLACK);
		barText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		barText.setId(2);
		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextParams.addRule(RelativeLayout.BELOW, 1);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barText.setLayoutParams(barTextParams);
		timesRL.addView(barText);
		
		noTimesFound = new ImageView(this);
		noTimesFound.setImageResource(R.drawable.notimesclock);
		noTimesFound.setId(3);
		RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noTimesFoundParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFound.setLayoutParams(noTimesFoundParams);
		timesRL.addView(noTimesFound);
		noTimesFound.setVisibility(View.GONE);
		
		noTimesFoundText = new StandardTextView(this);
		noTimesFoundText.setText("No services found for selected trip.");
		noTimesFoundText.setTextSize(16.0f);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
		noTimesFoundText.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		noTimesFoundText.setShadowLayer(2, 1, 1, Color.BLACK);
		noTimesFoundText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		noTimesFoundText.setId(4);
		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The message sits below the clock image, which has id 3.
		noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 3);
		noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
		timesRL.addView(noTimesFoundText);
		noTimesFoundText.setVisibility(View.GONE);
		
		ll = new LinearLayout(this);
		ll.setId(5);
		ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ll.setLayoutParams(llParams);
		
		LinearLayout searchLL = new LinearLayout(this);
		searchLL.setOrientation(LinearLayout.HORIZONTAL);
		searchLL.setBackgroundColor(getResources().getColor(R.color.Black));
		
		routeSearch = new EditText(this);
		routeSearch.setHintTextColor(getResources().getColor(R.color.White));
		routeSearch.setMinEms(10);
		routeSearch.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		routeSearch.setHint("Enter route here");
		routeSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Every keystroke rebuilds data from storedRoutes; if the task has not finished yet,
			// storedRoutes is null and the list stays empty.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				loadAdapterRoutes();
				adapter.notifyDataSetChanged();
			}
		});
		searchLL.addView(routeSearch);
		
		Button clear = new Button(this);
		clear.setText("Clear");
		clear.setTextColor(getResources().getColor(R.color.White));
		clear.setBackgroundResource(R.layout.buttonsmall);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which restores the unfiltered list.
				routeSearch.setText("");
			}
		});
		searchLL.addView(clear);
		
		ll.addView(searchLL);
		
		routesList = new ListView(this);
		routesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, so the position matches the filtered list that
				// is on screen.
				RouteData selectedItem = (RouteData) parent.getAdapter().getItem(position);
				
				Intent myIntent = new Intent(RoutesView.this, FromStopView.class);
				
				// The Timetable carries the route and the location to FromStopView under the
				// "RouteSelection" extra.
				Timetable timetable = new Timetable();
				timetable.setRoute(selectedItem.route);
				String location = locationFac.retrieveLocation().getLocation();
				timetable.setLocation(location);
				
				myIntent.putExtra("RouteSelection", timetable);
				startActivity(myIntent);
			}
			
		});
		routesList.setFastScrollEnabled(true);
		adapter = new CustomRoutesListAdapter(this, R.layout.route_selection_listview, data, mInflater);
		routesList.setAdapter(adapter);
		ll.addView(routesList);
		timesRL.addView(ll);
		// The list stays hidden until setClockVisibility shows it after loading.
		ll.setVisibility(View.GONE);
		
		
		rl.addView(timesRL);
		
		//Build tables that don't already exist
        loadedLocFac.buildTable();
        storedRouteFac.buildTable();
        
        
        //Clear stored data if the location is flagged for an update
		LoadedLocation loadedLoc = loadedLocFac.retrieveLoadedLocation(location);
		// When the update flag is "Y", the stops, routes and variants for the location are
		// deleted, and the flag is reset to "N" with a fresh timestamp. The task then finds zero
		// stored routes and fetches them from the server again.
		if(loadedLoc != null && "Y".equals(loadedLoc.getUpdateRequired())) {
			//Build table if it doesn't already exist
			storedStopFac.buildTable();
			storedStopFac.deleteStopsForLocation(location);
			
			storedRouteFac.deleteRoutesForLocation(location);
			
			variantFac.buildTable();
			variantFac.deleteVariantsForLocation(location);
			
			loadedLoc.setUpdateRequired("N");
			loadedLoc.setLastUpdated(new Date().getTime());
			loadedLocFac.addOrUpdateLoadedLocation(loadedLoc);
			
			barText.setText("Please wait while GetMe2 Anywhere updates your routes. This may take a few moments...");
		} else if(loadedLoc == null && storedRouteFac.hasData(location)) {
			barText.setText("Please wait while GetMe2 Anywhere updates your routes. This may take a few moments...");
		}
		
		
        setContentView(rl);
        
    }
    
    protected void onResume() {
    	super.onResume();
    	// This runs on every resume, not only the first one; later runs use the database unless
    	// the routes are gone.
    	new ProcessGetRoutesTask().execute();
    }
    
    private class ProcessGetRoutesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			storedRouteFac.buildTable();
			
			// Reset on every run so that an error from an earlier run does not keep hiding the
			// list.
			errorMessage = null;
			//Retrieve stored routes, fetching from the server if none are loaded
			Location location = locationFac.retrieveLocation();
			storedRoutes = storedRouteFac.retrieveAll(location.getLocation());
			LoadedLocation loadedLoc = loadedLocFac.retrieveLoadedLocation(location.getLocation());
			
			// The server is asked only when there is no loaded-location record or no stored routes
			// for the location.
			if(loadedLoc == null || storedRoutes.size() == 0) {
				GetMe2Servlet servlet = new GetMe2Servlet(RoutesView.this);
				RouteList routeList = servlet.getRoutes(locationFac.retrieveLocation().getLocation());
				
				// Routes are stored only when the response exists, carries no error text and has
				// at least one route. A null response or an empty route array leaves errorMessage
				// null, so setClockVisibility shows the connection error.
				if(routeList != null && StringUtil.isEmpty(routeList.getErrorMessage()) && routeList.getRoutes() != null && routeList.getRoutes().length > 0) {
					//Put routes into our local db
					ArrayList<StoredRoute> listOfRoutesToStore = new ArrayList<StoredRoute>();
					
					for(int i = 0; i < routeList.getRoutes().length; i++) {
						RouteType tr = routeList.getRoutes()[i];
						
						StoredRoute sr = new StoredRoute();
						sr.setRouteColor(tr.getRouteColor());
						sr.setRouteShortName(tr.getRouteShortName());
						sr.setRouteLongName(tr.getRouteLongName());
						// The route description goes into the route name field.
						sr.setRouteName(tr.getRouteDesc());
						sr.setUrl(tr.getRouteUrl());
						
						sr.setAgencyId(tr.getId().getAgency());
						sr.setRouteId(tr.getId().getId());
						
						sr.setRouteType(tr.getRouteType());
						
						listOfRoutesToStore.add(sr);
					}
					
					storedRouteFac.insert(listOfRoutesToStore, location.getLocation());
					// The list is re-read after inserting, so storedRoutes holds what the database
					// now has for the location.
					storedRoutes = storedRouteFac.retrieveAll(location.getLocation());
					
					//Update Loaded Location 
					if(loadedLoc == null) {
						LoadedLocation newLoadedLoc = new LoadedLocation();
						newLoadedLoc.setLocation(location.getLocation());
						newLoadedLoc.setCity(location.getCity());
						newLoadedLoc.setState(location.getState());
						newLoadedLoc.setCountry(location.getCountry());
						newLoadedLoc.setLastUpdated(new Date().getTime());
						newLoadedLoc.setUpdateRequired("N");
						
						loadedLocFac.addOrUpdateLoadedLocation(newLoadedLoc);
					}
					
				}  else if(routeList != null && !StringUtil.isEmpty((routeList.getErrorMessage()))) {
					errorMessage = routeList.getErrorMessage();
				}
			}
			
			// onPostExecute does not read this return value.
			return "";
		}
		
		@Override
        protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread after doInBackground, which makes it the place
			// where the views change.
			setClockVisibility();
    		loadAdapterRoutes();
    		adapter.notifyDataSetChanged();
		}
    }
    
    private void loadAdapterRoutes() {
    	String searchText = routeSearch.getText().toString();
    	if(!StringUtil.isEmpty(searchText) && searchText.contains("'")) {
	    	// Apostrophes are dropped from the search text and the names before matching, e.g.
	    	// "o'c" becomes "oc".
	    	searchText = searchText.replaceAll("'", "");
	    }
		// The list is cleared first, so an error or an empty result leaves the adapter with no
		// rows.
		data.clear();
		// This is the same condition as in setClockVisibility, so the list holds rows only when it
		// is visible.
		if(storedRoutes != null && storedRoutes.size() > 0 && StringUtil.isEmpty(errorMessage)) {
			for(int i = 0; i < storedRoutes.size(); i++) {
				StoredRoute route = storedRoutes.get(i);
				if(!StringUtil.isEmpty(searchText)) {
					// A route matches on a case-insensitive substring of either its short or its
					// long name, with empty names skipped. For example, "10" matches the short
					// name "110", and "KING" matches "King St".
					if((!StringUtil.isEmpty(route.getRouteShortName()) && route.getRouteShortName().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase()))
						|| (!StringUtil.isEmpty(route.getRouteLongName()) && route.getRouteLongName().replaceAll("'", "").toLowerCase().contains(searchText.toLowerCase()))) {
						data.add(new RouteData(route));
					}
				} else {
					data.add(new RouteData(route));
				}
			}
		}
	}
    
private void setClockVisibility() {
    	barText.setVisibility(View.GONE);
    	bar.setVisibility(View.GONE);
    	// The list is shown only with at least one route and no error text; otherwise the clock
    	// image and a message replace it.
    	if(storedRoutes != null && storedRoutes.size() > 0 && StringUtil.isEmpty(errorMessage)) {
    		ll.setVisibility(View.VISIBLE);
    		noTimesFound.setVisibility(View.GONE);
    		noTimesFoundText.setVisibility(View.GONE);
    		routesList.setVisibility(View.VISIBLE);
    	} else {
    		noTimesFound.setVisibility(View.VISIBLE);
    		// No error text together with no routes means that the server sent nothing usable or
    		// could not be reached, so a generic connection message is shown.
    		if(StringUtil.isEmpty(errorMessage)) {
    			noTimesFoundText.setText("Connection error, please try again later.");
    		} else {
    			noTimesFoundText.setText(errorMessage);
    		}
    		noTimesFoundText.setVisibility(View.VISIBLE);
    		routesList.setVisibility(View.GONE);
    	}
    }

}
