package presentation.plannedtrip.timedetails;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Calendar;
import java.util.Vector;

import presentation.PresentationUtil;
import presentation.plannedtrip.PlannedTrip;
import presentation.plannedtrip.PlannedTripTabWidget;
import presentation.plannedtrip.timedetails.realtimedepartures.RealtimeDeparture;
import presentation.walkingdirections.CustomWalkingDirectionsListAdapter;
import presentation.walkingdirections.WalkingDirections;
import presentation.walkingdirections.WalkingDirectionsDataItem;

import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.db.systemvariables.SystemVariablesFactory;
import source.nextbus.Prediction;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.opentripplanner.ws.api.planner.plan.Leg.Mode;
import source.servlets.GetMe2Servlet;
import source.servlets.RealtimeRequest;
import source.util.AlarmUtil;
import source.util.DataConstants;
import source.util.StringUtil;

/**
 * Class to handle rendering of time details
 **/
public class TimeDetails extends ExtendedActivity {
    // Variables
    private ListView timesList;
    private TimeDetailsDataItem data;
    private LayoutInflater mInflater;
    private boolean isCyclingOrCarJourney = false;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Store the device's display scale
        final float SCALE = this.getResources().getDisplayMetrics().density;
        
        // Initialise the instance of layout inflater
        mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Initit relative layout
        RelativeLayout parentRL = new RelativeLayout(this);
        // Fills the whole screen; the list above and the bottom bar below share this parent.
        parentRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        parentRL.setBackgroundColor(getResources().getColor(R.color.Black));
        
