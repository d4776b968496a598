/*
 * Shows things to do near the user, sorted by distance, and offers a form for sending a new
 * suggestion. onResume registers network and GPS listeners; the first fix is stored in
 * userLocation and starts ProcessGetThingsToDoListTask. That task fetches from the server only
 * when there is no cached result or the cached one holds an error, then computes distances, sorts
 * and builds an adapter. Its onPostExecute attaches the adapter, and setClockVisibility swaps the
 * spinner for either the list or a message. Tapping a row opens the details screen with the user's
 * coordinates; Submit in the suggestion dialog validates the form and runs
 * ProcessSubmitSuggestionTask.
 */
package presentation.imbored.suggestions;

import SolbeDex.source.R;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

import presentation.PresentationUtil;
import presentation.home.Home;
import presentation.home.NonClosingAlertDialog;
import presentation.imbored.suggestiondetails.BoredSuggestionDetails;

import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.StandardTextView;
import source.db.systemvariables.SystemVariablesFactory;
import source.servlets.AllThingsToDo;
import source.servlets.GetMe2Servlet;
import source.servlets.thingstodo.ThingToDo;
import source.servlets.thingstodo.ThingsToDoSuggestionRequest;
import source.servlets.thingstodo.ThingsToDoSuggestionResponse;
import source.util.DataConstants;
import source.util.LocationUtil;
import source.util.StringUtil;

/**
 * The whole screen is built in code rather than from a layout file, so the views that later
 * methods show or hide are kept in fields. Those fields are shared between onCreate, the two
 * background tasks and the dialog listeners.
 */
public class BoredSuggestions extends ExtendedActivity 
{	
	SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(this);
	
	private LocationManager locationManager;
	/**
	 * Stays null until the first location fix arrives. The list task and the item click both read
	 * it, and the listener sets it only once, because later fixes are ignored.
	 */
	private Location userLocation;
	private LayoutInflater mInflater;
	private LinearLayout ll;
	private RelativeLayout buttonsRL;
	private LocationListener locationListener;
	private ProgressBar bar;
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private StandardTextView barText;
	private ListView thingsList;
	
	private EditText suggestionInput;
	private EditText locationInput;
	private EditText commentsInput;
	private EditText addressInput;
	private NonClosingAlertDialog alert;
	private ProgressBar alertBar;
	private StandardTextView alertBarText;
	private RelativeLayout alertRL;
	
