/*
 * Builds a TimePickerDialog themed Holo dark on Honeycomb and later, and with the default theme
 * before that. The callback, time and 24-hour flag pass through unchanged.
 */
package source.components;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;

public class HoloTimePickerDialog {

	public static TimePickerDialog holoTimePickerDialog(Context context, android.app.TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView){
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
			return new TimePickerDialog(context, AlertDialog.THEME_HOLO_DARK, callBack, hourOfDay, minute, is24HourView);
		else    	    	
			return new TimePickerDialog(context, callBack, hourOfDay, minute, is24HourView);
	}

}
