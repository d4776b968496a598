/*
 * Wraps one itinerary as a row item read by the time list adapter.
 */
package presentation.plannedtrip.timeselection;

import source.opentripplanner.ws.api.planner.plan.Itinerary;

public class TimeDataItem {

	protected Itinerary itinerary;

	public TimeDataItem(Itinerary itinerary) {
		this.itinerary = itinerary;
	}
}
