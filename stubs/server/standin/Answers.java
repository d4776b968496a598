/*
 * Stand-in for the app's backend (not the real server): each endpoint's JSON, computed from the
 * request and network.json, with the key names of the app's Gson model classes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

final class Answers {
	static final List<JsonObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
	static final List<JsonObject> COMMENTS = Collections.synchronizedList(new ArrayList<>());
	static final List<JsonObject> SUGGESTIONS = Collections.synchronizedList(new ArrayList<>());

	/** How many departures StopTimesForStops lists, and how far ahead it looks. */
	private static final int MAX_TIMES = 20;
	private static final int DAYS_AHEAD = 7;

	/** The answer for an endpoint, or null when there is no such endpoint. */
	static JsonElement answer(String endpoint, Map<String, String> q, String body) {
		Network n = Network.get();
		return switch (endpoint) {
		case "AllLocations" -> {
			JsonArray all = new JsonArray();
			n.locations.forEach(l -> all.add(location(l)));
			yield all;
		}
		case "ClosestLocation" -> {
			double[] p = latLon(q.get("location"));
			yield p == null ? obj("errorMessage", "No position given.") : location(n.nearestLocation(p[0], p[1]));
		}
		case "Routes" -> routes(n, q);
		case "Stops" -> stops(n, q);
		case "StopTimesForStops" -> stopTimes(n, q);
		case "TimetableUpdateRequired" -> {
			Network.Loc l = n.location(q.get("location"));
			LocalDate last = date(q.get("lastUpdated"));
			yield obj("update", l != null && last != null && LocalDate.parse(l.updated).isAfter(last));
		}
		case "TripPlanner" -> Trips.plan(n, q);
		case "SingleRealtimePrediction" -> prediction(n, q);
		case "MultipleRealtimePredictions" -> predictions(n, q);
		case "Geocoder" -> geocoder(n, q);
		case "ThingsToDo" -> thingsToDo(n, q);
		case "ThingsToDoComment" -> n.thingsToDo.stream().anyMatch(t -> t.ttdRoid.equals(text(parse(body), "ttdRoid")))
				? keep(COMMENTS, body, "comment", "successful", "message", "Thank you, your comment has been added.")
				: obj("successful", false, "message", "Unknown thing to do.");
		case "ThingsToDoSuggestion" -> keep(SUGGESTIONS, body, "suggestion", "successful", "message", "Thank you for your suggestion.");
		case "Feedback" -> keep(FEEDBACK, body, "comment", "success", "error", null);
		case "EnquireLatestNews" -> obj("version", n.news.stream().mapToInt(x -> x.version).max().orElse(0));
		case "LatestNews" -> latestNews(n);
		default -> null;
		};
	}

	// Transit data
	private static JsonElement routes(Network n, Map<String, String> q) {
		Network.Loc l = n.location(q.get("location"));
		if (l == null)
			return obj("errorMessage", "Unknown location " + q.get("location") + ".");
		JsonArray list = new JsonArray();
		for (Network.Route r : n.routesOf(l))
			list.add(routeType(r));
		return obj("routes", list);
	}

	private static JsonElement stops(Network n, Map<String, String> q) {
		Network.Loc l = n.location(q.get("location"));
		Network.Route r = n.route(q.get("routeId"), q.get("agencyId"));
		if (l == null || r == null || !r.location.equalsIgnoreCase(l.location))
			return obj("errorMessage", "Unknown route " + q.get("routeId") + " in " + q.get("location") + ".");
		JsonArray variants = new JsonArray();
		Set<Integer> ids = new LinkedHashSet<>();
		for (Network.Variant v : r.variants) {
			JsonArray stopIds = new JsonArray();
			for (int id : v.stops) {
				stopIds.add(id);
				ids.add(id);
			}
			variants.add(obj("geometry", Network.encode(n.path(v, 0, v.stops.size() - 1)), "stops", stopIds));
		}
		JsonArray stops = new JsonArray();
		for (int id : ids) {
			Network.Stop s = n.stop(id);
			stops.add(obj("id", s.id, "stopId", s.stopId, "agency", s.agency, "name", s.name, "address", s.address,
					"location", l.location, "latitude", s.latitude, "longitude", s.longitude));
		}
		return obj("route", r.id, "routeAgency", r.agency, "tripVariant", variants, "stops", stops);
	}

	/** Next departures of the route from the from-stop after date+time, arriving at the to-stop when given. */
	private static JsonElement stopTimes(Network n, Map<String, String> q) {
		Network.Route r = n.route(q.get("routeId"), q.get("routeAgencyId"));
		Network.Stop from = n.stop(q.get("fromStopId"));
		boolean hasTo = q.get("toStopId") != null && !q.get("toStopId").isEmpty();
		Network.Stop to = hasTo ? n.stop(q.get("toStopId")) : null;
		if (r == null)
			return obj("errorMessage", "Unknown route " + q.get("routeId") + ".");
		if (from == null || (hasTo && to == null))
			return obj("errorMessage", "Unknown stop " + (from == null ? q.get("fromStopId") : q.get("toStopId")) + ".");
		ZoneId zone = zone(q);
		Instant after = when(q, zone);
		List<Network.Departure> deps = n.departures(r, -1, from.id, hasTo ? to.id : null, after, after.plus(DAYS_AHEAD, ChronoUnit.DAYS), zone);
		JsonArray times = new JsonArray();
		JsonArray shapes = new JsonArray();
		Set<Integer> variantsUsed = new LinkedHashSet<>();
		for (Network.Departure d : deps.subList(0, Math.min(MAX_TIMES, deps.size()))) {
			times.add(obj("rId", r.id, "rAId", r.agency, "dT", d.departs.toEpochMilli(), "aT", hasTo ? d.arrives.toEpochMilli() : null,
					"dSId", from.id, "aSId", hasTo ? to.id : null, "sId", r.id + "_" + d.variant, "sAId", r.agency));
			if (variantsUsed.add(d.variant)) {
				Network.Variant v = d.pattern();
				shapes.add(obj("shapeLine", Network.encode(n.path(v, 0, v.stops.size() - 1)),
						"shape", obj("agency", r.agency, "id", r.id + "_" + d.variant)));
			}
		}
		JsonArray stops = new JsonArray();
		stops.add(geocodedStop(from));
		if (hasTo)
			stops.add(geocodedStop(to));
		JsonArray routes = new JsonArray();
		routes.add(routeType(r));
		return obj("processedStopTimes", times, "stops", stops, "routes", routes, "shapes", shapes);
	}

	// Realtime (timetable read in this JVM's zone; "now" is the clock)
	private static Network.Stop realtimeStop(Network n, Map<String, String> q) {
		Network.Stop s = n.stop(q.get("stopId"));
		return s != null ? s : n.stop(q.get("stopCode"));
	}

	/** Minutes until the leg's run (routeId, tripId "route_variant_HHmm", paperTime) leaves the stop. */
	private static JsonElement prediction(Network n, Map<String, String> q) {
		Network.Stop s = realtimeStop(n, q);
		Network.Route r = n.route(q.get("routeId"), null);
		if (s == null || r == null)
			return obj("errorMessage", "No prediction for route " + q.get("routeId") + " at stop " + q.get("stopId") + ".");
		Instant now = Instant.now();
		Instant paper = Instant.ofEpochMilli((long) number(q.get("paperTime"), now.toEpochMilli()));
		int variant = -1, start = -1;
		String trip = q.get("tripId");
		if (trip != null && trip.matches(java.util.regex.Pattern.quote(r.id) + "_\\d+_\\d{4}")) {
			String[] parts = trip.substring(r.id.length() + 1).split("_");
			variant = Integer.parseInt(parts[0]);
			start = Network.minuteOfDay(parts[1].substring(0, 2) + ":" + parts[1].substring(2));
		}
		Network.Departure next = null;
		for (Network.Departure d : n.departures(r, variant < r.variants.size() ? variant : -1, s.id, null, paper.minusSeconds(60), paper.plus(2, ChronoUnit.DAYS), ZoneId.systemDefault()))
			if (next == null && (start < 0 || d.startMinute == start))
				next = d;
		if (next == null)
			return obj("errorMessage", "Route " + r.shortName + " has no scheduled departure from " + s.name + ".");
		if (next.departs.isBefore(now.minusSeconds(60)))
			return obj("errorMessage", "Route " + r.shortName + " has already left " + s.name + ".");
		long minutes = Math.max(0, minutesUntil(now, next.departs));
		return obj("minutes", minutes, "vehicle", r.agency + "-" + next.tripId());
	}

	/** The next three departures of each route and direction serving the stop within two hours. */
	private static JsonElement predictions(Network n, Map<String, String> q) {
		Network.Stop s = realtimeStop(n, q);
		if (s == null)
			return obj("error", "Unknown stop " + q.get("stopId") + ".");
		Instant now = Instant.now();
		JsonArray list = new JsonArray();
		for (Network.Route r : n.routes) {
			for (int v = 0; v < r.variants.size(); v++) {
				List<Network.Departure> deps = n.departures(r, v, s.id, null, now, now.plus(2, ChronoUnit.HOURS), ZoneId.systemDefault());
				if (deps.isEmpty())
					continue;
				JsonArray each = new JsonArray();
				for (Network.Departure d : deps.subList(0, Math.min(3, deps.size())))
					each.add(obj("minutes", minutesUntil(now, d.departs), "vehicle", r.agency + "-" + d.tripId()));
				JsonArray direction = new JsonArray();
				direction.add(obj("prediction", each));
				list.add(obj("routeTag", r.shortName, "routeTitle", r.variants.get(v).headsign, "direction", direction));
			}
		}
		if (list.size() == 0)
			return obj("error", "No departures from " + s.name + " in the next two hours.");
		return obj("predictions", list);
	}

	/** Whole minutes, rounded, so that now + minutes reads as the timetabled time. */
	private static long minutesUntil(Instant now, Instant then) {
		return Math.round(Duration.between(now, then).getSeconds() / 60.0);
	}

	// Geocoder
	private static JsonElement geocoder(Network n, Map<String, String> q) {
		double[] current = latLon(q.get("currentLatitude") + "," + q.get("currentLongitude"));
		JsonArray found = new JsonArray();
		for (String side : new String[] { "from", "to" }) {
			String text = q.get(side);
			if (text == null || text.trim().isEmpty())
				continue;
			Network.Address match = geocode(n, text, current);
			JsonObject o = match == null ? obj("errorMessage", "No address matches \"" + text + "\".")
					: obj("latitude", match.latitude, "longitude", match.longitude, "formattedAddress", match.address);
			o.addProperty("from", side.equals("from"));
			o.addProperty("to", side.equals("to"));
			o.addProperty("inputAddress", text);
			found.add(o);
		}
		if (found.size() == 0)
			return obj("errorMessage", "No address given.");
		return obj("geocodedLocation", found);
	}

	static boolean isMyLocation(String text) {
		return text != null && text.trim().equalsIgnoreCase("My Location");
	}

	/**
	 * The address or stop whose text contains the query (case-insensitive, "&" read as "and"),
	 * nearest to the given point when several match; "My Location" is that point. Null when none.
	 */
	static Network.Address geocode(Network n, String text, double[] near) {
		if (isMyLocation(text))
			return near == null ? null : Network.Address.of(text.trim(), near[0], near[1]);
		String wanted = normalise(text);
		if (wanted.isEmpty())
			return null;
		List<Network.Address> candidates = new ArrayList<>(n.addresses);
		for (Network.Stop s : n.stops)
			candidates.add(Network.Address.of(s.name + ", " + s.address, s.latitude, s.longitude));
		Network.Address best = null;
		for (Network.Address a : candidates) {
			if (!normalise(a.address).contains(wanted))
				continue;
			if (best == null || (near != null && Network.metres(near[0], near[1], a.latitude, a.longitude)
					< Network.metres(near[0], near[1], best.latitude, best.longitude)))
				best = a;
		}
		return best;
	}

	private static String normalise(String s) {
		return s.toLowerCase(Locale.ROOT).replace("&", " and ").replaceAll("[,\\s]+", " ").trim();
	}

	// Things to do, posts and news
	private static JsonElement thingsToDo(Network n, Map<String, String> q) {
		double[] p = latLon(q.get("location"));
		if (p == null)
			return obj("error", "No position given.");
		List<Network.Ttd> near = new ArrayList<>();
		for (Network.Ttd t : n.thingsToDo)
			if (Network.metres(p[0], p[1], t.latitude, t.longitude) <= 50000)
				near.add(t);
		near.sort(Comparator.comparingDouble(t -> Network.metres(p[0], p[1], t.latitude, t.longitude)));
		if (near.isEmpty())
			return obj("error", "No things to do found within 50 km.");
		JsonArray list = new JsonArray();
		for (Network.Ttd t : near) {
			JsonArray comments = new JsonArray();
			for (Network.Comment c : t.comments)
				comments.add(obj("comment", c.comment, "date", c.date, "rating", c.rating));
			for (JsonObject c : snapshot(COMMENTS))
				if (t.ttdRoid.equals(c.get("ttdRoid").getAsString()))
					comments.add(obj("comment", c.get("comment"), "date", c.get("date"), "rating", c.get("rating")));
			list.add(obj("ttdRoid", t.ttdRoid, "title", t.title, "the", t.the, "description", t.description, "price", t.price,
					"openingHours", t.openingHours, "address", t.address, "contact", t.contact, "specialNotes", t.specialNotes,
					"smallImage", t.smallImage == null ? "" : t.smallImage, "latitude", t.latitude, "longitude", t.longitude, "comment", comments));
		}
		return obj("thingsToDo", list);
	}

	/** Keeps a post whose text under the required key is not empty; {ok, message} under the app's keys. */
	private static JsonElement keep(List<JsonObject> kept, String body, String required, String okKey, String messageKey, String thanks) {
		JsonObject req = parse(body);
		for (Map.Entry<String, JsonElement> e : req.entrySet()) // the app posts its texts through escapeJava
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString())
				e.setValue(new JsonPrimitive(StringEscapeUtils.unescapeJava(e.getValue().getAsString())));
		if (text(req, required).isEmpty())
			return obj(okKey, false, messageKey, "Please enter a " + required + ".");
		req.addProperty("date", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		kept.add(req);
		return obj(okKey, true, messageKey, thanks);
	}

	private static JsonElement latestNews(Network n) {
		List<Network.News> news = new ArrayList<>(n.news);
		news.sort((a, b) -> b.version - a.version);
		JsonArray list = new JsonArray();
		LocalDate today = LocalDate.now();
		for (Network.News item : news) {
			long days = ChronoUnit.DAYS.between(LocalDate.parse(item.date), today);
			String age = days <= 0 ? "Today" : days == 1 ? "Yesterday" : days < 14 ? days + " days ago"
					: days < 60 ? days / 7 + " weeks ago" : days < 730 ? days / 30 + " months ago" : days / 365 + " years ago";
			list.add(obj("title", item.title, "description", item.description, "age", age, "link", item.link, "version", item.version));
		}
		return list;
	}

	// Shared pieces
	static JsonObject location(Network.Loc l) {
		return obj("id", l.id, "location", l.location, "city", l.city, "state", l.state, "country", l.country,
				"latitude", l.latitude, "longitude", l.longitude);
	}

	static JsonObject routeType(Network.Route r) {
		JsonArray alerts = null;
		if (r.alerts != null) {
			alerts = new JsonArray();
			for (String a : r.alerts)
				alerts.add(a);
		}
		return obj("id", obj("agency", r.agency, "id", r.id), "routeShortName", r.shortName, "routeLongName", r.longName,
				"routeDesc", r.desc, "routeUrl", r.url, "routeColor", r.color, "routeType", r.type, "alerts", alerts);
	}

	static JsonObject geocodedStop(Network.Stop s) {
		return obj("id", s.id, "name", s.name, "address", s.address, "latitude", s.latitude, "longitude", s.longitude);
	}

	/** The request's zone: timezone id, else timezone_offset (ms), else this JVM's zone. */
	static ZoneId zone(Map<String, String> q) {
		try {
			return ZoneId.of(q.get("timezone").trim());
		} catch (RuntimeException e) {
			try {
				return ZoneOffset.ofTotalSeconds((int) (Long.parseLong(q.get("timezone_offset").trim()) / 1000));
			} catch (RuntimeException e2) {
				return ZoneId.systemDefault();
			}
		}
	}

	/** date (M/d/yy) and time (HH:mm) of the request in the zone; now when either is missing. */
	static Instant when(Map<String, String> q, ZoneId zone) {
		LocalDate day = date(q.get("date"));
		try {
			return day.atTime(LocalTime.parse(q.get("time").trim(), DateTimeFormatter.ofPattern("H:mm"))).atZone(zone).toInstant();
		} catch (RuntimeException e) {
			return Instant.now();
		}
	}

	static LocalDate date(String mdyy) {
		try {
			return LocalDate.parse(mdyy.trim(), DateTimeFormatter.ofPattern("M/d/yy"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static double number(String text, double otherwise) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** "lat,lon" as two doubles, or null. */
	static double[] latLon(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonObject parse(String body) {
		try {
			return JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String text(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString().trim() : "";
	}

	static List<JsonObject> snapshot(List<JsonObject> list) {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	/** A JSON object from key/value pairs; null values are left out. */
	static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object v = pairs[i + 1];
			if (v instanceof JsonElement)
				o.add(key, (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty(key, (Number) v);
			else if (v instanceof Boolean)
				o.addProperty(key, (Boolean) v);
			else if (v != null)
				o.addProperty(key, v.toString());
		}
		return o;
	}
}
