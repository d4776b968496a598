/*
 * Checks when a location's stored timetable gets flagged for update and reloaded. loadedAt writes
 * a LoadedLocation row with a chosen last-update time and flag. Opening the main menu sets the
 * flag to "Y" for the current location when its copy is out of date. Opening the routes screen
 * then reloads it, resets the flag to "N", moves lastUpdated forward and replaces the stored
 * routes. The second test shows that only the current location is checked at start, and that
 * another location is checked once the picker returns it.
 */
package source.helpers;

import SolbeDex.source.R;

import android.content.Context;
import android.content.Intent;

import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presentation.SplashScreen;
import presentation.locationselection.LocationSelectionDataItem;
import presentation.statictimetable.routes.RoutesView;
import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.location.Location;
import source.db.routes.StoredRoute;
import source.db.routes.StoredRouteFactory;
import source.db.stops.StoredStopFactory;
import source.db.variant.VariantFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static presentation.Screens.waitFor;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class LoadedLocationHelperTest {
	/**
	 * GregorianCalendar months start at 0, so this is midnight at the start of January in the
	 * JVM's default zone.
	 */
	private static final long JANUARY_2024 = new GregorianCalendar(2024, 0, 1).getTimeInMillis();

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	private static LoadedLocationFactory loaded() {
		return new LoadedLocationFactory(RuntimeEnvironment.getApplication());
	}

	/** Marks the stored timetable of the location as loaded at the given time, with the given update flag. */
	private static void loadedAt(String location, String city, long when, String flag) {
		// Routes build both tables before they record a loaded location.
		new StoredRouteFactory(RuntimeEnvironment.getApplication()).buildTable();
		loaded().buildTable();
		// An existing row is reused so its other columns are kept. Otherwise a new row gets the
		// location and city.
		LoadedLocation l = loaded().retrieveLoadedLocation(location);
		if (l == null) {
			l = new LoadedLocation();
			l.setLocation(location);
			l.setCity(city);
		}
		l.setUpdateRequired(flag);
		l.setLastUpdated(when);
		loaded().addOrUpdateLoadedLocation(l);
	}

	private static String flag(String location) {
		// Fails with NullPointerException when the location has no row.
		return loaded().retrieveLoadedLocation(location).getUpdateRequired();
	}

	@Test
	public void updateAtStartMarksTheLocationAndRoutesReloadIt() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		// Opening a route's stops first stores data for the location, so the zero stop and variant
		// counts at the end show the reload cleared it.
		openFromStops("Harbour Tram");
		Context c = RuntimeEnvironment.getApplication();
		StoredRoute stale = new StoredRoute();
		stale.setRouteShortName("99");
		stale.setRouteLongName("Withdrawn Route");
		// An extra route the server does not list: the route count of 3 afterwards shows it was
		// dropped.
		new StoredRouteFactory(c).insert(stale, PINEHAVEN);
		// Pinehaven's timetable changed on 1 May 2024, after this copy was loaded.
		loadedAt(PINEHAVEN, "Pinehaven", JANUARY_2024, "N");

		mainMenu();
		// Polls until the menu's check has written "Y", rather than assuming it happened during
		// mainMenu().
		waitFor(() -> "Y".equals(flag(PINEHAVEN)));

		RoutesView routes = openRoutes();
		assertEquals(3, list(routes).getAdapter().getCount());
		assertEquals("N", flag(PINEHAVEN));
		// The reload moves the last-update time past the old January value.
		assertTrue(loaded().retrieveLoadedLocation(PINEHAVEN).getLastUpdated() > JANUARY_2024);
		assertEquals(3, new StoredRouteFactory(c).retrieveAll(PINEHAVEN).size());
		assertEquals(0, new StoredStopFactory(c).retrieveAll(PINEHAVEN).size());
		assertEquals(0, new VariantFactory(c).retrieveAll(PINEHAVEN, "PTA", "T").size());
	}

	@Test
	public void locationChangeChecksTheNewLocation() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		// Pinehaven loaded today is current; Cedarport (changed 10 February 2024) is checked only once chosen.
		loadedAt(PINEHAVEN, "Pinehaven", System.currentTimeMillis(), null);
		loadedAt("CEDARPORT", "Cedarport", JANUARY_2024, null);
		SplashScreen menu = mainMenu();
		waitFor(() -> "N".equals(flag(PINEHAVEN)));
		// At start Cedarport is left alone and its flag stays null.
		assertNull(flag("CEDARPORT"));

		menu.findViewById(R.id.locationRL).performClick();
		Intent picker = shadowOf(menu).getNextStartedActivity();
		Location cedarport = new Location(2, "CEDARPORT", "Cedarport", "Maine", "United States", 44.387, -68.204);
		// Hands the menu a picker result naming Cedarport without running the picker screen.
		shadowOf(menu).receiveResult(picker, 101, new Intent().putExtra("LocationSelected", new LocationSelectionDataItem(cedarport, true)));
		waitFor(() -> "Y".equals(flag("CEDARPORT")));
		// Choosing Cedarport does not re-flag Pinehaven.
		assertEquals("N", flag(PINEHAVEN));
	}
}
