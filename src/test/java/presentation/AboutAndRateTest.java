/*
 * Robolectric tests of two SplashScreen dialogs, with BackendServer started once before the class.
 * One checks the About text reached through the More panel. The other accepts the Rate It! prompt
 * on a start whose stored open count is 20.
 */
package presentation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import SolbeDex.source.R;

import source.db.systemvariables.SystemVariable;
import source.db.systemvariables.SystemVariablesFactory;
import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndRateTest {

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Test
	public void aboutShowsManifestVersionAndDisclaimer() {
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// More is clicked before About, matching the two-screen menu that SplashScreenTest
		// exercises.
		menu.findViewById(R.id.moreRL).performClick();
		menu.findViewById(R.id.aboutRL).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		String text = shadowOf(about).getMessage().toString();
		assertTrue(text, text.startsWith("Version 1.0\n\nDisclaimer\n"));
		assertTrue(text, text.contains("no guarantees about the accuracy of the data"));
	}

	@Test
	public void rateOpensTheMarketPageOfThisEdition() {
		// 20 opens recorded by earlier starts; this start is the 21st
		SystemVariablesFactory variables = new SystemVariablesFactory(RuntimeEnvironment.getApplication());
		// buildTable makes sure the table exists before the count is written, since no activity
		// has opened the database yet in this test.
		variables.buildTable();
		variables.addOrUpdateVariable(new SystemVariable("app_opens", "20"));
		SplashScreen menu = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate It!", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button posts its work to the main looper, so idling it lets the market
		// intent be started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market;
		// Other screens may already have been started, such as the location picker on a start with
		// no stored location. Intents are skipped until the first ACTION_VIEW one. If there is
		// none, market becomes null and the test fails with a NullPointerException.
		do {
			market = shadowOf(menu).getNextStartedActivity();
		} while (!Intent.ACTION_VIEW.equals(market.getAction()));
		// The edition string says LITE
		assertEquals("market://details?id=MelreTo.source", market.getDataString());
	}
}
