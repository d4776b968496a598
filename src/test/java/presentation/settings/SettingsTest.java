package presentation.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import presentation.SplashScreen;
import presentation.plannedtrip.PlannedTripTabWidget;
import presentation.plannedtrip.RealTabs;
import presentation.plannedtrip.timedetails.TimeDetails;
import presentation.plannedtrip.timeselection.TimeSelection;

import SolbeDex.source.R;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static presentation.Screens.waitFor;
import static presentation.Screens.findList;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Manager.class })
public class SettingsTest {

	// Runs once before any test, so the quick trip request below has a server to reach.
	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Test
	public void valuesChosenInSettingsAreReadByThePlannedTrip() throws Exception {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.settingsRL).performClick();
		// Built from the intent the menu queued when the settings row was clicked; next skips and
		// drops any other intent queued before it.
		Settings settings = Robolectric.buildActivity(Settings.class, next(menu, Settings.class)).setup().get();
		// Rows: news notifications, time format, distance units, realtime data, gestures, back button
		ListView prefs = settings.getListView();
		// Rows 1 and 2 are list settings that open a choice dialog, so they go through choose
		// rather than a plain click.
		choose(prefs, 1, "12-hour");
		choose(prefs, 2, "Imperial (miles)");
		// Rows 3 to 5 flip with one click each; the assertions below expect realtime and gestures
		// off, and back moving between tabs, after these flips.
		prefs.performItemClick(null, 3, 3);
		prefs.performItemClick(null, 4, 4);
		prefs.performItemClick(null, 5, 5);
		settings.finish();

		// A quick trip from the main menu
		menu.onBackPressed();
		menu.findViewById(R.id.quickTripRL).performClick();
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		List<AutoCompleteTextView> inputs = new ArrayList<>();
		// Gathers the dialog's text inputs in depth-first layout order, so indexes 0 and 1 are the
		// first and second fields as laid out.
		collect(address.getWindow().getDecorView(), inputs);
		inputs.get(0).setText("215 4th Street");
		inputs.get(1).setText("Pinehaven University");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, so the planned trip activity has been
		// requested before next looks for its intent.
		shadowOf(Looper.getMainLooper()).idle();
		PlannedTripTabWidget tabs = Robolectric.buildActivity(PlannedTripTabWidget.class, next(menu, PlannedTripTabWidget.class)).setup().get();
		TimeSelection times = (TimeSelection) tabs.getCurrentActivity();
		// The itinerary fills in only after the request returns, so the test polls until it has at
		// least one entry before reading the list.
		waitFor(() -> times.getPlannedTrip().getItinerary().length > 0);

		ListView timesList = findList(times.getWindow().getDecorView());
		// Builds row 0 straight from the adapter, so the check does not depend on the list having
		// been laid out.
		View row = timesList.getAdapter().getView(0, null, timesList);
		String departs = ((TextView) row.findViewById(R.id.departureTime)).getText().toString();
		// Matches a 12-hour time such as 8:14 AM followed by anything; a 24-hour value such as
		// 08:14 fails.
		assertTrue(departs, departs.matches("(1[0-2]|[1-9]):[0-5]\\d [AP]M.*"));
		String distance = ((TextView) row.findViewById(R.id.distance)).getText().toString();
		// Expects miles with two decimals in both totals, for example 3.25 mi (0.40 mi walk).
		assertTrue(distance, distance.matches("\\d+\\.\\d\\d mi \\(\\d+\\.\\d\\d mi walk\\)"));
		// Realtime off: the request says so and the planned trip has no realtime
		assertFalse(times.getPlannedTrip().isRealtimeSupported());

		// Clicking the first time switches the tab host to the time details activity.
		timesList.performItemClick(timesList.getChildAt(0), 0, 0);
		assertTrue(tabs.getCurrentActivity() instanceof TimeDetails);
		// Gestures off: a swipe stays on the details
		tabs.onSwipe(4);
		assertEquals(PlannedTripTabWidget.TIME_DETAILS_INDEX, tabs.getCurrentTab());
		// Back button moves between tabs: back returns to the times
		tabs.getCurrentActivity().onBackPressed();
		assertEquals(PlannedTripTabWidget.TIME_SELECTION_INDEX, tabs.getCurrentTab());
	}

	/** Opens the list setting in row i and picks the entry with that label. */
	private static void choose(ListView prefs, int i, String label) {
		// Opening the row shows the setting's choice dialog, which is then the latest alert
		// dialog. Every entry whose label equals the argument is clicked; with no match nothing is
		// picked, but the dialog is still dismissed.
		prefs.performItemClick(null, i, i);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = dialog.getListView();
		for (int e = 0; e < entries.getCount(); e++)
			if (label.equals(entries.getItemAtPosition(e).toString()))
				entries.performItemClick(entries.getAdapter().getView(e, null, entries), e, e);
		// The setting then dismisses its dialog from a runnable posted to the dialog's decor view,
		// which the host never attaches; dismiss it as that runnable does. The choice is saved when
		// the dismissed dialog reports back.
		dialog.dismiss();
		// Idling the main looper lets the dismissed dialog report back now, before the next row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Depth-first walk that adds every AutoCompleteTextView in order of appearance, including ones
	// nested deep inside other groups.
	private static void collect(View v, List<AutoCompleteTextView> out) {
		if (v instanceof AutoCompleteTextView)
			out.add((AutoCompleteTextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	// Takes started intents off the activity's queue until one names the wanted class; the intents
	// it skips are consumed. The wanted intent must already be queued, because
	// getNextStartedActivity returns null once the queue is empty.
	private static Intent next(Activity from, Class<?> wanted) {
		Intent started;
		do {
			started = shadowOf(from).getNextStartedActivity();
		} while (!wanted.getName().equals(started.getComponent().getClassName()));
		return started;
	}

}
