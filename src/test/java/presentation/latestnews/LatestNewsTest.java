/*
 * Exercises the news screen and the news check that the main menu runs at start, against
 * BackendServer. One test walks from the menu to the list, opens an article and checks the
 * latest_news version that the screen stores in the system variables table. The others seed that
 * stored version, or switch notifications off in Settings, then start the menu to see whether a
 * notification is posted. startMenuAndWaitForNewsCheck orders each test after the menu's
 * background check. The maintenance test sets a server status and restores it itself.
 */
package presentation.latestnews;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import presentation.SplashScreen;
import presentation.settings.Settings;

import SolbeDex.source.R;

import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static presentation.Screens.waitFor;
import static presentation.Screens.findList;
import static presentation.statictimetable.TimetableFlow.first;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LatestNewsTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Test
	public void newsFromMainMenuListsArticlesOpensLinkAndStoresNewestVersion() {
		// The start-time check also stores the version; switched off, only the news screen does
		Context app = RuntimeEnvironment.getApplication();
		// With this preference false, the menu skips its own check, so a stored 3 afterwards can
		// only come from the news screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.NewsNotifications), false).commit();
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.latestNewsRL).performClick();
		// The menu first opened the location screen (no location stored yet)
		Intent started = shadowOf(menu).getNextStartedActivity();
		// Started intents are drained in order until the news one, which skips the location screen
		// the menu opened first.
		while (!LatestNews.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(menu).getNextStartedActivity();

		Activity news = Robolectric.buildActivity(LatestNews.class, started).setup().get();
		ListView list = findList(news.getWindow().getDecorView());
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 0);

		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("New weekend timetables", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("Routes 1 and 2 run more often on Saturdays from 1 May.", ((TextView) row.findViewById(R.id.description)).getText().toString());
		// The age is relative to the current time, so only its " ago" suffix is stable.
		assertTrue(((TextView) row.findViewById(R.id.age)).getText().toString().endsWith(" ago"));

		// The item listener starts a view intent for the article's link.
		list.performItemClick(row, 0, 0);
		Intent view = shadowOf(news).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/pinehaven/3", view.getDataString());
		assertEquals(3, new SystemVariablesFactory(news).retrieveSystemVariable("latest_news").getDescriptionAsInt());
	}

	@Test
	public void startNotifiesOnceForNewerVersionAndNotificationOpensNews() throws Exception {
		// A stored 2 is older than the server's 3, so the first start posts exactly one
		// notification and stores 3.
		storeNewsVersion(2);
		Activity menu = startMenuAndWaitForNewsCheck();
		NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(3, new SystemVariablesFactory(menu).retrieveSystemVariable("latest_news").getDescriptionAsInt());
		// Sending the notification's PendingIntent starts an activity through the application,
		// which is why the started activity is read from the application's shadow.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LatestNews.class.getName(), opened.getComponent().getClassName());

		// Same version as stored: the next start posts nothing more
		notifications.cancelAll();
		// The stored version now equals the server's, so this start posts nothing.
		startMenuAndWaitForNewsCheck();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void startWithNewsNotificationsOffInSettingsAsksNothing() throws Exception {
		// Clicking the first settings row turns news notifications off. The menu then neither
		// notifies nor creates the latest_news variable.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// First row: news notifications, on by default
		settings.getListView().performItemClick(null, 0, 0);
		settings.finish();
		Activity menu = startMenuAndWaitForNewsCheck();
		assertEquals(0, shadowOf((NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertFalse(new SystemVariablesFactory(menu).doesKeyExist("latest_news"));
	}

	// Rule: an unavailable service shows the clock and its message, and no spinner
	@Test
	public void unavailableServiceShowsClockAndMessage() {
		// The status is set with code 2, reason "maintenance" and 30 minutes. The finally block
		// restores availability because this class resets nothing between tests.
		BackendServer.setStatus(2, "maintenance", 30);
		try {
			Activity news = Robolectric.buildActivity(LatestNews.class).setup().get();
			View root = news.getWindow().getDecorView();
			// The error views are looked up by the numeric ids 3 and 4 rather than by R.id names.
			waitFor(() -> root.findViewById(3).isShown());
			assertTrue(((TextView) root.findViewById(4)).getText().toString().contains("currently unavailable due to maintenance"));
			assertFalse(first(news, ProgressBar.class).isShown());
		} finally {
			BackendServer.setAvailable();
		}
	}

	private static void storeNewsVersion(int version) {
		SystemVariablesFactory variables = new SystemVariablesFactory(RuntimeEnvironment.getApplication());
		// buildTable comes first so that the insert has a table on a fresh database.
		variables.buildTable();
		variables.addOrUpdateVariable(new SystemVariable("latest_news", Integer.toString(version)));
	}

	/** Starts the main menu; its news check runs on AsyncTask's serial executor, so a task queued after it ends after it. */
	private static Activity startMenuAndWaitForNewsCheck() throws InterruptedException {
		Activity menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The latch counts down only after every task queued earlier on the serial executor has
		// finished. The 10 s wait bounds a hung check, and the idle then runs the completion work
		// those tasks posted to the main looper.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

}
