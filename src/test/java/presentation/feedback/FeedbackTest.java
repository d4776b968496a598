/*
 * Drives the Feedback screen against the local BackendServer and checks what the server received.
 * Each test fills the comment and email fields through send, clicks the send button, then reads
 * the resulting AlertDialog. Sends that reach the server finish asynchronously, so
 * waitForDialogTitle polls until the progress dialog has been replaced. BackendServer is started
 * once per class and its stored feedback is cleared before every test, so counts always start at
 * zero. The tests cover the route from the main menu, the screen's own field checks, a refusal
 * from the server and a configuration change during a send.
 */
package presentation.feedback;

import android.app.ProgressDialog;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import presentation.SplashScreen;

import SolbeDex.source.R;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static presentation.Screens.waitFor;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Before
	public void forgetFeedback() {
		BackendServer.reset();
	}

	@Test
	public void feedbackFromMainMenuIsPostedAndThanked() {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.feedbackRL).performClick();
		Intent started;
		// The menu clicks may start other activities first, so queued intents are drained until
		// the one for Feedback comes up.
		do {
			started = shadowOf(menu).getNextStartedActivity();
		} while (!Feedback.class.getName().equals(started.getComponent().getClassName()));
		Feedback feedback = Robolectric.buildActivity(Feedback.class, started).setup().get();

		((Spinner) feedback.findViewById(R.id.feedbackTypeSpinner)).setSelection(3);
		// Spinner position 3, set just above, is posted as type TIMETABLE, as the checks below
		// show.
		send(feedback, "Route 2 leaves at 7:10, not 7:05", "rider@example.com");
		assertEquals("Feedback Sent!", waitForDialogTitle());

		List<JsonObject> kept = BackendServer.feedback();
		assertEquals(1, kept.size());
		assertEquals("TIMETABLE", kept.get(0).get("type").getAsString());
		assertEquals("Route 2 leaves at 7:10, not 7:05", kept.get(0).get("comment").getAsString());
		assertEquals("rider@example.com", kept.get(0).get("email").getAsString());
	}

	@Test
	public void eachMissingOrInvalidFieldShowsItsDialogAndSendsNothing() {
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		send(feedback, "", "rider@example.com");
		// The field checks answer at once with a dialog, so no wait is needed, and each send
		// replaces the latest dialog.
		assertEquals("Comment Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		send(feedback, "Great app", "");
		assertEquals("Email Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// An address with no domain suffix counts as invalid rather than missing.
		send(feedback, "Great app", "rider@example");
		assertEquals("Invalid Email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(BackendServer.feedback().isEmpty());
	}

	@Test
	public void serverRefusalShowsItsError() {
		// A comment of spaces passes the screen's check; the server refuses it
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		send(feedback, "   ", "rider@example.com");
		assertEquals("Error", waitForDialogTitle());
		assertEquals("Please enter a comment.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void turningTheDeviceWhileSendingStillThanksOnTheShownScreen() {
		ActivityController<Feedback> controller = Robolectric.buildActivity(Feedback.class).setup();
		send(controller.get(), "Great app", "rider@example.com");
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After configurationChange, controller.get() returns the activity now shown, and the
		// result dialog must belong to it.
		controller.configurationChange(turned);
		assertEquals("Feedback Sent!", waitForDialogTitle());
		Context shownOn = ShadowAlertDialog.getLatestAlertDialog().getContext();
		// A dialog's context can be a wrapper, so base contexts are unwrapped until the Activity
		// itself is reached.
		while (!(shownOn instanceof Activity)) {
			shownOn = ((ContextWrapper) shownOn).getBaseContext();
		}
		assertSame(controller.get(), shownOn);
		assertEquals(1, BackendServer.feedback().size());
	}

	private static void send(Feedback feedback, String comment, String email) {
		((EditText) feedback.findViewById(R.id.commentText)).setText(comment);
		((EditText) feedback.findViewById(R.id.emailText)).setText(email);
		feedback.findViewById(R.id.sendFeedbackButton).performClick();
	}

	/** Waits until the progress dialog has given way to the result dialog and returns its title. */
	private static String waitForDialogTitle() {
		// ProgressDialog is itself an AlertDialog, so the latest AlertDialog may still be the
		// progress one. It must be excluded, and the result dialog must be showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
