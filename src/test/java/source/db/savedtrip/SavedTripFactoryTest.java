/*
 * Saves three trips dated four days ago, two days ago and now, then reads them back. Listing drops
 * the trip older than three days and makes it unreachable by id. retrieveAllItineraries parses
 * each row's JSON into an Itinerary, the later-saved trip first.
 */
package source.db.savedtrip;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.util.DateUtil;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SavedTripFactoryTest {

	@Test
	public void tripsOlderThanThreeDaysExpireAndItinerariesComeNewestFirst() {
		SavedTripFactory factory = new SavedTripFactory(RuntimeEnvironment.getApplication());
		factory.buildTable();
		Date now = new Date();
		// Four days back is past the three-day limit, so this row is expected to expire.
		int old = (int) factory.insert(new SavedTrip("{\"startTime\":50}", DateUtil.addDays(now, -4).getTime(), "Old", SavedTrip.JSON));
		factory.insert(new SavedTrip("{\"startTime\":100}", DateUtil.addDays(now, -2).getTime(), "Earlier", SavedTrip.JSON));
		// The JSON holds its own customName so the test can tell which source supplies the name.
		int later = (int) factory.insert(new SavedTrip("{\"startTime\":200,\"customName\":\"stale\"}", now.getTime(), "Later", SavedTrip.JSON));

		SavedTrip[] kept = factory.retrieveAllSavedTrips();
		assertEquals(2, kept.length);
		// Of the two kept trips, the one saved two days ago comes first.
		assertEquals("Earlier", kept[0].getCustomName());
		assertNull(factory.retrieveSavedTrip(old));

		Itinerary[] itineraries = factory.retrieveAllItineraries();
		// startTime 200 from the newest row comes before 100.
		assertEquals(200, itineraries[0].getStartTime());
		assertEquals(100, itineraries[1].getStartTime());
		// Name and id come from the row.
		assertEquals("Later", itineraries[0].getCustomName());
		assertEquals(later, itineraries[0].getId());
	}
}
