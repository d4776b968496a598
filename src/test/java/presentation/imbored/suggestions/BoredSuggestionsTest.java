/*
 * Drives the things-to-do screen that the main menu opens, and its suggestion dialog, against a
 * BackendServer that is started once per class and reset before each test. The helpers reach the
 * screen as a user would: a menu tap, then a simulated location fix. They read results back by
 * walking the view tree: texts collects shown labels, views collects views of a type, and rows
 * renders each list item through the adapter. The suggestion tests open the dialog through the
 * same on-screen button and fill its inputs in order. They then check both the alerts the app
 * shows and what the server recorded.
 */
package presentation.imbored.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static presentation.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import SolbeDex.source.R;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import presentation.SplashScreen;
import presentation.home.Home;
import source.servlets.AllThingsToDo;
import standin.BackendServer;

/** I'm bored from the main menu: things to do near the first fix, and the suggestion dialog. */
@RunWith(RobolectricTestRunner.class)
public class BoredSuggestionsTest {

	/** A fix by Grove Street Market, Pinehaven (stubs/server/network.json). */
	public static final double LAT = 44.041, LON = -123.0774;

	@BeforeClass
	public static void startStandIn() {
		BackendServer.ensureStarted();
	}

	/**
	 * Clearing the server before every test keeps checks such as suggestions().isEmpty() and
	 * size() == 1 independent of test order.
	 */
	@Before
	public void resetStandIn() {
		BackendServer.reset();
	}

