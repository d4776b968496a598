/*
 * Produces display text that depends on the installed package rather than fixed literals.
 * getApplicationVersion asks the package manager, through the stored Context, for this package's
 * versionName, and getAboutText puts that value at the head of a fixed disclaimer, so the About
 * text follows the installed version without edits here.
 */
package presentation;

import android.content.Context;
import android.content.pm.PackageManager;

public class VariableBasedTextConstants {

	private Context context;
	
	public VariableBasedTextConstants(Context context) {
		this.context = context;
	}
	
	/**
	 * Read the application version using the package manager.
	 * 
	 * @return Version name
	 */
	public String getApplicationVersion() {
		String appVersion = "";
		
		try {
			// Flags 0 request no extra package details; if the lookup throws NameNotFoundException
			// the empty catch leaves the initial value to be returned.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {}
		
		return appVersion;
	}
	
	/**
	 * Build the About text using the application version.
	 * 
	 * @return The about Text
	 */
	public String getAboutText() {
		StringBuffer aboutText = new StringBuffer();
		aboutText.append("Version " + getApplicationVersion() + "\n\n");
		aboutText.append("Disclaimer\n");
		aboutText.append("The application developer makes no warranties, expressed or implied, about the performance of the application and in particular there ");
		aboutText.append("are no guarantees about the accuracy of the data that underpins the application's output. Users should make their own independent inquiries ");		
		aboutText.append("about the arrival and departure times of any transport service that they plan to use.\n\nBased on OpenTripPlanner.");
		
		return aboutText.toString();
	}
}
