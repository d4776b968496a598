/*
 * Carries one supported location. It is filled by Gson from JSON, built from stored values, or
 * made as an error result. An error result has only errorMessage set: the key and names are null
 * and the coordinates are 0.0. Callers must therefore check getErrorMessage before using the rest.
 * The class is Serializable, so whole instances can be serialized and restored.
 */
package source.db.location;

import java.io.Serializable;

/**
 * A supported location (city) of the service. Gson fills it from the server's JSON, so each field
 * name is its JSON key. LocationFactory stores one of these as the user's chosen location.
 */
public class Location implements Serializable {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// For Serializable
	private static final long serialVersionUID = 1L;
	// Row id when stored locally
	private int id;
	// The location key sent to the server with every request
	private String location;
	// City name
	private String city;
	// State name
	private String state;
	// Country name
	private String country;
	// Centre of the location
	private double latitude;
	private double longitude;
	// Error message, null when the location is valid
	private String errorMessage;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------
	// Used by Gson
	public Location() {
	}

	// Error result
	public Location(String errorMessage) {
		// Every other field keeps its default, so getLocation returns null on this result.
		this.errorMessage = errorMessage;
	}

	public Location(int id, String location, String city, String state, String country, double latitude,
			double longitude) {
		// errorMessage stays null here, which marks the location as valid.
		this.id = id;
		this.location = location;
		this.city = city;
		this.state = state;
		this.country = country;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public int getId() {
		// 0 for a Gson-filled or error instance, since only the full constructor sets it.
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * 0.0 on an error result, which is also a real coordinate, so only the error message tells the
	 * two apart.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Null for a valid location and for a Gson result whose JSON has no errorMessage key.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
