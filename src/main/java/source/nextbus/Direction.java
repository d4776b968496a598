package source.nextbus;

/**
 * Realtime predictions of one route in one direction. Gson fills it, so the field name is its
 * JSON key.
 */
public class Direction {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// The predicted vehicles, never null
	private Prediction[] prediction = new Prediction[0];

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public Prediction[] getPrediction() {
		// RealtimeDeparture loops over this without a null check
		return prediction != null ? prediction : new Prediction[0];
	}
}
