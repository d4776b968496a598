/*
 * Shared test steps for the static timetable screens: seeding the stored location, walking from
 * the main menu through routes, departure stops, arrival stops and times, and reading or tapping
 * what each screen shows. Each open method builds on the one before it and starts from a fresh
 * main menu. follow turns the intent a screen queued into the next activity, and waitFor then
 * polls until that screen shows its list or its no-times clock. View lookups walk the decor view
 * depth-first, so "first" means first in layout order. Rows are read as the adapter builds them,
 * with their visible texts joined by " | ". The map helpers project coordinates to pixels and send
 * touch events.
 */
package presentation.statictimetable;

import SolbeDex.source.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import presentation.SplashScreen;
import presentation.statictimetable.fromstop.FromStopView;
import presentation.statictimetable.routes.RoutesView;
import presentation.statictimetable.statictimes.StaticTimesView;
import presentation.statictimetable.tostop.ToStopView;
import source.db.location.Location;
import source.db.location.LocationFactory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static presentation.Screens.waitFor;

/** Test steps shared by the timetable screens: the stored location, the main menu, waiting and finding views. */
public final class TimetableFlow {
	/**
	 * Location code the tests store and look timetable rows up by.
	 */
	public static final String PINEHAVEN = "PINEHAVEN";

	private TimetableFlow() {}

	/** Stores the chosen location as the main menu's location picker does. */
	public static void storeLocation(String code, String city, double lat, double lon) {
		// Builds the table, removes the stored location and inserts this one with id 1, so each
		// call leaves the new location in place of an earlier one.
		LocationFactory fac = new LocationFactory(RuntimeEnvironment.getApplication());
		fac.buildTable();
		fac.deleteLocation();
		fac.insert(new Location(1, code, city, "Oregon", "United States", lat, lon));
	}

	public static SplashScreen mainMenu() {
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(SplashScreen.class).setup().get();
	}

	/** Main menu, Routes: the routes screen once its list or its message shows. */
	public static RoutesView openRoutes() {
		SplashScreen menu = mainMenu();
		menu.findViewById(R.id.routesRL).performClick();
		// follow fails the test unless the menu's last started intent is for RoutesView.
		RoutesView routes = follow(menu, RoutesView.class);
		waitFor(() -> loaded(routes));
		return routes;
	}

	/** Routes, then the route whose row holds the text: the departure stops once loaded. */
	public static FromStopView openFromStops(String route) {
		RoutesView routes = openRoutes();
		// Matching is by substring on the joined row text, so a route's long name alone finds its
		// row.
		tapRow(list(routes), route);
		FromStopView from = follow(routes, FromStopView.class);
		waitFor(() -> loaded(from));
		return from;
	}

	/** Routes, route, departure stop, arrival stop: the times once loaded. */
	public static StaticTimesView openTimes(String route, String fromStop, String toStop) {
		FromStopView from = openFromStops(route);
		tapRow(list(from), fromStop);
		ToStopView to = follow(from, ToStopView.class);
		tapRow(list(to), toStop);
		// The arrival stop tap queues the times screen; times then polls until that screen has
		// loaded.
		return times(follow(to, StaticTimesView.class));
	}

	/** Waits until the times screen shows its list or its message. */
	public static StaticTimesView times(StaticTimesView times) {
		waitFor(() -> loaded(times));
		return times;
	}

