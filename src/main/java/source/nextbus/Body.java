/*
 * Holds one reply to the realtime departures request as Gson builds it: an error string or an
 * array of per-route Predictions, each nesting Direction and Prediction objects. The no-argument
 * constructor serves Gson, and the string constructor lets callers return a failure in the same
 * shape.
 */
package source.nextbus;

/**
 * Reply to a request for all realtime departures at a stop: the predictions grouped by route, or
 * an error. Gson fills it, so each field name is its JSON key.
 */
public class Body {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// Error message, empty when the predictions are valid
	private String error;
	// Predictions, one entry per route
	private Predictions[] predictions;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------------
	public Body() {
	}

	// Error result
	public Body(String error) {
		// predictions stays null here, so callers reading an error Body must not loop over
		// getPredictions.
		this.error = error;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public String getError() {
		return error;
	}

	public Predictions[] getPredictions() {
		// Null when the JSON had no predictions key or the Body was built as an error.
		return predictions;
	}
}
