/*
 * Covers the location picker that the main menu opens for a result, with the location list served
 * by BackendServer. openFromMainMenu takes the pending start-for-result request, builds the picker
 * from it and keeps its intent, so that a later result can be delivered back to the same menu. The
 * tests pick a city and feed the result to the menu, accept a nearest-location offer made from a
 * device fix, and check the error views when the server reports maintenance. The server is reset
 * after each test.
 */
package presentation.locationselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static presentation.Screens.waitFor;
import static presentation.Screens.findList;
import static presentation.statictimetable.TimetableFlow.first;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import SolbeDex.source.R;
import presentation.SplashScreen;
import source.db.location.LocationFactory;
import standin.BackendServer;

/**
 * Location choice from the main menu against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectionTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@After
	public void resetBackend() {
		BackendServer.reset();
	}

	private Intent pickerIntent;

	/** The picker the main menu opens for result 100, with the list the stand-in sent. */
	private LocationSelection openFromMainMenu(SplashScreen menu) throws InterruptedException {
		// With no location stored, the menu opens the picker by itself during setup. A later call
		// therefore needs the location entry clicked first.
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		// The intent is kept for receiveResult, which pairs a result with the request it answers.
		pickerIntent = started.intent;
		LocationSelection picker = Robolectric.buildActivity(LocationSelection.class, started.intent).setup().get();
		ListView list = findList(picker.getWindow().getDecorView());
		// Idling after the rows appear lets any work the list posted finish before rows are read.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		TextView view = row.findViewById(id);
		// A hidden field reads as an empty string rather than whatever text it still holds.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	static android.location.Location fix(double lat, double lon) {
		// The fix is stamped with the current time.
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void chosenCityIsStoredAndMarked() throws Exception {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LocationSelection picker = openFromMainMenu(menu);
		ListView list = findList(picker.getWindow().getDecorView());

		// The three rows are a country heading followed by Pinehaven and Cedarport.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("United States", text(row(list, 0), R.id.title));
		assertEquals("Pinehaven", text(row(list, 1), R.id.city));
		assertEquals("Oregon", text(row(list, 1), R.id.state));
		assertEquals("Cedarport", text(row(list, 2), R.id.city));

		// A heading row does nothing; a city returns 101 with the pick
		list.performItemClick(row(list, 0), 0, 0);
		// The heading at position 0 leaves the picker open; a city at position 2 finishes it with
		// result 101.
		assertTrue(!picker.isFinishing());
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(picker.isFinishing());
		assertEquals(101, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// Feeding the result to the menu makes it store the pick, under the upper-case key
		// CEDARPORT.
		shadowOf(menu).receiveResult(pickerIntent, 101, result);
		assertEquals("CEDARPORT", new LocationFactory(menu).retrieveLocation().getLocation());

		// Reopened from the menu: the stored city carries the mark
		menu.findViewById(R.id.locationRL).performClick();
		// With a location now stored, the picker comes only from this click.
		picker = openFromMainMenu(menu);
		list = findList(picker.getWindow().getDecorView());
		// Only the stored city's row has a selection drawable: row 1 has none and row 2 has one.
		assertNull(((ImageView) row(list, 1).findViewById(R.id.selectedImage)).getDrawable());
		assertNotNull(((ImageView) row(list, 2).findViewById(R.id.selectedImage)).getDrawable());
		// With a location stored, a device fix offers nothing
		shadowOf((LocationManager) picker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(44.05, -123.09));
		// Fifty idles 20 ms apart give the fix about a second to be handled, after which no dialog
		// may be shown.
		for (int i = 0; i < 50; i++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// The title closes without a result
		picker.getWindow().getDecorView().findViewById(1).performClick();
		// Clicking the view with id 1 finishes the picker with RESULT_CANCELED and no pick.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void deviceFixOffersNearestLocation() throws Exception {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		LocationSelection picker = openFromMainMenu(menu);
		// With no location stored yet, the fix makes the picker offer the nearest supported
		// location in an alert.
		shadowOf((LocationManager) picker.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(44.38, -68.21));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("Cedarport is your closest supported location"));
		// Accepting the offer returns 101 with the location as the LocationSelected extra, the
		// same result as a list pick.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(101, shadowOf(picker).getResultCode());
		LocationSelectionDataItem chosen = (LocationSelectionDataItem) shadowOf(picker).getResultIntent().getSerializableExtra("LocationSelected");
		assertEquals("CEDARPORT", chosen.getLocation().getLocation());
	}

	@Test
	public void serverErrorShowsClockAndMessage() throws Exception {
		// The status is set before the menu starts, so the picker's first request already meets
		// maintenance.
		BackendServer.setStatus(2, "maintenance", 30);
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
		LocationSelection picker = Robolectric.buildActivity(LocationSelection.class, started.intent).setup().get();
		// The error views are looked up by the numeric ids 3 and 4. The message carries the reason
		// and the 30-minute downtime set above.
		View clock = picker.getWindow().getDecorView().findViewById(3);
		waitFor(() -> clock.getVisibility() == View.VISIBLE);
		// No visible spinner may remain once the error shows.
		assertFalse(first(picker, ProgressBar.class).isShown());
		TextView message = picker.getWindow().getDecorView().findViewById(4);
		assertEquals("Sorry, GetMe2 Anywhere is currently unavailable due to maintenance. Estimated downtime is 30 minutes. Please try again later.", message.getText().toString());
	}
}
