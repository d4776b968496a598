/*
 * Serializable holder for one trip-planning session: the planner request or a saved list of
 * itineraries, the endpoints, a date, display flags and which itinerary is chosen. Its only logic
 * is in setSelectedItinerary, which raises the clear-overlays flag whenever the chosen index
 * changes. Nothing in this class lowers that flag again, so any code that acts on it must reset it
 * through setClearOverlays.
 */
package presentation.plannedtrip;

import java.io.Serializable;

import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.opentripplanner.ws.api.planner.plan.RequestLocation;
import source.servlets.TripPlannerRequest;

public class PlannedTrip implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isExtraSpaceNeeded;
	private boolean isRealtimeSupported;
	private boolean clearOverlays;
	private TripPlannerRequest request;
	private String errorMessage;
	/**
	 * Starts as an empty array rather than null, so a fresh trip reports zero itineraries;
	 * setItinerary can still store null.
	 */
	private Itinerary[] itinerary = new Itinerary[0];
	/**
	 * A value of -1 means no itinerary is chosen; the tab widget checks for it before a swipe may
	 * leave the first tab.
	 */
	private int selectedItinerary = -1;
	private long date;
	private RequestLocation from;
	private RequestLocation to;
	private boolean savedTrip = false;
	
	public boolean isRealtimeSupported() {
		return isRealtimeSupported;
	}
	public void setRealtimeSupported(boolean isRealtimeSupported) {
		this.isRealtimeSupported = isRealtimeSupported;
	}
	public boolean isExtraSpaceNeeded() {
		return isExtraSpaceNeeded;
	}
	public void setExtraSpaceNeeded(boolean isExtraSpaceNeeded) {
		this.isExtraSpaceNeeded = isExtraSpaceNeeded;
	}
	public boolean isClearOverlays() {
		return clearOverlays;
	}
	public void setClearOverlays(boolean clearOverlays) {
		this.clearOverlays = clearOverlays;
	}
	public boolean isSavedTrip() {
		return savedTrip;
	}
	public void setSavedTrip(boolean savedTrip) {
		this.savedTrip = savedTrip;
	}
	public TripPlannerRequest getRequest()
	{
		return request;
	}
	public void setRequest(TripPlannerRequest request)
	{
		this.request = request;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public Itinerary[] getItinerary() {
		return itinerary;
	}
	public void setItinerary(Itinerary[] itinerary) {
		this.itinerary = itinerary;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public RequestLocation getFrom() {
		return from;
	}
	public void setFrom(RequestLocation from) {
		this.from = from;
	}
	public RequestLocation getTo() {
		return to;
	}
	public void setTo(RequestLocation to) {
		this.to = to;
	}
	public int getSelectedItinerary() {
		return selectedItinerary;
	}
	public void setSelectedItinerary(int selectedItinerary) {
		// The old index is compared before it is overwritten: moving from -1 to 0 sets the flag,
		// while setting 0 again leaves the flag as it was.
		if (selectedItinerary != this.selectedItinerary)
		{
			setClearOverlays(true);
		}
		
		this.selectedItinerary = selectedItinerary;
	}
	
}
