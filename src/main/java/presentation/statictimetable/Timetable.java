package presentation.statictimetable;

import java.io.Serializable;

import source.db.routes.StoredRoute;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.opentripplanner.ws.api.transit.routeData.StopList;

/**
 * Holds the user's timetable choices. Every field type, including Stop, StoredRoute and StopList,
 * must be Serializable too, or serializing throws NotSerializableException.
 */
public class Timetable implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	// used for setting from or at depending on calling activity
	private boolean departureOnly;

	// location or lat long text entered by user
	private String location;

	// true - user choose the from from list, false - user entered their own
	private boolean stopListSelection;

	// actual stop
	private Stop fromStop;

	// actual to stop
	private Stop toStop;

	// selected route
	private StoredRoute route;

	// stop list
	private StopList stopList;

	public boolean isDepartureOnly() {
		return departureOnly;
	}

	public void setDepartureOnly(boolean departureOnly) {
		this.departureOnly = departureOnly;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isStopListSelection() {
		return stopListSelection;
	}

	public void setStopListSelection(boolean stopListSelection) {
		this.stopListSelection = stopListSelection;
	}

	public Stop getFromStop() {
		return fromStop;
	}

	public void setFromStop(Stop fromStop) {
		this.fromStop = fromStop;
	}

	public Stop getToStop() {
		return toStop;
	}

	public void setToStop(Stop toStop) {
		this.toStop = toStop;
	}

	public StoredRoute getRoute() {
		return route;
	}

	public void setRoute(StoredRoute route) {
		this.route = route;
	}

	public StopList getStopList() {
		return stopList;
	}

	public void setStopList(StopList stopList) {
		this.stopList = stopList;
	}
}
