/*
 * Decodes an encoded polyline string into GeoPoints. Each point is a latitude delta followed by a
 * longitude delta, each stored as 5-bit chunks offset by 63, and running sums turn the deltas into
 * absolute coordinates. An empty string yields an empty array, while a truncated string makes
 * charAt throw.
 */
package source.util;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * This decodes encoded polyline data into an array of GeoPoints
 */
public class PolylineDecoder{
	

	
	public static GeoPoint[] decodePolyline(String encoded) {
		List<GeoPoint> poly = new ArrayList<GeoPoint>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;
	
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // A set low bit marks a negative value, which is recovered as the complement of the
	        // remaining bits.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lat += dlat;
	
	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;
	        
	        // Decoded values are degrees times 1E5, and they are rescaled to GeoPoint's
	        // microdegrees.
	        GeoPoint p = new GeoPoint(
	            (int) (((double) lat / 1E5) * 1E6),
	            (int) (((double) lng / 1E5) * 1E6));
	        poly.add(p);
	    }	
	    return poly.toArray(new GeoPoint[poly.size()]);
	}
	
	
}
