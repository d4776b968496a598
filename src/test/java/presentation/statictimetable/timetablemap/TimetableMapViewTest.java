/*
 * Drives the timetable map screen under Robolectric and checks what it draws. `drawn` walks the
 * MapView's overlays in their stored order and turns each DirectionPathOverlay into "line N",
 * using its private points array, and each marker of TimetableMapOverlayItems into "latE6,lonE6
 * text"; the tests compare those strings. The first test reaches the map through the
 * stored-location, times-list and row-tap flow against BackendServer, then feeds a GPS fix. The
 * second builds the activity straight from a StaticTimesData extra to cover a trip without a shape
 * and one without an arrival stop.
 */
package presentation.statictimetable.timetablemap;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.statictimetable.statictimes.StaticTimesData;
import presentation.statictimetable.statictimes.StaticTimesView;
import source.opentripplanner.ws.api.transit.stoptimes.GeocodedStop;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTime;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class TimetableMapViewTest {

	@BeforeClass
	public static void startBackend() {
		// Runs once, before any test in the class, so the backend is up when the first test opens
		// the timetable flow.
		BackendServer.ensureStarted();
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, so a field inherited
			// from a superclass is not found and the test fails.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Wrapping the checked reflection exception in an AssertionError turns any lookup or
			// access failure into a plain test failure.
			throw new AssertionError(e);
		}
	}

	/** The lines' point counts, and each stop marker as "latE6,lonE6 time". */
	private static List<String> drawn(TimetableMapView view) {
		List<String> drawn = new ArrayList<String>();
		// Overlays are read in the map's order, so the subList(0, 3) check depends on the line
		// overlay coming before the marker overlay.
		for (Overlay o : first(view, MapView.class).getOverlays()) {
			if (o instanceof DirectionPathOverlay)
				drawn.add("line " + ((GeoPoint[]) field(o, "points")).length);
			if (o instanceof TimetableMapOverlayItems) {
				TimetableMapOverlayItems items = (TimetableMapOverlayItems) o;
				for (int i = 0; i < items.size(); i++)
					drawn.add(items.getItem(i).getPoint().getLatitudeE6() + "," + items.getItem(i).getPoint().getLongitudeE6() + " "
							+ field(items.getItem(i).getMarker(0), "text"));
			}
		}
		return drawn;
	}

	@Test
	public void timeRowOpensTheServiceMap() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		StaticTimesView times = openTimes("Riverside Park - University", "Birch Avenue", "Fir Avenue");
		String row = row(list(times), 0);
		// Group 1 takes the first HH:MM followed by " (". Because ".*" is greedy, group 2 takes
		// the last such time in the row, which is the arrival.
		Matcher m = Pattern.compile("(\\d\\d:\\d\\d) \\(.*(\\d\\d:\\d\\d) \\(").matcher(row);
		assertTrue(row, m.find());
		String leaves = m.group(1), arrives = m.group(2);
		// Fails, printing the row, unless the stop text is followed by the arrival time and the
		// row ends with the 12 minute trip length.
		assertTrue(row, row.contains("Birch Avenue | 4th Street and Birch Avenue | " + arrives) && row.endsWith("| 12 min trip"));
		tapRow(list(times), row);
		TimetableMapView map = follow(times, TimetableMapView.class);
		// The variant's shape through its seven stops, then the departure and arrival markers with their times.
		List<String> expected = new ArrayList<String>();
		expected.add("line 7");
		// Coordinates are E6 integers: 44.05 becomes 44050000 and -123.0984 becomes -123098400.
		expected.add("44050000,-123098400 " + leaves);
		expected.add("44050000,-123081600 " + arrives);
		assertEquals(expected, drawn(map).subList(0, 3));
		// The centre is checked only after a draw. It must equal the departure marker's longitude.
		draw(first(map, MapView.class));
		assertEquals(-123098400, first(map, MapView.class).getMapCenter().getLongitudeE6());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.047);
		fix.setLongitude(-123.09);
		fix.setTime(System.currentTimeMillis());
		// The fix at 44.047 is pushed through Robolectric's shadow LocationManager. Idling the
		// main looper then runs the queued location callbacks before anything is read.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast assumes the MyLocationOverlay is the last overlay. Any other overlay there
		// gives a ClassCastException.
		Overlay mine = drawnLast(first(map, MapView.class));
		assertEquals(44047000, ((MyLocationOverlay) mine).getMyLocation().getLatitudeE6());
	}

	private static Overlay drawnLast(MapView map) {
		// Throws IndexOutOfBoundsException on a map with no overlays.
		return map.getOverlays().get(map.getOverlays().size() - 1);
	}

	private static GeocodedStop stop(double lat, double lon) {
		// Builds the stop through Gson from JSON holding only the two coordinates, so all other
		// fields keep their defaults. Each double is written with Double.toString, so 44.05 goes
		// in as "44.05".
		return new Gson().fromJson("{\"latitude\":" + lat + ",\"longitude\":" + lon + "}", GeocodedStop.class);
	}

	private static TimetableMapView open(StaticTimesData data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimetableMapView.class).putExtra("RouteSelection", data);
		// setup() carries the activity through creation to the resumed, visible state, so the
		// overlays already exist when drawn() reads them.
		return Robolectric.buildActivity(TimetableMapView.class, intent).setup().get();
	}

	@Test
	public void withoutAShapeAStraightLineJoinsTheStops() {
		ProcessedStopTime time = new ProcessedStopTime();
		time.setDepartureTime(1800000000000L);
		// 600000 ms after the departure, which is a ten-minute trip.
		time.setArrivalTime(1800000600000L);
		List<String> drawn = drawn(open(new StaticTimesData(time, stop(44.05, -123.1), stop(44.06, -123.08), null, null, null)));
		assertEquals("line 2", drawn.get(0));
		// With no shape there are two points: the straight line plus the two stop markers make
		// three entries.
		assertEquals(3, drawn.size());

		ProcessedStopTime departure = new ProcessedStopTime();
		departure.setDepartureTime(1800000000000L);
		drawn = drawn(open(new StaticTimesData(departure, stop(44.05, -123.1), null, null, null, null)));
		// Without an arrival stop only the departure marker is drawn and there is no line. Its key
		// 44050000,-123100000 comes from 44.05 and -123.1.
		assertEquals(1, drawn.size());
		assertTrue(drawn.get(0), drawn.get(0).startsWith("44050000,-123100000 "));
	}
}
