package presentation.statictimetable.fromstop;

import android.view.View;
import android.widget.EditText;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import presentation.plannedtrip.tripmap.DirectionPathOverlay;
import presentation.statictimetable.Timetable;
import presentation.statictimetable.tostop.ToStopView;
import source.db.stops.StoredStopFactory;
import source.db.variant.Variant;
import source.db.variant.VariantFactory;
import standin.BackendServer;

import static presentation.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class FromStopViewTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void available() {
		BackendServer.setAvailable();
	}

	@Test
	public void stopsAreStoredListedMappedAndPicked() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		FromStopView from = openFromStops("Northgate - Hospital");
		assertEquals(Arrays.asList("2nd Street | 2nd Street and Douglas Avenue", "3rd Street | 3rd Street and Douglas Avenue",
				"5th Street | 5th Street and Douglas Avenue", "6th Street | 6th Street and Douglas Avenue",
				"Downtown Transit Centre | 4th Street and Douglas Avenue", "Northgate Mall | 7th Street and Douglas Avenue",
				"Pinehaven Hospital | 1st Street and Douglas Avenue"), rows(list(from)));
		// Both variants run through the same seven stops, so seven are stored.
		assertEquals(7, new StoredStopFactory(from).retrieveAll(PINEHAVEN).size());
		List<Variant> variants = new VariantFactory(from).retrieveAll(PINEHAVEN, "PTA", "2");
		// Stop ids in travel order; the second variant runs the same stops in reverse.
		assertEquals("201,202,203,104,204,205,206", variants.get(0).getStops());
		assertEquals("206,205,204,104,203,202,201", variants.get(1).getStops());

		// Lower-case text still finds "Northgate Mall", so the filter ignores case.
		first(from, EditText.class).setText("mall");
		assertEquals(Arrays.asList("Northgate Mall | 7th Street and Douglas Avenue"), rows(list(from)));
		text(from, "Clear").performClick();
		// Clear empties the filter, and all seven rows return.
		assertEquals(7, list(from).getAdapter().getCount());

		tapRow(list(from), "Downtown Transit Centre");
		// shadowIntent only peeks, so the intent stays queued for the follow below.
		Timetable picked = (Timetable) shadowIntent(from).getSerializableExtra("RouteSelection");
		assertEquals("PH104", picked.getFromStop().getStopId());
		assertTrue(picked.isStopListSelection());
		assertEquals(2, picked.getStopList().getTripVariant().size());
		// Consuming the row tap's intent here means the next shadowIntent reads the intent from
		// the marker tap.
		follow(from, ToStopView.class);

		// The map: both variants' paths and the seven stop markers; a marker tap picks its stop.
		text(from, "Stops Map").performClick();
		MapView map = first(from, MapView.class);
		// The map needs a size before its projection can give pixels for the marker tap.
		waitFor(() -> map.isShown() && map.getWidth() > 0);
		assertFalse(list(from).isShown());
		List<Overlay> paths = new ArrayList<Overlay>();
		FromStopSelectionOverlayItems markers = null;
		for (Overlay o : map.getOverlays()) {
			if (o instanceof DirectionPathOverlay)
				paths.add(o);
			if (o instanceof FromStopSelectionOverlayItems)
				markers = (FromStopSelectionOverlayItems) o;
		}
		assertEquals(2, paths.size());
		assertEquals(7, markers.size());
		// A fixed zoom and a draw place the markers, so the tap at the Northgate Mall coordinates
		// lands on that marker.
		map.getController().setZoom(17);
		draw(map);
		tapMarker(map, 44.059, -123.09);
		picked = (Timetable) shadowIntent(from).getSerializableExtra("RouteSelection");
		assertEquals("Northgate Mall", picked.getFromStop().getName());
		// A marker tap reports a map selection, not a stop list selection.
		assertFalse(picked.isStopListSelection());
		assertEquals(View.VISIBLE, follow(from, ToStopView.class).getWindow().getDecorView().getVisibility());

		// A later visit reads the stored stops and variants without the (now unavailable) server.
		BackendServer.setStatus(2, "Maintenance", 30);
		assertEquals(7, list(openFromStops("Northgate - Hospital")).getAdapter().getCount());
	}

	@Test
	public void variantsAreStoredOncePerRouteAndLookedUpByLocationAgencyAndRoute() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		openFromStops("Riverside Park - University");
		// Opening the same route a second time must not store its variants again; only two remain
		// for route 1 below.
		openFromStops("Riverside Park - University");
		FromStopView tram = openFromStops("Harbour Tram");
		VariantFactory variants = new VariantFactory(tram);
		assertEquals(2, variants.retrieveAll(PINEHAVEN, "PTA", "1").size());
		List<Variant> tramVariants = variants.retrieveAll(PINEHAVEN, "PTA", "T");
		assertEquals(Arrays.asList(301, 302, 206, 303, 304, 305, 107), tramVariants.get(0).getStopsAsArrayList());
		assertEquals(2, tramVariants.size());
		// doesVariantExist takes the route before the agency, the reverse of retrieveAll, so
		// swapping the two finds nothing.
		assertTrue(variants.doesVariantExist(PINEHAVEN, "T", "PTA"));
		assertFalse(variants.doesVariantExist(PINEHAVEN, "PTA", "T"));
		// Variants are looked up per location, so another location code finds none.
		assertEquals(0, variants.retrieveAll("CEDARPORT", "PTA", "T").size());
		// University is on route 1 and the tram: stored once, listed once.
		assertEquals(13, new StoredStopFactory(tram).retrieveAll(PINEHAVEN).size());
		// The tram lists only its own seven stops, even though thirteen are stored for the
		// location.
		assertEquals(7, list(tram).getAdapter().getCount());
	}
}
