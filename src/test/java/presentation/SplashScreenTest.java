/*
 * Exercises SplashScreen end to end under Robolectric, with BackendServer started once for the
 * class. It covers counting opens, the news check, switching between the two panel screens,
 * picking a location, the quick-trip dialog, the favourites table and the rating prompt. Each test
 * starts from empty databases because Robolectric sets up a fresh application per test. The tests
 * follow the app by reading the intents each activity queued, launching them with open, and idling
 * the main looper after clicks that post work. The static helpers at the end find views by type
 * and click them the way a user would.
 */
package presentation;

import SolbeDex.source.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import presentation.home.Home;
import presentation.home.Trip;
import presentation.locationselection.LocationSelection;
import presentation.locationselection.LocationSelectionDataItem;
import presentation.plannedtrip.PlannedTripTabWidget;
import presentation.plannedtrip.RealTabs;
import presentation.plannedtrip.timeselection.TimeSelection;
import presentation.settings.Settings;
import presentation.statictimetable.routes.RoutesView;

import source.db.addresssuggestions.AddressSuggestionFactory;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import source.db.location.LocationFactory;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import standin.BackendServer;

import static org.junit.Assert.*;
import static presentation.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's jobs on a fresh install, driven through the real screens and the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Test
	public void startCountsOpenChecksNewsAndOpensPanelsOfBothScreens() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		final SystemVariablesFactory sysVars = new SystemVariablesFactory(splash);
		// The first start on an empty database records one open.
		assertEquals(1, sysVars.retrieveSystemVariable("app_opens").getDescriptionAsInt());

		// No stored location: the picker opens for result 100.
		IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(LocationSelection.class.getName(), picker.intent.getComponent().getClassName());
		// The picker must be started for a result, not plainly, and with request code 100.
		assertEquals(100, picker.requestCode);
		// The picker also sits in the plain started queue. Taking it off leaves the Home intent as
		// the next one read after the planner click.
		shadowOf(splash).getNextStartedActivity();

		// The latest-news check stores the stand-in's newest version and notifies once.
		waitFor(() -> sysVars.doesKeyExist("latest_news"));
		assertEquals("3", sysVars.retrieveSystemVariable("latest_news").getDescription());
		NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for the new version.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		splash.findViewById(R.id.plannerRL).performClick();
		// open also checks that Home comes up with the intent it was given.
		open(shadowOf(splash).getNextStartedActivity(), Home.class);

		// Screen two's panels take clicks only after More; Back and the title bring screen one back.
		splash.findViewById(R.id.settingsRL).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		splash.findViewById(R.id.moreRL).performClick();
		splash.findViewById(R.id.settingsRL).performClick();
		open(shadowOf(splash).getNextStartedActivity(), Settings.class);
		// On the second screen Back returns to the first instead of finishing, as the next two
		// checks show.
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
		splash.findViewById(R.id.settingsRL).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		splash.findViewById(R.id.moreRL).performClick();
		splash.findViewById(R.id.titleRL).performClick();
		splash.findViewById(R.id.plannerRL).performClick();
		assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// On screen one the title does nothing; Back leaves.
		splash.findViewById(R.id.titleRL).performClick();
		assertFalse(splash.isFinishing());
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void locationPickedInPickerIsStoredAndEnablesRoutes() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Drops the picker this start opened for lack of a location, so the checks below see only
		// what the panels start.
		clearStarted(splash);
		splash.findViewById(R.id.routesRL).performClick();
		// Without a location, the routes panel shows an alert and starts nothing.
		assertEquals("Please set a location before retrieving timetables.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// The location panel opens the picker: pick the stand-in's first city, hand its result back.
		splash.findViewById(R.id.locationRL).performClick();
		IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
		Activity selection = open(picker.intent, LocationSelection.class);
		final ListView list = findAll(selection.getWindow().getDecorView(), ListView.class).get(0);
		// The list's adapter is set only once the background load of locations finishes.
		waitFor(() -> list.getAdapter() != null);
		// Position 1 is both read and clicked, so the city checked is the one picked.
		LocationSelectionDataItem city = (LocationSelectionDataItem) list.getAdapter().getItem(1);
		assertEquals("Pinehaven", city.getLocation().getCity());
		shadowOf(list).performItemClick(1);
		// Clicking a city sets the picker's result code to 101 along with a result intent.
		assertEquals(101, shadowOf(selection).getResultCode());
		// Hands the picker's code and intent back to the splash, which matches them to the pending
		// request made with picker.intent.
		shadowOf(splash).receiveResult(picker.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

		assertEquals("Set Location: Pinehaven", ShadowToast.getTextOfLatestToast());
		// The stored location is the upper-case PINEHAVEN, while the toast shows Pinehaven.
		assertEquals("PINEHAVEN", new LocationFactory(splash).retrieveLocation().getLocation());
		splash.findViewById(R.id.routesRL).performClick();
		open(shadowOf(splash).getNextStartedActivity(), RoutesView.class);

		// With a stored location the next start opens no picker.
		clearStarted(splash);
		// The database outlives the activity within a test, so a second start finds the stored
		// location.
		SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })
	public void quickTripNeedsBothEndsAndKeepsTypedAddressesOnly() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Takes the picker intent this start queued off the plain started queue.
		shadowOf(splash).getNextStartedActivity();

		splash.findViewById(R.id.quickTripRL).performClick();
		// Confirming the empty dialog shows an error alert and plans nothing.
		clickButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please enter a from and to location or address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(splash).getNextStartedActivity());

		splash.findViewById(R.id.quickTripRL).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The My Location button is found by its label among every button in the dialog window,
		// the dialog's own buttons included.
		for (Button button : findAll(dialog.getWindow().getDecorView(), Button.class)) {
			if ("My Location".equals(button.getText().toString())) {
				button.performClick();
				break;
			}
		}
		// The second auto-complete field gets a typed address, so one end is My Location and the
		// other is typed text.
		findAll(dialog.getWindow().getDecorView(), AutoCompleteTextView.class).get(1).setText("Northgate Mall, 7th Street");
		clickButton(dialog, DialogInterface.BUTTON_POSITIVE);

		Intent planned = shadowOf(splash).getNextStartedActivity();
		// The tab widget's current activity is the TimeSelection tab, whose planned trip is
		// awaited below.
		final TimeSelection times = (TimeSelection) ((PlannedTripTabWidget) open(planned, PlannedTripTabWidget.class)).getCurrentActivity();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.0502);
		fix.setLongitude(-123.0963);
		// The fix is stamped with the current time and fed through the shadow LocationManager of
		// that screen.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) times.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The stand-in plans from the device's fix; its trips are listed from "My Location".
		waitFor(() -> times.getPlannedTrip().getItinerary().length > 0);
		// One more idle lets the list built from the itinerary reach the view tree before its
		// texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(times.getWindow().getDecorView()).contains("My Location"));
		// Typed addresses become suggestions; "My Location" does not.
		assertEquals(List.of("Northgate Mall, 7th Street"), new AddressSuggestionFactory(splash).retrieveAll());
	}

	@Test
	@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })
	public void favouritesPanelListsRenamesAndRemovesStoredFavourite() throws Exception {
		FavouriteTripFactory favourites = new FavouriteTripFactory(RuntimeEnvironment.getApplication());
		// The favourite is inserted before the splash starts, so the panel is filled the first
		// time it is built.
		favourites.buildTable();
		favourites.insert(new FavouriteTrip(null, null, 44.0594, -123.0905, "215 4th Street", "Northgate Mall", null, "PINEHAVEN", "trip"));
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(splash).getNextStartedActivity();
		View panel = splash.findViewById(R.id.favouritesRL);
		ViewGroup table = splash.findViewById(R.id.favouritesTable);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// texts collects every TextView below the table, so a single label means a single
		// favourite.
		assertEquals(List.of("My Location to Northgate Mall"), texts(table));

		FavouriteTableRow row = findAll(table, FavouriteTableRow.class).get(0);
		row.performClick();
		Intent times = shadowOf(splash).getNextStartedActivity();
		open(times, PlannedTripTabWidget.class);
		// The row passes the trip as the TimeDetails extra, which is read here as a Trip.
		Trip trip = (Trip) times.getSerializableExtra("TimeDetails");
		// The "My Location" end goes without coordinates, to be filled with the device position.
		assertNull(trip.getRequest().getFromLat());
		assertEquals(44.0594, trip.getRequest().getToLat(), 1e-6);

		// Before a rename the menu is titled Favourite Trip; after it, the title is the new name.
		AlertDialog menu = longPress(row);
		assertEquals("Favourite Trip", shadowOf(menu).getTitle());
		assertEquals("View Times", menu.getListView().getAdapter().getItem(0).toString());
		// Item 1 of the menu opens a rename dialog with one text field.
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		findAll(rename.getWindow().getDecorView(), EditText.class).get(0).setText("Shopping");
		clickButton(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Updated Favourite Name", ShadowToast.getTextOfLatestToast());
		// A named favourite shows its name as well as the route text, giving two texts in the row.
		assertEquals(List.of("Shopping", "My Location to Northgate Mall"), texts(table));

		menu = longPress(findAll(table, FavouriteTableRow.class).get(0));
		assertEquals("Shopping", shadowOf(menu).getTitle());
		// Item 2 removes the favourite from the database and hides the panel once none are left.
		shadowOf(menu).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Removed Favourite", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(0, favourites.retrieveAllFavourites().length);
	}

	@Test
	public void ratingPromptAfterMoreThanTwentyOpensOnlyOnce() {
		SystemVariablesFactory sysVars = new SystemVariablesFactory(RuntimeEnvironment.getApplication());
		sysVars.buildTable();
		// With 19 stored opens, the first start below makes 20, which is not enough. The second
		// makes 21, which brings the prompt.
		sysVars.addOrUpdateVariable(new SystemVariable("app_opens", "19"));
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.buildActivity(SplashScreen.class).setup();
		assertEquals("Rate It!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// help_rate records that the prompt was shown.
		assertTrue(sysVars.doesKeyExist("help_rate"));

		// Clears the last dialog so that a null below means the third start showed none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Starts the intent's screen as the system would, to see that it comes up. */
	static Activity open(Intent intent, Class<? extends Activity> expected) {
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Builds the activity through create, start and resume with the given intent, then idles
		// so that posted work runs.
		Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Empties both queues of started intents. The loop bodies are empty because each getNext call
	 * removes one entry.
	 */
	static void clearStarted(Activity activity) {
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	/** Dialog buttons post their click to the main looper. */
	static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog longPress(View row) {
		// performLongClick returns true only if a listener consumed the click, so this fails when
		// the row has no long-press handler.
		assertTrue(row.performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// Every TextView in tree order, which includes buttons and edit fields because they extend
		// TextView.
		for (TextView view : findAll(root, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself counts, and the search runs depth first in child order, so get(0) and
		// get(1) follow layout order.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
