/*
 * Application subclass whose static helpers read the dev-mode flag, the edition and the app name
 * from string resources, and the version from the package manager. Each helper needs a Context.
 */
package source;

import SolbeDex.source.R;

import android.content.Context;
import android.content.pm.PackageManager;

public class Application extends android.app.Application {

	private static String TRUE="TRUE";
	private static String LITE = "LITE";
	
	public static boolean isDevMode(Context ctx) {
		// Case-insensitive, so "true" also enables dev mode.
		return ctx.getString(R.string.devmode).equalsIgnoreCase(TRUE);
	}

	public static String getApplicationType(Context ctx) {
		return ctx.getString(R.string.edition);
	}

	public static boolean isLiteApplication(Context ctx) {
		return getApplicationType(ctx).equalsIgnoreCase(LITE);
	}
	
	public static String getAppName(Context ctx) {
		return ctx.getString(R.string.app_name);
	}
	
	/**
	 * Returns the version of the application
	 */
	public static String getApplicationVersion(Context context){
		String appVersion = "";
		try {
			// Reads versionName from this app's own package. If the package is not found, the
			// empty string set above is returned.
			appVersion = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVersion;
	}
	
}