        timesList = new ListView(this);
        // Id 1 is only used to lay out this list; the bar below is found by its id 2.
        timesList.setId(1);
        // Clicks behave differently per journey type, and the flag set by the load task decides
        // which.
        timesList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg3) {
                // Cycling and car lists hold walking-direction items, so this check must come
                // before the cast below or the cast would fail; those rows just open tab 2, the
                // same one the map button opens.
                if(isCyclingOrCarJourney) {
                    getTabHost().switchTab(PlannedTripTabWidget.TRIP_MAP_INDEX);
                }
                else {
                    // Get the selected item from the array adapter
                    TimeDetailsDataItem selectedItem = (TimeDetailsDataItem) av.getItemAtPosition(index);
                    
                    // If cycling or walking then display directions 
                    if(Mode.WALK.equals(selectedItem.leg.getMode()) || Mode.BICYCLE.equals(selectedItem.leg.getMode())) {
                        Intent myIntent = new Intent(TimeDetails.this, WalkingDirections.class);
                         myIntent.putExtra("LegDetails", selectedItem.leg);
                         startActivity(myIntent);
                    }
                    // Otherwise treat it as a bus/train journey
                    else {
                        // When realtime is not supported, a transit leg falls back to the map tab.
                        if(getPlannedTrip().isRealtimeSupported()) {
                            Intent myIntent = new Intent(TimeDetails.this, RealtimeDeparture.class);
                            // Get this leg
                            Leg leg = selectedItem.leg;
                            // The leg's from stop must carry a stop id, since the request reads
                            // its id and agency id without a null check.
                            RealtimeRequest req = createRealtimeRequestFromLeg(leg);
                            myIntent.putExtra("RealtimeRequest", req);
                            startActivity(myIntent);
                        }
                        else {
                            getTabHost().switchTab(PlannedTripTabWidget.TRIP_MAP_INDEX);
                        }
                    }
                }
            }
        });
        
        // On long click select the item for the context menu
        timesList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int index, long arg3) {
                // A cycling or car journey lists its steps, which have no leg to set an alarm
                // for, so their long press is taken here and opens no menu
                if (!(av.getItemAtPosition(index) instanceof TimeDetailsDataItem))
                    return true;
                // Get the selected item from the array adapter
                data = (TimeDetailsDataItem) av.getItemAtPosition(index);
                
                // False so it can still be clickable 
                return false;
            }
        });
         
        // Set the context menu overlay to register itself
        registerForContextMenu(timesList);
        // Set layout of this item
        LayoutParams timesListParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        timesListParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Keeps the list ending above the bottom bar (id 2) so the bar never covers the last rows.
        timesListParams.addRule(RelativeLayout.ABOVE, 2);
        timesList.setLayoutParams(timesListParams);
        parentRL.addView(timesList);
        
        // Add the bottom buttons
        RelativeLayout buttonsRL = new RelativeLayout(this);
        buttonsRL.setId(2);
        buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
        LayoutParams buttonsRLParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRL.setLayoutParams(buttonsRLParams);
        /* 
         * BUTTON 1
         * Button to view the current journey on a map
         */
        Button viewOnMapButton = new Button(this);
        viewOnMapButton.setId(1);
        viewOnMapButton.setText("View On Map");
        viewOnMapButton.setTextColor(getResources().getColor(R.color.White));
        viewOnMapButton.setBackgroundResource(R.layout.button);
        viewOnMapButton.setShadowLayer(2, 2, 2, Color.BLACK);        
        viewOnMapButton.setTextSize(20); 
        // Padding is given in dp and turned into pixels; at a density of 1.5, 5 dp gives 7.5 and
        // is cut down to 7 px.
        viewOnMapButton.setPadding((int) (5*SCALE), (int) (3*SCALE), (int) (5*SCALE), (int) (5*SCALE));
        LayoutParams viewOnMapButtonParams = new  LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewOnMapButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        viewOnMapButtonParams.setMargins(0,(int) (7*SCALE), 0 ,0);
        viewOnMapButton.setLayoutParams(viewOnMapButtonParams);
        viewOnMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            
                viewOnMap();
            }
        });        
        buttonsRL.addView(viewOnMapButton);
        parentRL.addView(buttonsRL);
        
        // If using the holo theme hide the bottom buttons
        if (DataConstants.isHoloTheme()) {
            // The holo action bar takes over the map action, so the bar is removed from the
            // layout, not just hidden.
            buttonsRL.setVisibility(View.GONE);
        }
        
        // Set the content view of the frame
        setContentView(parentRL);
        
        // SHOW HELP DIALOGS
        SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this.getApplicationContext());
        // Show realtime help 
        boolean displayRealtimeInfo = false;
        
        // Create table if it doesn't exist
        if(!sysVarsFac.doesTableExist()) {
            // The table is built before any key lookup so that the lookups below have a table to
            // read.
            sysVarsFac.buildTable();
        }
        
        // Determine whether to display realtime help 
        if(sysVarsFac.doesKeyExist("help_set_alarm")) {
            displayRealtimeInfo = true;
        }
        
        // Show the set alarm help once
        PresentationUtil.createDisplayOnceDialog(this, "Set Alarm", "Would you like to be notified about your trip? " +
        		"Hold your finger on any segment of your trip to add an arrival or departure alarm.", "help_set_alarm");
        
        if(displayRealtimeInfo && getPlannedTrip().isRealtimeSupported()) {
            PresentationUtil.createDisplayOnceDialog(this, "Realtime Information", "Guess what? Realtime information is available for " +
            		"your location! Look for the RT symbol above the departure time of a service for predicted departure times based" +
            		" on a tracker located in the vehicle.", "help_realtime");
        }
    }
    
    /**
     * Called when the activity resumes, runs the load task to
     * load the directions from the plannedTrip object
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, which also picks up predictions stored on the legs by the
        // refresh task.
        new ProcessLoadSingleTripAdapterTask().execute();
    }
    
    /**
     * Method to load the adapter for cycling and car directions. Grabs the directions from the
     * underlying OTP plannedTrip object
     */
    private CustomWalkingDirectionsListAdapter loadAdapterCyclingOrCarDirections() {
        // Left empty when there is no trip, giving an empty list and no error.
        Vector<WalkingDirectionsDataItem> data = new Vector<WalkingDirectionsDataItem>();
        
        if(getPlannedTrip() != null && getPlannedTrip().getItinerary() != null && 
                getPlannedTrip().getItinerary()[0].getLegs() != null) { 
            // Get the cylces/car leg. As we are returning an itinerary that is either a bicycle between two points
            // or a car between two points there is never going to be any other legs. Therefore we can just grab the 
            // first and only bicycle or car section
            Leg leg = getPlannedTrip().getItinerary()[getPlannedTrip().getSelectedItinerary()].getLegs()[0];
            WalkingDirections.addDirections(this, leg, data);
        }
        
        // Create the custom array adapter
        return new CustomWalkingDirectionsListAdapter(this, 
                R.layout.walking_directions_listview, data, mInflater);
    }
    
    /**
     * Method to load the time details adapter. Grabs the data from the plannedTrip object
     */
    private CustomTimeDetailsListAdapter loadAdapterSingleTrip() {
        Vector<TimeDetailsDataItem> data = new Vector<TimeDetailsDataItem>();
        
        // Check if non null
        if(getPlannedTrip() != null && getPlannedTrip().getItinerary() != null) {
            // The legs are the planned trip's own objects, so the transfer merge below changes the
            // stored itinerary itself.
            Leg [] legs = getPlannedTrip().getItinerary()[getPlannedTrip().getSelectedItinerary()].getLegs();
            boolean isLastLegTransfer = false;
            
            // Loop
            for(int i=0;i<legs.length;i++) {
                // Skip this iteration if the leg has been merged into the previous one
                if(isLastLegTransfer) {
                    isLastLegTransfer = false;
                    continue;
                }
                
                // Set transfer text if the next leg is a transfer
                if (i+1 < legs.length && legs[i+1].isTransfer()) {
                	String fromRouteName = legs[i].getRoute();
                	// Falls back to the short route name when the full route name is empty.
                	if (StringUtil.isEmpty(fromRouteName))
                		fromRouteName = legs[i].getRouteShortName(); 
                	String toRouteName = legs[i + 1].getRoute();
                	if (StringUtil.isEmpty(toRouteName))
                		toRouteName = legs[i + 1].getRouteShortName(); 
                    legs[i].setTransferText(fromRouteName + " becomes route " + toRouteName + " at " + legs[i + 1].getFrom().getName() + 
                    		". Stay on " + legs[i].getMode().name().toLowerCase() + ".");
                    // Set the to of this leg
                    legs[i].setTo(legs[i+1].getTo());
                    legs[i].setEndTime(legs[i+1].getEndTime());
                    isLastLegTransfer = true;
                }
                
                // Add to array
                data.add(new TimeDetailsDataItem(legs[i]));
            }
        }
        
        // Create the time details adapter
        return new CustomTimeDetailsListAdapter(this, 
                R.layout.single_trip_listview, data, mInflater);
    }
    
    /**
     * Simple method to retrieve the tab host
     */
    public PlannedTripTabWidget getTabHost() {
        // Assumes this activity runs inside a PlannedTripTabWidget; any other parent makes this
        // cast throw.
        return (PlannedTripTabWidget) this.getParent();
    }
    
    /**
     * Simple method to retrieve the tab and the associated registered planned trip
     */
    public PlannedTrip getPlannedTrip() {
        return(getTabHost().getPlannedTrip());
    }
    
    /**Override the back button to switch tabs when enabled in the preferences **/
    @Override
    public void onBackPressed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The preference is read by a string resource key and is off by default, so back normally
        // leaves the activity.
        if (sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.backbutton), false)) {
        	getTabHost().switchTabLeftIfPossible(false);
        }
        else {
            super.onBackPressed();    
        }
    }
    
    /**
     * Build the context menu to enable particular options currently an Add Alarm menu item
     * 
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        String[] menuItems = {"Add Alarm"};
        
        // Build the menu
        if(menuItems.length > 0){
            menu.setHeaderTitle("Time");
            for(int i=0;i<menuItems.length;i++){
                // The item id and order are the index. Selection is matched by title, so the text
                // here and in onContextItemSelected must stay the same.
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
    
    /**
     * Handle context menu clicks
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Check which was selected 
        if(item.getTitle().toString().equals("Add Alarm")) {
            // Build the alert dialog
            AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);

            alert.setTitle("Add Alarm");
            alert.setMessage("Please select when the alarm should sound: ");
            
            // Create a linear layout
            LinearLayout alarmOptions = new LinearLayout(this);
            alarmOptions.setOrientation(LinearLayout.VERTICAL);
            
            // Create the checkboxes
            final CheckBox departureCheckbox = new CheckBox(this);
            departureCheckbox.setText("5 minutes before departure location");
            alarmOptions.addView(departureCheckbox);
            final CheckBox arrivalCheckbox = new CheckBox(this);
            arrivalCheckbox.setText("5 minutes before arrival location");
            alarmOptions.addView(arrivalCheckbox);
             
            // Set the view so it can now render
            alert.setView(alarmOptions);
             
            // Set yes and no buttons
            alert.setPositiveButton("Set Alarm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Initit the next alarm id
                    int id = 1;
                    
                    // Get the alarm id
                    AlarmFactory alarmFac = new AlarmFactory(getApplicationContext());
                    
                    // Create the table if it doesn't exist
                    if (!alarmFac.doesTableExist()) {
                        alarmFac.buildTable();
                    }
                    else {
                        // Get the highest id that can be used
                        Alarm[] alarms = alarmFac.retrieveAllAlarms();
                        for (int i = 0; i < alarms.length; i++)
                            id = Math.max(id, alarms[i].getAlarmId() + 1);
                    }
                    
                    // Create the alarm util
                    AlarmUtil alarmUtil = new AlarmUtil(TimeDetails.this);
                    
                    // Actually set the alarm
                    if (departureCheckbox.isChecked()) {
                        // Calculate the alarm 5 minutes before the leg departure
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(data.leg.getStartTimeAsDate());
                        // For a leg leaving at 10:30 the alarm is set for 10:25.
                        cal.add(Calendar.MINUTE, -5);
                        // Set the alarm
                        alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id,
                        		Alarm.DEPARTING, data.leg.getMode().name(), data.leg.getRoute(), data.leg.getFrom()
                                        .getName(), 5));
                        // Increment the id
                        id++;
                    }
                    // If neither box is ticked, nothing is stored beyond the table creation above.
                    if (arrivalCheckbox.isChecked()) {
                        // Calculate the alarm 5 minutes before the arrival time
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(data.leg.getEndTimeAsDate());
                        cal.add(Calendar.MINUTE, -5);
                        // Set the alarm
                        alarmUtil.setAlarm(new Alarm(cal.getTimeInMillis(), id,
                        		Alarm.ARRIVING, data.leg.getMode().name(), data.leg.getRoute(), data.leg.getTo()
                                        .getName(), 5));
                        // Increment the id
                        id++;
                    }
                }
            });
             
            // Set negative options
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            });
             
            // Finally show the dialog
            alert.show();
        }
        
        return true;
    }
    
    /**
     * Method to handle Holo action bar 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // If we support the new api init the new menu
        if(DataConstants.isHoloTheme()) {
           inflater.inflate(R.menu.time_details_menu_holo, menu);
        }
        // Otherwise callback to old menu
        else {
           inflater.inflate(R.menu.time_details_menu, menu);
        }
        return true;
    }
    
    /**
     * Handle options item selected
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       if(item.getItemId() == (R.id.refreshText)) { 
           // If we dont support realtime dont try and fetch data
          if(!getPlannedTrip().isRealtimeSupported()) {
              PresentationUtil.createDialog(this, "Realtime Departures", "Sorry, realtime departures aren't supported in your area. If you'd like realtime " +
              		"information added for your location please make a suggestion to your transport agency!");
          }
          else {
              new ProcessRefreshRealtimeDataTask().execute();
          }
       }
       else if(item.getItemId() == R.id.viewOnMapText) {
           viewOnMap();
       }
       else if(item.getItemId() == R.id.keyText) {
           createKeyDialog();
       }
    
       return true;
    }
    
    /**
     * Method to render the key dialog
     */
    private void createKeyDialog() {
        // Builds the key dialog
        AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);
     
        alert.setTitle("Key");
        
        // Set content view for the dialog
        alert.setView(mInflater.inflate(R.layout.time_details_key, null));
        
        // Add the ok button
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing
            }
        });
        
        // Render the key dialog
        alert.show();
    }
    
    /**
     * Method to create a realtime request from a leg 
     */
    private RealtimeRequest createRealtimeRequestFromLeg(Leg leg) {
        // Create the realtime request object
        RealtimeRequest req = new RealtimeRequest();
        // The stop id and agency id are always required; stop code, trip id and route are only
        // sent when the leg has them.
        req.setStopId(leg.getFrom().getStopId().getId());
        // If there is a stop code set it
        if(leg.getFrom().getStopCode() != null) {
            req.setStopCode(leg.getFrom().getStopCode());
        }
        // If there is a trip id then push it through
        if(leg.getTripId() != null) {
            req.setTripId(leg.getTripId());
        }
        // If there is a route let us use it
        if(leg.getRoute() != null) {
            req.setRouteId(leg.getRoute());
        }
        // The start time is sent as the decimal text of the leg's long start time.
        req.setStartTime(new Long(leg.getStartTime()).toString());
        // Fetch and set the agency id
        req.setAgencyId(leg.getFrom().getStopId().getAgencyId());
        // The location comes from the original trip request, not from the leg.
        req.setLocation(getPlannedTrip().getRequest().getLocation());
        
        return req;
    }
    
    /**
     * Simple method to call view on map and switch the tab
     */
    private void viewOnMap() {
        getTabHost().switchTab(PlannedTripTabWidget.TRIP_MAP_INDEX);
    }
    
    /**
     * Inner class for refreshing data from GetMe2Servlet web service 
     */
    private class ProcessRefreshRealtimeDataTask extends AsyncTask<Void, Void , String> {
        @Override
        protected void onPreExecute() {}
        
        @Override
        protected String doInBackground(Void... params) {
            // Create the GetMe2 service
            GetMe2Servlet servlet = new GetMe2Servlet(TimeDetails.this);
            
            // Loop through the current legs and fetch realtime predictions
            Leg [] legs = getPlannedTrip().getItinerary()[getPlannedTrip().getSelectedItinerary()].getLegs();
            for(int i=0;i<legs.length;i++) {
                // Dont attempt to get a realtime prediction for walking, cycling or driving legs
                if(legs[i].getMode().equals(Leg.Mode.WALK) || legs[i].getMode().equals(Leg.Mode.BICYCLE) || legs[i].getMode().equals(Leg.Mode.CAR))
                    continue;
                
                // Compute the realtime request
                RealtimeRequest req = createRealtimeRequestFromLeg(legs[i]);
                // Get the prediction for this stop
                Prediction prediction = servlet.getRealtimePrediction(req);
                
                // If there is no error and we have actually returned results
                if(prediction != null && StringUtil.isEmpty(prediction.getErrorMessage())) {
                    // Set it
                    legs[i].setPrediction(prediction);
                }
            }
            
            return "";
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Reload the list with the updated predictions
            new ProcessLoadSingleTripAdapterTask().execute();
        }
    }
    
    /**
     * Inner class to perform the action on a background thread 
     */
    private class ProcessLoadSingleTripAdapterTask extends AsyncTask<Void, Void , String> {
        private CustomTimeDetailsListAdapter timeDetailsAdapter;
        private CustomWalkingDirectionsListAdapter cyclingOrCarAdapter;
        
        @Override
        protected void onPreExecute() {}
        
        @Override
        protected String doInBackground(Void... params) {
            // Do the load 
            if(getPlannedTrip() != null && getPlannedTrip().getItinerary() != null && 
                    (getPlannedTrip().getItinerary()[getPlannedTrip().getSelectedItinerary()].isCycleJourney() || getPlannedTrip().getItinerary()[getPlannedTrip().getSelectedItinerary()].isCarJourney())) {
               cyclingOrCarAdapter = loadAdapterCyclingOrCarDirections();
               // The flag is set here in the background and read by onPostExecute and the click
               // handler.
               isCyclingOrCarJourney = true;
            }
            else {
                timeDetailsAdapter = loadAdapterSingleTrip();
                isCyclingOrCarJourney = false;
            }
            
            return "";
        }
        
        @Override
        protected void onPostExecute(String result) {
            // Attach the adapter to the list view
            if(isCyclingOrCarJourney) {
                // Only the adapter matching the flag was built, so the other field is still null.
                timesList.setAdapter(cyclingOrCarAdapter);
            }
            else {
                timesList.setAdapter(timeDetailsAdapter);
            }
        }
    }
}
