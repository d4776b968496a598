/*
 * Serializable holder for a planned trip: the itineraries, the request that produced them, and
 * whether the trip is saved.
 */
package presentation.home;

import java.io.Serializable;

import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.servlets.TripPlannerRequest;

public class Trip implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty array, so getItinerary() gives zero itineraries rather than null until
	 * one is set.
	 */
	private Itinerary[] itinerary = new Itinerary[0];
	private TripPlannerRequest request;
	private boolean savedTrip = false;
	
	public boolean isSavedTrip() {
		return savedTrip;
	}

	public void setSavedTrip(boolean savedTrip) {
		this.savedTrip = savedTrip;
	}

	public Itinerary[] getItinerary() {
		return itinerary;
	}
	
	public void setItinerary(Itinerary[] itinerary){
		this.itinerary = itinerary;
	}

	public TripPlannerRequest getRequest() {
		return request;
	}

	public void setRequest(TripPlannerRequest request) {
		this.request = request;
	}
}
