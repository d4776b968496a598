/*
 * Holds one saved favourite in memory, built either from a stored row or, for a new favourite,
 * through one of three constructors. The constructors chain downward. The id form delegates to the
 * full route form. The route form delegates to the basic trip form for coordinates, names and
 * type, and then sets the stop and route fields. The one-stop form calls the route form with nulls
 * for the arrival end. getFromGeoPoint and getToGeoPoint turn the nullable coordinate pairs into
 * map points, and return null when either half of a pair is missing.
 */
package source.db.favouritetrip;

import com.google.android.maps.GeoPoint;

import source.util.LocationUtil;

/**
 * A saved favourite, one row of FAVOURITE_TRIP. favouriteType is "trip" (a planned trip between
 * two points), "route" (a timetable between two stops) or "onestoproute" (departures from one
 * stop). A trip end at "My Location" has null coordinates, and the device position is used for it.
 */
public class FavouriteTrip {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// Row id, 0 until stored
	private int id;
	// Coordinates of the two ends, null for "My Location"
	private Double fromLatitude;
	private Double fromLongitude;
	private Double toLatitude;
	private Double toLongitude;
	// Names of the two ends
	private String fromName;
	private String toName;
	// Name given by the user
	private String customName;
	// The location key
	private String location;
	// "trip", "route" or "onestoproute"
	private String favouriteType;
	// Stops of a route favourite
	private String fromStopAgencyName;
	private String fromStopId;
	private String toStopAgencyName;
	private String toStopId;
	// Route of a route favourite
	private String routeId;
	private String routeAgencyId;
	private String routeShortName;
	private String routeLongName;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------
	// A stored row, in the factory's column order
	public FavouriteTrip(int id, Double fromLatitude, Double fromLongitude, Double toLatitude, Double toLongitude,
			String fromName, String toName, String customName, String location, String favouriteType,
			String fromStopAgencyName, String fromStopId, String toStopAgencyName, String toStopId, String routeId,
			String routeAgencyId, String routeShortName, String routeLongName) {
		// Delegates first and then sets the id, because the chained constructors leave id at its
		// default of 0.
		this(fromLatitude, fromLongitude, toLatitude, toLongitude, fromName, toName, customName, location,
				favouriteType, fromStopAgencyName, fromStopId, toStopAgencyName, toStopId, routeId, routeAgencyId,
				routeShortName, routeLongName);
		this.id = id;
	}

	// A new route favourite between two stops
	public FavouriteTrip(Double fromLatitude, Double fromLongitude, Double toLatitude, Double toLongitude,
			String fromName, String toName, String customName, String location, String favouriteType,
			String fromStopAgencyName, String fromStopId, String toStopAgencyName, String toStopId, String routeId,
			String routeAgencyId, String routeShortName, String routeLongName) {
		// The stop and route fields are only set after the basic constructor returns; that
		// constructor never touches them.
		this(fromLatitude, fromLongitude, toLatitude, toLongitude, fromName, toName, customName, location,
				favouriteType);
		this.fromStopAgencyName = fromStopAgencyName;
		this.fromStopId = fromStopId;
		this.toStopAgencyName = toStopAgencyName;
		this.toStopId = toStopId;
		this.routeId = routeId;
		this.routeAgencyId = routeAgencyId;
		this.routeShortName = routeShortName;
		this.routeLongName = routeLongName;
	}

	// A new favourite of the departures from one stop; it has no arrival end
	public FavouriteTrip(Double fromLatitude, Double fromLongitude, String fromName, String customName,
			String location, String favouriteType, String fromStopAgencyName, String fromStopId, String routeId,
			String routeAgencyId, String routeShortName, String routeLongName) {
		// Passes null for the arrival coordinates, name, agency and stop id. getToGeoPoint and
		// getToName therefore return null for these favourites as well as for a "My Location" end.
		this(fromLatitude, fromLongitude, null, null, fromName, null, customName, location, favouriteType,
				fromStopAgencyName, fromStopId, null, null, routeId, routeAgencyId, routeShortName, routeLongName);
	}

	// A new trip favourite; null coordinates stand for "My Location"
	public FavouriteTrip(Double fromLatitude, Double fromLongitude, Double toLatitude, Double toLongitude,
			String fromName, String toName, String customName, String location, String favouriteType) {
		// Stop and route fields stay null, and id stays 0, unless a chained caller sets them
		// afterwards.
		this.fromLatitude = fromLatitude;
		this.fromLongitude = fromLongitude;
		this.toLatitude = toLatitude;
		this.toLongitude = toLongitude;
		this.fromName = fromName;
		this.toName = toName;
		this.customName = customName;
		this.location = location;
		this.favouriteType = favouriteType;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------------------------------
	// The departure point, or null for "My Location"
	public GeoPoint getFromGeoPoint() {
		return toGeoPoint(fromLatitude, fromLongitude);
	}

	// The arrival point, or null for "My Location"
	public GeoPoint getToGeoPoint() {
		return toGeoPoint(toLatitude, toLongitude);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Private methods
	//-----------------------------------------------------------------------------------------------------------------
	private static GeoPoint toGeoPoint(Double latitude, Double longitude) {
		// Both halves are needed; a pair with only one half set counts as no point at all.
		if (latitude == null || longitude == null) {
			return null;
		}
		// GeoPoint takes whole microdegrees, so each coordinate goes through
		// LocationUtil.convertDoubleTo1E6 first.
		return new GeoPoint(LocationUtil.convertDoubleTo1E6(latitude), LocationUtil.convertDoubleTo1E6(longitude));
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public int getId() {
		// 0 for any favourite built by the constructors without an id; there is no setter to
		// change it later.
		return id;
	}

	public Double getFromLatitude() {
		return fromLatitude;
	}

	public Double getFromLongitude() {
		return fromLongitude;
	}

	/**
	 * Null for a "My Location" end and for every one-stop favourite.
	 */
	public Double getToLatitude() {
		return toLatitude;
	}

	public Double getToLongitude() {
		return toLongitude;
	}

	public String getFromName() {
		return fromName;
	}

	public String getToName() {
		return toName;
	}

	public String getCustomName() {
		return customName;
	}

	public String getLocation() {
		return location;
	}

	public String getFavouriteType() {
		return favouriteType;
	}

	public String getFromStopAgencyName() {
		return fromStopAgencyName;
	}

	/**
	 * Null on trip favourites, which are built by the basic constructor and never receive stop
	 * fields.
	 */
	public String getFromStopId() {
		return fromStopId;
	}

	public String getToStopAgencyName() {
		return toStopAgencyName;
	}

	/**
	 * Null on trip favourites and on one-stop favourites.
	 */
	public String getToStopId() {
		return toStopId;
	}

	/**
	 * Null on trip favourites; set for route and one-stop favourites when the caller supplies it.
	 */
	public String getRouteId() {
		return routeId;
	}

	public String getRouteAgencyId() {
		return routeAgencyId;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public String getRouteLongName() {
		return routeLongName;
	}
}
