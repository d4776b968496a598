package presentation.statictimetable.routes;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import source.db.loadedlocation.LoadedLocation;
import source.db.loadedlocation.LoadedLocationFactory;
import source.db.routes.StoredRoute;
import source.db.routes.StoredRouteFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class RoutesViewTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void available() {
		BackendServer.setAvailable();
	}

	@Test
	public void routesAreStoredListedFilteredAndReadBackLater() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		RoutesView routes = openRoutes();
		ListView list = list(routes);
		assertEquals(Arrays.asList("1 | Riverside Park - University", "2 | Northgate - Hospital", "T | Harbour Tram"), rows(list));
		// Row 1 is route 2; its swatch is a ColorDrawable background holding the route colour with
		// full alpha.
		ImageView swatch = first(list.getAdapter().getView(1, null, list), ImageView.class);
		assertEquals(0xFFD62828, ((ColorDrawable) swatch.getBackground()).getColor());
		// Loading the screen stores all three routes and records the location as loaded with
		// update flag N.
		assertEquals(3, new StoredRouteFactory(routes).retrieveAll(PINEHAVEN).size());
		LoadedLocation loaded = new LoadedLocationFactory(routes).retrieveLoadedLocation(PINEHAVEN);
		assertEquals("Pinehaven", loaded.getCity());
		assertEquals("N", loaded.getUpdateRequired());

		EditText search = first(routes, EditText.class);
		search.setText("HOSP");
		// Upper-case HOSP still finds Hospital, so the filter ignores case.
		assertEquals(Arrays.asList("2 | Northgate - Hospital"), rows(list));
		search.setText("t");
		// A single t matches all three rows, so the filter looks beyond the start of the text.
		assertEquals(Arrays.asList("1 | Riverside Park - University", "2 | Northgate - Hospital", "T | Harbour Tram"), rows(list));
		search.setText("tram");
		assertEquals(Arrays.asList("T | Harbour Tram"), rows(list));
		text(routes, "Clear").performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, list.getAdapter().getCount());

		// A later visit lists the stored rows without asking the (now unavailable) server.
		BackendServer.setStatus(2, "Maintenance", 30);
		RoutesView again = openRoutes();
		// With the server down, the list still has three rows, read from the tables filled above.
		assertEquals(3, list(again).getAdapter().getCount());
		assertTrue(list(again).isShown());
	}

	@Test
	public void serverErrorShowsTheClockAndItsMessage() {
		storeLocation("NOWHERE", "Nowhere", 10, 10);
		RoutesView routes = openRoutes();
		// The server's error text is shown together with the clock, with the spinner hidden and
		// the list empty.
		assertTrue(shows(routes, "Unknown location NOWHERE."));
		assertTrue(clockShown(routes));
		assertFalse(first(routes, ProgressBar.class).isShown());
		assertEquals(0, list(routes).getAdapter().getCount());
	}

	@Test
	public void storedRoutesAreListedInAlphanumericOrder() {
		storeLocation("SORTED", "Sorted", 10, 10);
		Context c = RuntimeEnvironment.getApplication();
		LoadedLocation loaded = new LoadedLocation();
		loaded.setLocation("SORTED");
		// Flag N is what a download leaves, as the first test shows, and the screen is expected to
		// list these stored routes.
		loaded.setUpdateRequired("N");
		new LoadedLocationFactory(c).buildTable();
		new LoadedLocationFactory(c).addOrUpdateLoadedLocation(loaded);
		StoredRouteFactory fac = new StoredRouteFactory(c);
		fac.buildTable();
		// Inserted out of order, with the two routes named 2 reversed, so the order seen must come
		// from the screen.
		for (String name : new String[] { "T|Tram", "10|Ten", "2|Two b", "1A|One A", "2|Two a" }) {
			StoredRoute route = new StoredRoute();
			route.setRouteShortName(name.split("\\|")[0]);
			route.setRouteLongName(name.split("\\|")[1]);
			// a stored colour that is not six or eight hex digits leaves the swatch blank
			route.setRouteColor("F00");
			fac.insert(route, "SORTED");
		}
		ListView list = list(openRoutes());
		// Numbers compare by value, so 2 comes before 10, 1A comes first and the letter route
		// last; equal short names are ordered by long name.
		assertEquals(Arrays.asList("1A | One A", "2 | Two a", "2 | Two b", "10 | Ten", "T | Tram"), rows(list));
		assertNull(first(list.getAdapter().getView(0, null, list), ImageView.class).getBackground());
	}
}
