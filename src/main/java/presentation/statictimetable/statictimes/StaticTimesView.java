/*
 * Shows the scheduled stop times for the route and stops carried by a Timetable in the launching
 * intent, and lets the user pick a departure date and time or save the trip as a favourite.
 * onCreate builds the whole screen in code and starts ProcessGetTimesTask, which queries the
 * servlet off the UI thread and leaves its reply in the stopTimes and errorMessage fields. Its
 * onPostExecute then switches the visible views with setClockVisibility and refills the list
 * shared with the adapter through loadAdapterTimes. The Set button in setDepartureTime marks the
 * date as user-chosen, puts the screen back into its loading state and runs the task again.
 * Tapping a row attaches that trip's shape and opens the map view.
 */
package presentation.statictimetable.statictimes;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import presentation.PresentationUtil;
import presentation.statictimetable.Timetable;
import presentation.statictimetable.timetablemap.TimetableMapView;

import source.Application;
import source.activities.ExtendedActivity;
import source.components.HoloAlertDialog;
import source.components.HoloDatePickerDialog;
import source.components.HoloTimePickerDialog;
import source.components.StandardTextView;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.opentripplanner.ws.api.transit.RouteType;
import source.opentripplanner.ws.api.transit.stoptimes.GeocodedStop;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTime;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTimes;
import source.opentripplanner.ws.api.transit.stoptimes.ShapeData;
import source.servlets.GetMe2Servlet;
import source.servlets.StopTimesForStopsRequest;
import source.util.DataConstants;
import source.util.DateUtil;
import source.util.SharedPreferencesUtil;
import source.util.StringUtil;

/**
 * Activity that owns both the fetch state and the views; every view is created in onCreate and
 * kept in fields so the task and the dialogs can toggle them later.
 */
public class StaticTimesView extends ExtendedActivity {
	
	/**
	 * Last servlet reply; cleared at the start of each fetch and read by the row click handler, so
	 * a row tapped after a later fetch resolves its shape against the newest reply.
	 */
	private ProcessedStopTimes stopTimes;
	/**
	 * Non-null only when the reply carried a non-empty error message; a null reply leaves it null,
	 * which setClockVisibility shows as a connection error.
	 */
	private String errorMessage;
	
	/**
	 * Same list instance handed to the adapter, so it is cleared and refilled in place rather than
	 * replaced; notifyDataSetChanged then makes the list redraw from it.
	 */
	private ArrayList<StaticTimesData> data = new ArrayList<StaticTimesData>();
	private CustomStaticTimesListAdapter adapter;
	private LayoutInflater mInflater;
	private ListView stopTimesList;
	private LinearLayout ll;
	private ProgressBar bar;
	private StandardTextView barText;
	private ImageView noTimesFound;
	private StandardTextView noTimesFoundText;
	private RelativeLayout buttonsRL;
	
	/**
	 * Built at field initialisation with this activity as its argument; saveAsFavourite creates
	 * its table on first use.
	 */
	private FavouriteTripFactory favouriteTripFac = new FavouriteTripFactory(this);
	
	/**
	 * Route, stops, location and departure-only flag read from the intent; the request and the
	 * saved favourite are both built from it.
	 */
	private Timetable retrievedTimetable;
	
