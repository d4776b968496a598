/*
 * Holds one departure row: route, headsign, minutes until departure and vehicle id, stored as
 * given by the constructor with no checks. It is Serializable with a fixed serialVersionUID of 1.
 */
package presentation.plannedtrip.timedetails.realtimedepartures;

import java.io.Serializable;

public class RealtimeDepartureDataItem implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String route;
	protected String headsign;
	protected int minutesToDeparture;
	protected String vehicleId;

	public RealtimeDepartureDataItem(String route, String headsign, 
			int minutesToDeparture, String vehicleId) {
		this.route = route;
		this.headsign = headsign;
		this.minutesToDeparture = minutesToDeparture;
		this.vehicleId = vehicleId;
	} 
}
