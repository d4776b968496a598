/*
 * Tests the arrival-stop screen, which lists only stops that some trip variant reaches after the
 * chosen departure stop, and the Timetable it passes on. `sent` takes the Timetable serialized
 * under "RouteSelection" from the intent the screen started, then follows that intent to
 * StaticTimesView. The first test walks the real flow against BackendServer, covering No Arrival
 * Stop, a later list pick and a tap on a map marker. The second builds a Timetable by hand from
 * five made-up stops and chosen variants and opens the screen directly.
 */
package presentation.statictimetable.tostop;

import android.content.Intent;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.statictimetable.Timetable;
import presentation.statictimetable.fromstop.FromStopView;
import presentation.statictimetable.statictimes.StaticTimesView;
import source.db.routes.StoredRoute;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.opentripplanner.ws.api.transit.routeData.StopList;
import source.opentripplanner.ws.api.transit.routeData.TripVariant;
import standin.BackendServer;

import static presentation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class ToStopViewTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	private static Timetable sent(ToStopView to) {
		// The extra is read before following, so each call checks the intent produced by a single
		// action.
		Timetable t = (Timetable) shadowIntent(to).getSerializableExtra("RouteSelection");
		follow(to, StaticTimesView.class);
		return t;
	}

	@Test
	public void arrivalStopsListMapAndNoArrivalStop() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		FromStopView from = openFromStops("Riverside Park - University");
		tapRow(list(from), "Elm Avenue");
		ToStopView to = follow(from, ToStopView.class);
		// Six rows sorted by stop name, each as "name | street description". Elm Avenue, the
		// departure stop, is not among them.
		assertEquals(Arrays.asList("Birch Avenue | 4th Street and Birch Avenue", "Cedar Avenue | 4th Street and Cedar Avenue",
				"Downtown Transit Centre | 4th Street and Douglas Avenue", "Fir Avenue | 4th Street and Fir Avenue",
				"Riverside Park | 4th Street and Alder Avenue", "University | 4th Street and Grove Avenue"), rows(list(to)));

		text(to, "No Arrival Stop").performClick();
		Timetable t = sent(to);
		// A departure-only Timetable carries no arrival stop.
		assertTrue(t.isDepartureOnly());
		assertNull(t.getToStop());

		// Back on this screen, an arrival stop picked after No Arrival Stop asks for both stops again.
		tapRow(list(to), "University");
		t = sent(to);
		assertFalse(t.isDepartureOnly());
		assertEquals("PH107", t.getToStop().getStopId());
		// Picking University sets the arrival stop and keeps the departure stop, Elm Avenue, which
		// is PH105.
		assertEquals("PH105", t.getFromStop().getStopId());

		text(to, "No Arrival Stop").performClick();
		// Consumes this intent so the marker tap further down is checked on its own intent.
		sent(to);
		text(to, "Stops Map").performClick();
		MapView map = first(to, MapView.class);
		// Projection math needs a laid-out map, so this polls until it is shown with a non-zero
		// width.
		waitFor(() -> map.isShown() && map.getWidth() > 0);
		int paths = 0, markers = 0;
		for (Overlay o : map.getOverlays()) {
			paths += o instanceof DirectionPathOverlay ? 1 : 0;
			markers += o instanceof ToStopSelectionOverlayItems ? ((ToStopSelectionOverlayItems) o).size() : 0;
		}
		assertEquals(2, paths);
		// The six markers match the six rows of the list.
		assertEquals(6, markers);
		// The map opens on its default view: zoom in with "+" (bottom right, left of "-") and drag Birch Avenue into sight.
		float w = map.getWidth(), h = map.getHeight(), dp = map.getResources().getDisplayMetrics().density;
		GeoPoint birch = new GeoPoint(44050000, -123098400);
		// Each round drags Birch Avenue back to the centre if it sits more than a quarter of the
		// width or height off centre, then taps "+" once while the zoom is below 17. The loop must
		// reach zoom 17 within its 17 rounds.
		for (int i = 0; i < 17; i++) {
			Point at = map.getProjection().toPixels(birch, null);
			if (Math.abs(at.x - w / 2) > w / 4 || Math.abs(at.y - h / 2) > h / 4)
				touch(map, at.x, at.y, w / 2, h / 2);
			if (map.getZoomLevel() < 17)
				touch(map, w - 60 * dp, h - 20 * dp, w - 60 * dp, h - 20 * dp);
		}
		assertEquals(17, map.getZoomLevel());
		draw(map);
		Point at = map.getProjection().toPixels(birch, null);
		// After a draw, Birch Avenue's pixel position must lie strictly inside the map.
		assertTrue(at.x > 0 && at.x < w && at.y > 0 && at.y < h);
		tapMarker(map, 44.05, -123.0984);
		t = sent(to);
		assertEquals("Birch Avenue", t.getToStop().getName());
		// An arrival stop picked on the map also clears the departure-only state set just before.
		assertFalse(t.isDepartureOnly());
	}

	private static Stop stop(int id, String name) {
		Stop s = new Stop();
		s.setId(id);
		s.setName(name);
		// The stop id is derived from the numeric id, so id 3 gets "S3".
		s.setStopId("S" + id);
		s.setAgency("PTA");
		return s;
	}

	private static TripVariant variant(Integer... stops) {
		TripVariant v = new TripVariant();
		// The varargs are copied into a mutable ArrayList.
		v.setStops(new ArrayList<Integer>(Arrays.asList(stops)));
		return v;
	}

	private static ToStopView arrivalsFor(Stop departure, TripVariant... variants) {
		StopList list = new StopList(null, false);
		// Stops 1 to 5, Alpha to Echo. Variants refer to stops by these numeric ids.
		list.getStops().addAll(Arrays.asList(stop(1, "Alpha"), stop(2, "Bravo"), stop(3, "Charlie"), stop(4, "Delta"), stop(5, "Echo")));
		list.getTripVariant().addAll(Arrays.asList(variants));
		StoredRoute route = new StoredRoute();
		route.setRouteId("X");
		route.setAgencyId("PTA");
		route.setRouteType(3);
		Timetable t = new Timetable();
		t.setLocation("TEST");
		t.setRoute(route);
		t.setStopList(list);
		t.setFromStop(departure);
		t.setStopListSelection(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToStopView.class).putExtra("RouteSelection", t);
		return Robolectric.buildActivity(ToStopView.class, intent).setup().get();
	}

	@Test
	public void onlyStopsAfterTheDepartureStopOnSomeVariant() {
		// 1-2-3 and 3-2-4 from Bravo: Charlie and Delta; Alpha only comes before; 5-1 never passes Bravo;
		// an id the stop list lacks (9) is skipped.
		ToStopView to = arrivalsFor(stop(2, "Bravo"), variant(1, 2, 3), variant(3, 2, 9, 4), variant(5, 1));
		assertEquals(Arrays.asList("Charlie", "Delta"), rows(list(to)));

		ToStopView terminus = arrivalsFor(stop(3, "Charlie"), variant(1, 2, 3));
		// Charlie is the last stop of the only variant, so nothing follows it: the screen shows
		// this message and hides the list.
		assertTrue(shows(terminus, "No arrival stops found, does the service terminate at your selected departure stop?"));
		assertFalse(list(terminus).isShown());
	}
}
