package presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import source.components.HoloAlertDialog;
import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;

public class PresentationUtil {

	/**
	 * Utility method for creating a dialog; false when it could not be shown
	 */
	public static boolean createDialog(Context context, String dialogType, String message) {
		AlertDialog.Builder ad;
		ad = HoloAlertDialog.holoAlertDialog(context);
		ad.setTitle(dialogType);
		ad.setMessage(message);
		
		// The listener is empty because the dialog button dismisses the dialog after the listener
		// runs, so Ok only closes it.
		ad.setNeutralButton(TextConstants.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
	    });
		
		try {
			ad.create().show();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Utility method for creating a 'display once' dialog; true when it was shown now
	 */
	public static boolean createDisplayOnceDialog(Context context, String dialogType, String message, String key) {
		SystemVariablesFactory sysVarsFac = new SystemVariablesFactory(context);
		// The table has to exist before doesKeyExist queries it.
		if(!sysVarsFac.doesTableExist()) {
			sysVarsFac.buildTable();
		}
		
		if(!sysVarsFac.doesKeyExist(key) && createDialog(context, dialogType, message)) {
			// The key is written only once the dialog appeared. Only the key's presence is
			// checked above, so the stored value "true" is never read here.
			sysVarsFac.addOrUpdateVariable(new SystemVariable(key, "true"));
			return true;
		}
		return false;
	}
	
	/**
	 * Convenience method to add a line match_parent wide and height high in a colour at the end
	 * of the layout specified (usually used as a spacer or divider).
	 */
	public static View addLineSpacer(Context context, LinearLayout layout, int height, int colour) {
		View lineSpacer = new View(context);
		// The height is in raw pixels. Pass it through getDIP for a density-independent height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		
		lineSpacer.setLayoutParams(params);
		lineSpacer.setBackgroundColor(colour);
		// The spacer is appended after any existing children. It is returned so the caller can
		// adjust or remove it later.
		layout.addView(lineSpacer);
		
		return lineSpacer;
	}
	
	/**
	 * Calculate the pixels specified as density independent pixels, useful for allowing the control
	 * of distances/padding irrespective of the device density.
	 */
	public static int getDIP(Context context, int deviceIndependentPixels) {
		// Example: 16 dp at density 1.5 gives 16 * 1.5 + 0.5 = 24.5, cast to 24. Adding 0.5 before
		// the cast rounds to the nearest pixel for non-negative input.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (deviceIndependentPixels * scale + 0.5f);
	}
}
