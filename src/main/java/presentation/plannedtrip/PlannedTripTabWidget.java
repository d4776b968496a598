/*
 * Hosts three tabs (time selection, details and map) as child activities inside a TabHost, and
 * holds the PlannedTrip they share through getPlannedTrip and setPlannedTrip. onCreate builds the
 * tabs, enables only the first one, then seeds the trip from the launching Intent. A Trip extra
 * fills in either the request or the saved itineraries, while a PlannedTrip extra replaces the
 * trip outright and opens the details tab with the later tabs enabled. Every touch also passes
 * through a SimpleGestureFilter, whose swipe callbacks move one tab left or right with slide
 * animations, and the options menu is delegated to whichever child activity is current.
 */
package presentation.plannedtrip;

import SolbeDex.source.R;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

import presentation.home.Trip;
import presentation.plannedtrip.timedetails.TimeDetails;
import presentation.plannedtrip.timeselection.TimeSelection;
import presentation.plannedtrip.tripmap.TripMap;

import source.activities.ExtendedTabActivity;
import source.util.DataConstants;

public class PlannedTripTabWidget extends ExtendedTabActivity implements SimpleGestureFilter.SimpleGestureListener {

	/**
	 * These positions follow the order in which onCreate calls addTab; setTabSelectable and the
	 * swipe bounds depend on that order.
	 */
	public static final int TIME_SELECTION_INDEX = 0;
	public static final int TIME_DETAILS_INDEX = 1;
	public static final int TRIP_MAP_INDEX = 2;
	
	private static final String TIME_SELECTION = "timeSelection";
	private static final String TIME_DETAILS_SELECTION = "timeDetailsSelection";
	private static final String TRIP_MAP = "tripMap";
	
	private TabHost tabHost;
	/**
	 * setPlannedTrip replaces this object in onCreate when the Intent carries trip data, and the
	 * child tabs read it through getPlannedTrip.
	 */
	private PlannedTrip plannedTrip = new PlannedTrip();
	private SimpleGestureFilter detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		// Reset theme if needed
        if (DataConstants.isHoloTheme())
        	setTheme(android.R.style.Theme_Holo);
        
        tabHost = getTabHost();

		Intent intent = getIntent();
		Intent intent1 = new Intent().setClass(this, TimeSelection.class);
		TabHost.TabSpec tab0 = tabHost
				.newTabSpec(TIME_SELECTION)
				.setIndicator("Time",
						getResources().getDrawable(R.drawable.time_tab))
				.setContent(intent1);

		tabHost.addTab(tab0);

		intent = new Intent().setClass(this, TimeDetails.class);
		TabHost.TabSpec tab1 = tabHost
				.newTabSpec(TIME_DETAILS_SELECTION)
				.setIndicator("Details",
						getResources().getDrawable(R.drawable.details_tab))
				.setContent(intent);

		tabHost.addTab(tab1);

		intent = new Intent().setClass(this, TripMap.class);
		TabHost.TabSpec tab2 = tabHost
				.newTabSpec(TRIP_MAP)
				.setIndicator("Map",
						getResources().getDrawable(R.drawable.map_tab))
				.setContent(intent);

