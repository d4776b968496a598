/* Stand-in for the app's backend (not the real server): its data and arithmetic. */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** network.json as Gson reads it, plus distances, encoded polylines, street names and departures. */
final class Network {
	static final class Street { String name; double latitude, longitude; }
	static final class Loc {
		int id;
		String location, city, state, country, updated;
		double latitude, longitude;
		List<Street> streets = new ArrayList<>(), avenues = new ArrayList<>();
	}
	static final class Service { String days, from, to; int every; }
	static final class Variant { String headsign; List<Integer> stops = new ArrayList<>(); }
	static final class Route {
		String id, agency, location, shortName, longName, desc, url, color;
		int type, minutesBetweenStops;
		List<Variant> variants = new ArrayList<>();
		List<Service> timetable = new ArrayList<>();
		List<String> alerts;
	}
	static final class Stop { int id; String stopId, agency, name, address; double latitude, longitude; }
	static final class Address {
		String address;
		double latitude, longitude;

		static Address of(String address, double latitude, double longitude) {
			Address a = new Address();
			a.address = address;
			a.latitude = latitude;
			a.longitude = longitude;
			return a;
		}
	}
	static final class Comment { String comment, date; float rating; }
	static final class Ttd {
		String ttdRoid, title, the, description, price, openingHours, address, contact, specialNotes, smallImage;
		double latitude, longitude;
		List<Comment> comments = new ArrayList<>();
	}
	static final class News { int version; String title, description, date, link; }

	/** One run of a trip variant on one service day, seen between two of its stops. */
	static final class Departure {
		Route route;
		int variant, startMinute, fromIndex, toIndex;
		Instant departs, arrives;

		String tripId() {
			return route.id + "_" + variant + "_" + String.format("%02d%02d", startMinute / 60, startMinute % 60);
		}

		Variant pattern() {
			return route.variants.get(variant);
		}
	}

	String statusVersion;
	List<Loc> locations = new ArrayList<>();
	List<Route> routes = new ArrayList<>();
	List<Stop> stops = new ArrayList<>();
	List<Address> addresses = new ArrayList<>();
	List<Ttd> thingsToDo = new ArrayList<>();
	List<News> news = new ArrayList<>();

	private static Network cached;
	private static long cachedStamp = Long.MIN_VALUE;

	/** The data file: system property standin.data, else stubs/server/network.json. */
	static File dataFile() {
		return new File(System.getProperty("standin.data", "stubs/server/network.json"));
	}

	/** The network, read again whenever the data file's modification time changes. */
	static synchronized Network get() {
		File file = dataFile();
		long stamp = file.lastModified();
		if (cached == null || stamp != cachedStamp) {
			try {
				cached = new Gson().fromJson(Files.readString(file.toPath()), Network.class);
				cachedStamp = stamp;
			} catch (IOException e) {
				throw new IllegalStateException("stand-in data file not readable: " + file.getAbsolutePath(), e);
			}
		}
		return cached;
	}

	// Look-ups
	Loc location(String code) {
		return locations.stream().filter(l -> l.location.equalsIgnoreCase(String.valueOf(code).trim())).findFirst().orElse(null);
	}

	Loc nearestLocation(double lat, double lon) {
		return locations.stream().min(Comparator.comparingDouble(l -> metres(lat, lon, l.latitude, l.longitude))).orElse(null);
	}

	List<Route> routesOf(Loc loc) {
		return routes.stream().filter(r -> loc != null && loc.location.equalsIgnoreCase(r.location)).collect(Collectors.toList());
	}

	/** The route with this id; the agency must match when given. */
	Route route(String id, String agency) {
		return routes.stream().filter(r -> r.id.equals(id) && (agency == null || agency.isEmpty() || r.agency.equals(agency)))
				.findFirst().orElse(null);
	}

	Stop stop(int id) {
		return stops.stream().filter(s -> s.id == id).findFirst().orElse(null);
	}

	/** A stop by its stop id (e.g. "PH104") or its numeric id as text. */
	Stop stop(String key) {
		return key == null ? null : stops.stream().filter(s -> s.stopId.equalsIgnoreCase(key.trim()) || String.valueOf(s.id).equals(key.trim()))
				.findFirst().orElse(null);
	}

