/*
 * Reads the clock-format setting from the default shared preferences, using a key that comes from
 * a string resource.
 */
package source.util;

import SolbeDex.source.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Utility Class to easily interact with Shared Preferences
 */
public class SharedPreferencesUtil {
	
	public static final String HOUR_12 = "12hour";
	public static final String HOUR_24 = "24hour";
	
	/**
	 * Returns true for "24hour" and when nothing is stored, since HOUR_24 is the default; any
	 * other stored value gives false.
	 */
	public static boolean is24HourTime(Context context){
		SharedPreferences prefs = 
	    PreferenceManager.getDefaultSharedPreferences(context);
		
		try {   
	        String timeOption = prefs.getString(
	        		context.getResources().getString(R.string.TimeUnit),HOUR_24);
	        if(timeOption !=null){
	            return timeOption.equals(HOUR_24);
	        }
	    } catch (NumberFormatException e) {}
	    
	    return true;
	}

}
