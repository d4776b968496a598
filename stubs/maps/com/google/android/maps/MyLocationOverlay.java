// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Shows the device's location as a dot. enableMyLocation() listens to the GPS and network
 * providers (those present) and keeps the last fix; disableMyLocation() stops listening.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(Color.rgb(51, 102, 204));
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts listening for fixes; returns true when at least one provider could be used.
	 */
	public synchronized boolean enableMyLocation() {
		LocationManager manager = locationManager();
		if (manager == null) {
			return false;
		}
		boolean any = false;
		List<String> present = manager.getAllProviders();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (!present.contains(provider)) {
					continue;
				}
				manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
				any = true;
				if (lastFix == null) {
					Location known = manager.getLastKnownLocation(provider);
					if (known != null) {
						lastFix = known;
					}
				}
			} catch (SecurityException e) {
				// No permission for this provider.
			} catch (IllegalArgumentException e) {
				// Provider unknown on this device.
			}
		}
		enabled = any;
		return any;
	}

	/**
	 * Stops listening for fixes.
	 */
	public synchronized void disableMyLocation() {
		LocationManager manager = locationManager();
		if (manager != null) {
			manager.removeUpdates(this);
		}
		enabled = false;
	}

	/**
	 * The last fix as a point, or null when there is none.
	 */
	public GeoPoint getMyLocation() {
		Location fix = lastFix;
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(fix.getLatitude() * 1E6), (int) Math.round(fix.getLongitude() * 1E6));
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint at = getMyLocation();
		if (shadow || !enabled || at == null) {
			return;
		}
		Point px = mapView.getProjection().toPixels(at, null);
		float density = mapView.getResources().getDisplayMetrics().density;
		canvas.drawCircle(px.x, px.y, 6 * density, paint);
	}

	public synchronized void onLocationChanged(Location location) {
		lastFix = location;
		mapView.postInvalidate();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
