/*
 * A location overlay whose onTap always returns false, leaving every tap for other overlays on the
 * map.
 */
package presentation.home;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class MyPointToPointLocationOverlay extends MyLocationOverlay{

	public MyPointToPointLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
	
	@Override
	public boolean onTap(final GeoPoint p, final MapView mapView) {
		return false;
	}

}
