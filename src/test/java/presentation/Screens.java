/*
 * Shared Robolectric helpers. waitFor alternates running the main looper with short real sleeps
 * until a condition holds. findList searches a view tree depth first for a ListView.
 */
package presentation;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests share: waiting for background work, finding a screen's list. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Runs the main looper until the condition holds (AsyncTask bodies run on background threads,
	 * their results on the main looper); fails after 10 seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked before the deadline, so one that becomes true on the last
			// pass still succeeds.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				// The real sleep gives background threads time to post their results before the
				// next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first ListView in the view's tree, or null. */
	public static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
