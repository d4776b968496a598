/*
 * Checks the crash handler that the screens install. An uncaught exception on any thread must be
 * reported to BackendServer once, with the device id and stack trace, and then passed to the
 * handler that was default before. Each test swaps in a recording default handler first and puts
 * the runner's handler back afterwards.
 */
package source.util;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import presentation.SplashScreen;
import presentation.feedback.Feedback;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomExceptionHandlerTest {

	private Thread.UncaughtExceptionHandler original;
	private final List<Throwable> handedOn = new ArrayList<>();

	@BeforeClass
	public static void startBackend() {
		BackendServer.ensureStarted();
	}

	@Before
	public void installPreviousHandler() {
		BackendServer.reset();
		original = Thread.getDefaultUncaughtExceptionHandler();
		// Each screen's handler is expected to hand the crash on to this one, which records it in
		// handedOn for the last two assertions.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
	}

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(original);
	}

	@Test
	public void crashOnAScreenIsReportedOnceWithDeviceIdThenHandedOn() throws Exception {
		// Two screens created: each installs a handler, the crash is still reported once
		Robolectric.buildActivity(SplashScreen.class).setup();
		Robolectric.buildActivity(Feedback.class).setup();
		IllegalStateException crash = new IllegalStateException("departure board crashed");
		Thread worker = new Thread(() -> {
			throw crash;
		});
		worker.start();
		// The default handler chain runs on the worker thread before that thread ends, so join
		// waits for it; the 15 s only caps the wait.
		worker.join(15000);

		List<Map<String, String>> reports = BackendServer.crashReports();
		assertEquals(1, reports.size());
		assertEquals(new DeviceIdBuilder(RuntimeEnvironment.getApplication()).getDeviceId(), reports.get(0).get("androidId"));
		assertTrue(reports.get(0).get("stacktrace").startsWith("java.lang.IllegalStateException: departure board crashed"));
		assertEquals(1, handedOn.size());
		assertSame(crash, handedOn.get(0));
	}
}
