package presentation.statictimetable.tostop;

import source.opentripplanner.ws.api.transit.routeData.Stop;

//Class for the view to the ListViews
public class ToStopData {
	protected Stop stop; //Must be protected as this is accessed externally to the class
			
	/**
	 * Holds one stop per list row. The adapter reads stop directly.
	 */
	public ToStopData(Stop stop) {
		this.stop = stop;
	}
}
