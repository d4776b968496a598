/*
 * Turns a realtime minutes-until-departure figure into display text. getPredictionText adds the
 * minutes to the device clock, formats the result in the user's 12 or 24 hour setting and compares
 * it with the timetabled time. The string constructor carries an error instead of a time.
 */
package source.nextbus;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import source.util.DateUtil;
import source.util.SharedPreferencesUtil;

/**
 * One realtime prediction: the minutes until a vehicle leaves the stop. Gson fills it, so each
 * field name is its JSON key. A leg keeps its prediction, so this is Serializable.
 */
public class Prediction implements Serializable {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// For Serializable
	private static final long serialVersionUID = 1L;
	// Minutes from now until departure
	private int minutes;
	// Vehicle id
	private String vehicle;
	// Error message, null when the prediction is valid
	private String errorMessage;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------
	public Prediction() {
	}

	// Error result
	public Prediction(String errorMessage) {
		// minutes stays 0 and vehicle null, so getPredictionText on an error object would describe
		// a departure at the current time.
		this.errorMessage = errorMessage;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Describes the predicted departure against the timetabled one, e.g. "Realtime 10:37 (2 min
	 * late)". The predicted time is now plus minutes; within a minute of the timetable it reads
	 * "on time". Without a timetabled time only the predicted time is given.
	 */
	public String getPredictionText(Context context, Date scheduled) {
		// The 60000L literal makes the product long, so a large minute count cannot overflow int.
		// The current seconds are kept, so the result seldom falls on a whole minute.
		Date predicted = new Date(System.currentTimeMillis() + minutes * 60000L);

		StringBuffer text = new StringBuffer("Realtime ");
		if (SharedPreferencesUtil.is24HourTime(context)) {
			text.append(DateUtil.dateToStringHH24colonMM(predicted));
		} else {
			text.append(DateUtil.dateToStringHH12colonMM(predicted));
		}

		// Example: now 10:32:20 and minutes 5 give 10:37:20; against 10:35:00 the gap is 2.33
		// minutes, rounded to 2, "2 min late". Math.round rounds halves up, so 30 seconds late
		// reads "1 min late" while 30 seconds early reads "on time".
		if (scheduled != null) {
			// Rounded to whole minutes; positive means later than the timetable
			long difference = Math.round((predicted.getTime() - scheduled.getTime()) / 60000.0);
			if (difference == 0) {
				text.append(" (on time)");
			} else if (difference > 0) {
				text.append(" (" + difference + " min late)");
			} else {
				text.append(" (" + (-difference) + " min early)");
			}
		}
		return text.toString();
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public int getMinutes() {
		// Whole minutes as sent; also 0 on an error object.
		return minutes;
	}

	public String getVehicle() {
		return vehicle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
