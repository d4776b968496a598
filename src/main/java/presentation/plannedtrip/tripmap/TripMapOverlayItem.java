package presentation.plannedtrip.tripmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * OverlayItem keeps point, title and snippet. This adds a stop id and a selected route id for
 * building the balloon.
 */
public class TripMapOverlayItem extends OverlayItem {
	private int stopId;
	private String selectedRouteId;

	/**
	 * Constructs the overlayItem Object containing the info needed to build the
	 * balloon
	 * 
	 * @param point
	 * @param title
	 * @param snippet
	 * @param stopId
	 * @param selectedRouteId
	 */
	public TripMapOverlayItem(GeoPoint point, String title, String snippet,
			int stopId, String selectedRouteId) {
		super(point, title, snippet);
		this.stopId = stopId;
		this.selectedRouteId = selectedRouteId;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getSelectedRouteId() {
		return selectedRouteId;
	}

	public void setSelectedRouteId(String selectedRouteId) {
		this.selectedRouteId = selectedRouteId;
	}

}
