/*
 * Calls the servlet's request methods against BackendServer, which is started once for the class
 * and reset after every test so a status or other setting does not leak into the next test. The
 * tests cover a status that marks the service unavailable, a backend that refuses connections, and
 * one parsed answer of each kind: stop times, trip plan, realtime prediction and things to do.
 */
package source.servlets;

import android.content.Context;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import source.nextbus.Prediction;
import source.opentripplanner.ws.api.planner.Planner;
import source.opentripplanner.ws.api.planner.plan.Leg;
import source.opentripplanner.ws.api.transit.RouteList;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTime;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTimes;
import source.servlets.feedback.FeedbackRequest;
import source.servlets.feedback.FeedbackResponse;
import source.servlets.thingstodo.ThingToDo;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** GetMe2Servlet against the backend stand-in: the status gate, a dead server, and one call of each response family. */
@RunWith(RobolectricTestRunner.class)
public class GetMe2ServletTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so every test gets its own servlet built on the
	 * Robolectric application.
	 */
	private final GetMe2Servlet servlet = new GetMe2Servlet(context);

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void reset() {
		BackendServer.reset();
	}

	/** Monday 3 June 2030 at the given time, in this JVM's zone (the one the servlet sends). */
	private static long monday(int hour, int minute) {
		return LocalDateTime.of(2030, 6, 3, hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	public void unavailableStatusGivesItsMessageWithoutCallingTheServer() {
		// Status 0 makes the service unavailable. The reason text and the 20 minutes are worked
		// into the message below.
		BackendServer.setStatus(0, "a database upgrade", 20);
		String message = "Sorry, GetMe2 Anywhere is currently unavailable due to a database upgrade."
				+ " Estimated downtime is 20 minutes. Please try again later.";

		RouteList routes = servlet.getRoutes("PINEHAVEN");
		assertEquals(message, routes.getErrorMessage());
		// The unavailable case asks for extra space, while the connection error below does not.
		assertTrue(routes.isExtraSpaceNeeded());

		FeedbackRequest feedback = new FeedbackRequest();
		feedback.setType("GENERAL");
		feedback.setComment("Works well");
		feedback.setEmail("rider@example.com");
		FeedbackResponse response = servlet.sendFeedback(feedback);
		assertFalse(response.isSuccess());
		assertEquals(message, response.getError());
		// A post that reached the server would have been kept
		assertTrue(BackendServer.feedback().isEmpty());

		// The start-time news check is the one call that does not ask the status
		assertEquals(3, servlet.getEnquireLatestNews().getVersion());
	}

	@Test
	public void serverDownGivesConnectionError() throws IOException {
		// Connections to the backend host go to a local port nothing listens on, as when the
		// server is down; the status host is still answered
		int deadPort;
		// Binding port 0 takes a free loopback port. Closing the socket at the end of the try
		// leaves nothing listening there, so connections are refused.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			deadPort = probe.getLocalPort();
		}
		Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), deadPort));
		ProxySelector original = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// select must return a non-empty list. NO_PROXY makes every other host connect
				// directly.
				return List.of("server.example".equals(uri.getHost()) ? dead : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			RouteList routes = servlet.getRoutes("PINEHAVEN");
			assertEquals("Connection error, please try again later.", routes.getErrorMessage());
			assertFalse(routes.isExtraSpaceNeeded());
		} finally {
			// Restored in finally so later tests in this JVM connect normally even when an
			// assertion fails.
			ProxySelector.setDefault(original);
		}
	}

	@Test
	public void stopTimesAreParsedFromTheShortKeys() {
		StopTimesForStopsRequest req = new StopTimesForStopsRequest();
		req.setLocation("PINEHAVEN");
		req.setFromStopAgencyName("PTA");
		req.setFromStopId("101");
		req.setFromStopLat("44.05");
		req.setFromStopLon("-123.1026");
		req.setToStopAgencyName("PTA");
		req.setToStopId("104");
		req.setToStopLat("44.05");
		req.setToStopLon("-123.09");
		req.setRouteId("1");
		req.setRouteAgencyId("PTA");
		req.setRouteShortName("1");
		req.setRouteLongName("Riverside Park - University");
		// The request at 08:07 falls between runs at 08:00 and 08:15.
		req.setDateTime(monday(8, 7));

		ProcessedStopTimes times = servlet.getStopTimesForStops(req);
		assertNull(times.getErrorMessage());
		// Every 15 minutes from 06:00, three minutes between stops
		ProcessedStopTime first = times.getProcessedStopTimes().get(0);
		assertEquals(monday(8, 15), first.getDepartureTimeAsDate().getTime());
		// Stop 101 to stop 104 is three hops of three minutes: 08:15 plus 9 gives 08:24.
		assertEquals(monday(8, 24), first.getArrivalTimeAsDate().getTime());
		// The ids were sent as the strings "101" and "104" and come back as Integers.
		assertEquals(Integer.valueOf(101), first.getDepartureStopId());
		assertEquals(Integer.valueOf(104), first.getArrivalStopId());
		assertEquals(monday(8, 30), times.getProcessedStopTimes().get(1).getDepartureTimeAsDate().getTime());
		assertEquals("Downtown Transit Centre", times.getStops().get(1).getName());
		// The route colour comes back as six hex digits with no leading "#".
		assertEquals("1E6BB8", times.getRoutes().get(0).getRouteColor());
	}

	@Test
	public void tripPlanIsParsedIntoItinerariesAndLegs() {
		// Both ends are plain text. The server resolves them to the full names checked below.
		TripPlannerRequest req = new TripPlannerRequest("215 4th Street", "Pinehaven University");
		req.setLocation("PINEHAVEN");
		req.setArriveBy("false");
		req.setDateTime(monday(8, 7));

		Planner planner = servlet.getTripPlanner(req);
		assertNull(planner.getErrorMessage());
		assertEquals("215 4th Street, Pinehaven", planner.getPlan().getFrom().getName());
		assertEquals("Pinehaven University, Grove Avenue", planner.getPlan().getTo().getName());
		// Walk to the nearest stop of route 1, ride its 08:15 run from Riverside Park, walk on
		Leg[] legs = planner.getPlan().getItineraries()[0].getLegs();
		assertEquals(3, legs.length);
		assertEquals(Leg.Mode.WALK, legs[0].getMode());
		Leg ride = legs[1];
		assertEquals(Leg.Mode.BUS, ride.getMode());
		assertEquals("1", ride.getRoute());
		assertEquals("Birch Avenue", ride.getFrom().getName());
		// The 08:15 run reaches Birch Avenue three minutes later, at 08:18. It reaches University
		// at 08:33, fifteen minutes after leaving Riverside Park.
		assertEquals(monday(8, 18), ride.getStartTime());
		assertEquals("University", ride.getTo().getName());
		assertEquals(monday(8, 33), ride.getEndTime());
		assertEquals(Leg.Mode.WALK, legs[2].getMode());
		assertTrue(planner.isRealtimeSupported());
	}

	@Test
	public void realtimePredictionCountsMinutesToTheTimetabledDeparture() {
		// Route 1 leaves Riverside Park at 10:00 every day of the week
		LocalDateTime tomorrowTen = LocalDate.now().plusDays(1).atTime(10, 0);
		long departs = tomorrowTen.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		RealtimeRequest req = new RealtimeRequest();
		req.setLocation("PINEHAVEN");
		req.setStopId("101");
		req.setRouteId("1");
		req.setAgencyId("PTA");
		req.setStartTime(Long.toString(departs));

		long before = System.currentTimeMillis();
		Prediction prediction = servlet.getRealtimePrediction(req);
		long after = System.currentTimeMillis();
		assertNull(prediction.getErrorMessage());
		assertTrue(prediction.getMinutes() >= Math.round((departs - after) / 60000.0));
		// Timestamps taken before and after the call bound the minutes. If departure is 1500030 ms
		// after before, 25.0005 rounds to 25.
		assertTrue(prediction.getMinutes() <= Math.round((departs - before) / 60000.0));
	}

	@Test
	public void thingsToDoComeNearestFirstWithTheirComments() {
		// Beside the rose garden
		ThingToDo nearest = servlet.getThingsToDo(44.0508, -123.1032).getThingsToDo().get(0);
		assertEquals("Riverside Park Rose Garden", nearest.getTitle());
		TTDComment comment = nearest.getComment().iterator().next();
		assertEquals("Lovely in June.", comment.getComment());
		// 4.5 is exact in float, so a zero tolerance is enough.
		assertEquals(4.5f, comment.getRating(), 0f);
	}
}
