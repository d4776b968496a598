package presentation.statictimetable.fromstop;

import source.opentripplanner.ws.api.transit.routeData.Stop;

/**
 * The Class FromStopData represents the stop from where the user starts the
 * journey.
 */
public class FromStopData {

    /** The stop. */
    protected Stop stop;

    /**
     * Instantiates a new from stop data.
     * 
     * @param stop
     *            the stop
     */
    public FromStopData(final Stop stop) {
	// The stop is kept by reference and read directly by the list adapter in this package.
	this.stop = stop;
    }
}
