/*
 * Checks the times screen between two stops of route 2: the rows it lists, moving the start time
 * with the Set Date dialog, a row's alert, the favourite button, and opening times from favourites
 * on the main menu. Rows are read as joined texts, so the constants hold the route and stop parts
 * that matching rows contain. Dialog buttons are pressed and the main looper idled, so each
 * dialog's posted work finishes before the next step.
 */
package presentation.statictimetable.statictimes;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import presentation.FavouriteTableRow;
import presentation.SplashScreen;
import source.db.favouritetrip.FavouriteTrip;
import source.db.favouritetrip.FavouriteTripFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static presentation.statictimetable.TimetableFlow.*;

@RunWith(RobolectricTestRunner.class)
public class StaticTimesViewTest {
	/**
	 * Start of a row's joined text: short name, alert label, long name, then the departure time.
	 */
	private static final String ROUTE_2 = "2 | Alert | Northgate - Hospital | ";
	private static final String STOPS = "5th Street | 5th Street and Douglas Avenue";

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	/**
	 * Clicks the button and then runs the work posted to the main looper, so the dialog's listener
	 * has finished before the next step.
	 */
	private static void press(DialogInterface dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void timesForStopsSetDateAlertAndTrialFavourite() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		StaticTimesView times = openTimes("Northgate - Hospital", "5th Street", "Pinehaven Hospital");
		List<String> rows = rows(list(times));
		// Twenty rows for this stop pair; the first ends with the arrival stop and the trip
		// length.
		assertEquals(20, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(STOPS + " | ") && rows.get(0).endsWith("| Pinehaven Hospital | 1st Street and Douglas Avenue | 8 min trip"));

		// Set Date: Monday 1 March 2027 at 08:00; the 07:50 run leaves 5th Street at 07:54, so 08:10's is first.
		text(times, "Set Date").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking this view opens a TimePickerDialog, which is then the latest dialog.
		dialog.findViewById(2).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 0);
		press(time, DialogInterface.BUTTON_POSITIVE);
		// The button shows the chosen time in 24-hour form.
		assertEquals("08:00", ((android.widget.Button) dialog.findViewById(2)).getText().toString());
		dialog.findViewById(4).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 2 is the third month.
		date.updateDate(2027, 2, 1);
		press(date, DialogInterface.BUTTON_POSITIVE);
		// The Set Date dialog's own positive button applies the time and date; times then waits
		// for the reloaded list.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		times(times);
		String first = row(list(times), 0);
		// Leaves at 08:14 and arrives at 08:22, the same 8 minutes as the first row above.
		assertTrue(first, first.contains(ROUTE_2 + "08:14 (Mon) | " + STOPS + " | 08:22 (Mon) | Pinehaven Hospital"));
		// The next run leaves 20 minutes later.
		assertTrue(row(list(times), 1).contains(ROUTE_2 + "08:34 (Mon)"));

		// Each row the adapter builds has its own alert button; clicking it shows that route's
		// alert text.
		list(times).getAdapter().getView(0, null, list(times)).findViewById(R.id.alertButton).performClick();
		assertEquals("5th Street stop moved 50 m north during roadworks.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		text(times, "Save as Favourite Route").performClick();
		assertEquals("Trial Version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The trial dialog appears instead of a save, so no favourite is stored.
		assertEquals(0, new FavouriteTripFactory(times).retrieveAllFavourites().length);
	}

	@Test
	public void favouriteRoutesOpenTheirTimesFromTheMainMenu() {
		storeLocation(PINEHAVEN, "Pinehaven", 44.05, -123.09);
		FavouriteTripFactory fac = new FavouriteTripFactory(RuntimeEnvironment.getApplication());
		fac.buildTable();
		// A two-stop favourite of type route, with both coordinates and both stops.
		fac.insert(new FavouriteTrip(44.053, -123.09, 44.041, -123.09, "5th Street", "Pinehaven Hospital", "To hospital", PINEHAVEN,
				"route", "PTA", "PH203", "PTA", "PH206", "2", "PTA", "2", "Northgate - Hospital"));
		// A one-stop favourite that holds only the departure stop.
		fac.insert(new FavouriteTrip(44.053, -123.09, "5th Street", "Leaving", PINEHAVEN, "onestoproute", "PTA", "PH203", "2", "PTA", "2",
				"Northgate - Hospital"));
		SplashScreen menu = mainMenu();
		List<FavouriteTableRow> favourites = all(menu.findViewById(R.id.favouritesTable), FavouriteTableRow.class);
		assertEquals(2, favourites.size());

		// The order of the menu's favourites is not relied on; the route favourite is moved to
		// index 0.
		if (!"route".equals(favourites.get(0).getFavouriteTrip().getFavouriteType()))
			favourites.add(favourites.remove(0));
		favourites.get(0).performClick();
		// follow consumes the menu's intent, so the second click below queues a new one to follow.
		StaticTimesView times = times(follow(menu, StaticTimesView.class));
		String first = row(list(times), 0);
		assertTrue(first, first.contains("| 5th Street | ") && first.endsWith("| Pinehaven Hospital | 1st Street and Douglas Avenue | 8 min trip"));

		favourites.get(1).performClick();
		ListView departures = list(times(follow(menu, StaticTimesView.class)));
		assertEquals(20, departures.getAdapter().getCount());
		first = row(departures, 0);
		// Departures only: both directions leave 5th Street, and no arrival is shown.
		assertFalse(first, first.contains("trip") || first.contains("Pinehaven Hospital"));
	}
}