	// Time picker stuff
	private int mYear;
	/**
	 * Zero-based month, as given by Calendar.MONTH and by DatePicker, and fed back unchanged into
	 * GregorianCalendar.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Kept as fields so the picker dismiss listeners can relabel the dialog buttons after the user
	 * picks a value.
	 */
	private Button button1;
	private Button button2;
	/**
	 * Set once by onResume so that later resumes do not overwrite a date or time the user already
	 * picked.
	 */
	private boolean hasSetDate;
	/**
	 * Stays false until the user presses Set in the departure dialog; until then each fetch uses
	 * the current moment instead of the picker fields.
	 */
	private boolean hasSpecifiedDate;
	
	
	/**
	 * The suppression covers the deprecated FILL_PARENT constant and
	 * setBackgroundDrawable/getDrawable calls used while building the layout.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is applied before setContentView, which is called only at the end of this
		// method, so the views pick it up.
		if (DataConstants.isHoloTheme()) {
			setTheme(android.R.style.Theme_Holo_NoActionBar);
		}
		
		Intent myIntent = getIntent();
		// Cast straight to Timetable; the task and saveAsFavourite later dereference it without a
		// null check, so the launching intent must supply this extra.
		retrievedTimetable = (Timetable) myIntent.getSerializableExtra("RouteSelection");  
		
		// Density factor that turns the dp sizes below into pixels, e.g. 5 * 2.0 gives 10 pixels
		// of padding on a density-2.0 screen.
		float SCALE = this.getResources().getDisplayMetrics().density;
		
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl.setBackgroundColor(getResources().getColor(R.color.Black));
		
		TextView title = new TextView(this);
		// View ids here only need to be unique among siblings of the same RelativeLayout, which is
		// why 1, 2 and 3 are reused inside timesRL and buttonsRL.
		title.setId(1);
		title.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlelong));
		title.setText("Times");
		title.setTextSize(20);
		title.setTextColor(this.getResources().getColor(R.color.White));
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 0, 0, 0);
		title.setIncludeFontPadding(false);
		title.setShadowLayer((float)5.0, (float)2.0, (float)2.0, Color.BLACK);
		title.setTypeface(null, Typeface.BOLD);
		// Tapping the title bar closes the screen.
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StaticTimesView.this.finish();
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
		// Refers to the title's id 1 in rl, not to the progress bar that also has id 1 inside
		// timesRL.
		timesRLParams.addRule(RelativeLayout.BELOW, 1);
		// TODO: This is a bit naughty. But meh.
		timesRLParams.addRule(RelativeLayout.ABOVE, 3);
		// ABOVE 3 points to buttonsRL, a sibling in rl added later; RelativeLayout resolves
		// sibling ids at layout time, so the order of addView does not matter.
		timesRL.setLayoutParams(timesRLParams);
		
		// Progress bar and its caption are the only content visible while a fetch runs;
		// setClockVisibility hides them and defaultFieldsForNewSearch shows them again.
		bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		bar.setId(1);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(barParams);
		timesRL.addView(bar);
		
		barText = new StandardTextView(this);
		barText.setText("Retrieving times...");
		barText.setTextSize(16);
		barText.setTextColor(this.getResources().getColor(R.color.White));
		barText.setGravity(Gravity.CENTER);
		barText.setShadowLayer((float)2.0, (float)1.0, (float)1.0, Color.BLACK);
		barText.setCustomPadding((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));
		barText.setId(2);
		RelativeLayout.LayoutParams barTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barTextParams.addRule(RelativeLayout.BELOW, 1);
		barTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		barText.setLayoutParams(barTextParams);
		timesRL.addView(barText);
		
		// Empty-state clock image and text start hidden and are shown by setClockVisibility only
		// when there is nothing to list.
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
		noTimesFoundText.setTextSize(16);
		noTimesFoundText.setTextColor(getResources().getColor(R.color.White));
		noTimesFoundText.setGravity(Gravity.CENTER);
		noTimesFoundText.setShadowLayer((float)2.0, (float)1.0, (float)1.0, Color.BLACK);
		noTimesFoundText.setCustomPadding((int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));
		noTimesFoundText.setId(4);
		RelativeLayout.LayoutParams noTimesFoundTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the message under the clock image, id 3 within timesRL.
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
		// This second call replaces the params set a few lines earlier, so only the
		// ALIGN_PARENT_TOP version applies.
		ll.setLayoutParams(llParams);
		
		stopTimesList = new ListView(this);
		// Looks up the trip's shape by agency and shape id in the current reply, stores it on the
		// row item and passes the whole item to the map activity under the same RouteSelection key
		// this screen reads.
		stopTimesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StaticTimesData selectedItem = (StaticTimesData) parent.getAdapter().getItem(position);
				
				ShapeData shape = stopTimes.getShape(selectedItem.processedStopTime.getShapeAgencyId(), selectedItem.processedStopTime.getShapeId());
				selectedItem.setShape(shape);
				
				Intent myIntent = new Intent(StaticTimesView.this, TimetableMapView.class);
				myIntent.putExtra("RouteSelection", selectedItem); 
				StaticTimesView.this.startActivity(myIntent);
			}
		});
		// Wraps the shared data list; rows appear only after loadAdapterTimes fills it and
		// notifyDataSetChanged is called.
		adapter = new CustomStaticTimesListAdapter(this, R.layout.route_selection_listview, data, mInflater);
		stopTimesList.setAdapter(adapter);
		ll.addView(stopTimesList);
		stopTimesList.setVisibility(View.GONE);
		timesRL.addView(ll); 
		// The list and its container stay hidden until a fetch returns rows.
		ll.setVisibility(View.GONE);
		rl.addView(timesRL);
		
		buttonsRL = new RelativeLayout(this);
		// Id 3 is what timesRL's ABOVE rule targets, keeping the list clear of the bottom bar.
		buttonsRL.setId(3);
		buttonsRL.setBackgroundResource(R.drawable.stopbottombar);
		RelativeLayout.LayoutParams buttonsRLParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonsRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsRL.setLayoutParams(buttonsRLParams);
		
		Button setDateButton = new Button(this);
		setDateButton.setId(1);
		setDateButton.setText("Set Date");
		setDateButton.setTextColor(this.getResources().getColor(R.color.White));
		setDateButton.setBackgroundResource(R.layout.buttonmedium);
		setDateButton.setShadowLayer((float)2.0, (float)1.0, (float)1.0, Color.BLACK);
		RelativeLayout.LayoutParams setDateButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setDateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		setDateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setDateButtonParams.setMargins((int)(7*SCALE), (int)(10*SCALE), 0, 0);
		setDateButton.setLayoutParams(setDateButtonParams);
		setDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the departure dialog; no new fetch happens until that dialog's Set button
				// is pressed.
				setDepartureTime();
			}
		});
		buttonsRL.addView(setDateButton); 
		
		Button reverseTripButton = new Button(this);
		reverseTripButton.setId(2);
		reverseTripButton.setText("Reverse Trip");
		reverseTripButton.setTextColor(this.getResources().getColor(R.color.White));
		reverseTripButton.setBackgroundResource(R.layout.buttonmedium);
		RelativeLayout.LayoutParams reverseTripButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		reverseTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		reverseTripButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		reverseTripButtonParams.setMargins(0, (int)(10*SCALE), (int)(7*SCALE), 0);
		reverseTripButton.setLayoutParams(reverseTripButtonParams);
		reverseTripButton.setShadowLayer((float)2.0, (float)1.0, (float)1.0, Color.BLACK);
		reverseTripButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows only an information dialog; the trip is not reversed.
				PresentationUtil.createDialog(StaticTimesView.this, "Almost!", "Despite the huge changes with this latest GetMe2 Anywhere version, reverse trip isn't *quite* available yet. Rest assured it'll be available soon!"); 
			}
		});
		buttonsRL.addView(reverseTripButton); 
		
		Button saveAsFavouriteButton = new Button(this);
		saveAsFavouriteButton.setId(3);
		saveAsFavouriteButton.setText("Save as Favourite Route");
		saveAsFavouriteButton.setTextColor(this.getResources().getColor(R.color.White));
		saveAsFavouriteButton.setBackgroundResource(R.layout.button);
		saveAsFavouriteButton.setShadowLayer((float)2.0, (float)2.0, (float)2.0, Color.BLACK);
		saveAsFavouriteButton.setTextSize(20);
		saveAsFavouriteButton.setPadding((int)(5 * SCALE), (int)(3 * SCALE), (int)(5 * SCALE), (int)(5 * SCALE));
		RelativeLayout.LayoutParams saveAsFavouriteParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		saveAsFavouriteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// TODO: All this messing with rules is kind of naughty
		saveAsFavouriteParams.addRule(RelativeLayout.BELOW, 1);
		// A second BELOW rule replaces the first because rules are stored per verb, so the button
		// is placed under the reverse-trip button (id 2) only.
		saveAsFavouriteParams.addRule(RelativeLayout.BELOW, 2);
		saveAsFavouriteParams.setMargins(0, (int)(20 * SCALE), 0, 0);
		saveAsFavouriteButton.setLayoutParams(saveAsFavouriteParams);
		saveAsFavouriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAsFavourite();
			}
		});
		buttonsRL.addView(saveAsFavouriteButton); 
		// The bottom bar stays hidden while loading and appears once setClockVisibility runs, in
		// both the success and the failure case.
		buttonsRL.setVisibility(View.GONE);
		rl.addView(buttonsRL);
		
		this.setContentView(rl);
		
		// First fetch runs before onResume has filled the picker fields, which is harmless because
		// hasSpecifiedDate is still false and the request uses the current time.
		new ProcessGetTimesTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Seeds the picker fields with the current date and time on the first resume only, so a
		// user's chosen values survive leaving and returning to the screen.
		if (hasSetDate == false) {
			// establish default date
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			hasSetDate = true;
		}
	}
	
	/**
	 * Fetches stop times off the UI thread, writing the reply into the activity's fields;
	 * onPostExecute reads them on the UI thread once the work is done.
	 */
	private class ProcessGetTimesTask extends AsyncTask<Void, Void, String> 
	{  
		protected void onPreExecute() {
			// Do nothing
		} 
		
