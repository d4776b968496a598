/*
 * Pairs a Location with a flag marking it as a country heading rather than a selectable row; it is
 * Serializable so it can travel in an Intent.
 */
package presentation.locationselection;

import java.io.Serializable;

import source.db.location.Location;

public class LocationSelectionDataItem implements Serializable {
	private static final long serialVersionUID = 1L;

	protected Location location;
	protected boolean isFirstForCountry;

	public LocationSelectionDataItem(Location location, boolean isFirstForCountry) {
		this.location = location;
		this.isFirstForCountry = isFirstForCountry;
	}

	public Location getLocation() {
		return location;
	}

}
