/*
 * Exercises the Home trip planner end to end. It covers setting departure and arrival by tapping
 * the map or by entering addresses, trip options, a chosen arrival time, and favourite and saved
 * trips. openHome must run first in each test: it stores the single location, opens Home from the
 * main menu, and fills the menu and homeController fields that later steps rely on. Helpers find
 * views by type through a depth-first walk, open dialogs through the options menu, and read the
 * TripPlannerRequest from the intent that Plan Trip starts. plannerAnswer then passes that request
 * to GetMe2Servlet to check what the backend plans for it.
 */
package presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static presentation.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import SolbeDex.source.R;
import presentation.SplashScreen;
import presentation.TextConstants;
import presentation.plannedtrip.PlannedTripTabWidget;
import source.db.addresssuggestions.AddressSuggestionFactory;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.db.location.Location;
import source.db.location.LocationFactory;
import source.opentripplanner.ws.api.planner.Planner;
import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.servlets.GetMe2Servlet;
import source.servlets.TripPlannerRequest;
import source.util.DataConstants;
import source.util.NumberPicker;
import standin.BackendServer;

/**
 * Planning on Home's map, by address, with options and a chosen time, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set by openHome. plannerAnswer uses its application context, so it is null until openHome
	 * has run.
	 */
	private SplashScreen menu;

	/**
	 * Kept so a test can pause and resume the same Home instance.
	 */
	private ActivityController<Home> homeController;

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void resetBackend() {
		// Resets the backend after every test so nothing one test leaves there reaches the next.
		BackendServer.reset();
	}

	/** Stores Pinehaven as the app does, then opens Home from the main menu's planner panel. */
	private Home openHome() {
		LocationFactory locations = new LocationFactory(RuntimeEnvironment.getApplication());
		locations.buildTable();
		// Deleting first leaves exactly one stored location, whatever earlier runs left in the
		// table.
		locations.deleteLocation();
		locations.insert(new Location(1, "PINEHAVEN", "Pinehaven", "Oregon", "United States", 44.05, -123.09));
		menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.plannerRL).performClick();
		// The planner panel starts Home by intent, and that intent is replayed to build Home as
		// the app would.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(Home.class.getName(), started.getComponent().getClassName());
		homeController = Robolectric.buildActivity(Home.class, started).setup();
		// Runs tasks posted to the main looper during setup so the screen is settled before the
		// test inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return homeController.get();
	}

	private static MapView map(Home home) {
		return find(home.getWindow().getDecorView(), MapView.class);
	}

	static <T> T find(View view, Class<T> type) {
		// Returns the first match in depth-first order. With no match, get(0) throws
		// IndexOutOfBoundsException.
		return all(view, type, new ArrayList<>()).get(0);
	}

	/** A finger down and up on the map where the point shows, then Depart or Arrive. */
	private static void tap(MapView map, double lat, double lon, int button) {
		// The point goes through the map's projection to pixels, so the position the overlay gets
		// back is only as exact as a pixel. Callers therefore compare with a tolerance.
		Point at = map.getProjection().toPixels(point(lat, lon), null);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// A down and an up at the same spot 50 ms apart make a tap. The map answers with the
		// Location Selection dialog, whose button sets the point.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Selection", shadowOf(choice).getTitle().toString());
		choice.getButton(button).performClick();
		// Idles so work posted by the button's handler finishes before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TripPlannerRequest planTrip(Home home) {
		// Clicks the view that starts the planned trip screen; the assertions below fail if
		// nothing was started.
		home.getWindow().getDecorView().findViewById(5).findViewById(3).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(PlannedTripTabWidget.class.getName(), started.getComponent().getClassName());
		// The started intent carries a Trip under TimeDetails, and its request holds what the
		// screen sent to the planner.
		return ((Trip) started.getSerializableExtra("TimeDetails")).getRequest();
	}

	private static void choose(Home home, int id) {
		// A fresh RoboMenu filled by Home's own onCreateOptionsMenu, so the item id resolves as it
		// would in the real menu.
		RoboMenu options = new RoboMenu(home);
		home.onCreateOptionsMenu(options);
		home.onOptionsItemSelected(options.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pre-order walk that adds the view before its children and appends matches to into, which it
	 * also returns.
	 */
	static <T> List<T> all(View view, Class<T> type, List<T> into) {
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
		return into;
	}

	/**
	 * Returns the first LocationSelectOverlayItems on the map, or null when no overlay of that
	 * type is attached.
	 */
	private static LocationSelectOverlayItems markers(Home home) {
		for (Overlay overlay : map(home).getOverlays()) {
			if (overlay instanceof LocationSelectOverlayItems) {
				return (LocationSelectOverlayItems) overlay;
			}
		}
		return null;
	}

	private static String title(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	private static long shown(String title) {
		// Counts every AlertDialog shown so far in the test with that title. A count of 1 means it
		// appeared exactly once, even if it was later dismissed.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && title.equals(title(d))).count();
	}

	/** Types into the Enter Address dialog's fields and presses Find; returns the dialog. */
	private static AlertDialog findAddresses(Home home, String from, String to) {
		choose(home, R.id.enterAddressText);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Street Address", title(dialog));
		List<AutoCompleteTextView> fields = all(dialog.getWindow().getDecorView(), AutoCompleteTextView.class, new ArrayList<>());
		// My Location is chosen with its button rather than typed into the first field.
		if (TextConstants.MY_LOCATION.equals(from)) {
			all(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>()).stream()
					.filter(b -> b.getText().toString().equals("My Location")).findFirst().get().performClick();
		} else {
			fields.get(0).setText(from);
		}
		// The second field is the arrival address and the first is the departure, as the toasts in
		// the tests show.
		fields.get(1).setText(to);
		// Find may leave the dialog open while geocoding, so callers wait for it to close.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	private static GeoPoint point(double lat, double lon) {
		// Converts to rounded microdegrees: 44.05 becomes 44050000 and -123.09 becomes -123090000.
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	private static void assertNear(double lat, double lon, GeoPoint p, double toleranceDegrees) {
		// Converts back from microdegrees before comparing within the given tolerance in degrees.
		assertEquals(lat, p.getLatitudeE6() / 1E6, toleranceDegrees);
		assertEquals(lon, p.getLongitudeE6() / 1E6, toleranceDegrees);
	}

	private Planner plannerAnswer(TripPlannerRequest request) {
		// Asks GetMe2Servlet directly with the request the screen built. menu must already be set
		// by openHome.
		Planner planner = new GetMe2Servlet(menu.getApplicationContext()).getTripPlanner(request);
		assertNull(planner.getErrorMessage());
		return planner;
	}

	@Test
	public void mapTapsPlanATripFromTheStoredLocation() throws Exception {
		Home home = openHome();
		// The welcome tip shows on the first visit only and leaves the map usable
		assertEquals(1, shown("Welcome"));
		MapView map = map(home);
		// The map opens centred on the stored location, compared in microdegrees.
		assertEquals(point(44.05, -123.09), map.getMapCenter());

		// Both taps are 0.0126 degrees of longitude either side of the centre. At latitude 44.05 a
		// degree of longitude is about 80 km, so each tap is about 1 km away and the two are about
		// 2 km apart.
		tap(map, 44.05, -123.1026, DialogInterface.BUTTON_POSITIVE);
		tap(map, 44.05, -123.0774, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, shown("Plan Trip"));
		TripPlannerRequest request = planTrip(home);
		// 0.0003 degrees is about 33 m of latitude, which leaves room for the pixel rounding in
		// tap.
		assertNear(44.05, -123.1026, point(request.getFromLat(), request.getFromLon()), 0.0003);
		assertNear(44.05, -123.0774, point(request.getToLat(), request.getToLon()), 0.0003);
		// The request names the stored location by its code, not its display name.
		assertEquals("PINEHAVEN", request.getLocation());
		// No time was chosen, so the plan departs rather than arrives by a time.
		assertEquals("false", request.getArriveBy());
		// The request time defaults to now, and 60000 ms allows for the time the test takes.
		assertTrue(Math.abs(System.currentTimeMillis() - request.getDateTime()) < 60000);

		// The stand-in rides route 1 along 4th Street from Riverside Park to the University
		Leg[] legs = plannerAnswer(request).getPlan().getItineraries()[0].getLegs();
		assertEquals("1", legs[1].getRouteShortName());
		assertEquals("Riverside Park", legs[1].getFrom().getName());
		assertEquals("University", legs[1].getTo().getName());

		// A second Home built straight from an intent must not add another Welcome dialog.
		Robolectric.buildActivity(Home.class, new Intent(menu, Home.class)).setup();
		assertEquals(1, shown("Welcome"));
	}

	@Test
	public void planTripNeedsBothPointsAtLeast400MetresApart() throws Exception {
		Home home = openHome();
		MapView map = map(home);
		// This is the same view that planTrip clicks; it is kept here so it can be clicked several
		// times.
		View planTrip = home.getWindow().getDecorView().findViewById(5).findViewById(3);
		planTrip.performClick();
		assertEquals("Please select a departure and arrival location by tapping the map, or enter street addresses by selecting the Enter Address button.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The overlay gets taps as the map hands them on; about 389 m, then about 411 m, apart
		markers(home).onTap(point(44.05, -123.09), map);
		// The positive button sets the departure here and the neutral one sets the arrival.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		markers(home).onTap(point(44.0535, -123.09), map);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		planTrip.performClick();
		assertEquals("Departure and arrival locations must be at least 400 metres apart.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused plan starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		markers(home).onTap(point(44.0537, -123.09), map);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Moving only the arrival 0.0002 degrees further passes the check, and the exact latitude
		// reaches the request.
		assertEquals(44.0537, planTrip(home).getToLat(), 1E-6);
	}

	@Test
	public void enterAddressPlacesTheKnownAddressAndReportsTheUnknownOne() throws Exception {
		Home home = openHome();
		AlertDialog dialog = findAddresses(home, "215 4th Street", "Nowhere Lane");
		// Find leaves the dialog open while the stand-in geocodes
		assertTrue(dialog.isShowing());
		waitFor(() -> !dialog.isShowing());

		assertTrue(ShadowToast.showedToast("Set departure address: 215 4th Street, Pinehaven"));
		assertTrue(ShadowToast.showedToast("Error: Unable to find arrival location for Nowhere Lane. No address matches \"Nowhere Lane\"."));
		// The known address is set from the geocoder's coordinates, exact to a microdegree.
		assertNear(44.0502, -123.0963, markers(home).getDeparturePoint(), 1E-6);
		// An unknown arrival leaves no arrival point, only a toast.
		assertNull(markers(home).getArrivalPoint());
		// Both typed texts are stored as suggestions in the order entered, the unknown one
		// included.
		assertEquals(Arrays.asList("215 4th Street", "Nowhere Lane"), new AddressSuggestionFactory(home).retrieveAll());
	}

	@Test
	public void myLocationIsTheDeviceFixAndNoSuggestion() throws Exception {
		// isMyLocation is false for null and for any other text.
		assertTrue(DataConstants.isMyLocation("My Location"));
		assertFalse(DataConstants.isMyLocation(null));
		assertFalse(DataConstants.isMyLocation("Northgate Mall"));

		Home home = openHome();
		// the fix arrives after the user has been to another screen and back
		homeController.pause().resume();
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.0452);
		fix.setLongitude(-123.086);
		fix.setTime(System.currentTimeMillis());
		// Robolectric hands the fix to listeners registered with LocationManager.
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AlertDialog dialog = findAddresses(home, TextConstants.MY_LOCATION, "760 Fir Avenue");
		waitFor(() -> !dialog.isShowing());

		assertTrue(ShadowToast.showedToast("Set arrival address: 760 Fir Avenue, Pinehaven"));
		// The departure takes the device fix and is shown as My Location rather than as an
		// address.
		assertTrue(ShadowToast.showedToast("Set departure address: My Location"));
		// With both points now set, the Plan Trip prompt shows once.
		assertEquals(1, shown("Plan Trip"));
		assertNear(44.0452, -123.086, markers(home).getDeparturePoint(), 1E-6);
		assertNear(44.0575, -123.0818, markers(home).getArrivalPoint(), 1E-6);
		// Only the typed arrival is kept as a suggestion; My Location is not.
		assertEquals(Arrays.asList("760 Fir Avenue"), new AddressSuggestionFactory(home).retrieveAll());
	}

	@Test
	public void tripOptionsReachThePlannerRequest() throws Exception {
		Home home = openHome();
		choose(home, R.id.optionsText);
		View drawer = find(home.getWindow().getDecorView(), SlidingDrawer.class);
		// The Options menu item opens the sliding drawer.
		assertEquals(View.VISIBLE, drawer.getVisibility());

		Spinner maxWalk = home.findViewById(R.id.maxWalkDistance);
		// This is the default selection; index 1, chosen next, is stored as the string 500.
		assertEquals("1.5 km", maxWalk.getSelectedItem());
		maxWalk.setSelection(1);
		// Unticking bus and car stores false for each.
		home.findViewById(R.id.busCheckbox).performClick();
		home.findViewById(R.id.carCheckbox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown("Options"));

		home.findViewById(R.id.minTransferTimeButton).performClick();
		AlertDialog transfer = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = find(transfer.getWindow().getDecorView(), NumberPicker.class);
		all(picker, Button.class, new ArrayList<>()).get(1).performClick();
		all(picker, Button.class, new ArrayList<>()).get(1).performClick();
		transfer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Minimum Transfer Time: 92 seconds", ((TextView) home.findViewById(R.id.minTransferTimeText)).getText().toString());

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(home);
		// Options are kept in the default SharedPreferences as strings, under keys taken from
		// string resources.
		assertEquals("500", preferences.getString(home.getString(R.string.MaxWalkDistance), null));
		assertEquals("false", preferences.getString(home.getString(R.string.Bus), null));
		assertEquals("false", preferences.getString(home.getString(R.string.Car), null));
		assertEquals("92", preferences.getString(home.getString(R.string.MinTransferTime), null));

		// No bus or car, no tram stop within 500 m of both ends: the stand-in offers the bicycle alone
		home.onBackPressed();
		// idleFor runs tasks due within the next second, so the drawer finishes closing before its
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, drawer.getVisibility());
		tap(map(home), 44.05, -123.1026, DialogInterface.BUTTON_POSITIVE);
		tap(map(home), 44.05, -123.0774, DialogInterface.BUTTON_NEUTRAL);
		Itinerary[] itineraries = plannerAnswer(planTrip(home)).getPlan().getItineraries();
		assertEquals(1, itineraries.length);
		assertTrue(itineraries[0].isCycleJourney());
	}

	@Test
	public void chosenArrivalTimeGoesIntoTheNextPlan() throws Exception {
		Home home = openHome();
		// A 12-hour setting makes the time picker non-24-hour and makes the time button read 8:30
		// AM.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString(home.getString(R.string.TimeUnit), "12hour").commit();
		choose(home, R.id.dateTimeText);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Set Departure/Arrival Date", title(dialog));
		View form = dialog.getWindow().getDecorView();
		// The form's direction, time and date buttons, found by their view ids.
		Button direction = form.findViewById(2);
		Button time = form.findViewById(4);
		Button date = form.findViewById(6);
		// One click switches the direction from depart to arrive.
		direction.performClick();
		assertEquals("Arrive", direction.getText().toString());

		time.performClick();
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertFalse(((ShadowTimePickerDialog) shadowOf(timePicker)).getIs24HourView());
		// updateTime sets the picker without touch input, and the positive button then reports the
		// time to the form.
		timePicker.updateTime(8, 30);
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8:30 AM", time.getText().toString());

		date.performClick();
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(2026, Calendar.DECEMBER, 18);
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Fri 12/18/2026", date.getText().toString());
		// Confirming the form keeps the direction, time and date for the next plan.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		tap(map(home), 44.05, -123.1026, DialogInterface.BUTTON_POSITIVE);
		tap(map(home), 44.05, -123.0774, DialogInterface.BUTTON_NEUTRAL);
		TripPlannerRequest request = planTrip(home);
		// The request carries the date with a two-digit year and the time in 24-hour form,
		// whatever the display setting.
		assertEquals("12/18/26", request.getDate());
		assertEquals("08:30", request.getTime());
		assertEquals("true", request.getArriveBy());
		// dateTime is the epoch milliseconds, in the local zone, of the chosen date at 8:30, as
		// GregorianCalendar builds it.
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 8, 30).getTimeInMillis(), request.getDateTime());

		// The stand-in's latest bus arrives by 08:30 that Friday
		Itinerary first = plannerAnswer(request).getPlan().getItineraries()[0];
		// The first itinerary ends at or before the requested time and within 15 minutes (900000
		// ms) of it.
		assertTrue(first.getEndTimeAsDate().getTime() <= request.getDateTime());
		assertTrue(first.getEndTimeAsDate().getTime() > request.getDateTime() - 15 * 60000);
	}

	private static AlertDialog longPress(ListView list) {
		// Idles first so the list has laid out its rows and getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void favouriteAndSavedTripsOpenTheirTimes() throws Exception {
		Home home = openHome();
		ViewGroup bottomBar = home.getWindow().getDecorView().findViewById(5);
		bottomBar.findViewById(1).performClick();
		TextView noFavourites = home.getWindow().getDecorView().findViewById(4);
		// With the table empty, the list screen shows its no-favourites text.
		assertEquals(View.VISIBLE, noFavourites.getVisibility());
		assertTrue(noFavourites.getText().toString().startsWith("Sorry, the trial version"));
		home.onBackPressed();

		FavouriteTripFactory favourites = new FavouriteTripFactory(home);
		favourites.buildTable();
		// One favourite trip is inserted straight into the database, and the list is then reopened
		// to show it.
		favourites.insert(new FavouriteTrip(44.0502, -123.0963, 44.0594, -123.0905, "215 4th Street", "Northgate Mall", "To the mall", "PINEHAVEN", "trip"));
		bottomBar.findViewById(1).performClick();
		ListView list = find(home.getWindow().getDecorView(), ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the only row starts the times screen with a request built from the stored
		// favourite.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TripPlannerRequest request = ((Trip) shadowOf(home).getNextStartedActivity().getSerializableExtra("TimeDetails")).getRequest();
		assertEquals(44.0594, request.getToLat(), 1E-6);
		assertEquals("PINEHAVEN", request.getLocation());

		// A long press offers the favourite's actions; rename it, then remove it
		AlertDialog actions = longPress(list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < actions.getListView().getAdapter().getCount(); i++) {
			titles.add(((MenuItem) actions.getListView().getAdapter().getItem(i)).getTitle().toString());
		}
		assertEquals(Arrays.asList("View Times", "Edit Name", "Remove Favourite Trip"), titles);
		// Item 1 is Edit Name, following the title order asserted above.
		shadowOf(actions).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rename Favourite Trip", title(rename));
		find(rename.getWindow().getDecorView(), EditText.class).setText("Mall run");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The new name shows in the same row without the list being reopened.
		assertEquals("Mall run", ((TextView) list.getChildAt(0).findViewById(R.id.customName)).getText().toString());
		// Item 2 removes the favourite from both the table and the list, which brings back the
		// empty text.
		shadowOf(longPress(list)).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, favourites.retrieveAllFavouriteTrips().length);
		assertEquals(View.VISIBLE, noFavourites.getVisibility());

		home.onBackPressed();
		// The other bottom-bar button opens the saved trip, marked by isSavedTrip.
		bottomBar.findViewById(2).performClick();
		Trip saved = (Trip) shadowOf(home).getNextStartedActivity().getSerializableExtra("TimeDetails");
		assertTrue(saved.isSavedTrip());
	}
}