		protected String doInBackground(Void... params) {
			// Reset first so a failed call cannot leave a previous reply or error in place.
			errorMessage = null;
			stopTimes = null;
			
			// Call the servlet
			GetMe2Servlet servlet = new GetMe2Servlet(StaticTimesView.this);
			
			StopTimesForStopsRequest req = new StopTimesForStopsRequest();
			req.setLocation(retrievedTimetable.getLocation());
			req.setFromStopAgencyName(retrievedTimetable.getFromStop().getAgency());
			req.setFromStopId(retrievedTimetable.getFromStop().getStopId());
			req.setFromStopLat(String.valueOf(retrievedTimetable.getFromStop().getLatitude()));
			req.setFromStopLon(String.valueOf(retrievedTimetable.getFromStop().getLongitude()));
			req.setDepartureOnly(retrievedTimetable.isDepartureOnly());
			// Stop details for the destination are added only for a two-stop trip; a
			// departure-only timetable sends just the origin stop.
			if (!retrievedTimetable.isDepartureOnly()) {
				req.setToStopAgencyName(retrievedTimetable.getToStop().getAgency());
				req.setToStopId(retrievedTimetable.getToStop().getStopId());
				req.setToStopLat(String.valueOf(retrievedTimetable.getToStop().getLatitude()));
				req.setToStopLon(String.valueOf(retrievedTimetable.getToStop().getLongitude()));
			}
			req.setRouteId(retrievedTimetable.getRoute().getRouteId());
			req.setRouteAgencyId(retrievedTimetable.getRoute().getAgencyId());
			// Null route names are sent as empty strings.
			req.setRouteShortName(StringUtil.nullToEmpty(retrievedTimetable.getRoute().getRouteShortName()));
			req.setRouteLongName(StringUtil.nullToEmpty(retrievedTimetable.getRoute().getRouteLongName()));
			if (hasSpecifiedDate) {
				// Builds the chosen local date and time, e.g. hour 14 and minute 5 give 14:05 on
				// the picked day, then sends it as epoch milliseconds.
				GregorianCalendar date = new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute);
				req.setDateTime(date.getTime().getTime());
			} else {
				req.setDateTime((new Date()).getTime());
			}
			// A null result is treated as a connection failure downstream, since errorMessage then
			// stays null.
			stopTimes = servlet.getStopTimesForStops(req);
			
