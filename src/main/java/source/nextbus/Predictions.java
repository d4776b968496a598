/*
 * One route's part of a Body: the route's id and display name plus its per-direction arrays of
 * Prediction objects. Gson fills all three fields and nothing here changes them.
 */
package source.nextbus;

/**
 * Realtime predictions of one route at a stop, grouped by direction. Gson fills it, so each field
 * name is its JSON key.
 */
public class Predictions {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// Route id
	private String routeTag;
	// Route name as shown to the user
	private String routeTitle;
	// Predictions by direction, may be null
	private Direction[] direction;

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public String getRouteTag() {
		return routeTag;
	}

	public String getRouteTitle() {
		return routeTitle;
	}

	public Direction[] getDirection() {
		// Unlike Direction.getPrediction this passes null straight through, so callers must check
		// it.
		return direction;
	}
}
