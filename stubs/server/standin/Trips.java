/* Stand-in for the app's backend (not the real server): TripPlanner, keys as in the app's planner classes. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.Network.Address;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walk to the stop of a route serving both ends with the least walking, ride, walk on; plus walk,
 * bicycle and car itineraries when enabled. Street legs follow the start's street, then the end's avenue.
 */
final class Trips {
	/** Speeds in metres per second. */
	private static final double WALK = 1.34, BICYCLE = 4.5, CAR = 9.0;
	/** Leg modes by GTFS route type 0..7. */
	private static final String[] MODES = { "TRAM", "SUBWAY", "RAIL", "BUS", "FERRY", "CABLE_CAR", "GONDOLA", "FUNICULAR" };
	private static final int RUNS_PER_ROUTE = 3;

	private Trips() {
	}

	static JsonElement plan(Network n, Map<String, String> q) {
		double[] current = Answers.latLon(q.get("currentLocation"));
		Address from = point(n, q.get("fromPlace"), q.get("fromAddress"), current);
		Address to = point(n, q.get("toPlace"), q.get("toAddress"), current);
		if (from == null || to == null) {
			String which = from == null ? "departure" : "arrival";
			String given = from == null ? given(q.get("fromAddress"), q.get("fromPlace")) : given(q.get("toAddress"), q.get("toPlace"));
			return Answers.obj("errorMessage", "Unable to find the " + which + " location " + given + ".");
		}
		Network.Loc loc = n.location(q.get("location"));
		if (loc == null)
			loc = n.nearestLocation(from.latitude, from.longitude);
		ZoneId zone = Answers.zone(q);
		Instant time = Answers.when(q, zone);
		boolean arriveBy = "true".equalsIgnoreCase(q.get("arriveBy")) || "Y".equalsIgnoreCase(q.get("arriveBy"));
		double maxWalk = Answers.number(q.get("maxWalkDistance"), 1500);
		Set<String> modes = new HashSet<>(Arrays.asList(first(q.get("mode"), "WALK,BUS,FERRY,TRAM,RAIL,SUBWAY,CABLE_CAR,GONDOLA,FUNICULAR").split(",")));
		double direct = streetDistance(from, to);

		List<JsonObject> itineraries = new ArrayList<>();
		// Each itinerary rides exactly one route, with no transfers, and each route gives at most
		// RUNS_PER_ROUTE runs. A full trip planner can also combine several routes in one trip.
		for (Network.Route r : n.routesOf(loc)) {
			if (r.type < 0 || r.type >= MODES.length || !modes.contains(MODES[r.type]))
				continue;
			// the variant and stops of this route with the least walking at both ends
			int bestVariant = -1, bestFrom = -1, bestTo = -1;
			double bestWalk = Double.MAX_VALUE;
			for (int v = 0; v < r.variants.size(); v++) {
				List<Integer> ids = r.variants.get(v).stops;
				for (int i = 0; i < ids.size(); i++)
					for (int j = i + 1; j < ids.size(); j++) {
						double w1 = streetDistance(from, stopPoint(n.stop(ids.get(i)))), w2 = streetDistance(stopPoint(n.stop(ids.get(j))), to);
						if (w1 <= maxWalk && w2 <= maxWalk && w1 + w2 < bestWalk) {
							bestWalk = w1 + w2;
							bestVariant = v;
							bestFrom = i;
							bestTo = j;
						}
					}
			}
			if (bestVariant < 0 || bestWalk >= direct)
				continue;
			Network.Variant v = r.variants.get(bestVariant);
			Network.Stop boardAt = n.stop(v.stops.get(bestFrom)), alightAt = n.stop(v.stops.get(bestTo));
			long walkTo = seconds(streetDistance(from, stopPoint(boardAt)), WALK);
			long walkOn = seconds(streetDistance(stopPoint(alightAt), to), WALK);
			List<Network.Departure> runs;
			if (!arriveBy) {
				runs = n.departures(r, bestVariant, boardAt.id, alightAt.id, time.plusSeconds(walkTo), time.plus(2, ChronoUnit.DAYS), zone);
				runs = runs.subList(0, Math.min(RUNS_PER_ROUTE, runs.size()));
			} else {
				runs = n.departures(r, bestVariant, boardAt.id, alightAt.id, time.minus(2, ChronoUnit.DAYS), time, zone);
				runs.removeIf(d -> d.arrives.plusSeconds(walkOn).isAfter(time));
				runs = runs.subList(Math.max(0, runs.size() - RUNS_PER_ROUTE), runs.size());
			}
			for (Network.Departure d : runs)
				itineraries.add(transit(n, loc, d, from, to, walkTo, walkOn));
		}
		// WALK is always in the mode list: a short trip no route helps with is walked
		boolean walkWanted = "Y".equalsIgnoreCase(q.get("walk"));
		if (itineraries.isEmpty() && !walkWanted && direct <= maxWalk && modes.contains("WALK"))
			walkWanted = true;
		if (arriveBy)
			itineraries.sort((a, b) -> Long.compare(b.get("startTime").getAsLong(), a.get("startTime").getAsLong()));
		else
			itineraries.sort((a, b) -> Long.compare(a.get("endTime").getAsLong(), b.get("endTime").getAsLong()));
		if (walkWanted)
			itineraries.add(street(loc, "WALK", WALK, from, to, time, arriveBy));
		if ("Y".equalsIgnoreCase(q.get("bicycle")))
			itineraries.add(street(loc, "BICYCLE", BICYCLE, from, to, time, arriveBy));
		if ("Y".equalsIgnoreCase(q.get("car")))
			itineraries.add(street(loc, "CAR", CAR, from, to, time, arriveBy));

		if (itineraries.isEmpty())
			return Answers.obj("errorMessage", "No trips found: no route of the enabled modes serves stops within "
					+ Math.round(maxWalk) + " m of both locations.", "realtimeSupported", true);
		JsonArray list = new JsonArray();
		itineraries.forEach(list::add);
		JsonObject plan = Answers.obj("itineraries", list, "from", requestLocation(from), "to", requestLocation(to), "date", time.toEpochMilli());
		return Answers.obj("plan", plan, "realtimeSupported", !"N".equalsIgnoreCase(q.get("realtime")));
	}

