/*
 * Builds a three-part row in code: a minus button, a numeric EditText and a plus button. The text
 * field holds the shown value, and the value field keeps the last valid one. getValue reads the
 * text first, so each button click steps from whatever the user typed. setValue clamps at zero and
 * rewrites the text.
 */
package source.util;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A horizontal "- value +" picker for whole numbers of zero or more. The buttons step the value by
 * one; the value can also be typed.
 */
public class NumberPicker extends LinearLayout {

	private static final int MINIMUM = 0;
	private static final int STEP = 1;

	private final EditText valueText;

	/** The last value set; returned while the typed text is not a number. */
	private int value = MINIMUM;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// Widths are in density-independent pixels. At density 1.5, for example, the buttons are
		// 90 px wide and the field is 135 px wide.
		float scale = context.getResources().getDisplayMetrics().density;
		int buttonWidth = (int) (60 * scale);
		int textWidth = (int) (90 * scale);

		Button decrement = new Button(context);
		decrement.setText("-");
		decrement.setTextSize(20);
		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At zero this asks for -1, which setValue clamps back to 0.
				setValue(getValue() - STEP);
			}
		});
		addView(decrement, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));

		valueText = new EditText(context);
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueText.setGravity(Gravity.CENTER);
		valueText.setSingleLine(true);
		valueText.setTextSize(20);
		addView(valueText, new LinearLayout.LayoutParams(textWidth, LayoutParams.WRAP_CONTENT));

		Button increment = new Button(context);
		increment.setText("+");
		increment.setTextSize(20);
		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValue(getValue() + STEP);
			}
		});
		addView(increment, new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT));

		setValue(MINIMUM);
	}

	/**
	 * Shows the value; values below zero are raised to zero.
	 */
	public void setValue(int newValue) {
		value = Math.max(MINIMUM, newValue);
		valueText.setText(Integer.toString(value));
		// Places the cursor after the last digit so that typing continues the number.
		valueText.setSelection(valueText.getText().length());
	}

	/**
	 * The value shown, including one the user typed. Text that is not a number in range gives the
	 * last value set.
	 */
	public int getValue() {
		String typed = valueText.getText().toString().trim();
		try {
			// Empty text, or a number beyond int range, throws NumberFormatException and keeps the
			// last value. A negative number parses but fails the range check.
			int parsed = Integer.parseInt(typed);
			if (parsed >= MINIMUM) {
				value = parsed;
			}
		} catch (NumberFormatException e) {
			// keeps the last value
		}
		return value;
	}
}
