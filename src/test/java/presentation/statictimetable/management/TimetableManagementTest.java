/*
 * Checks the timetable management screen, which lists each downloaded location with an approximate
 * size and removes a location's stored data when its row is tapped. One test downloads a route
 * through the timetable screens and compares the shown size with the byte totals of the route,
 * stop and variant tables. The other seeds two locations directly with padding text of known
 * length and checks that a row's total counts only its own location's rows. The screen works out
 * sizes after it opens, so openManagement waits until no row shows Calculating....
 */
package presentation.statictimetable.management;

import SolbeDex.source.R;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import presentation.SplashScreen;
import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.routes.StoredRoute;
import source.db.routes.StoredRouteFactory;
import source.db.stops.StoredStopFactory;
import source.db.variant.Variant;
import source.db.variant.VariantFactory;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import standin.BackendServer;

import static presentation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class TimetableManagementTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	/** Main menu, More, Timetable Management, once every row shows its size. */
	private static TimetableManagement openManagement() {
		SplashScreen menu = mainMenu();
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.timetableManagementRL).performClick();
		TimetableManagement management = follow(menu, TimetableManagement.class);
		waitFor(() -> !shows(management, "Calculating..."));
		return management;
	}

	private static List<TimetableManagementTableRow> locations(TimetableManagement management) {
		// Rows come from the locations table only, in layout order, so index 0 is the top row.
		return all(management.findViewById(R.id.locationsTable), TimetableManagementTableRow.class);
	}

	@Test
	public void storedLocationsWithTheirSizeAndRemoval() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		openFromStops("Harbour Tram");
		Context c = RuntimeEnvironment.getApplication();
		// Sum of the three tables' byte totals for the location; the size text shown on screen is
		// checked against it below.
		int bytes = new StoredRouteFactory(c).getTotalBytesForLocation(PINEHAVEN) + new StoredStopFactory(c).getTotalBytesForLocation(PINEHAVEN)
				+ new VariantFactory(c).getTotalBytesForLocation(PINEHAVEN);

		TimetableManagement management = openManagement();
		assertEquals(1, locations(management).size());
		assertTrue(shows(management, "Pinehaven"));
		// Integer division rounds down, so 3327 bytes, for example, show as 3 kilobytes.
		assertTrue(shows(management, "Approximately " + bytes / 1024 + " kilobytes, tap to remove."));
		assertFalse(shows(management, "No timetables have been downloaded."));

		// Tapping a row removes that location's routes, stops, variants and loaded location, as
		// the assertions below check, and shows a toast.
		locations(management).get(0).performClick();
		assertEquals("Removed Pinehaven data", ShadowToast.getTextOfLatestToast());
		assertEquals(0, locations(management).size());
		assertTrue(shows(management, "No timetables have been downloaded."));
		assertEquals(0, new StoredRouteFactory(c).retrieveAll(PINEHAVEN).size());
		assertEquals(0, new StoredStopFactory(c).retrieveAll(PINEHAVEN).size());
		assertEquals(0, new VariantFactory(c).retrieveAll(PINEHAVEN, "PTA", "T").size());
		assertEquals(null, new LoadedLocationFactory(c).retrieveLoadedLocation(PINEHAVEN));
	}

	/**
	 * A string of n 'x' characters, used to give each stored text a known byte length.
	 */
	private static String chars(int n) {
		char[] text = new char[n];
		Arrays.fill(text, 'x');
		return new String(text);
	}

	private static void storeTimetable(String location, String city, int size) {
		Context c = RuntimeEnvironment.getApplication();
		LoadedLocation loaded = new LoadedLocation();
		loaded.setLocation(location);
		loaded.setCity(city);
		loaded.setUpdateRequired("N");
		LoadedLocationFactory loadedFac = new LoadedLocationFactory(c);
		loadedFac.buildTable();
		loadedFac.addOrUpdateLoadedLocation(loaded);
		StoredRoute route = new StoredRoute();
		route.setRouteLongName(chars(size));
		route.setRouteType(3);
		StoredRouteFactory routeFac = new StoredRouteFactory(c);
		routeFac.buildTable();
		routeFac.insert(route, location);
		Stop stop = new Stop();
		// The stop id is the length of the location code, 3 for SUM and 9 for ELSEWHERE, so the
		// two seeded stops get different ids.
		stop.setId(location.length());
		stop.setLocation(location);
		stop.setName(chars(size));
		stop.setLatitude(44.05);
		stop.setLongitude(-123.09);
		StoredStopFactory stopFac = new StoredStopFactory(c);
		stopFac.buildTable();
		stopFac.insert(stop);
		VariantFactory variantFac = new VariantFactory(c);
		variantFac.buildTable();
		// The padding makes up almost all of the variant's bytes, as it does for the route and the
		// stop above.
		variantFac.insert(new Variant(location, "R", "A", "1,2", chars(size)));
	}

	@Test
	public void sizeSumsRoutesStopsAndVariantsOfTheLocationOnly() {
		// SUM: routes 1100 + "3" + "SUM" = 1104, stops "SUM" + 1100 + "44.05" + "-123.09" = 1115,
		// variants "SUM" + "R" + "A" + "1,2" + 1100 = 1108; 3327 bytes are 3 kilobytes, 2 without any one table.
		storeTimetable("SUM", "Summerton", 1100);
		// A second location with larger rows that must not count towards SUM's total.
		storeTimetable("ELSEWHERE", "Elsewhere", 3000);
		TimetableManagement management = openManagement();
		// Elsewhere's row comes first, so Summerton's row is at index 1.
		assertEquals(Arrays.asList("Elsewhere", "Summerton"),
				Arrays.asList(locations(management).get(0).getLoadedLocation().getCity(), locations(management).get(1).getLoadedLocation().getCity()));
		assertEquals(3327, locations(management).get(1).getLoadedLocation().getTotal());
		assertTrue(shows(management, "Approximately 3 kilobytes, tap to remove."));
	}
}