	// Geometry
	/** Metres between two points (equirectangular, good enough across a city). */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return 6371000 * Math.sqrt(x * x + y * y);
	}

	static double length(List<double[]> path) {
		double d = 0;
		for (int i = 1; i < path.size(); i++)
			d += metres(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
		return d;
	}

	/** Google encoded polyline of lat/lon pairs (1E5 precision), as PolylineDecoder reads it. */
	static String encode(List<double[]> path) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLon = 0;
		for (double[] p : path) {
			long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
			encodeValue(sb, lat - lastLat);
			encodeValue(sb, lon - lastLon);
			lastLat = lat;
			lastLon = lon;
		}
		return sb.toString();
	}

	private static void encodeValue(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** The variant's path from stop index from to to, with a corner between stops off one street. */
	List<double[]> path(Variant v, int from, int to) {
		List<double[]> path = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			Stop s = stop(v.stops.get(i));
			if (i > from) {
				double[] prev = path.get(path.size() - 1);
				if (prev[0] != s.latitude && prev[1] != s.longitude)
					path.add(new double[] { prev[0], s.longitude });
			}
			path.add(new double[] { s.latitude, s.longitude });
		}
		return path;
	}

	/** Name of the street (east-west) or avenue (north-south) of the location nearest the value. */
	static String nearestStreet(Loc loc, double value, boolean eastWest) {
		String best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Street s : (eastWest ? loc.streets : loc.avenues)) {
			double diff = Math.abs((eastWest ? s.latitude : s.longitude) - value);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = s.name;
			}
		}
		return best;
	}

	/** "4th Street and Birch Avenue" for the corner nearest a point, or the coordinates. */
	String describe(double lat, double lon) {
		Loc loc = nearestLocation(lat, lon);
		String street = loc == null ? null : nearestStreet(loc, lat, true);
		String avenue = loc == null ? null : nearestStreet(loc, lon, false);
		if (street == null || avenue == null || metres(lat, lon, loc.latitude, loc.longitude) > 20000)
			return String.format("%.5f, %.5f", lat, lon);
		return street + " and " + avenue;
	}

	// Timetable
	/** First-stop departure minutes of the route on a day, from its weekly timetable. */
	static List<Integer> startMinutes(Route r, LocalDate day) {
		List<Integer> minutes = new ArrayList<>();
		DayOfWeek dow = day.getDayOfWeek();
		for (Service s : r.timetable) {
			if (s.days.indexOf((char) ('0' + dow.getValue())) < 0 || s.every <= 0)
				continue;
			for (int m = minuteOfDay(s.from); m <= minuteOfDay(s.to); m += s.every)
				minutes.add(m);
		}
		return minutes;
	}

	static int minuteOfDay(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * Runs of the route (all variants, or onlyVariant) leaving fromStop in [lo, hi] and reaching
	 * toStop later (or not ending at fromStop), by departure; wall-clock times read in the zone.
	 */
	List<Departure> departures(Route r, int onlyVariant, int fromStop, Integer toStop, Instant lo, Instant hi, ZoneId zone) {
		List<Departure> list = new ArrayList<>();
		LocalDate first = lo.atZone(zone).toLocalDate().minusDays(1);
		LocalDate last = hi.atZone(zone).toLocalDate();
		for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
			for (int v = 0; v < r.variants.size(); v++) {
				if (onlyVariant >= 0 && v != onlyVariant)
					continue;
				List<Integer> ids = r.variants.get(v).stops;
				int i = ids.indexOf(fromStop);
				int j = toStop == null ? ids.size() - 1 : ids.lastIndexOf(toStop);
				if (i < 0 || j <= i)
					continue;
				for (int start : startMinutes(r, day)) {
					Departure d = new Departure();
					d.route = r;
					d.variant = v;
					d.startMinute = start;
					d.fromIndex = i;
					d.toIndex = j;
					d.departs = day.atStartOfDay(zone).plusMinutes(start + (long) i * r.minutesBetweenStops).toInstant();
					d.arrives = day.atStartOfDay(zone).plusMinutes(start + (long) j * r.minutesBetweenStops).toInstant();
					if (!d.departs.isBefore(lo) && !d.departs.isAfter(hi))
						list.add(d);
				}
			}
		}
		list.sort((a, b) -> a.departs.compareTo(b.departs));
		return list;
	}
}
