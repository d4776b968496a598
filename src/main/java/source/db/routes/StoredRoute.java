/*
 * Mutable row of the routes table, built with the default constructor and filled through the
 * setters. Every field is null, or 0 for id, until its setter runs. routeType is a boxed Integer,
 * so an unset type reads as null. setRouteType takes a plain int, so once a type is set it cannot
 * be cleared back to null.
 */
package source.db.routes;

import java.io.Serializable;

/**
 * A route of a location's static timetable as kept in the ROUTES table. It travels inside
 * Timetable and RouteData extras, so it is Serializable.
 */
public class StoredRoute implements Serializable {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// For Serializable
	private static final long serialVersionUID = 1L;
	// Row id
	private int id;
	// Colour as RRGGBB
	private String routeColor;
	// Short and long names
	private String routeShortName;
	private String routeLongName;
	// Description of the route
	private String routeName;
	// Web page of the route
	private String url;
	// Route id and its agency
	private String routeId;
	private String agencyId;
	// The location key
	private String location;
	// GTFS route type, null when not known
	private Integer routeType;

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public void setId(int id) {
		// The id can be written here but is not read by any method of this class.
		this.id = id;
	}

	public String getRouteColor() {
		// Returned as stored; nothing here checks the RRGGBB format or adds a leading hash.
		return routeColor;
	}

	public void setRouteColor(String routeColor) {
		this.routeColor = routeColor;
	}

	public String getRouteShortName() {
		return routeShortName;
	}

	public void setRouteShortName(String routeShortName) {
		this.routeShortName = routeShortName;
	}

	public String getRouteLongName() {
		return routeLongName;
	}

	public void setRouteLongName(String routeLongName) {
		this.routeLongName = routeLongName;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRouteId() {
		// The route id does not identify the route alone; callers pair it with the agency id and
		// the location key.
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getRouteType() {
		// Null until setRouteType is called; callers that unbox it must check for null first, or
		// unboxing throws.
		return routeType;
	}

	public void setRouteType(int routeType) {
		// The int is autoboxed, and since null cannot be passed, a type once set stays set.
		this.routeType = routeType;
	}
}
