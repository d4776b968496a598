/*
 * Converts coordinates between doubles and the integer microdegree form that GeoPoint uses,
 * measures distances, and formats a distance in metres for display in the user's chosen units.
 * There are two distance routes: GeoPoints go through Android's Location.distanceTo, which returns
 * metres, while distance() applies the spherical law of cosines to inputs in degrees.
 */
package source.util;

import SolbeDex.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;

/**
 * Utility Class to convert latitude and longitude between 1E6 integers and doubles
 * and to calculate distances
 *
 */
public class LocationUtil {
	
	/**
	 * The cast truncates toward zero, so 12.3456789 becomes 12345678 and sub-microdegree precision
	 * is lost.
	 */
	public static int convertDoubleTo1E6(double latLong){
		return (int)(latLong * 1E6);
	}
	
	public static double convert1E6ToDouble(int input){
		return input/1E6;
	}
	
	public static float findDistanceBetweenTwoGeoPoints(GeoPoint gp1, GeoPoint gp2){
		Location l = new Location("");
		l.setLatitude(convert1E6ToDouble(gp1.getLatitudeE6()));
		l.setLongitude(convert1E6ToDouble(gp1.getLongitudeE6()));
		Location l1 = new Location("");
		l1.setLatitude(convert1E6ToDouble(gp2.getLatitudeE6()));
		l1.setLongitude(convert1E6ToDouble(gp2.getLongitudeE6()));
		
		return l1.distanceTo(l);
	}
	
	public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		  // Exactly equal points return 0 directly, because rounding could push the cosine sum
		  // just above 1, where Math.acos returns NaN.
		  if (lat1 == lat2 && lon1 == lon2) {
		    return 0.0;
		  }
		  double theta = lon1 - lon2;
		  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		  dist = Math.acos(dist);
		  dist = rad2deg(dist);
		  // Degrees of arc times 60 times 1.1515 gives statute miles; 'K' converts that to
		  // kilometres, 'N' scales by 0.8684, and any other char leaves miles.
		  dist = dist * 60 * 1.1515;
		  if (unit == 'K') {
		    dist = dist * 1.609344;
		  } else if (unit == 'N') {
		    dist = dist * 0.8684;
		    }
		  return (dist);
		}

		private static double deg2rad(double deg) {
		  return (deg * Math.PI / 180.0);
		}

		private static double rad2deg(double rad) {
		  return (rad * 180.0 / Math.PI);
		}
		
		public static String formatTripDistance(Context context,double distanceInMetres){
			SharedPreferences prefs = 
		    	PreferenceManager.getDefaultSharedPreferences(context);
			String defaultDistanceUnits = context.getResources().getString(R.string.DefaultDistanceUnits);
			try {   
		        defaultDistanceUnits = prefs.getString(
		        		context.getResources().getString(R.string.DistanceUnits),defaultDistanceUnits);
		    } catch (NumberFormatException e) {}
		    
		    DecimalFormat df = new DecimalFormat("#.00");
			
			String distance;
		    // Any stored value other than "metric" is shown in miles; for example, 1500 m gives
		    // "1.50 km" when metric, otherwise 0.932 formats as ".93 mi" and becomes "0.93 mi".
		    if("metric".equals(defaultDistanceUnits)){
			    distance = df.format((distanceInMetres/1000)) + " km";
		    } else {
		    	distance = df.format((distanceInMetres/1000*.621371192))+ " mi";
		    }
		    // "#.00" drops the leading zero, e.g. 500 m formats as ".50 km" (",50 km" where the
		    // locale's decimal separator is a comma), so "0" is prefixed to give "0.50 km".
		    if(distance.charAt(0) == df.getDecimalFormatSymbols().getDecimalSeparator()){
		    	distance = "0" + distance;
		    }
		    return distance;
		}
}