	/**
	 * Holds the last server result and survives onResume, so a later list load reuses it unless it
	 * carries an error text.
	 */
	private AllThingsToDo allThingsToDo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (DataConstants.isHoloTheme())
		{
			// The theme is applied before any view is built, so every view created below picks it
			// up.
			this.setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		
		// Pixel density, used to turn dp values into pixels. For example, 5*SCALE on a 1.5 density
		// screen gives 7.5, and the int cast truncates that to 7 px.
		float SCALE = getResources().getDisplayMetrics().density;
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		TextView title = new TextView(this);
		// RelativeLayout rules resolve ids among siblings of the same parent. Id 1 here lets
		// timesRL in rl sit BELOW 1, while bar can reuse id 1 inside timesRL without clashing.
		title.setId(1);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlelong));
		title.setText("Suggestions");
		title.setTextSize(20);
		title.setTextColor(getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 0, 0, 0);
		title.setIncludeFontPadding(false);
		title.setShadowLayer(5, 2, 2, android.graphics.Color.BLACK);	
		title.setTypeface(null, Typeface.BOLD);
		// Tapping the title bar finishes the activity, so it works as a back control.
		title.setOnClickListener(new View.OnClickListener() 
        {		
        	public void onClick(View v) 
        	{
        		finish();
        	}
        });
		RelativeLayout.LayoutParams titleButtonLP = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title.setLayoutParams(titleButtonLP);		
		rl.addView(title);	
		
		RelativeLayout timesRL = new RelativeLayout(this);		
		timesRL.setId(2);
		timesRL.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams timesRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		timesRLParams.addRule(RelativeLayout.BELOW, 1);
		// ABOVE 3 points at buttonsRL, which is added to rl later with id 3. RelativeLayout
		// applies rules at layout time, so the later addView still works.
		timesRLParams.addRule(RelativeLayout.ABOVE, 3);
		timesRL.setLayoutParams(timesRLParams);				
		
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		bar.setId(1);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barParams);
		timesRL.addView(bar);
		
		barText = new StandardTextView(this);
		// This text shows until the first fix arrives; onPreExecute of the list task then replaces
		// it.
		barText.setText("Waiting for location...");
		barText.setTextSize(16);
		barText.setTextColor(getResources().getColor(R.color.White));	
		barText.setGravity(Gravity.CENTER);
		barText.setShadowLayer(2, 1, 1, android.graphics.Color.BLACK);
		barText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		barText.setId(2);		
		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextParams.addRule(RelativeLayout.BELOW, 1);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barText.setLayoutParams(barTextParams);
		timesRL.addView(barText);
		
		// init no times found clock
		noTimesFound = new ImageView(this);
		noTimesFound.setImageResource(R.drawable.notimesclock);
		noTimesFound.setId(3);
		RelativeLayout.LayoutParams noTimesFoundParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noTimesFoundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		noTimesFoundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noTimesFoundParams.setMargins(0, (int)(20*SCALE), 0, 0);
		noTimesFound.setLayoutParams(noTimesFoundParams);
		timesRL.addView(noTimesFound);
		noTimesFound.setVisibility(View.GONE);
		
		noTimesFoundText = new StandardTextView(this);
		noTimesFoundText.setText("Unable to find anything to do, check back another time as suggestions are constantly added");
		noTimesFoundText.setTextSize(16);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));	
		noTimesFoundText.setGravity(Gravity.CENTER);
		noTimesFoundText.setShadowLayer(2, 1, 1, android.graphics.Color.BLACK);
		noTimesFoundText.setCustomPadding((int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		noTimesFoundText.setId(4);		
		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noTimesFoundTextParams.addRule(RelativeLayout.BELOW, 3);
		noTimesFoundTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		noTimesFoundText.setLayoutParams(noTimesFoundTextParams);
		timesRL.addView(noTimesFoundText);
		noTimesFoundText.setVisibility(View.GONE);		
		
		// Container for the results list. It stays GONE until setClockVisibility finds at least
		// one item.
		ll = new LinearLayout(this);	
		ll.setId(5);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.Black));
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		ll.setLayoutParams(llParams);
		
		thingsList = new ListView(this);	
        thingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	// Each adapter row is a BoredSuggestionsDataItem that wraps one ThingToDo.
            	BoredSuggestionsDataItem selectedItem = (BoredSuggestionsDataItem) parent.getAdapter().getItem(position);
            	
                Intent myIntent = new Intent(BoredSuggestions.this, BoredSuggestionDetails.class);  
    			// The user's coordinates are copied into the selected ThingToDo before it is
    			// passed as the BoredSelection extra, so the next activity gets both the place and
    			// the user's position.
    			selectedItem.thingToDo.setUserLatitude(userLocation.getLatitude());
    			selectedItem.thingToDo.setUserLongitude(userLocation.getLongitude());
    			myIntent.putExtra("BoredSelection", selectedItem.thingToDo);
    			startActivity(myIntent);
            }
        });
		ll.addView(thingsList);
		
		timesRL.addView(ll);		
		ll.setVisibility(View.GONE);		
		rl.addView(timesRL);		
		
		buttonsRL = new RelativeLayout(this);
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.mapbottombar);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		buttonsRL.setLayoutParams(buttonsRLParams);
		
		Button makeASuggestionButton = new Button(this);
		makeASuggestionButton.setId(3);
		makeASuggestionButton.setText("Make a Suggestion");
		makeASuggestionButton.setTextColor(getResources().getColor(R.color.White));
		makeASuggestionButton.setBackgroundResource(R.layout.button);
		makeASuggestionButton.setShadowLayer(2, 2, 2, android.graphics.Color.BLACK);
        makeASuggestionButton.setTextSize(20);
        makeASuggestionButton.setPadding((int)(5*SCALE), (int)(3*SCALE), (int)(5*SCALE), (int)(5*SCALE));
		RelativeLayout.LayoutParams makeASuggestionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		makeASuggestionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		makeASuggestionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		makeASuggestionParams.setMargins(0, (int)(10*SCALE), 0, 0);
		makeASuggestionButton.setLayoutParams(makeASuggestionParams);
		makeASuggestionButton.setOnClickListener(new View.OnClickListener() 
        {		
        	public void onClick(View v) 
        	{
        		makeSuggestion();
        	}
        });
		
		buttonsRL.addView(makeASuggestionButton);
		
		// The bottom bar stays hidden until the first list load ends, so the suggestion button
		// appears only after the spinner goes away.
		buttonsRL.setVisibility(View.GONE);
		rl.addView(buttonsRL);				
		
		setContentView(rl);
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// On later resumes the location is already known, so the list reloads at once.
    	// createLocationManager then re-registers the listeners that onPause removed, but those
    	// new fixes start no further load because userLocation is already set.
    	if (userLocation != null)
    	{
    		new ProcessGetThingsToDoListTask().execute();
    	}
    	createLocationManager();    	
    }	   
	
	/**
	 * Loads and shows the list. onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs on a worker thread. Every step checks userLocation before it does
	 * anything.
	 */
	private class ProcessGetThingsToDoListTask extends AsyncTask<Void, Void, String> 
	{	
		/**
		 * Built in doInBackground and read in onPostExecute, so the two threads pass it through
		 * this field.
		 */
		private CustomBoredSuggestionsListAdapter adapter;
		@Override
        protected void onPreExecute() 
		{			
			if (userLocation != null)
			{
				barText.setText("Finding things to do...");
			}
        }
		
        @SuppressWarnings("deprecation")
		@Override
        protected String doInBackground(Void... params) 
        {
        	if (userLocation != null)
        	{
        		// Refetch rule: on the first run allThingsToDo is null, so it fetches. If the last
        		// result had a non-empty error it fetches again. A clean cached result is reused,
        		// and only the distances are recomputed for the current location.
        		if (allThingsToDo == null || !StringUtil.isEmpty(allThingsToDo.getError()))
        		{
    				GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
    				allThingsToDo = servlet.getThingsToDo(userLocation.getLatitude(), userLocation.getLongitude());
        		}
    			// The adapter is prepared off the UI thread. It is only attached to the ListView
    			// in onPostExecute, because views may be touched only on the UI thread.
    			adapter = loadAdapterThingsToDo();
        	}
        	return "";
        }     

        @Override
        protected void onPostExecute(String result) 
        {		
        	if (userLocation != null)
        	{
    			thingsList.setAdapter(adapter);      	
    			
    			setClockVisibility();
        	}    			
    	}
	}		
	
	/**
	 * Stores each item's distance from userLocation, sorts the cached list in place by that
	 * distance, and wraps the items in an adapter. The wrapping happens only when the result has
	 * no error; otherwise the adapter is empty.
	 */
	private CustomBoredSuggestionsListAdapter loadAdapterThingsToDo()
	{
		for (ThingToDo thingToDo : allThingsToDo.getThingsToDo())
		{
			// The distance is stored on the item itself, so the comparator below and the list rows
			// can read it without computing it again.
			double distanceFromUser = LocationUtil.distance(thingToDo.getLatitude(), thingToDo.getLongitude(), userLocation.getLatitude(), userLocation.getLongitude(), 'K');
			thingToDo.setDistanceFromUser(distanceFromUser);
		}
		
		// Sorts ascending, so the nearest comes first: distances 3.2, 0.8 and 1.5 end up as 0.8,
		// 1.5, 3.2. Because the sort works on the cached list itself, allThingsToDo keeps this new
		// order.
		Collections.sort(allThingsToDo.getThingsToDo(), new Comparator<ThingToDo>()
		{
	        public int compare(ThingToDo t1, ThingToDo t2)
	        {
	            return t1.getDistanceFromUser().compareTo(t2.getDistanceFromUser());
	        }
		});
			
		Vector<BoredSuggestionsDataItem> data = new Vector<BoredSuggestionsDataItem>();
		
		// Items are wrapped only for an error-free result with a list. Any other case yields an
		// empty adapter, and setClockVisibility then shows the message instead.
		if (allThingsToDo != null 
				&& StringUtil.isEmpty(allThingsToDo.getError()) 
				&& allThingsToDo.getThingsToDo() != null)
		{
			for (ThingToDo thingToDo : allThingsToDo.getThingsToDo())
			{
				data.add(new BoredSuggestionsDataItem(thingToDo));
			}
		}	
		
		return new CustomBoredSuggestionsListAdapter(this, R.layout.things_to_do_listview, data, mInflater);
	}	
	
	/**
	 * Ends the loading state by hiding the spinner and its text and showing the bottom bar. It
	 * shows the list only for a non-empty, error-free result; otherwise it shows the clock and a
	 * message.
	 */
	private void setClockVisibility()
	{
		bar.setVisibility(View.GONE);		
		barText.setVisibility(View.GONE);
		buttonsRL.setVisibility(View.VISIBLE);		
		if (allThingsToDo != null 
				&& allThingsToDo.getThingsToDo() != null 
				&& allThingsToDo.getThingsToDo().size() > 0
				&& StringUtil.isEmpty(allThingsToDo.getError()))
		{
			ll.setVisibility(View.VISIBLE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			thingsList.setVisibility(View.VISIBLE);
		}
		else
		{
			noTimesFound.setVisibility(View.VISIBLE);
			// The message is chosen only when the list is empty. An empty error gives the generic
			// connection text, and anything else shows the server's own error text. A non-empty
			// list with an error keeps the default text set in onCreate.
			if (allThingsToDo == null || allThingsToDo.getThingsToDo().size() == 0)
			{
				if (StringUtil.isEmpty(allThingsToDo.getError()))
				{
					noTimesFoundText.setText("Connection error, please try again later.");
				}
				else
				{
					noTimesFoundText.setText(allThingsToDo.getError());
				}
			}				
			noTimesFoundText.setVisibility(View.VISIBLE);
			thingsList.setVisibility(View.GONE);
		}		
	}	
	
    @Override
    public void onBackPressed() 
    {       	
    	// If this activity is alone in its task, Home is started first, so going back lands on the
    	// home screen instead of leaving the app.
    	if (isOnlyActivityOnStack())
    	{
    		Intent myIntent = new Intent(BoredSuggestions.this, Home.class);  
			startActivity(myIntent);
    	}
    	super.onBackPressed();
    }  
	
	private boolean isOnlyActivityOnStack()	 
	{
		try
		{			
		    List<RunningTaskInfo> taskList;
		    ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks returns up to 10 tasks with the most recent first, and index 0 is
			// taken as the current task. It counts as "only" when that task holds one activity and
			// its top is this class. Any exception, such as an empty list, makes the answer false.
			taskList = manager.getRunningTasks(10);

			if ((taskList.get(0).numActivities == 1) &&
                (taskList.get(0).topActivity.getClassName().equals(getClass().getName())))
			{
			    return true;
			}
			else
			{
				return false;
			}					
		}
		catch(Exception e){}
			
		return false;
	}	
	
	private void createLocationManager()
	{
		// A new listener is created on each call. onPause and onDestroy remove whichever listener
		// the field holds last.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    locationListener = new LocationListener() 
	    {
	        public void onLocationChanged(Location location) 
	        {
	        	// Only the first non-null fix is used, so the list is not reloaded and reshuffled
	        	// on every location update.
	        	if (userLocation == null && location != null)
		    	{
		    		userLocation = location;
		    		new ProcessGetThingsToDoListTask().execute();
		    	}
	        }

	        public void onStatusChanged(String provider, int status, Bundle extras) {}
	        public void onProviderEnabled(String provider) {}
	        public void onProviderDisabled(String provider) {}
	    };
	    
        try 
        {
        	// Both providers are asked for updates with no minimum time or distance, so the first
        	// fix comes as soon as either one delivers. Each request has its own try, so a
        	// provider that is missing or not allowed does not stop the other one.
        	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        catch(Exception e){}
        
        try 
        {
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        catch(Exception e){}	   
	}  
	
	@Override
	protected void onPause()
	{
		// Stops the updates registered in onResume, so no location callbacks arrive while the
		// screen is paused.
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}		

    /**
     * Sends the dialog's four fields to the server. It then either closes the dialog or puts the
     * form back for another try.
     */
    private class ProcessSubmitSuggestionTask extends AsyncTask<Void, Void, String> 
	{	
		/**
		 * Written on the worker thread and read in onPostExecute on the UI thread.
		 */
		private ThingsToDoSuggestionResponse response; 
		
        @SuppressWarnings("deprecation")
		@Override
        protected String doInBackground(Void... params) 
        {
			GetMe2Servlet servlet = new GetMe2Servlet(getApplicationContext());
			ThingsToDoSuggestionRequest ttdSuggestion = new ThingsToDoSuggestionRequest();
			// Each field goes through escapeJava, so quotes, backslashes, line breaks and
			// non-ASCII characters are sent as Java escape sequences; a line break, for example,
			// becomes a backslash followed by n.
			ttdSuggestion.setSuggestion(StringEscapeUtils.escapeJava(suggestionInput.getText().toString()));
			ttdSuggestion.setLocation(StringEscapeUtils.escapeJava(locationInput.getText().toString()));
			ttdSuggestion.setComments(StringEscapeUtils.escapeJava(commentsInput.getText().toString()));
			ttdSuggestion.setContactAddress(StringEscapeUtils.escapeJava(addressInput.getText().toString()));
			response = servlet.sendThingsToDoSuggestion(ttdSuggestion);
        	return "";
        }     

        @Override
        protected void onPostExecute(String result) 
        {		        	
        	// On failure the server message is shown in a separate dialog. The form, hidden during
        	// sending, comes back with its typed text, and both buttons are enabled again.
        	if (response.isSuccessful())
			{
            	alert.closeDialog();
            	Toast.makeText(getApplicationContext(), "Suggestion sent, thank you!", Toast.LENGTH_LONG).show();
			}
			else
			{
				PresentationUtil.createDialog(BoredSuggestions.this, "Error", response.getMessage());		
				alertBar.setVisibility(View.GONE);
				alertBarText.setVisibility(View.GONE);
				alertRL.setVisibility(View.VISIBLE);
	    		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
	    		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);	    		
			}
        }
	}		
	
	private void makeSuggestion()
	{
        // The dialog is closed here only through closeDialog, on Cancel and after a successful
        // send. A validation error leaves it open with the typed text.
        alert = HoloAlertDialog.nonClosingHoloAlertDialog(this);
        alert.setTitle("Make a Suggestion");                
        
        // The form is taller than many screens, so it sits in a ScrollView.
        ScrollView sv = new ScrollView(getApplicationContext());
        RelativeLayout rl = new RelativeLayout(this);
        rl.setPadding(5, 5, 5, 5);
        rl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        rl.setBackgroundColor(getResources().getColor(R.color.Black));
        
		alertRL = new RelativeLayout(getApplicationContext());
		alertRL.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        // Inside alertRL, ids 1 to 9 chain each label and input BELOW the row before it. These ids
        // clash with nothing, because rules only see siblings.
        alertRL.setId(1);
        StandardTextView dialogMessage = new StandardTextView(getApplicationContext());		
		dialogMessage.setId(1);
		dialogMessage.setText("Do you know somewhere interesting to go that's accessible by public transport? Suggestions are most welcome, fill out the following details and your suggestion will be reviewed!");
		RelativeLayout.LayoutParams dialogMessageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		dialogMessageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dialogMessageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dialogMessage.setLayoutParams(dialogMessageParams);
		alertRL.addView(dialogMessage);
		
		StandardTextView suggestionText = new StandardTextView(getApplicationContext());		
		suggestionText.setId(2);
		suggestionText.setText("Suggestion:");
		RelativeLayout.LayoutParams suggestionTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		suggestionTextParams.addRule(RelativeLayout.BELOW, 1);
		suggestionTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		suggestionText.setLayoutParams(suggestionTextParams);
		alertRL.addView(suggestionText);		
		
		suggestionInput = new EditText(this);
		suggestionInput.setId(3);
		suggestionInput.setMinLines(3);
		suggestionInput.setGravity(Gravity.TOP);
		RelativeLayout.LayoutParams suggestionInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		suggestionInputParams.addRule(RelativeLayout.BELOW, 2);
		suggestionInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		suggestionInput.setLayoutParams(suggestionInputParams);
		alertRL.addView(suggestionInput);
		
		StandardTextView locationText = new StandardTextView(getApplicationContext());		
		locationText.setId(4);
		locationText.setText("Where is it? (street, city, etc):");
		RelativeLayout.LayoutParams locationTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		locationTextParams.addRule(RelativeLayout.BELOW, 3);
		locationTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		locationText.setLayoutParams(locationTextParams);
		alertRL.addView(locationText);
		
		locationInput = new EditText(this);
		locationInput.setId(5);
		locationInput.setMinLines(1);
		locationInput.setGravity(Gravity.TOP);
		RelativeLayout.LayoutParams locationInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		locationInputParams.addRule(RelativeLayout.BELOW, 4);
		locationInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		locationInput.setLayoutParams(locationInputParams);
		alertRL.addView(locationInput);
		
		StandardTextView contactAddressText = new StandardTextView(getApplicationContext());		
		contactAddressText.setId(6);
		contactAddressText.setText("Contact Email (if you're affiliated with this suggestion please enter an email so I can contact you for a display image):");
		RelativeLayout.LayoutParams contactAddressTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		contactAddressTextParams.addRule(RelativeLayout.BELOW, 5);
		contactAddressTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		contactAddressText.setLayoutParams(contactAddressTextParams);
		alertRL.addView(contactAddressText);
		
		addressInput = new EditText(this);
		addressInput.setId(7);
		addressInput.setMinLines(1);
		addressInput.setGravity(Gravity.TOP);
		addressInput.setHint("(optional)");
		RelativeLayout.LayoutParams addressInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		addressInputParams.addRule(RelativeLayout.BELOW, 6);
		addressInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addressInput.setLayoutParams(addressInputParams);
		alertRL.addView(addressInput);
		
		StandardTextView commentsText = new StandardTextView(getApplicationContext());		
		commentsText.setId(8);
		commentsText.setText("Additional Comments:");
		RelativeLayout.LayoutParams commentsTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		commentsTextParams.addRule(RelativeLayout.BELOW, 7);
		commentsTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		commentsText.setLayoutParams(commentsTextParams);
		alertRL.addView(commentsText);		
		
		commentsInput = new EditText(this);
		commentsInput.setId(9);
		commentsInput.setMinLines(2);
		commentsInput.setGravity(Gravity.TOP);
		commentsInput.setHint("(optional)");
		RelativeLayout.LayoutParams commentsInputParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
		commentsInputParams.addRule(RelativeLayout.BELOW, 8);
		commentsInputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		commentsInput.setLayoutParams(commentsInputParams);
		alertRL.addView(commentsInput);
		
        sv.addView(alertRL);
        rl.addView(sv);        
        
        // The progress bar and its text overlay the form in the same parent. Both start GONE and
        // are shown only while a send is running.
        alertBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        alertBar.setVisibility(View.GONE);
        alertBar.setId(2);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        alertBar.setLayoutParams(barParams);
        rl.addView(alertBar);
        
        alertBarText = new StandardTextView(this);
        alertBarText.setText("Sending suggestion...");
        alertBarText.setTextSize(12);
        alertBarText.setTextColor(getResources().getColor(R.color.White));
        alertBarText.setGravity(Gravity.CENTER);
        alertBarText.setShadowLayer(2, 1, 1, android.graphics.Color.BLACK);
        alertBarText.setId(3);
        alertBarText.setVisibility(View.GONE);
        
        float SCALE = getResources().getDisplayMetrics().density;        
        RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        barTextParams.addRule(RelativeLayout.BELOW, 2);     
        barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 70 dp top margin moves the text clear of the large spinner above it.
        barTextParams.setMargins(0, (int)(70*SCALE), 0, 0);
        alertBarText.setLayoutParams(barTextParams);
        rl.addView(alertBarText);        
        
        alert.setView(rl);          
                
		// Validation order: a suggestion is required, then a location. The email is optional but
		// must be valid when given. If both suggestion and location are empty, only the suggestion
		// error shows.
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int whichButton) 
        	{
            	// check for errors	
            	if (suggestionInput.getText() == null || StringUtil.isEmpty(suggestionInput.getText().toString()))
        		{
            		PresentationUtil.createDialog(BoredSuggestions.this, "Error", "Please enter a suggestion.");   
        		}
            	else if (locationInput.getText() == null || StringUtil.isEmpty(locationInput.getText().toString()))
        		{
            		PresentationUtil.createDialog(BoredSuggestions.this, "Error", "Please enter where this suggestion can be found.");   
        		}
            	else if (addressInput.getText() != null 
            			&& !StringUtil.isEmpty(addressInput.getText().toString()) 
            			&& !StringUtil.isValidEmailAddress(addressInput.getText().toString()))
        		{
            		PresentationUtil.createDialog(BoredSuggestions.this,  "Error", "Please enter a valid email address.");
        		}            	
            	else
            	{		            		
            		// The form is swapped for the progress view and both buttons are disabled, so
            		// no second submit can start while the task runs; onPostExecute enables them
            		// again on failure.
            		alertBar.setVisibility(View.VISIBLE);
                	alertBarText.setVisibility(View.VISIBLE);
                    alertRL.setVisibility(View.GONE);
            		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
	            	new ProcessSubmitSuggestionTask().execute();	            		
            	}            			          		
        	}
        });
		
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int whichButton)
            {
            	// Cancel closes the dialog without sending, and the typed text is dropped because
            	// the next makeSuggestion builds fresh inputs.
            	alert.closeDialog();	            	
            }
        });  

		alert.show();
	}
}
