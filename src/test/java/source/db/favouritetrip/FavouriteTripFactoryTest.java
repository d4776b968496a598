/*
 * Exercises FavouriteTripFactory with a table built before every test. Rows go in through the
 * FavouriteTrip constructors and come back by id or as listings. The tests check null coordinates
 * for a "My Location" end, the column order of a route favourite, filtering by type, ordering by
 * custom name, and the boolean results of rename and delete.
 */
package source.db.favouritetrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * FAVOURITE_TRIP on real SQLite: what is stored is what the main menu and the planners read back.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTripFactoryTest {

	private FavouriteTripFactory factory;

	@Before
	public void setUp() {
		factory = new FavouriteTripFactory(RuntimeEnvironment.getApplication());
		factory.buildTable();
	}

	@Test
	public void myLocationEndRoundTripsAsNullCoordinates() {
		// insert returns a long row id, narrowed here to int. The two leading nulls are the start
		// coordinates.
		int id = (int) factory.insert(new FavouriteTrip(null, null, 44.0594, -123.0905, "My Location", "Northgate Mall", "Shops", "PINEHAVEN", "trip"));

		FavouriteTrip trip = factory.retrieveFavouriteTrip(id);
		assertNull(trip.getFromLatitude());
		assertNull(trip.getFromLongitude());
		// With no start coordinates there is no start GeoPoint either.
		assertNull(trip.getFromGeoPoint());
		assertEquals(44.0594, trip.getToLatitude(), 1e-9);
		assertEquals(-123.0905, trip.getToLongitude(), 1e-9);
		// 44.0594 degrees times one million gives 44059400.
		assertEquals(44059400, trip.getToGeoPoint().getLatitudeE6());
		assertEquals("Northgate Mall", trip.getToName());
		assertEquals("Shops", trip.getCustomName());
		assertEquals("PINEHAVEN", trip.getLocation());

		// Half a coordinate pair is not stored at all.
		id = (int) factory.insert(new FavouriteTrip(44.05, null, null, null, "Somewhere", "Elsewhere", null, "PINEHAVEN", "trip"));
		// A latitude without a longitude comes back as null.
		assertNull(factory.retrieveFavouriteTrip(id).getFromLatitude());
	}

	@Test
	public void routeFavouriteKeepsEveryColumnInPlace() {
		// The long constructor fills the stop, route and agency columns. Each value is distinct so
		// that a swapped column would show up.
		int id = (int) factory.insert(new FavouriteTrip(44.05, -123.1026, 44.05, -123.0774, "Riverside Park", "University", null, "PINEHAVEN",
				"route", "PTA", "PH101", "PTB", "PH107", "1", "PTC", "1S", "Riverside Park - University"));

		// Index 0 is safe because this is the only row.
		FavouriteTrip route = factory.retrieveAllFavourites()[0];
		assertEquals(id, route.getId());
		assertEquals("route", route.getFavouriteType());
		assertEquals("PTA", route.getFromStopAgencyName());
		assertEquals("PH101", route.getFromStopId());
		assertEquals("PTB", route.getToStopAgencyName());
		assertEquals("PH107", route.getToStopId());
		assertEquals("1", route.getRouteId());
		assertEquals("PTC", route.getRouteAgencyId());
		assertEquals("1S", route.getRouteShortName());
		assertEquals("Riverside Park - University", route.getRouteLongName());
		assertEquals(-123.0774, route.getToLongitude(), 1e-9);
	}

	@Test
	public void listingsFilterByTypeAndSortByNameWhileRenameAndRemoveReportMisses() {
		factory.insert(new FavouriteTrip(1.0, 2.0, 3.0, 4.0, "A", "B", "Work", "PINEHAVEN", "trip"));
		// A one-stop route favourite has only one coordinate pair and is not of type "trip".
		factory.insert(new FavouriteTrip(1.0, 2.0, "Riverside Park", "Alpha", "PINEHAVEN", "onestoproute", "PTA", "PH101", "1", "PTA", "1", "Riverside"));
		factory.insert(new FavouriteTrip(1.0, 2.0, 3.0, 4.0, "C", "D", null, "PINEHAVEN", "trip"));

		FavouriteTrip[] all = factory.retrieveAllFavourites();
		assertEquals(3, all.length);
		assertNull(all[0].getCustomName());
		// Sorted by custom name, with the null name first as SQLite orders NULL before text
		// ascending: null, then "Alpha", then "Work".
		assertEquals("Alpha", all[1].getCustomName());
		FavouriteTrip[] trips = factory.retrieveAllFavouriteTrips();
		// Only the two "trip" rows come back, with the null name before "Work".
		assertEquals(2, trips.length);
		assertEquals("Work", trips[1].getCustomName());

		assertTrue(factory.updateFavouriteTripName(trips[1].getId(), "Office"));
		assertEquals("Office", factory.retrieveFavouriteTrip(trips[1].getId()).getCustomName());
		// Id 999 does not exist, so the rename reports false.
		assertFalse(factory.updateFavouriteTripName(999, "Nothing"));
		assertTrue(factory.deleteFavouriteTrip(trips[1].getId()));
		// A second delete of the same id finds no row and returns false.
		assertFalse(factory.deleteFavouriteTrip(trips[1].getId()));
		assertNull(factory.retrieveFavouriteTrip(trips[1].getId()));
	}
}