		tabHost.addTab(tab2);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener () {
			@Override
			public void onTabChanged(String tabId) {
				
				// ADD CONTEXT MENUS FOR ACTION BAR ON MAP
                if (DataConstants.isHoloTheme())
                {
                	// Rebuilds the action bar menu so that onCreateOptionsMenu asks the newly
                	// current child activity for its items.
                	invalidateOptionsMenu();
                }
			}
		});
		// END TABS	
		
		setTabSelectable(TIME_SELECTION_INDEX, true);
		// Details and map stay disabled until something enables them, as the saved-selection path
		// below does.
		setTabSelectable(TIME_DETAILS_INDEX, false);
		setTabSelectable(TRIP_MAP_INDEX, false);

		Intent myIntent = getIntent(); // gets the previously created intent
		Trip retrievedTripPlannerRequest = (Trip) myIntent
				.getSerializableExtra("TimeDetails");

		// A new PlannedTrip copies only one part of the Trip extra: the itineraries for a saved
		// trip, otherwise the request that still has to be planned.
		PlannedTrip trip = new PlannedTrip();
		
		if (retrievedTripPlannerRequest != null) {
			if (retrievedTripPlannerRequest.isSavedTrip())
			{
				trip.setItinerary(retrievedTripPlannerRequest.getItinerary());
				trip.setSavedTrip(true);
			}
			else
			{
				trip.setRequest(retrievedTripPlannerRequest.getRequest());
			}			
			setPlannedTrip(trip);
		}
		
		// This extra is read after the Trip extra, so if both are present it wins, because its
		// setPlannedTrip call comes last.
		PlannedTrip retrievedBoredSelectionRequest = (PlannedTrip) myIntent
				.getSerializableExtra("BoredSelectionTrip");
		
		if (retrievedBoredSelectionRequest != null)
		{
			setPlannedTrip(retrievedBoredSelectionRequest);
			
			// Opens directly on details because this trip already carries its itineraries, and the
			// later tabs are enabled to match.
			tabHost.setCurrentTab(TIME_DETAILS_INDEX); 
			setTabSelectable(TIME_DETAILS_INDEX,true);
			setTabSelectable(TRIP_MAP_INDEX,true);
			
			// Show the action bar if holo theme is enabled
	        if (DataConstants.isHoloTheme())
	        {
	        	showActionBar();
	        }
		}
		else
			tabHost.setCurrentTab(TIME_SELECTION_INDEX); 

		setContentView(tabHost);
		
		// dispatchTouchEvent passes every touch to this detector, which reports swipes back
		// through onSwipe.
		detector = new SimpleGestureFilter(this,this);
		
		//Remove Home Icon and title from Action Bar on Tabs
        if (DataConstants.isHoloTheme())
        {
        	ActionBar bar = getActionBar();
        	bar.setDisplayShowHomeEnabled(false);
        	bar.setDisplayShowTitleEnabled(false);
        }
	}
	
	public PlannedTrip getPlannedTrip()
	{
		return plannedTrip;
	}
	
	public void setPlannedTrip(PlannedTrip plannedTrip)
	{
		this.plannedTrip = plannedTrip;
	}
	
	public void setTabSelectable(int tabNumber, boolean enable)
	{
		// tabNumber is a child index in the TabWidget, so it must be one of the three index
		// constants. A disabled tab view ignores taps, but switchTab can still move to it.
		tabHost.getTabWidget().getChildTabViewAt(tabNumber).setEnabled(enable);
	}
	
	public void setTabInvisible(int tabNumber)
	{
		tabHost.getTabWidget().getChildTabViewAt(tabNumber).setVisibility(View.GONE);
	}
	
	public void setTabVisible(int tabNumber)
	{
		tabHost.getTabWidget().getChildTabViewAt(tabNumber).setVisibility(View.VISIBLE);
	}
	
	public int getCurrentTab()
	{
		return tabHost.getCurrentTab();
	}
	
	
	public void switchTab(int tab) {

		// The direction is taken before setCurrentTab changes the index. For example, going from 0
		// to 2 gives true, so the old view slides out to the left and the new one comes in from
		// the right.
		boolean isMovingRight = (tabHost.getCurrentTab() < tab) ? true : false;
		
		// Capturing the view on each side of setCurrentTab lets the old view animate out while the
		// new one animates in.
		View currentView = tabHost.getCurrentView();
		tabHost.setCurrentTab(tab);
		View newView = tabHost.getCurrentView();

		if (isMovingRight) {
			currentView.startAnimation(outToLeftAnimation());
			newView.startAnimation(inFromRightAnimation());
		} else {
			currentView.startAnimation(outToRightAnimation());
			newView.startAnimation(inFromLeftAnimation());
		}
		
		// ADD CONTEXT MENUS FOR ACTION BAR ON MAP
        if (DataConstants.isHoloTheme())
        {
        	invalidateOptionsMenu();
        }
	}

	public void switchTabLeftIfPossible() 
	{
		switchTabLeftIfPossible(true);
	}
	
	/**
	 * isSwipe separates gestures from other calls: on the first tab a swipe does nothing, while a
	 * non-swipe call finishes the activity.
	 */
	public void switchTabLeftIfPossible(boolean isSwipe)
	{
		if (tabHost.getCurrentTab() == TIME_SELECTION_INDEX) 
		{
			if (!isSwipe)
			{
				finish();
			}
		}
		else if (tabHost.getCurrentTab() > TIME_SELECTION_INDEX)
		{
			switchTab(tabHost.getCurrentTab() - 1);
		}
	}

	private void switchTabRightIfPossible()
	{
		if (tabHost.getCurrentTab() < TRIP_MAP_INDEX) 
		{
			// This guard applies only on the first tab: while selectedItinerary is still -1, the
			// swipe is ignored.
			if (tabHost.getCurrentTab() == TIME_SELECTION_INDEX && getPlannedTrip().getSelectedItinerary() == -1)
			{
				//An itinerary must be selected before leaving the first page
				return;
			}
			
			switchTab(tabHost.getCurrentTab() + 1);
		}
	}

	/**
	 * The gesture filter sees each touch first, then the normal dispatch result is returned so
	 * child views still receive the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent me)
	{
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	
	@Override
	public void onSwipe(int direction) {
		
		
		//Check to see if gestures should be allowed
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// The preference key comes from a string resource, and gestures stay on when the
		// preference is unset.
		boolean canGestures = sharedPreferences.getBoolean(getBaseContext().getResources().getString(R.string.Gestures), true);
		
		//disable gestures on Trip Map
		if (canGestures && getCurrentTab() != TRIP_MAP_INDEX)
		{

			switch (direction) {
			// A left swipe advances to the next tab and a right swipe goes back, like turning
			// pages.
			case SimpleGestureFilter.SWIPE_LEFT:
				switchTabRightIfPossible();
				break;
			case SimpleGestureFilter.SWIPE_RIGHT:
				switchTabLeftIfPossible();
				break;
			}
		}
	}

	@Override
	public void onDoubleTap() {
	}

	private Animation inFromRightAnimation() {

		// Offsets are fractions of the parent width: X moves from +1.0 (one full width to the
		// right) to 0 while Y stays at 0, over 500 ms with acceleration.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		// X moves from 0 to -1.0, pushing the outgoing view one full width off to the left.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation inFromLeftAnimation() {
		// Mirror of inFromRightAnimation: the view enters from one width on the left.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		// X moves from 0 to +1.0, pushing the outgoing view off to the right.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Menu building is forwarded to the current tab's child activity, which is why tab changes
    	// call invalidateOptionsMenu.
    	Activity act = this.getCurrentActivity();
    	return act.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Item clicks go to the same current child activity, and its result is returned unchanged.
    	Activity act = this.getCurrentActivity();
    	return act.onOptionsItemSelected(item);
    }	
	
	public void hideActionBar()
	{		
		getActionBar().hide();
	}
	
	public void showActionBar()
	{
		getActionBar().show();
	}
}