			// Check for error message
			if (stopTimes != null && !StringUtil.isEmpty(stopTimes.getErrorMessage())) {
				errorMessage = stopTimes.getErrorMessage();
			}
			
			// The returned string is not used by onPostExecute.
			return "";
			
		} 
		
		protected void onPostExecute(String result) {
			
			// Remove necessary items
			setClockVisibility();
			
			// Reload adapter
			loadAdapterTimes();
			
			adapter.notifyDataSetChanged();
			
		}
	}   
	
	/**
	 * Returns the screen to its loading state before a new fetch: only the progress bar and its
	 * caption are shown, and the buttons are hidden so they cannot be pressed mid-fetch.
	 */
	private void defaultFieldsForNewSearch() {
		bar.setVisibility(View.VISIBLE);
		barText.setVisibility(View.VISIBLE);
		noTimesFound.setVisibility(View.GONE);
		noTimesFoundText.setVisibility(View.GONE);
		stopTimesList.setVisibility(View.GONE);
		buttonsRL.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds one row per processed stop time only when the reply has rows and no error message;
	 * otherwise the list is left empty. Each row joins the stop time with its departure and
	 * arrival stops and its route, plus the transfer stop and route when a transfer route is
	 * found.
	 */
	private void loadAdapterTimes() {
		data.clear();
		if (stopTimes != null && stopTimes.getProcessedStopTimes() != null && stopTimes.getProcessedStopTimes().size() > 0 && StringUtil.isEmpty(errorMessage)) {
			for (int i = 0; i < stopTimes.getProcessedStopTimes().size(); i++) {
				ProcessedStopTime stopTime = stopTimes.getProcessedStopTimes().get(i);
				RouteType route = getRouteForStopTime(stopTimes.getRoutes(), stopTime);
				RouteType transferRoute = getTransferRouteForStopTime(stopTimes.getRoutes(), stopTime);
				// A transfer stop with no matching transfer route is dropped too, so the row is
				// built with both transfer values set to null.
				if (transferRoute != null) {
					data.add(new StaticTimesData(stopTime, getStopForId(stopTimes.getStops(), stopTime.getDepartureStopId()), getStopForId(stopTimes.getStops(), stopTime.getArrivalStopId()), route, getStopForId(stopTimes.getStops(), stopTime.getTransferStopId()), transferRoute));
				} else {
					data.add(new StaticTimesData(stopTime, getStopForId(stopTimes.getStops(), stopTime.getDepartureStopId()), getStopForId(stopTimes.getStops(), stopTime.getArrivalStopId()), route, null, null));
				}
			}
		}
	}
	
	/**
	 * Linear search returning the first stop whose id matches; a null id or no match gives null,
	 * which is then stored in the row as is.
	 */
	private GeocodedStop getStopForId(ArrayList<GeocodedStop> stops, Integer id) {
		if (id != null) {
			for (int i = 0; i < stops.size(); i++) {
				if (stops.get(i).getId() == id) {
					return stops.get(i);
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * A route matches only when both its id and its agency equal the stop time's route id and
	 * route agency; the first match wins and null is returned when none is found.
	 */
	private RouteType getRouteForStopTime(ArrayList<RouteType> routes, ProcessedStopTime stopTime) {
		for (int i = 0; i < routes.size(); i++) {
			if (routes.get(i).getId().getId().equals(stopTime.getRouteId()) && 
					routes.get(i).getId().getAgency().equals(stopTime.getRouteAgencyId())) {
				return routes.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Searched only when the stop time has a transfer stop; the match uses the transfer route id
	 * together with the main route's agency id.
	 */
	private RouteType getTransferRouteForStopTime(ArrayList<RouteType> routes, ProcessedStopTime stopTime) {
		if (stopTime.getTransferStopId() != null) {
			for (int i = 0; i < routes.size(); i++) {
				if (routes.get(i).getId().getId().equals(stopTime.getTransferRouteId()) && 
						routes.get(i).getId().getAgency().equals(stopTime.getRouteAgencyId())) {
					return routes.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Called after each fetch: hides the progress views, shows the bottom bar, and then shows
	 * either the list or the empty-state clock with a message.
	 */
	private void setClockVisibility() {
		bar.setVisibility(View.GONE);
		barText.setVisibility(View.GONE);
		buttonsRL.setVisibility(View.VISIBLE);
		if (stopTimes != null && stopTimes.getProcessedStopTimes() != null && stopTimes.getProcessedStopTimes().size() > 0 && StringUtil.isEmpty(errorMessage)) {
			ll.setVisibility(View.VISIBLE);
			noTimesFound.setVisibility(View.GONE);
			noTimesFoundText.setVisibility(View.GONE);
			stopTimesList.setVisibility(View.VISIBLE);
		} else {
			noTimesFound.setVisibility(View.VISIBLE);
			// With no server error text the failure is reported as a connection error; this also
			// covers a reply that arrived with zero stop times.
			if (StringUtil.isEmpty(errorMessage)) {
				noTimesFoundText.setText("Connection error, please try again later.");
			} else {
				noTimesFoundText.setText(errorMessage);
			}
			noTimesFoundText.setVisibility(View.VISIBLE);
			stopTimesList.setVisibility(View.GONE);
		}
	}
	
	private void saveAsFavourite() {
		// Creates the favourites table on first use before anything can be inserted.
		if (!favouriteTripFac.doesTableExist()) {
			favouriteTripFac.buildTable();
		}
		
		// Acts only when no fetch is in progress, since the progress bar is visible for the whole
		// time a fetch runs.
		if (bar.getVisibility() == View.GONE) {
			if (Application.isLiteApplication(this)) {
				PresentationUtil.createDialog(this, "Trial Version", "Sorry, the trial version of GetMe2 Anywhere doesn't support favourite routes. Please see the market for the unlimited (and cheap!) full version.");
			} else {
				// Dialog offering an optional custom name and editable stop names, pre-filled from
				// the timetable.
				AlertDialog.Builder alert = HoloAlertDialog.holoAlertDialog(this);
				alert.setTitle("Favourite Route");
				ScrollView sv = new ScrollView(getApplicationContext());
				LinearLayout alertLL = new LinearLayout(getApplicationContext());
				alertLL.setOrientation(LinearLayout.VERTICAL);
				alertLL.setPadding(5, 5, 5, 5);
				StandardTextView dialogMessage = new StandardTextView(getApplicationContext());
				dialogMessage.setText("If you would like to name this favourite route please enter a name below, you may also modify the from and to stop names.");
				alertLL.addView(dialogMessage);
				StandardTextView customNameText = new StandardTextView(getApplicationContext());
				customNameText.setText("Custom Name:");
				alertLL.addView(customNameText);
				final EditText customNameInput = new EditText(this);
				customNameInput.setSingleLine();
				customNameInput.setHint("(optional)");
				alertLL.addView(customNameInput);
				StandardTextView fromNameText = new StandardTextView(getApplicationContext());
				fromNameText.setText("From Stop");
				alertLL.addView(fromNameText);
				final EditText fromNameInput = new EditText(this);
				fromNameInput.setSingleLine();
				fromNameInput.setText(retrievedTimetable.getFromStop().getName());
				alertLL.addView(fromNameInput);
				StandardTextView toNameText = new StandardTextView(getApplicationContext());
				toNameText.setText("To Stop");
				final EditText toNameInput = new EditText(this);
				toNameInput.setSingleLine();
				// The To Stop label and field are added only for a two-stop trip; for a one-stop
				// trip the field exists but is never shown.
				if (retrievedTimetable.getToStop() != null) {
					toNameInput.setText(retrievedTimetable.getToStop().getName());
					alertLL.addView(toNameText);
					alertLL.addView(toNameInput);
				}
				sv.addView(alertLL);
				alert.setView(sv);
				// Saves the edited names with the stop and route identifiers, as a "route"
				// favourite when there is a destination stop and as an "onestoproute" favourite
				// otherwise; an unread field is stored as an empty string.
				alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String customName = "";
						if (customNameInput.getText() != null) {
							customName = customNameInput.getText().toString();
						}
						String fromName = "";
						if (fromNameInput.getText() != null) {
							fromName = fromNameInput.getText().toString();
						}
						if (retrievedTimetable.getToStop() != null) {
							String toName = "";
							if (toNameInput.getText() != null) {
								toName = toNameInput.getText().toString();
							}
							favouriteTripFac.insert(new FavouriteTrip(retrievedTimetable.getFromStop().getLatitude(), 
									retrievedTimetable.getFromStop().getLongitude(), 
									retrievedTimetable.getToStop().getLatitude(),
									retrievedTimetable.getToStop().getLongitude(), fromName, toName, customName, retrievedTimetable.getLocation(), 
									"route", retrievedTimetable.getFromStop().getAgency(), retrievedTimetable.getFromStop().getStopId(), 
									retrievedTimetable.getToStop().getAgency(), retrievedTimetable.getToStop().getStopId(), 
									retrievedTimetable.getRoute().getRouteId(), retrievedTimetable.getRoute().getAgencyId(),
									retrievedTimetable.getRoute().getRouteShortName(), retrievedTimetable.getRoute().getRouteLongName()));

						} else {
							favouriteTripFac.insert(new FavouriteTrip(retrievedTimetable.getFromStop().getLatitude(), 
									retrievedTimetable.getFromStop().getLongitude(),
									fromName, customName, retrievedTimetable.getLocation(), "onestoproute", 
									retrievedTimetable.getFromStop().getAgency(), retrievedTimetable.getFromStop().getStopId(), 
									retrievedTimetable.getRoute().getRouteId(), retrievedTimetable.getRoute().getAgencyId(), 
									retrievedTimetable.getRoute().getRouteShortName(), retrievedTimetable.getRoute().getRouteLongName()));
						}
						Toast.makeText(getApplicationContext(), "Added Favourite Route", Toast.LENGTH_LONG).show();
					}
				});

				// Cancel only closes the dialog; nothing is saved.
				alert.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alert.show();
			}
		}
	}
	
	/**
	 * Picker callbacks only store the chosen values; the fetch does not run until the departure
	 * dialog's Set button is pressed.
	 */
	private OnTimeSetListener mTimeSetListener =
		new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
		}
	};
	
	private OnDateSetListener mDateSetListener =
		new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};
	
	/**
	 * Builds the departure dialog: a time button and a date button whose labels reflect
	 * mHour/mMinute and mYear/mMonth/mDay. Pressing Set marks the date as specified and refetches,
	 * while Cancel leaves any picked values in the fields for a later fetch.
	 */
	private void setDepartureTime() {
		AlertDialog.Builder mainDialog = HoloAlertDialog.holoAlertDialog(this);
		mainDialog.setTitle("Set Departure Date");
		
		RelativeLayout rl = new RelativeLayout(getApplicationContext());
		rl.setPadding(5, 5, 5, 5);
		
		TextView text1 = new TextView(getApplicationContext());
		text1.setId(1);
		text1.setText("I would like to depart at ");
		RelativeLayout.LayoutParams text1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text1LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		text1LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Aligns the label's bottom with the time button, id 2, so the text lines up with it.
		text1LP.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
		text1.setLayoutParams(text1LP);
		rl.addView(text1);
		
		button1 = new Button(getApplicationContext());
		button1.setId(2);
		button1.setTextSize(18);

		// Today's date with only the hour and minute replaced; just the time part is used for the
		// label.
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, mHour);
		cal.set(Calendar.MINUTE, mMinute);

		// Label format follows the user's 12/24-hour preference, and the same preference is passed
		// to the time picker.
		if (SharedPreferencesUtil.is24HourTime(this)) {
			button1.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
		} else {
			button1.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
		}
		button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog dialog = HoloTimePickerDialog.holoTimePickerDialog(StaticTimesView.this, mTimeSetListener, mHour, mMinute, SharedPreferencesUtil.is24HourTime(StaticTimesView.this));
				// The dismiss listener fires whether the picker was set or cancelled, so the label
				// is rebuilt from whatever the fields hold afterwards.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						GregorianCalendar cal = new GregorianCalendar();
						cal.set(Calendar.HOUR_OF_DAY, mHour);
						cal.set(Calendar.MINUTE, mMinute);

						if (SharedPreferencesUtil.is24HourTime(StaticTimesView.this)) {
							button1.setText(DateUtil.dateToStringHH24colonMM(cal.getTime()));
						} else {
							button1.setText(DateUtil.dateToStringHH12colonMM(cal.getTime()));
						}
					}
				});
				dialog.show();
			}
		});
		RelativeLayout.LayoutParams button1LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		button1LP.addRule(RelativeLayout.RIGHT_OF, 1);
		button1LP.setMargins(0, 10, 0, 0);
		button1.setLayoutParams(button1LP);
		rl.addView(button1);
		
		TextView text2 = new TextView(getApplicationContext());
		text2.setId(3);
		text2.setText(" on ");
		RelativeLayout.LayoutParams text2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text2LP.addRule(RelativeLayout.BELOW, 2);
		text2LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps " on " level with the date button (id 4), below the time button.
		text2LP.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
		text2LP.setMargins(0, 10, 0, 0);
		text2.setLayoutParams(text2LP);
		rl.addView(text2);
		
		button2 = new Button(getApplicationContext());
		button2.setId(4);
		button2.setTextSize(18);
		// The month is passed zero-based, matching how the fields are stored.
		button2.setText(DateUtil.dateToStringEMdyyyy((new GregorianCalendar(mYear, mMonth, mDay)).getTime()));
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = HoloDatePickerDialog.holoDatePickerDialog(StaticTimesView.this, mDateSetListener, mYear, mMonth, mDay);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Relabels the date button from the fields after the picker closes,
						// whether a new date was chosen or not.
						button2.setText(DateUtil.dateToStringEMdyyyy((new GregorianCalendar(mYear, mMonth, mDay)).getTime()));
					}
				});
				dialog.show();
			}
		});
		RelativeLayout.LayoutParams button2LP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		button2LP.addRule(RelativeLayout.RIGHT_OF, 3);
		button2LP.addRule(RelativeLayout.BELOW, 2);
		button2LP.setMargins(0, 10, 0, 0);
		button2.setLayoutParams(button2LP);
		rl.addView(button2);
		
		mainDialog.setView(rl);
		mainDialog.setPositiveButton("Set",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				// From now on every fetch, including this one, uses the picker fields instead of
				// the current time.
				hasSpecifiedDate = true;
				defaultFieldsForNewSearch();
				new ProcessGetTimesTask().execute();
			}
		});
		mainDialog.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	

			}
		});
		mainDialog.show();
	}
}
