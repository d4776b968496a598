/*
 * Builds a DatePickerDialog themed Holo dark on Honeycomb and later, and with the default theme
 * before that. The callback and date pass through unchanged; monthOfYear is zero-based, as
 * DatePickerDialog expects.
 */
package source.components;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;

public class HoloDatePickerDialog {

	public static DatePickerDialog holoDatePickerDialog(Context context, android.app.DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth){
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
			return new DatePickerDialog(context, AlertDialog.THEME_HOLO_DARK, callBack, year, monthOfYear, dayOfMonth);
		else    	    	
			return new DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth);
	}

}
