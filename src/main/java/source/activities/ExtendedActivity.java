/*
 * Base activity that, each time it is created, installs a process-wide uncaught exception handler.
 * The handler is built from the base context, a fixed report URL and a device id from
 * DeviceIdBuilder. Subclasses must call super.onCreate to get it.
 */
package source.activities;

import android.app.Activity;
import android.os.Bundle;

import source.util.CustomExceptionHandler;
import source.util.DeviceIdBuilder;

public class ExtendedActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler each time this activity is created, so
		// uncaught exceptions on any thread reach CustomExceptionHandler.
		DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(this.getBaseContext());
	    Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this.getBaseContext(), "http://crashreports.example/getme2/stacktrace.php", deviceIdBuilder.getDeviceId()));
	}

}
