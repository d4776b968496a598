/*
 * Joins a map position, title and snippet, which are passed on to OverlayItem, with the
 * destination Stop they mark. The stop is fixed at construction and is only read back through
 * getStop.
 */
package presentation.statictimetable.tostop;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import source.opentripplanner.ws.api.transit.routeData.Stop;

/**
 * Map marker for one destination stop. It keeps the stop so a tap can select it.
 */
public class ToStopSelectionOverlayItem extends OverlayItem {

	/** The stop this marker stands for. */
	private Stop stop;

	public ToStopSelectionOverlayItem(GeoPoint point, String title, String snippet, Stop stop) {
		super(point, title, snippet);
		this.stop = stop;
	}

	public Stop getStop() {
		return stop;
	}
}
