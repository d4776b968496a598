/*
 * Returns dialog builders themed Holo dark on Honeycomb and later, and with the default theme on
 * earlier releases. The constructor that takes a theme only exists from Honeycomb on.
 */
package source.components;

import android.app.AlertDialog;
import android.content.Context;

import presentation.home.NonClosingAlertDialog;

public class HoloAlertDialog {

	public static AlertDialog.Builder holoAlertDialog(Context context) {
		AlertDialog.Builder builder=null;

		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new AlertDialog.Builder(context);
		}

		return builder;
	}

	/**
	 * Uses the same version branch for NonClosingAlertDialog.
	 */
	public static NonClosingAlertDialog nonClosingHoloAlertDialog(Context context) {
		NonClosingAlertDialog builder=null;

		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new NonClosingAlertDialog(context, AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new NonClosingAlertDialog(context);
		}

		return builder;
	}

}