	/** A point from "lat,lon", or a geocoded address ("My Location" is the current position). */
	private static Address point(Network n, String place, String address, double[] current) {
		double[] p = Answers.latLon(place);
		if (p != null)
			return Address.of(n.describe(p[0], p[1]), p[0], p[1]);
		return address == null ? null : Answers.geocode(n, address, current);
	}

	private static JsonObject transit(Network n, Network.Loc loc, Network.Departure d, Address from, Address to, long walkTo, long walkOn) {
		Network.Variant v = d.pattern();
		Network.Stop boardAt = n.stop(v.stops.get(d.fromIndex)), alightAt = n.stop(v.stops.get(d.toIndex));
		List<JsonObject> legs = new ArrayList<>();
		double walked = 0;
		long start = d.departs.toEpochMilli() - walkTo * 1000, end = d.arrives.toEpochMilli() + walkOn * 1000;
		if (walkTo > 0) {
			legs.add(streetLeg(loc, "WALK", from, place(from, null), stopPoint(boardAt), place(stopPoint(boardAt), boardAt), start, d.departs.toEpochMilli()));
			walked += streetDistance(from, stopPoint(boardAt));
		}
		List<double[]> path = n.path(v, d.fromIndex, d.toIndex);
		JsonArray alerts = null;
		if (d.route.alerts != null) {
			alerts = new JsonArray();
			d.route.alerts.forEach(alerts::add);
		}
		legs.add(Answers.obj("mode", MODES[d.route.type], "route", d.route.id, "routeShortName", d.route.shortName, "headsign", v.headsign,
				"tripId", d.tripId(), "startTime", d.departs.toEpochMilli(), "endTime", d.arrives.toEpochMilli(),
				"distance", Math.round(Network.length(path)), "from", place(stopPoint(boardAt), boardAt), "to", place(stopPoint(alightAt), alightAt),
				"steps", new JsonArray(), "legGeometry", Answers.obj("points", Network.encode(path)), "transfer", false, "rentedBike", false,
				"alerts", alerts));
		if (walkOn > 0) {
			legs.add(streetLeg(loc, "WALK", stopPoint(alightAt), place(stopPoint(alightAt), alightAt), to, place(to, null), d.arrives.toEpochMilli(), end));
			walked += streetDistance(stopPoint(alightAt), to);
		}
		return itinerary(legs, start, end, walked);
	}