	/**
	 * Taps the map where the marker of the point is drawn (its bottom centre lies on the point),
	 * as a finger would.
	 */
	public static void tapMarker(MapView map, double lat, double lon) {
		// GeoPoint takes micro-degrees, so a latitude of 44.059 becomes 44059000 after rounding;
		// toPixels with a null argument allocates a new Point.
		Point at = map.getProjection().toPixels(new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6)), null);
		// Five pixels above the point lands inside the marker image rather than on its bottom
		// edge; the same start and end points make this a tap.
		touch(map, at.x, at.y - 5, at.x, at.y - 5);
	}

	/** A finger put down at one pixel, moved to another and lifted there (a tap when they are the same). */
	public static void touch(MapView map, float fromX, float fromY, float toX, float toY) {
		// All three events share the down time t, with event times 50 and 100 ms later, so the map
		// sees one gesture lasting 100 ms; a different end point turns it into a drag.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Draws the map with its overlays, as the screen would. */
	public static void draw(MapView map) {
		// Bitmap.createBitmap rejects a zero width or height, so a map that has not been laid out
		// yet is drawn into a 1 by 1 bitmap instead.
		map.draw(new Canvas(Bitmap.createBitmap(Math.max(map.getWidth(), 1), Math.max(map.getHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	/** Starts the activity the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once; shadowIntent only peeks.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		if (!next.getComponent().getClassName().equals(expected.getName()))
			fail("started " + next.getComponent().getClassName());
		// Builds and sets up the expected activity with that intent, so it sees the extras the
		// screen put in it.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The intent the activity started last, left for follow to start. */
	public static Intent shadowIntent(Activity from) {
		// Peeking leaves the intent queued, so a test can read its extras and then call follow on
		// the same intent.
		Intent next = shadowOf(from).peekNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		return next;
	}

	/**
	 * Every view of the type under root, root included, in depth-first pre-order.
	 */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	public static <T extends View> T first(Activity a, Class<T> type) {
		return first(a.getWindow().getDecorView(), type);
	}

	public static <T extends View> T first(View root, Class<T> type) {
		List<T> found = all(root, type);
		// Passing null when nothing was found fails with the type's simple name as the message;
		// otherwise element 0 is the first match in layout order.
		assertNotNull(type.getSimpleName(), found.isEmpty() ? null : found.get(0));
		return found.get(0);
	}

	/** The view whose text is exactly this. */
	public static TextView text(Activity a, String text) {
		// contentEquals needs the whole text to match, unlike shows, which accepts a substring but
		// also requires the view to be shown.
		for (TextView t : all(a.getWindow().getDecorView(), TextView.class))
			if (text.contentEquals(t.getText()))
				return t;
		throw new AssertionError("no view with text " + text);
	}

	/** Whether the screen shows its list or the clock that stands for "nothing found". */
	public static boolean loaded(Activity a) {
		// Either state counts as loaded, and with neither visible waitFor keeps polling. list
		// asserts that a ListView exists, so a screen without one fails here.
		return list(a).isShown() || clockShown(a);
	}

	public static boolean clockShown(Activity a) {
		// Recognises the clock by the resource id the shadow records for the drawable, because a
		// Drawable carries no id of its own.
		for (ImageView i : all(a.getWindow().getDecorView(), ImageView.class))
			if (i.isShown() && i.getDrawable() != null && shadowOf(i.getDrawable()).getCreatedFromResId() == R.drawable.notimesclock)
				return true;
		return false;
	}

	/** Whether a view with this text is shown (it and its parents visible). */
	public static boolean shows(Activity a, String text) {
		for (TextView t : all(a.getWindow().getDecorView(), TextView.class))
			if (t.getText().toString().contains(text) && t.isShown())
				return true;
		return false;
	}

	public static ListView list(Activity a) {
		return first(a, ListView.class);
	}

	/** The texts of a list row, as the adapter draws it. */
	public static String row(ListView list, int position) {
		// A fresh row view from the adapter, independent of scrolling and layout. Only visible,
		// non-empty texts are kept, so hidden labels do not shift the joined string; a stop row
		// gives, for example, "2nd Street | 2nd Street and Douglas Avenue".
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (TextView t : all(row, TextView.class))
			if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0)
				sb.append(sb.length() > 0 ? " | " : "").append(t.getText());
		return sb.toString();
	}

	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Counts the adapter's items, not the list's children, so rows off screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(row(list, i));
		return rows;
	}

	/** Taps the first row whose text contains the given text. */
	public static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(text)) {
				// The clicked view is built fresh from the adapter, which is enough for item click
				// listeners that go by position.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		// Reached only when no row matched; the message lists every row so the failure shows what
		// was there.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}
}
