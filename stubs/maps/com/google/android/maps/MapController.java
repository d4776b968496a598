// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

/**
 * Moves and zooms a MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Sets the zoom level (clamped to 1..21) and returns the level now in force.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
