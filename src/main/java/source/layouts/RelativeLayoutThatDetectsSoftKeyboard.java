/*
 * Watches its own measured height to tell whether the soft keyboard is up and tells one listener
 * of each change. Every onMeasure pass with a known height updates the tallest height seen at the
 * current width and compares the current height against it. The listener is called only when the
 * shown state flips, and the measure itself is always passed on to RelativeLayout unchanged.
 */
package source.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports when the soft keyboard appears or goes away. With the window
 * resized for the keyboard, the layout is measured shorter while the keyboard is up; a drop of
 * more than a quarter of the tallest height seen counts as the keyboard being shown.
 */
public class RelativeLayoutThatDetectsSoftKeyboard extends RelativeLayout {

	/**
	 * Called from onMeasure, so inside a layout pass; true means the keyboard just appeared, false
	 * that it went away.
	 */
	public interface Listener {
		void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;

	/**
	 * Tallest measured height at the current width, taken as the height without a keyboard. A
	 * new width (the screen was rotated) starts the search again.
	 */
	private int fullHeight = 0;
	private int lastWidth = -1;

	/** Last state reported, so the listener hears only changes. */
	private boolean keyboardShown = false;

	public RelativeLayoutThatDetectsSoftKeyboard(Context context) {
		super(context);
	}

	public RelativeLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// UNSPECIFIED or zero heights carry no real size, so they neither raise fullHeight nor
		// change the state.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > 0) {
			if (width != lastWidth) {
				lastWidth = width;
				fullHeight = 0;
			}
			if (height > fullHeight) {
				fullHeight = height;
			}
			// Example: fullHeight 1200 and height 700 give a drop of 500, more than 300, so shown;
			// height 1000 drops only 200 and counts as hidden. Integer division rounds the quarter
			// down.
			boolean shown = fullHeight - height > fullHeight / 4;
			if (shown != keyboardShown) {
				keyboardShown = shown;
				if (listener != null) {
					listener.onSoftKeyboardShown(shown);
				}
			}
		}
		// Runs on every path, so the layout is measured normally whatever the detection decided.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
