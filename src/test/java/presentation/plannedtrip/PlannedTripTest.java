/*
 * Exercises the planned-trip tab screen and the screens it leads to (walking directions, realtime
 * departures, alarms and the trip map) against BackendServer. RealTabs shadows let the real tab
 * activities run. trip builds a request that departs now, and open starts the tab widget with that
 * request under an extra key. times and details then wait for the server's itineraries before a
 * test reads them. The helpers read screens through the view tree (find, texts, row) and drive
 * options and context menus through the activity's own callbacks. Dialog buttons are pressed
 * followed by an idle of the main looper.
 */
package presentation.plannedtrip;

import SolbeDex.source.R;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import presentation.SplashScreen;
import presentation.alarm.AlarmSelection;
import presentation.home.Home;
import presentation.home.MyPointToPointLocationOverlay;
import presentation.home.Trip;
import presentation.plannedtrip.timedetails.TimeDetails;
import presentation.plannedtrip.timedetails.realtimedepartures.RealtimeDeparture;
import presentation.plannedtrip.timeselection.CustomTimeListAdapter;
import presentation.plannedtrip.timeselection.TimeDataItem;
import presentation.plannedtrip.timeselection.TimeSelection;
import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.plannedtrip.tripmap.TripMap;
import presentation.plannedtrip.tripmap.TripMapOverlayItems;
import presentation.walkingdirections.WalkingDirections;
import source.db.alarm.Alarm;
import source.db.alarm.AlarmFactory;
import source.db.location.LocationFactory;
import source.helpers.DrawableItemHelper;
import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.opentripplanner.ws.api.planner.plan.Step;
import source.servlets.TripPlannerRequest;
import source.util.DateUtil;
import standin.BackendServer;

import static org.junit.Assert.*;
import static presentation.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The planned trip's tabs (times, details, map), walking directions, realtime and alarms against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })
public class PlannedTripTest {
	// Points of network.json: 215 4th Street, Pinehaven University (route 1 along 4th Street),
	// Northgate Mall and Pinehaven Hospital (route 2, which carries an alert)
	static final double[] FOURTH = { 44.0502, -123.0963 }, UNIVERSITY = { 44.0508, -123.0768 };
	static final double[] NORTHGATE = { 44.0594, -123.0905 }, HOSPITAL = { 44.0405, -123.0903 };

	@BeforeClass
	public static void startStandIn() {
		BackendServer.ensureStarted();
	}

	/** A trip between two points (null: My Location), built as Home builds it: depart now. */
	static Trip trip(double[] from, double[] to) {
		// The request is keyed to PINEHAVEN, and a null point passes through point as null.
		TripPlannerRequest request = new TripPlannerRequest(point(from), point(to), "PINEHAVEN");
		return trip(request);
	}

	static Trip trip(TripPlannerRequest request) {
		Date now = new Date();
		// Date, time and dateTime all come from one Date so they cannot disagree, and arriveBy is
		// the string "false".
		request.setDateTime(now.getTime());
		request.setDate(DateUtil.dateToStringMdyy(now));
		request.setTime(DateUtil.dateToStringHH24colonMM(now));
		request.setArriveBy("false");
		Trip trip = new Trip();
		trip.setRequest(request);
		return trip;
	}

	static GeoPoint point(double[] p) {
		// Coordinates become microdegrees: 44.0502 × 1E6 gives 44050200. Rounding instead of
		// casting keeps a product that lands just below a whole number from losing one.
		return p == null ? null : new GeoPoint((int) Math.round(p[0] * 1E6), (int) Math.round(p[1] * 1E6));
	}

	static PlannedTripTabWidget open(String extra, java.io.Serializable trip) {
		// The extra key decides the first tab: "TimeDetails" opens on the times list, and
		// "BoredSelectionTrip" opens on the details.
		Intent intent = new Intent().putExtra(extra, trip);
		return Robolectric.buildActivity(PlannedTripTabWidget.class, intent).setup().get();
	}

	/** Opens the times of a trip and waits for its itineraries. */
	static TimeSelection times(Trip trip) throws InterruptedException {
		// getCurrentActivity is the times tab because the TimeDetails key opens on it.
		TimeSelection times = (TimeSelection) open("TimeDetails", trip).getCurrentActivity();
		shown(times);
		return times;
	}

	/** Waits until the times list shows its rows. */
	static void shown(TimeSelection times) {
		// Rows are counted as laid-out children, so this waits for the list to be drawn as well as
		// filled.
		waitFor(() -> list(times) != null && list(times).getChildCount() > 0);
	}