	/** A one-leg walk, ride or drive, leaving at the time or arriving by it. */
	private static JsonObject street(Network.Loc loc, String mode, double speed, Address from, Address to, Instant time, boolean arriveBy) {
		double distance = streetDistance(from, to);
		long millis = seconds(distance, speed) * 1000;
		long start = arriveBy ? time.toEpochMilli() - millis : time.toEpochMilli();
		List<JsonObject> legs = new ArrayList<>();
		legs.add(streetLeg(loc, mode, from, place(from, null), to, place(to, null), start, start + millis));
		return itinerary(legs, start, start + millis, "WALK".equals(mode) ? distance : 0);
	}

	private static JsonObject itinerary(List<JsonObject> legs, long start, long end, double walked) {
		JsonArray array = new JsonArray();
		legs.forEach(array::add);
		return Answers.obj("legs", array, "startTime", start, "endTime", end, "walkDistance", Math.round(walked));
	}

	/** A street leg with its steps: along the street of the start, then along the avenue of the end. */
	private static JsonObject streetLeg(Network.Loc loc, String mode, Address a, JsonObject fromPlace, Address b, JsonObject toPlace, long start, long end) {
		List<double[]> path = streetPath(a, b);
		JsonArray steps = new JsonArray();
		String lastHeading = null;
		for (int i = 1; i < path.size(); i++) {
			double[] p = path.get(i - 1), q = path.get(i);
			boolean eastWest = p[0] == q[0];
			String heading = eastWest ? (q[1] > p[1] ? "EAST" : "WEST") : (q[0] > p[0] ? "NORTH" : "SOUTH");
			String street = Network.nearestStreet(loc, eastWest ? p[0] : p[1], eastWest);
			steps.add(Answers.obj("distance", Math.round(Network.metres(p[0], p[1], q[0], q[1])),
					"relativeDirection", lastHeading == null ? "DEPART" : turn(lastHeading, heading), "absoluteDirection", heading,
					"streetName", street));
			lastHeading = heading;
		}
		return Answers.obj("mode", mode, "startTime", start, "endTime", end, "distance", Math.round(Network.length(path)),
				"from", fromPlace, "to", toPlace, "steps", steps, "legGeometry", Answers.obj("points", Network.encode(path)),
				"transfer", false, "rentedBike", false);
	}

	private static String turn(String from, String to) {
		List<String> compass = Arrays.asList("NORTH", "EAST", "SOUTH", "WEST");
		int diff = (compass.indexOf(to) - compass.indexOf(from) + 4) % 4;
		return diff == 0 ? "CONTINUE" : diff == 1 ? "RIGHT" : diff == 3 ? "LEFT" : "UTURN_LEFT";
	}

	/** a, the corner (a's latitude, b's longitude), b; without pieces shorter than a metre. */
	private static List<double[]> streetPath(Address a, Address b) {
		// Street distances, times and geometry come from this two-segment path along a's latitude
		// and then b's longitude, not from routing over a street network. Walking distances and
		// turn-by-turn steps are therefore straight-line estimates.
		List<double[]> path = new ArrayList<>();
		path.add(new double[] { a.latitude, a.longitude });
		for (double[] p : new double[][] { { a.latitude, b.longitude }, { b.latitude, b.longitude } }) {
			double[] last = path.get(path.size() - 1);
			if (Network.metres(last[0], last[1], p[0], p[1]) >= 1)
				path.add(p);
		}
		return path;
	}

	private static double streetDistance(Address a, Address b) {
		return Network.length(streetPath(a, b));
	}

	private static long seconds(double metres, double speed) {
		return metres < 1 ? 0 : Math.round(metres / speed);
	}

	private static Address stopPoint(Network.Stop s) {
		return Address.of(s.name, s.latitude, s.longitude);
	}

	/** A Place: name and position, and for a stop its code and StopId {id, agencyId, stopAddress}. */
	private static JsonObject place(Address p, Network.Stop stop) {
		if (stop == null)
			return Answers.obj("name", p.address, "lat", p.latitude, "lon", p.longitude);
		return Answers.obj("name", stop.name, "stopCode", String.valueOf(stop.id), "lat", stop.latitude, "lon", stop.longitude,
				"stopId", Answers.obj("id", stop.stopId, "agencyId", stop.agency, "stopAddress", stop.address));
	}

	private static JsonObject requestLocation(Address p) {
		return Answers.obj("name", p.address, "lat", p.latitude, "lon", p.longitude);
	}

	/** The address text that was sent, else the place. */
	private static String given(String address, String place) {
		return address != null ? address : place;
	}

	private static String first(String a, String b) {
		return a != null && !a.trim().isEmpty() ? a : b;
	}
}
