/*
 * Drives the app from its splash menu into the routes screen while BackendServer reports the
 * service down, then waits for that screen to show the unavailable message built from the reported
 * reason and downtime. BackendServer is started once for the class and reset after each test. A
 * Location row is stored before any screen opens, so the routes screen has a location to ask
 * about.
 */
package source.status;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import presentation.SplashScreen;
import presentation.statictimetable.routes.RoutesView;

import SolbeDex.source.R;

import source.db.location.Location;
import source.db.location.LocationFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatusTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void available() {
		BackendServer.reset();
	}

	@Test
	public void routesShowUnavailableMessageWithReasonAndDowntime() throws InterruptedException {
		// The location the location screen would have stored
		LocationFactory locations = new LocationFactory(RuntimeEnvironment.getApplication());
		locations.buildTable();
		locations.insert(new Location(1, "PINEHAVEN", "Pinehaven", "Oregon", "United States", 44.05, -123.09));
		// The reason and the 45 come back word for word in the expected message below, so change
		// them together.
		BackendServer.setStatus(0, "scheduled maintenance", 45);

		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.routesRL).performClick();
		// Robolectric records the started intent instead of opening the screen, so RoutesView is
		// built from that same intent below and receives its extras.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(RoutesView.class.getName(), started.getComponent().getClassName());
		Activity routes = Robolectric.buildActivity(RoutesView.class, started).setup().get();

		String expected = "Sorry, GetMe2 Anywhere is currently unavailable due to scheduled maintenance."
				+ " Estimated downtime is 45 minutes. Please try again later.";
		long end = System.currentTimeMillis() + 10000;
		// The message may appear only after background work posts to the main thread. Each pass
		// runs the main looper's queued tasks and sleeps 20 ms, and the test fails once 10 s have
		// passed.
		while (!shows(routes.getWindow().getDecorView(), expected)) {
			assertTrue("no status message shown", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Searches depth-first for a TextView whose text is exactly the given one; a view that is not
	 * VISIBLE hides its whole subtree from the search.
	 */
	private static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