	/** Taps row i of the times and returns the details tab, its list loaded. */
	static TimeDetails details(TimeSelection times, int i) throws InterruptedException {
		ListView lv = list(times);
		// getChildAt(i) needs row i to be laid out. The click selects that itinerary and moves to
		// the details tab.
		lv.performItemClick(lv.getChildAt(i), i, i);
		TimeDetails details = (TimeDetails) times.getTabHost().getCurrentActivity();
		// The details tab sets its adapter only once its list is loaded.
		waitFor(() -> list(details).getAdapter() != null);
		return details;
	}

	static ListView list(Activity a) {
		// Returns the first visible ListView, or null when none is shown.
		return find(a.getWindow().getDecorView(), ListView.class, null);
	}

	/** The first shown view of the type (and text, when given). */
	static <T extends View> T find(View v, Class<T> type, String text) {
		// The search is depth-first in layout order, and a hidden view hides its subtree. When
		// text is given, the type must be a TextView kind, because the match casts to TextView.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text)))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** The shown texts of a view, joined with "|". */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// EditText contents are included here, and every text ends with "|". A check for "2|"
		// therefore matches any shown text ending in 2.
		if (v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static String row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Selects an item of the activity's real options menu (through the tab activity when it has one). */
	static void menu(Activity a, int id) {
		// A tab activity is hosted by the tab widget, so the host's menu is built and handled.
		Activity host = a.getParent() != null ? a.getParent() : a;
		RoboMenu menu = new RoboMenu(host);
		// Building the menu through onCreateOptionsMenu lets findItem see the items the activity
		// itself declares.
		host.onCreateOptionsMenu(menu);
		host.onOptionsItemSelected(menu.findItem(id));
	}

	/** Long-presses row i and picks the item titled so from the context menu the activity builds. */
	static void contextMenu(Activity a, ListView lv, int i, String title) throws Exception {
		// The long-click listener runs first, as it would on a device, before the menu is built.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(i), i, i);
		// ContextMenuBuilder is a hidden platform class, so it is created by reflection through
		// its Context constructor.
		ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder").getConstructor(Context.class).newInstance(a);
		// menuInfo is passed as null, so the activity's onCreateContextMenu must work without it.
		a.onCreateContextMenu(menu, lv, null);
		for (int m = 0; m < menu.size(); m++)
			if (menu.getItem(m).getTitle().toString().equals(title)) {
				a.onContextItemSelected(menu.getItem(m));
				return;
			}
		// A missing item fails the test and names the title that was sought.
		fail("no context item " + title);
	}

	static AlertDialog dialog(String title) {
		// The latest dialog of any kind is taken, and the title check makes sure it is the
		// expected one.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(d);
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	/** A quick horizontal swipe across the activity. */
	static void fling(Activity a, float fromX, float toX) {
		// Down, move and up events 20 ms apart, crossing 300 px at y 200, make a fast horizontal
		// swipe; fromX below toX swipes right.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		// Idling runs any tab change the gesture posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a dialog button; the dialog runs its listener from the main looper. */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Leg[] legs(Activity tab) {
		// The tab must be hosted in a PlannedTripTabWidget, and the legs come from its selected
		// itinerary.
		PlannedTrip trip = ((PlannedTripTabWidget) tab.getParent()).getPlannedTrip();
		return trip.getItinerary()[trip.getSelectedItinerary()].getLegs();
	}

	static int transitLeg(Leg[] legs) {
		// Returns the first leg that is not a walk, or -1 when every leg walks. Callers index with
		// the result, so a walk-only itinerary throws.
		for (int i = 0; i < legs.length; i++)
			if (legs[i].getMode() != Leg.Mode.WALK)
				return i;
		return -1;
	}

	// Job 1: itineraries planned from the device fix for a My Location start; tap opens details, swipes move tabs
	@Test
	public void itinerariesFromMyLocation() throws Exception {
		PlannedTripTabWidget tabs = open("TimeDetails", trip(null, UNIVERSITY));
		TimeSelection times = (TimeSelection) tabs.getCurrentActivity();
		// Idling lets the times tab ask for a location before the waiting text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(times.getWindow().getDecorView()).contains("Waiting for location..."));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(FOURTH[0]);
		fix.setLongitude(FOURTH[1]);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) times.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Planning starts only after the fix, and the request then starts at the fix's
		// coordinates.
		waitFor(() -> times.getPlannedTrip().getItinerary().length > 0);
		assertEquals(FOURTH[0], times.getPlannedTrip().getRequest().getFromLat(), 1e-9);

		ListView lv = list(times);
		Itinerary[] itineraries = times.getPlannedTrip().getItinerary();
		assertEquals(itineraries.length, lv.getCount());
		String first = row(lv, 0);
		// Row 0 must show the start and end times with day, plus the duration label.
		assertTrue(first, first.contains(itineraries[0].getStartTimeWithDay(times)));
		assertTrue(first, first.contains(itineraries[0].getEndTimeWithDay(times)));
		assertTrue(first, first.contains("min trip"));
		View firstRow = lv.getAdapter().getView(0, null, lv);
		int[] legImages = { R.id.legImage1, R.id.legImage2, R.id.legImage3 };
		Leg[] firstLegs = itineraries[0].getLegs();
		// Each leg's icon must be created from the resource that DrawableItemHelper gives for its
		// mode. Only three slots are listed, so the first itinerary must have at most three legs.
		for (int i = 0; i < firstLegs.length; i++)
			assertEquals(new DrawableItemHelper().getImageResourceForTransportType(firstLegs[i].getMode().name(), DrawableItemHelper.TRANSPORT_ICON),
					shadowOf(firstRow.findViewById(legImages[i]).getBackground()).getCreatedFromResId());
		// a recycled row takes the named or the plain layout its itinerary needs
		itineraries[1].setCustomName("Commute");
		// A named itinerary given the plain row must come back with a name field, and that row
		// given back for row 0 must come back without one. This shows that the adapter never
		// reuses a row of the wrong layout.
		View named = lv.getAdapter().getView(1, firstRow, lv);
		assertEquals("Commute", ((TextView) named.findViewById(R.id.name)).getText().toString());
		assertNull(lv.getAdapter().getView(0, named, lv).findViewById(R.id.name));
		// icons fill the ten slots; later legs get none
		JsonObject longTrip = new Gson().toJsonTree(itineraries[0]).getAsJsonObject();
		JsonArray legs = new JsonArray();
		// Eleven copies of the last leg make an itinerary one leg longer than the ten icon slots,
		// and the tenth slot must still get its icon.
		for (int i = 0; i < 11; i++)
			legs.add(longTrip.getAsJsonArray("legs").get(firstLegs.length - 1));
		longTrip.add("legs", legs);
		CustomTimeListAdapter adapter = new CustomTimeListAdapter(times, R.layout.time_listview,
				Arrays.asList(new TimeDataItem(new Gson().fromJson(longTrip, Itinerary.class))), times.getLayoutInflater());
		assertNotNull(adapter.getView(0, null, lv).findViewById(R.id.legImage10).getBackground());

		// Tapping row 0 selects itinerary 0 and switches to the details tab.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(0, tabs.getPlannedTrip().getSelectedItinerary());
		assertEquals(PlannedTripTabWidget.TIME_DETAILS_INDEX, tabs.getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof TimeDetails);
		fling(tabs, 50, 350); // to the right: the previous tab
		assertEquals(PlannedTripTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
		fling(tabs, 350, 50);
		assertEquals(PlannedTripTabWidget.TIME_DETAILS_INDEX, tabs.getCurrentTab());
		// With the Gestures preference off, the same swipe leaves the tab unchanged.
		PreferenceManager.getDefaultSharedPreferences(tabs).edit().putBoolean(tabs.getString(R.string.Gestures), false).commit();
		fling(tabs, 50, 350);
		assertEquals(PlannedTripTabWidget.TIME_DETAILS_INDEX, tabs.getCurrentTab());
	}

	// Job 1, no result: the clock and the server's message
	@Test
	public void noItineraryShowsServerMessage() throws Exception {
		PlannedTripTabWidget tabs = open("TimeDetails", trip(new TripPlannerRequest("99 Nowhere Lane", "Pinehaven University, Grove Avenue")));
		TimeSelection times = (TimeSelection) tabs.getCurrentActivity();
		// The server's failure sets an error message on the planned trip, and the idle then lets
		// the screen show it.
		waitFor(() -> times.getPlannedTrip().getErrorMessage() != null);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(times.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Unable to find the departure location 99 Nowhere Lane."));
		assertNotNull(find(times.getWindow().getDecorView(), android.widget.ImageView.class, null));
	}

	// Job 2: an address search switches by its addresses (it has no coordinates to swap)
	@Test
	public void addressSearchSwitchesDirection() throws Exception {
		TimeSelection times = times(trip(new TripPlannerRequest("215 4th Street", "Pinehaven University, Grove Avenue")));
		// With only addresses, the switch swaps the two address strings and plans again.
		menu(times, R.id.switchDirectionText);
		waitFor(() -> times.getPlannedTrip().getItinerary().length > 0);
		assertEquals("Pinehaven University, Grove Avenue", times.getPlannedTrip().getRequest().getFromAddress());
		assertEquals("215 4th Street", times.getPlannedTrip().getRequest().getToAddress());
		// 1e-3 degrees of longitude is about 80 m at this latitude, so the first leg must start at
		// the university.
		assertEquals(UNIVERSITY[1], times.getPlannedTrip().getItinerary()[0].getLegs()[0].getFrom().getGeoPoint().getLongitudeE6() / 1E6, 1e-3);
	}

	// Job 2: switch direction, Arrive at the time, refresh re-plan with the new request
	@Test
	public void menuReplans() throws Exception {
		TimeSelection times = times(trip(FOURTH, UNIVERSITY));
		// With coordinates, the switch swaps the points. Both the request and the new plan's first
		// leg must start at UNIVERSITY.
		menu(times, R.id.switchDirectionText);
		shown(times);
		assertEquals(UNIVERSITY[0], times.getPlannedTrip().getRequest().getFromLat(), 1e-6);
		assertEquals(UNIVERSITY[0], times.getPlannedTrip().getItinerary()[0].getLegs()[0].getFrom().getGeoPoint().getLatitudeE6() / 1E6, 1e-6);

		menu(times, R.id.dateTimeText);
		AlertDialog picker = dialog("Set Departure/Arrival Date");
		View pickerView = picker.getWindow().getDecorView();
		// Clicking Depart switches the dialog to arrive-by, as the later "true" check shows.
		find(pickerView, Button.class, "Depart").performClick();
		// arrive by 12:00 tomorrow
		Calendar by = Calendar.getInstance();
		by.add(Calendar.DATE, 1);
		by.set(Calendar.HOUR_OF_DAY, 12);
		by.set(Calendar.MINUTE, 0);
		by.set(Calendar.SECOND, 0);
		by.set(Calendar.MILLISECOND, 0);
		// The time and date buttons are found by their current labels: the request's time and
		// today's date.
		find(pickerView, Button.class, times.getPlannedTrip().getRequest().getTime()).performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
		timePicker.updateTime(12, 0);
		// press idles, so the picker's listener relabels the button before the next lookup.
		press(timePicker, AlertDialog.BUTTON_POSITIVE);
		find(pickerView, Button.class, DateUtil.dateToStringEMdyyyy(new Date())).performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		datePicker.updateDate(by.get(Calendar.YEAR), by.get(Calendar.MONTH), by.get(Calendar.DATE));
		press(datePicker, AlertDialog.BUTTON_POSITIVE);
		// The buttons now show the chosen time and date.
		assertNotNull(find(pickerView, Button.class, "12:00"));
		assertNotNull(find(pickerView, Button.class, DateUtil.dateToStringEMdyyyy(by.getTime())));
		press(picker, AlertDialog.BUTTON_POSITIVE);
		shown(times);
		TripPlannerRequest request = times.getPlannedTrip().getRequest();
		assertEquals("true", request.getArriveBy());
		// The new request carries the exact deadline in milliseconds.
		assertEquals(by.getTimeInMillis(), request.getDateTime());
		for (Itinerary it : times.getPlannedTrip().getItinerary()) {
			// Every itinerary must end at or before noon tomorrow, and less than two hours
			// (7,200,000 ms) before it.
			assertTrue(it.getEndTimeAsDate().getTime() <= by.getTimeInMillis());
			assertTrue(it.getEndTimeAsDate().getTime() > by.getTimeInMillis() - 2 * 3600000L);
		}

		menu(times, R.id.refreshText);
		// Refresh empties the itineraries at once, before the new plan arrives.
		assertEquals(0, times.getPlannedTrip().getItinerary().length);
		shown(times);
		assertEquals(times.getPlannedTrip().getItinerary().length, list(times).getCount());
	}

	// Job 3: the lite edition answers Save as Favourite with its Trial Version dialog
	@Test
	public void favouriteIsRefusedByLiteEdition() throws Exception {
		TimeSelection times = times(trip(FOURTH, UNIVERSITY));
		// dialog fails the test unless the latest dialog carries this title.
		menu(times, R.id.saveAsFavouriteText);
		dialog("Trial Version");
	}

	// Job 4: temporarily save a trip, then Home's Saved Trips lists it and removes it
	@Test
	public void savedTrips() throws Exception {
		TimeSelection times = times(trip(FOURTH, UNIVERSITY));
		// Long-pressing row 0 and choosing this item opens a dialog of the same title.
		contextMenu(times, list(times), 0, "Temporarily Save Trip");
		AlertDialog save = dialog("Temporarily Save Trip");
		// The first visible EditText of the dialog takes the trip's name.
		find(save.getWindow().getDecorView(), EditText.class, null).setText("To class");
		press(save, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Temporarily Saved Trip", ShadowToast.getTextOfLatestToast());

		// Home, from the main menu's planner panel, opens the saved trips
		LocationFactory locations = new LocationFactory(times);
		locations.buildTable();
		// A location is stored first, so the main menu's planner entry starts Home directly rather
		// than the location picker.
		locations.deleteLocation();
		locations.insert(new source.db.location.Location(1, "PINEHAVEN", "Pinehaven", "Oregon", "United States", 44.05, -123.09));
		SplashScreen mainMenu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		mainMenu.findViewById(R.id.plannerRL).performClick();
		Home home = Robolectric.buildActivity(Home.class, shadowOf(mainMenu).getNextStartedActivity()).setup().get();
		// The Saved Trips button starts the tab widget, whose times tab then lists the saved
		// trips.
		find(home.getWindow().getDecorView(), Button.class, "Saved Trips").performClick();
		Intent savedTrips = shadowOf(home).getNextStartedActivity();
		TimeSelection list = (TimeSelection) Robolectric.buildActivity(PlannedTripTabWidget.class, savedTrips).setup().get().getCurrentActivity();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list(list);
		assertEquals(1, lv.getCount());
		// The saved row shows the same start time as the itinerary that was saved.
		assertTrue(row(lv, 0).contains(times.getPlannedTrip().getItinerary()[0].getStartTimeWithDay(times)));
		contextMenu(list, lv, 0, "Remove Saved Trip");
		assertEquals("Removed Saved Trip", ShadowToast.getTextOfLatestToast());
		// Once the only trip is removed, the list's empty-state text shows.
		assertTrue(texts(list.getWindow().getDecorView()).contains("Individual trips can be saved here"));
	}

	// Job 5: one row per leg, the route's alert, the key, View On Map; a cycle journey lists its steps
	@Test
	public void details() throws Exception {
		// NORTHGATE to HOSPITAL rides route 2, the route that carries an alert.
		TimeSelection times = times(trip(NORTHGATE, HOSPITAL));
		TimeDetails details = details(times, 0);
		Leg[] legs = legs(details);
		ListView lv = list(details);
		// An itinerary without steps shows one row per leg.
		assertEquals(legs.length, lv.getCount());
		int bus = transitLeg(legs);
		View row = lv.getAdapter().getView(bus, null, lv);
		// The bus row shows the route "2" and its start time, and the first row is the walk.
		assertTrue(texts(row).contains("2|"));
		assertTrue(texts(row).contains(legs[bus].getStartTimeWithDay(details)));
		assertTrue(row(lv, 0).contains("Walk"));
		// The row's alert button opens an Alert dialog holding the route's alert text.
		row.findViewById(R.id.alertButton).performClick();
		assertTrue(shadowOf(dialog("Alert")).getMessage().toString().contains("5th Street stop moved 50 m north"));

		menu(details, R.id.keyText);
		dialog("Key");
		// View On Map moves the tab host to the map tab.
		menu(details, R.id.viewOnMapText); // the holo theme's action bar stands in for the View On Map button
		assertEquals(PlannedTripTabWidget.TRIP_MAP_INDEX, times.getTabHost().getCurrentTab());

		times.getTabHost().switchTab(0);
		int cycle = 0;
		// This finds the first cycle itinerary. The plan must contain one, or the index runs past
		// the array.
		while (!times.getPlannedTrip().getItinerary()[cycle].isCycleJourney())
			cycle++;
		TimeDetails cycling = details(times, cycle);
		lv = list(cycling);
		Leg leg = legs(cycling)[0];
		// A cycle journey lists its steps plus one closing arrival row.
		assertEquals(leg.getSteps().length + 1, lv.getCount());
		assertTrue(row(lv, lv.getCount() - 1).contains("Arrive at " + leg.getTo().getName()));
		// a step has no leg for an alarm: its long press is taken and opens no menu
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		// Refresh asks no prediction for the cycle leg, which has no stop, and lists the steps again
		Object before = lv.getAdapter();
		menu(cycling, R.id.refreshText);
		// Refresh replaces the adapter, so a new adapter marks the reload.
		waitFor(() -> list(cycling).getAdapter() != before);
		assertEquals(leg.getSteps().length + 1, list(cycling).getCount());
	}

	// Job 6: a walking leg opens its directions; the title closes them
	@Test
	public void walkingDirections() throws Exception {
		TimeDetails details = details(times(trip(FOURTH, UNIVERSITY)), 0);
		ListView lv = list(details);
		// Row 0 is the walk leg, and tapping it starts WalkingDirections with the leg under
		// LegDetails.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WalkingDirections.class.getName(), started.getComponent().getClassName());
		Leg leg = (Leg) started.getSerializableExtra("LegDetails");
		WalkingDirections walking = Robolectric.buildActivity(WalkingDirections.class, started).setup().get();
		ListView steps = list(walking);
		// The list holds the steps plus one arrival row.
		assertEquals(leg.getSteps().length + 1, steps.getCount());
		assertTrue(row(steps, 0), row(steps, 0).contains(leg.getSteps()[0].getStepDescription(true, false, false)));
		// from 215 4th Street west along it, then left down Birch Avenue to the stop
		assertEquals(Step.RelativeDirection.LEFT, leg.getSteps()[1].getRelativeDirection());
		View turn = steps.getAdapter().getView(1, null, steps);
		// The LEFT relative direction picks the left arrow drawable.
		assertEquals(R.drawable.left, shadowOf(turn.findViewById(R.id.directionImage).getBackground()).getCreatedFromResId());
		assertTrue(row(steps, steps.getCount() - 1).contains("Arrive at " + leg.getTo().getName()));
		// The title label closes the screen.
		find(walking.getWindow().getDecorView(), TextView.class, "Walking Directions").performClick();
		assertTrue(walking.isFinishing());
	}

	// Job 7: Refresh shows the leg's prediction; tapping the leg lists the stop's departures, soonest first
	@Test
	public void realtime() throws Exception {
		TimeDetails details = details(times(trip(FOURTH, UNIVERSITY)), 0);
		Leg[] legs = legs(details);
		int bus = transitLeg(legs);
		menu(details, R.id.refreshText);
		// The prediction arrives after the refresh, and the row then shows its "Realtime " text.
		waitFor(() -> legs[bus].getPrediction() != null && row(list(details), bus).contains("Realtime "));

		ListView lv = list(details);
		// Tapping the transit row starts the departures screen for its stop.
		lv.performItemClick(lv.getChildAt(bus), bus, bus);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RealtimeDeparture.class.getName(), started.getComponent().getClassName());
		RealtimeDeparture departures = Robolectric.buildActivity(RealtimeDeparture.class, started).setup().get();
		// Loading is over once "Please wait" is gone, and no spinner may remain.
		waitFor(() -> !texts(departures.getWindow().getDecorView()).contains("Please wait"));
		assertNull(find(departures.getWindow().getDecorView(), ProgressBar.class, null));
		// A 110-minute bound keeps the leg inside the two-hour window with room to spare. Past it,
		// the empty message is expected instead.
		ListView rows = list(departures);
		// the stand-in lists the next two hours' departures; the leg itself is among them when it leaves within them
		if (legs[bus].getStartTime() < System.currentTimeMillis() + 110 * 60000L) {
			assertTrue(rows.getCount() > 0);
			int last = -1;
			for (int i = 0; i < rows.getCount(); i++) {
				String text = row(rows, i);
				// A row like "…|7 min|…" yields 7, and a row with "Now|" counts as 0. The minutes
				// must never fall from one row to the next.
				int minutes = text.contains("Now|") ? 0 : Integer.parseInt(text.replaceAll(".*\\|(\\d+) min\\|.*", "$1"));
				assertTrue(text, minutes >= last);
				last = minutes;
			}
			// Refresh reloads the departures, which must come back non-empty.
			menu(departures, R.id.refreshText);
			waitFor(() -> list(departures) != null && list(departures).getCount() > 0);
		} else {
			assertTrue(texts(departures.getWindow().getDecorView()).contains("No upcoming realtime departures found for this stop."));
		}
	}

	// Job 8: the trip map draws each leg's path, DEPART/leg/ARRIVE markers, my location and the key
	@Test
	public void tripMap() throws Exception {
		TimeDetails details = details(times(trip(FOURTH, UNIVERSITY)), 0);
		// View On Map from the details switches to the TripMap tab.
		menu(details, R.id.viewOnMapText);
		TripMap map = (TripMap) details.getTabHost().getCurrentActivity();
		Leg[] legs = legs(map);
		MapView mapView = find(map.getWindow().getDecorView(), MapView.class, null);
		int paths = 0;
		TripMapOverlayItems markers = null;
		boolean myLocation = false;
		// Overlays are tallied by type: one path per leg, the marker overlay and the my-location
		// overlay.
		for (Overlay o : mapView.getOverlays()) {
			paths += o instanceof DirectionPathOverlay ? 1 : 0;
			markers = o instanceof TripMapOverlayItems ? (TripMapOverlayItems) o : markers;
			myLocation |= o instanceof MyPointToPointLocationOverlay;
		}
		assertEquals(legs.length, paths);
		// There are legs.length + 1 markers: one at the start of each leg and a final arrival
		// marker.
		assertEquals(legs.length + 1, markers.size());
		// DEPART where the first leg starts, at its time; ARRIVE where the last leg ends
		assertEquals(legs[0].getFrom().getGeoPoint(), markers.getItem(0).getPoint());
		assertEquals(legs[legs.length - 1].getTo().getGeoPoint(), markers.getItem(legs.length).getPoint());
		// Each leg's marker keeps its start time as HH:mm in the marker's private text field.
		for (int i = 0; i < legs.length; i++)
			assertEquals(DateUtil.dateToStringHH24colonMM(legs[i].getStartTimeAsDate()),
					ReflectionHelpers.getField(markers.getItem(i).getMarker(0), "text"));
		assertTrue(myLocation);
		menu(map, R.id.keyText);
		dialog("Key");
	}

	// Job 9: departure and arrival alarms for a leg are stored, scheduled under their own ids and notify when fired
	@Test
	public void alarms() throws Exception {
		TimeSelection times = times(trip(FOURTH, UNIVERSITY));
		// a run leaving more than five minutes from now, so that its departure alarm is ahead
		int run = 0;
		// Itineraries whose transit leg leaves within six minutes are skipped, so the five-minute
		// departure alarm still lies a minute or more ahead.
		while (times.getPlannedTrip().getItinerary()[run].getLegs()[transitLeg(times.getPlannedTrip().getItinerary()[run].getLegs())].getStartTime() < System.currentTimeMillis() + 6 * 60000L)
			run++;
		TimeDetails details = details(times, run);
		Leg[] legs = legs(details);
		int bus = transitLeg(legs);
		// Pass 0 ticks departure and arrival, giving two alarms. Pass 1 ticks departure twice,
		// giving one more, for three in all, each stored and scheduled separately.
		for (int pass = 0; pass < 2; pass++) {
			contextMenu(details, list(details), bus, "Add Alarm");
			AlertDialog add = dialog("Add Alarm");
			find(add.getWindow().getDecorView(), CheckBox.class, "5 minutes before departure location").setChecked(true);
			find(add.getWindow().getDecorView(), CheckBox.class, pass == 0 ? "5 minutes before arrival location" : "5 minutes before departure location").setChecked(true);
			press(add, AlertDialog.BUTTON_POSITIVE);
		}
		Alarm[] stored = new AlarmFactory(details).retrieveAllAlarms();
		assertEquals(3, stored.length);
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) details.getSystemService(Context.ALARM_SERVICE));
		assertEquals(3, alarmManager.getScheduledAlarms().size());
		Alarm arrival = null;
		// The loop keeps the last ARRIVING alarm it finds.
		for (Alarm a : stored)
			arrival = a.getEventType() == Alarm.ARRIVING ? a : arrival;
		// The arrival alarm fires at the leg's end minus 300,000 ms, and its description names the
		// route and the stop.
		assertEquals(legs[bus].getEndTime() - 5 * 60000L, arrival.getTime());
		assertEquals(legs[bus].getRoute() + " at " + legs[bus].getTo().getName(), arrival.getDescription());

		// The earliest scheduled alarm is a departure alarm at the leg's start minus five minutes.
		ShadowAlarmManager.ScheduledAlarm next = alarmManager.getNextScheduledAlarm();
		assertEquals(legs[bus].getStartTime() - 5 * 60000L, next.getTriggerAtMs());
		// Sending its PendingIntent and idling posts the notification.
		next.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Service departing in 5  minutes", shadowOf(shown).getContentTitle().toString());
		assertEquals(legs[bus].getRoute() + " from " + legs[bus].getFrom().getName(), shadowOf(shown).getContentText().toString());

		// the main menu's screen two opens the alarms
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The alarms entry sits on the menu's second screen, reached through moreRL.
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.alarmsRL).performClick();
		Intent alarmsIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(AlarmSelection.class.getName(), alarmsIntent.getComponent().getClassName());
		AlarmSelection selection = Robolectric.buildActivity(AlarmSelection.class, alarmsIntent).setup().get();
		ListView lv = list(selection);
		assertEquals(3, lv.getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Removing one alarm takes it out of the list, the table and the AlarmManager, so three
		// become two.
		press(dialog("Remove alarm"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, list(selection).getCount());
		assertEquals(2, new AlarmFactory(selection).retrieveAllAlarms().length);
		assertEquals(2, alarmManager.getScheduledAlarms().size());
	}

	// Rule: a transfer leg is merged into the leg before it (trip from I'm bored, opening on its details)
	@Test
	public void transferLegIsMerged() throws Exception {
		// t is an hour ahead. Bus 2 runs from t to t+10 min, bus 1 (the transfer) from t+10 to
		// t+20 min, and the walk from t+20 to t+30 min.
		long t = System.currentTimeMillis() + 3600000L;
		String json = "{'startTime':" + t + ",'endTime':" + (t + 1800000) + ",'walkDistance':0,'legs':["
				+ "{'mode':'BUS','route':'2','routeShortName':'2','startTime':" + t + ",'endTime':" + (t + 600000) + ",'transfer':false,"
				+ "'from':{'name':'Northgate Mall','lat':44.059,'lon':-123.09},'to':{'name':'Downtown Transit Centre','lat':44.05,'lon':-123.09}},"
				+ "{'mode':'BUS','route':'1','routeShortName':'1','startTime':" + (t + 600000) + ",'endTime':" + (t + 1200000) + ",'transfer':true,"
				+ "'from':{'name':'Downtown Transit Centre','lat':44.05,'lon':-123.09},'to':{'name':'University','lat':44.05,'lon':-123.0774}},"
				+ "{'mode':'WALK','startTime':" + (t + 1200000) + ",'endTime':" + (t + 1800000) + ",'transfer':false,'steps':[],"
				+ "'from':{'name':'University','lat':44.05,'lon':-123.0774},'to':{'name':'Pinehaven University','lat':44.0508,'lon':-123.0768}}]}";
		PlannedTrip bored = new PlannedTrip();
		bored.setRequest(trip(NORTHGATE, UNIVERSITY).getRequest());
		bored.setItinerary(new Itinerary[] { new Gson().fromJson(json, Itinerary.class) });
		bored.setSelectedItinerary(0);
		// This key opens on the details tab, with the given itinerary already selected.
		PlannedTripTabWidget tabs = open("BoredSelectionTrip", bored);
		assertEquals(PlannedTripTabWidget.TIME_DETAILS_INDEX, tabs.getCurrentTab());
		TimeDetails details = (TimeDetails) tabs.getCurrentActivity();
		waitFor(() -> list(details).getAdapter() != null);
		ListView lv = list(details);
		// The transfer folds into the first bus leg, so three legs show as two rows.
		assertEquals(2, lv.getCount());
		String merged = row(lv, 0);
		assertTrue(merged, merged.contains("2 becomes route 1 at Downtown Transit Centre. Stay on bus."));
		Leg first = legs(details)[0];
		assertEquals("University", first.getTo().getName());
		// The merged leg ends where and when the transfer ended: at University, at t + 1,200,000
		// ms.
		assertEquals(t + 1200000, first.getEndTime());
		assertTrue(row(lv, 1).contains("Walk"));

		// The details reload on coming back from the map tab; the merged leg keeps its transfer stop.
		tabs.switchTab(PlannedTripTabWidget.TRIP_MAP_INDEX);
		// Coming back from the map tab makes the details tab reload.
		tabs.switchTab(PlannedTripTabWidget.TIME_DETAILS_INDEX);
		TimeDetails again = (TimeDetails) tabs.getCurrentActivity();
		waitFor(() -> list(again).getAdapter() != null);
		merged = row(list(again), 0);
		assertTrue(merged, merged.contains("2 becomes route 1 at Downtown Transit Centre. Stay on bus."));
	}

	// Rule: realtime errors show no prediction on the leg, and "none" on the departures screen
	@Test
	public void realtimeErrors() throws Exception {
		TimeDetails details = details(times(trip(FOURTH, UNIVERSITY)), 0);
		Leg[] legs = legs(details);
		int bus = transitLeg(legs);
		// The field is set by name, so it must stay called route.
		ReflectionHelpers.setField(legs[bus], "route", "9"); // a route the stand-in has no prediction for
		Object before = list(details).getAdapter();
		menu(details, R.id.refreshText);
		// A new adapter marks the reload after the refresh.
		waitFor(() -> list(details).getAdapter() != before); // reloaded after the refresh
		assertNull(legs[bus].getPrediction());
		assertFalse(row(list(details), bus).contains("Realtime "));

		// A request for an unknown stop opens a departures screen that finds nothing.
		source.servlets.RealtimeRequest unknown = new source.servlets.RealtimeRequest();
		unknown.setStopId("PH999");
		unknown.setAgencyId("PTA");
		unknown.setLocation("PINEHAVEN");
		RealtimeDeparture departures = Robolectric.buildActivity(RealtimeDeparture.class,
				new Intent().putExtra("RealtimeRequest", unknown)).setup().get();
		waitFor(() -> texts(departures.getWindow().getDecorView()).contains("No upcoming realtime departures found for this stop."));
	}
}
