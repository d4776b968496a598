/*
 * A map overlay item with no title or snippet, carrying a flag that marks it as a departure point
 * rather than an arrival point.
 */
package presentation.home;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class LocationSelectOverlayItem extends OverlayItem {

	private boolean isDeparture;

	public LocationSelectOverlayItem(GeoPoint point, boolean departure) {
		super(point, null, null);
		setDeparture(departure);
	}

	public boolean isDeparture() {
		return isDeparture;
	}

	public void setDeparture(boolean isDeparture) {
		this.isDeparture = isDeparture;
	}
}
