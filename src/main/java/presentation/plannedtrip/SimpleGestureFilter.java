/*
 * Converts the raw touch stream of an activity into four-way swipe and double-tap callbacks. The
 * activity creates one filter, passing itself as context and a listener, then forwards every
 * MotionEvent to onTouchEvent. The inner GestureHandler is driven by Android's GestureDetector and
 * measures each fling against a distance threshold scaled to the screen density and against the
 * platform's minimum fling velocity. When a fling passes both tests, or a double tap occurs, the
 * handler calls the listener.
 */
package presentation.plannedtrip;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events an activity sees into swipes and double taps for its listener. Feed it
 * every event from dispatchTouchEvent; it never consumes them.
 */
public class SimpleGestureFilter {

	/** Finger moved up. */
	public static final int SWIPE_UP = 1;
	/** Finger moved down. */
	public static final int SWIPE_DOWN = 2;
	/** Finger moved to the left: the next tab. */
	public static final int SWIPE_LEFT = 3;
	/** Finger moved to the right: the previous tab. */
	public static final int SWIPE_RIGHT = 4;

	/** Shortest movement, in dp, that counts as a swipe. */
	private static final int SWIPE_MIN_DISTANCE_DP = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;
	private final float minDistance;
	private final int minVelocity;

	/**
	 * Receives the gestures found by a SimpleGestureFilter.
	 */
	public interface SimpleGestureListener {
		/**
		 * @param direction
		 *            one of SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT
		 */
		void onSwipe(int direction);

		void onDoubleTap();
	}

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(context, new GestureHandler());
		// Converts 100 dp to pixels: at density 2.0 a swipe must cover at least 200 px along its
		// main axis.
		this.minDistance = SWIPE_MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		// The platform's minimum fling speed in pixels per second, already scaled for this device.
		this.minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Passes one event to the gesture detector; the event is left for normal dispatch.
	 */
	public void onTouchEvent(MotionEvent event) {
		// The detector's return value is dropped, so the caller cannot tell whether a gesture was
		// recognised.
		detector.onTouchEvent(event);
	}

	/**
	 * Reports flings as swipes and double taps as they are.
	 */
	private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Without both the start and end events there is nothing to measure from, so the fling
			// is not reported.
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();

			// The longer axis decides the direction; the movement must be long and fast enough.
			if (Math.abs(dx) >= Math.abs(dy)) {
				// When the distances are equal, the horizontal branch wins. Example: dx -150 and
				// dy 40 at density 1 is horizontal and past 100 px, so a fast enough fling reports
				// SWIPE_LEFT.
				if (Math.abs(dx) >= minDistance && Math.abs(velocityX) >= minVelocity) {
					listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
					return true;
				}
			} else if (Math.abs(dy) >= minDistance && Math.abs(velocityY) >= minVelocity) {
				listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
				return true;
			}
			// A fling that is too short or too slow on its main axis is never reported; moving far
			// on the other axis does not rescue it.
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			listener.onDoubleTap();
			return true;
		}
	}
}
