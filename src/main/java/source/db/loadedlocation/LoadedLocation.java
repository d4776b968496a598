/*
 * Mutable holder with only the default constructor, so whoever reads a row fills it field by field
 * through the setters. Until a field is set, it is null or 0. No setter checks its input;
 * setUpdateRequired, for example, keeps whatever text it is given. No method links the fields to
 * each other.
 */
package source.db.loadedlocation;

/**
 * A location whose static timetable has been downloaded, with when it was last updated. total is
 * the size of its stored data, worked out on screen and not stored.
 */
public class LoadedLocation {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// Row id
	private int id;
	// The location key
	private String location;
	// City, state and country names
	private String city;
	private String state;
	private String country;
	// "Y" when the timetable should be downloaded again, else "N"
	private String updateRequired;
	// When the timetable was last downloaded (milliseconds since the epoch)
	private long lastUpdated;
	// Size of the stored data in bytes (not stored)
	private int total;

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public int getId() {
		return id;
	}

	public void setId(int id) {
		// The id is not tied to location; both must be set for the row to be identified either
		// way.
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(String updateRequired) {
		// Compared as text, so callers must pass exactly "Y" or "N" for the stated meaning to
		// hold.
		this.updateRequired = updateRequired;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		// Milliseconds need a long: an int would overflow after about 24.8 days (2^31 ms).
		this.lastUpdated = lastUpdated;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		// As an int, total can count up to 2^31 - 1 bytes, just under 2 GiB.
		this.total = total;
	}
}