	/** Taps I'm bored on the main menu and starts the screen it asks for. */
	public static ActivityController<BoredSuggestions> openFromMainMenu() {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.imBoredRL).performClick();
		// The menu click only records the start request, so the screen is built from the very
		// Intent the menu produced, extras included.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(BoredSuggestions.class.getName(), started.getComponent().getClassName());
		// The menu also asks for the location picker when none is stored; that screen is not needed here.
		shadowOf(menu).clearNextStartedActivities();
		// setup() runs create, start and resume, so the screen is already waiting for a location
		// when this returns.
		return Robolectric.buildActivity(BoredSuggestions.class, started).setup();
	}

	/** Opens the screen and gives it a network fix; waits until loading has ended. */
	public static BoredSuggestions openWithFix(double latitude, double longitude) throws InterruptedException {
		BoredSuggestions screen = openFromMainMenu().get();
		// This is checked before any fix is given, which shows that the screen starts in its
		// waiting state.
		assertTrue(texts(screen.getWindow().getDecorView()).contains("Waiting for location..."));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The fix goes to the screen's location listener, and the fetch it triggers runs on a
		// background task, so results must be awaited rather than read at once.
		shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(location);
		// The suggestion button's label marks the end of loading because both the success and the
		// error paths leave it on screen.
		waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Make a Suggestion"));
		return screen;
	}

	/** Idles the main looper until the condition holds, at most 10 s (AsyncTask bodies run on other threads). */

	/** Texts of the shown text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// A hidden view ends the walk for its whole subtree, so text inside a GONE list is never
		// collected.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// EditText is left out so that typed input never mixes with labels.
		if (view instanceof TextView && !(view instanceof EditText))
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** The views of a type under a view, in layout order. */
	public static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Unlike texts, this does not check visibility, so hidden views are returned too; the
		// error test relies on this to find a GONE list.
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** Title, description, distance and whether the image shows, of each row of the list. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position instead
			// of recycling one.
			View row = list.getAdapter().getView(i, null, list);
			// Each entry reads like "[title, description, distance]", with " image" appended only
			// when the row's small image is visible.
			rows.add(texts(row) + (row.findViewById(R.id.smallImage).getVisibility() == View.VISIBLE ? " image" : ""));
		}
		return rows;
	}

	@Test
	public void listsTheThingsToDoNearTheFirstFixNearestFirst() throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		// The screen holds a single ListView, so index 0 is it.
		ListView list = views(screen.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The Cedarport lighthouse is over 50 km away, so the stand-in leaves it out.
		assertEquals(List.of(
				"[Grove Street Market, Farmers' market with food stalls by the tram terminus., Approx 0.05 km away]",
				"[University Observatory, Public telescope nights on clear Fridays., Approx 1.13 km away] image",
				"[Pinehaven Museum of Art, Regional painting and a sculpture courtyard., Approx 1.32 km away]",
				"[Riverside Park Rose Garden, Four hundred rose varieties along the river path., Approx 2.33 km away]"),
				rows(list));
	}

	@Test
	public void anErrorShowsItsMessageAndKeepsTheSuggestionButton() throws Exception {
		// A fix at 0, 0 has nothing within 50 km, so the server's error text is expected.
		// openWithFix has already waited for the suggestion button, which shows that the button
		// survives the error.
		BoredSuggestions screen = openWithFix(0, 0);
		List<String> shown = texts(screen.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("No things to do found within 50 km."));
		// The list is hidden rather than removed, which is why views, which ignores visibility,
		// still finds it.
		assertEquals(View.GONE, views(screen.getWindow().getDecorView(), ListView.class).get(0).getVisibility());
	}

	@Test
	public void theCachedListIsSortedByDistanceAndLongDescriptionsAreCut() throws Exception {
		ActivityController<BoredSuggestions> controller = openFromMainMenu();
		BoredSuggestions screen = controller.get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LON);
		shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(location);
		waitFor(() -> texts(screen.getWindow().getDecorView()).contains("Make a Suggestion"));
		// A result kept from before, far first, is sorted again on resume without a new fetch.
		String d200 = String.join("", Collections.nCopies(20, "0123456789"));
		// Twenty copies of ten digits give exactly 200 characters; d201 is one character longer,
		// so d201 sits just past the cut-off and d200 sits exactly on it.
		String d201 = d200 + "X";
		String json = "{thingsToDo:[{title:'Far',description:'" + d201 + "',latitude:44.1,longitude:-123.0774},"
				+ "{title:'Near',description:'" + d200 + "',latitude:44.041,longitude:-123.0775},"
				+ "{title:'Middle',description:'short',latitude:44.05,longitude:-123.0774}]}";
		// The field is replaced by name, so renaming allThingsToDo in the screen breaks this test
		// at run time, not at compile time.
		ReflectionHelpers.setField(screen, "allThingsToDo", new Gson().fromJson(json, AllThingsToDo.class));
		controller.pause().resume();
		ListView list = views(screen.getWindow().getDecorView(), ListView.class).get(0);
		// Waiting for exactly three rows tells the injected list apart from the four items fetched
		// for the fix.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Distances from LAT/LON: Near differs by 0.0001° of longitude, about 0.008 km, shown as
		// 0.01. Middle is 0.009° north, about 1.00 km, and Far is 0.059° north, about 6.56 km.
		// Far's 201-character description becomes its first 197 characters plus "...", 200 in all,
		// while Near's 200 characters stay whole.
		assertEquals(List.of("[Near, " + d200 + ", Approx 0.01 km away]",
				"[Middle, short, Approx 1.00 km away]",
				"[Far, " + d200.substring(0, 197) + "..., Approx 6.56 km away]"), rows(list));
	}

	@Test
	public void backOpensHomeOnlyWhenThisIsTheOnlyActivity() throws Exception {
		BoredSuggestions screen = openFromMainMenu().get();
		// The reported task holds two activities, so a back press must finish without starting
		// anything.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(screen, BoredSuggestions.class);
		task.numActivities = 2;
		shadowOf(screen.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		screen.onBackPressed();
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen = openFromMainMenu().get();
		// With the task down to one activity, back must start Home and finish the screen.
		task.numActivities = 1;
		screen.onBackPressed();
		assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	// Suggestion dialog

	/** Opens the dialog from the screen's button and fills suggestion, location, email and comments. */
	private static AlertDialog suggest(BoredSuggestions screen, String... fields) {
		// The button is found by its label among all TextViews, and the first match is clicked.
		List<View> buttons = new ArrayList<>();
		for (TextView view : views(screen.getWindow().getDecorView(), TextView.class))
			if ("Make a Suggestion".contentEquals(view.getText()))
				buttons.add(view);
		buttons.get(0).performClick();
		// A failed check opens a further alert, so callers read messages from the latest alert,
		// while this returns the form dialog the click opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> inputs = views(dialog.getWindow().getDecorView(), EditText.class);
		// Inputs are filled in layout order (suggestion, location, email, comments), and inputs
		// beyond the given fields are left as they are.
		for (int i = 0; i < fields.length; i++)
			inputs.get(i).setText(fields[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so a validation alert, if any, exists before the
		// caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String latestMessage() {
		// After a failed check this is the validation alert, not the form.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aSuggestionIsPostedAndThanked() throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		AlertDialog dialog = suggest(screen, "Sunset kayaking", "Harbour Wharf", "me@kayak.example", "Bring a towel");
		// The post runs off the main thread and the form closes only on success, so its closing
		// marks the server's answer.
		waitFor(() -> !dialog.isShowing());
		assertEquals("Suggestion sent, thank you!", ShadowToast.getTextOfLatestToast());
		// The email travels under the key contactAddress, while the other three keys match the
		// field names.
		JsonObject posted = BackendServer.suggestions().get(0);
		assertEquals("Sunset kayaking", posted.get("suggestion").getAsString());
		assertEquals("Harbour Wharf", posted.get("location").getAsString());
		assertEquals("me@kayak.example", posted.get("contactAddress").getAsString());
		assertEquals("Bring a towel", posted.get("comments").getAsString());
	}

	@Test
	public void suggestionAndLocationAreRequiredAndAnEmailMustBeValid() throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		// Each failed check leaves the form open and posts nothing, as the checks after the third
		// attempt confirm.
		AlertDialog dialog = suggest(screen, "", "Harbour Wharf");
		assertEquals("Please enter a suggestion.", latestMessage());
		suggest(screen, "Sunset kayaking", "");
		assertEquals("Please enter where this suggestion can be found.", latestMessage());
		suggest(screen, "Sunset kayaking", "Harbour Wharf", "me@kayak");
		assertEquals("Please enter a valid email address.", latestMessage());
		assertTrue(dialog.isShowing());
		assertTrue(BackendServer.suggestions().isEmpty());
		// Email and comments are optional.
		AlertDialog sent = suggest(screen, "Sunset kayaking", "Harbour Wharf", "", "");
		waitFor(() -> !sent.isShowing());
		// Exactly one stored entry shows that the three rejected attempts sent nothing.
		assertEquals(1, BackendServer.suggestions().size());
	}

	@Test
	public void aRefusedSuggestionKeepsTheForm() throws Exception {
		BoredSuggestions screen = openWithFix(LAT, LON);
		// Blanks pass the app's check; the stand-in refuses them.
		AlertDialog dialog = suggest(screen, "   ", "Harbour Wharf");
		// The refusal arrives asynchronously, and a new latest alert is the sign that it has been
		// shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals("Please enter a suggestion.", latestMessage());
		assertTrue(dialog.isShowing());
		// The form stays open with its send button enabled and the typed location kept, so the
		// user can correct the entry and resend.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Where is it? (street, city, etc):"));
		assertEquals("Harbour Wharf", views(dialog.getWindow().getDecorView(), EditText.class).get(1).getText().toString());
		assertTrue(BackendServer.suggestions().isEmpty());
	}
}
