// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points and view pixels with a Web Mercator projection of 256 * 2^zoom pixels
 * around the world, the map's centre lying at the middle of the view.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(int lonE6, double world) {
		return (lonE6 / 1E6 + 180.0) / 360.0 * world;
	}

	private static double worldY(int latE6, double world) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latE6 / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	/**
	 * Pixel position of the point in the view, written into out (a new Point when out is null).
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double world = worldSize(mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		double dx = worldX(in.getLongitudeE6(), world) - worldX(centre.getLongitudeE6(), world);
		double dy = worldY(in.getLatitudeE6(), world) - worldY(centre.getLatitudeE6(), world);
		out.set((int) Math.round(mapView.getWidth() / 2.0 + dx),
				(int) Math.round(mapView.getHeight() / 2.0 + dy));
		return out;
	}

	/**
	 * The point shown at the given view pixel.
	 */
	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize(mapView.getZoomLevel());
		GeoPoint centre = mapView.getMapCenter();
		double wx = worldX(centre.getLongitudeE6(), world) + (x - mapView.getWidth() / 2.0);
		double wy = worldY(centre.getLatitudeE6(), world) + (y - mapView.getHeight() / 2.0);
		double lon = wx / world * 360.0 - 180.0;
		double n = Math.PI - 2.0 * Math.PI * wy / world;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
