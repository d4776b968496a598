package presentation.imbored.suggestiondetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static presentation.imbored.suggestions.BoredSuggestionsTest.LAT;
import static presentation.imbored.suggestions.BoredSuggestionsTest.LON;
import static presentation.imbored.suggestions.BoredSuggestionsTest.openWithFix;
import static presentation.imbored.suggestions.BoredSuggestionsTest.texts;
import static presentation.imbored.suggestions.BoredSuggestionsTest.views;
import static presentation.Screens.waitFor;

import SolbeDex.source.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import presentation.imbored.suggestions.BoredSuggestions;
import presentation.plannedtrip.PlannedTrip;
import presentation.plannedtrip.PlannedTripTabWidget;
import standin.BackendServer;

/** A thing to do tapped in I'm bored: its details, trips there and comments. */
@RunWith(RobolectricTestRunner.class)
public class BoredSuggestionDetailsTest {

	@BeforeClass
	public static void startStandIn() {
		BackendServer.ensureStarted();
	}

	@Before
	public void resetStandIn() {
		BackendServer.reset();
	}

	/** From the main menu with a fix by Grove Street Market, the row with the title tapped. */
	private static BoredSuggestionDetails openDetails(String title) throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		// Clicks the first row of the first ListView whose text contains the title, which starts
		// the details activity.
		shadowOf(views(screen.getWindow().getDecorView(), ListView.class).get(0)).clickFirstItemContainingText(title);
		Intent started = shadowOf(screen).getNextStartedActivity();
		// Builds the details screen from that exact intent, so its extras are what the list sent.
		return Robolectric.buildActivity(BoredSuggestionDetails.class, started).setup().get();
	}

	private static void waitForTrips(BoredSuggestionDetails details) throws Exception {
		// The progress bar is hidden once the trip search has finished, with or without trips.
		waitFor(() -> details.findViewById(R.id.gettingThereProgressBar).getVisibility() == View.GONE);
	}

	@Test
	public void showsTheDetailsAndTheTripsThere() throws Exception {
		BoredSuggestionDetails details = openDetails("University Observatory");
		waitForTrips(details);
		List<String> shown = texts(details.getWindow().getDecorView());
		// The first nine texts are the item's fields in screen order, ending with the Make a
		// Comment and Getting there headings.
		assertEquals(List.of("University Observatory", "Public telescope nights on clear Fridays.", "Price: $5",
				"Opening hours: Fri 20:00-23:00", "Address: Grove Avenue, Pinehaven", "Contact: (541) 555-0199",
				"Cancelled when cloudy.", "Make a Comment", "Getting there"), shown.subList(0, 9));
		// The last three texts are the comments heading and the one existing comment.
		assertEquals(List.of("Comments", "2 February 2024", "Saw Saturn's rings!"), shown.subList(shown.size() - 3, shown.size()));
		assertEquals(View.VISIBLE, details.findViewById(R.id.smallImage).getVisibility());
		List<TripSuggestionTableRow> trips = views(details.findViewById(R.id.tripsTable), TripSuggestionTableRow.class);
		// Each trip row's second text names the start and arrival times and a whole number of
		// minutes.
		assertTrue(texts(trips.get(0)).get(1), texts(trips.get(0)).get(1).matches(
				"Leave your location at .* and arrive at the University Observatory at .*\\. \\d+ minute trip\\. Tap for info\\."));
		// The text column may shrink, so a long trip text wraps and its end (arrival, trip length) shows.
		assertTrue(((TableLayout) details.findViewById(R.id.tripsTable)).isColumnShrinkable(0));

		// Tapping the second row opens that trip with index 1 selected, and the itineraries of
		// every trip row are sent along.
		trips.get(1).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		assertEquals(PlannedTripTabWidget.class.getName(), started.getComponent().getClassName());
		PlannedTrip trip = (PlannedTrip) started.getSerializableExtra("BoredSelectionTrip");
		assertEquals(1, trip.getSelectedItinerary());
		assertEquals(trips.size(), trip.getItinerary().length);
		assertTrue(trip.getRequest().isBoredSuggestion());
		// The trip starts at the device fix and ends at the suggestion's latitude.
		assertEquals(LAT, trip.getRequest().getFromLat(), 0);
		assertEquals(44.0512, trip.getRequest().getToLat(), 0);
	}

	@Test
	public void noTripsShowTheNoTripsText() throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		// The status is set after the list has loaded but before the details open, so only the
		// trip search meets the maintenance status.
		BackendServer.setStatus(0, "maintenance", 30);
		shadowOf(views(screen.getWindow().getDecorView(), ListView.class).get(0)).clickFirstItemContainingText("University Observatory");
		BoredSuggestionDetails details = Robolectric.buildActivity(BoredSuggestionDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitForTrips(details);
		assertTrue(texts(details.getWindow().getDecorView())
				.contains("Unable to find any trips to the University Observatory. Please try again later."));
		// Without trips, the table is hidden and the no-trips text stands alone.
		assertEquals(View.GONE, details.findViewById(R.id.tripsTable).getVisibility());
	}

	// Make a Comment

	/** Taps Make a Comment, fills the dialog and taps Submit. */
	private static AlertDialog comment(BoredSuggestionDetails details, String text, float rating) {
		// Clicks the first item of the Make a Comment list, which opens the comment dialog.
		shadowOf((ListView) details.findViewById(R.id.makeACommentLV)).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		views(dialog.getWindow().getDecorView(), RatingBar.class).get(0).setRating(rating);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so work posted by the Submit handler runs before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void aCommentIsPostedAndShowsOnTheNextVisit() throws Exception {
		BoredSuggestionDetails details = openDetails("Grove Street Market");
		assertTrue(texts(details.getWindow().getDecorView()).contains("No comments yet."));
		// An accented letter and quotes check that the text survives encoding on the way to the
		// server and back.
		AlertDialog dialog = comment(details, "Caf\u00e9 \"best\" apples", 4);
		waitFor(() -> !dialog.isShowing());
		assertEquals("Comment sent, thank you!", ShadowToast.getTextOfLatestToast());
		JsonObject posted = BackendServer.comments().get(0);
		// The comment is posted with the suggestion's id as ttdRoid and the rating as a number.
		assertEquals("TTD3", posted.get("ttdRoid").getAsString());
		assertEquals("Caf\u00e9 \"best\" apples", posted.get("comment").getAsString());
		assertEquals(4.0, posted.get("rating").getAsDouble(), 0);

		// Reopening fetches the comments again, now including the posted one.
		List<String> shown = texts(openDetails("Grove Street Market").getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Caf\u00e9 \"best\" apples"));
		assertFalse(shown.contains("No comments yet."));
	}

	@Test
	public void anEmptyCommentIsRefusedAndAFailedSendKeepsTheForm() throws Exception {
		BoredSuggestionDetails details = openDetails("Grove Street Market");
		AlertDialog dialog = comment(details, "", 3);
		// An empty comment is refused with a message straight away, so no wait is needed.
		assertEquals("Please enter a comment.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Submit stays enabled so the user can correct the comment and retry.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		BackendServer.setStatus(0, "maintenance", 30);
		AlertDialog form = comment(details, "Great apples", 3);
		// Waits until a newer dialog, the error, has replaced the form as the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != form);
		assertTrue(form.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("unavailable due to maintenance. Estimated downtime is 30 minutes. Please try again later."));
		// The failed send leaves the form open with its text, and nothing reached the stored
		// comments.
		assertTrue(form.isShowing());
		assertEquals("Great apples", views(form.getWindow().getDecorView(), EditText.class).get(0).getText().toString());
		assertTrue(BackendServer.comments().isEmpty());
	}
}
