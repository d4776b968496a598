/*
 * Holds everything one row of the static times list shows: the processed stop time, the from and
 * to stops, the route, and an optional transfer stop and route. Fields are set through the
 * constructor or the setters and read back through plain getters, with no checks in between.
 */
package presentation.statictimetable.statictimes;

import java.io.Serializable;

import source.opentripplanner.ws.api.transit.RouteType;
import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.opentripplanner.ws.api.transit.stoptimes.GeocodedStop;
import source.opentripplanner.ws.api.transit.stoptimes.ProcessedStopTime;
import source.opentripplanner.ws.api.transit.stoptimes.ShapeData;

/**
 * This is simply a data construct to hold information about a particular stop time.
 */

public class StaticTimesData implements Serializable {

    /**
     * Fixed version id for Java serialization. Serialization succeeds only if each non-null field
     * value is itself serializable.
     */
    private static final long serialVersionUID = 1L;

    protected ShapeData shape;
    protected Stop stop;
    protected ProcessedStopTime processedStopTime;
    protected GeocodedStop fromStop;
    protected GeocodedStop toStop;
    protected RouteType route;
    protected RouteType transferRoute;
    protected GeocodedStop transferStop;

    /**
     * Sets every field except shape and stop, which stay null until their setters are called. The
     * parameter order puts transferStop before transferRoute. A null transferStop is read by the
     * list adapter as no transfer.
     */
    public StaticTimesData(ProcessedStopTime processedStopTime, GeocodedStop fromStop, GeocodedStop toStop, RouteType route,
                           GeocodedStop transferStop, RouteType transferRoute)
        {
        this.processedStopTime = processedStopTime;
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.route = route;
        this.transferRoute = transferRoute;
        this.transferStop = transferStop;
	}

    public ShapeData getShape() {
	return shape;
	}

    public void setShape(ShapeData shape) {
        this.shape = shape;
	}

    public Stop getStop() {
	return stop;
	}

    public void setStop(Stop stop) {
        this.stop = stop;
	}

    public ProcessedStopTime getProcessedStopTime() {
	return processedStopTime;
	}

    public void setProcessedStopTime(ProcessedStopTime processedStopTime) {
        this.processedStopTime = processedStopTime;
	}

    public GeocodedStop getFromStop() {
	return fromStop;
	}

    public void setFromStop(GeocodedStop fromStop) {
        this.fromStop = fromStop;
	}

    public GeocodedStop getToStop() {
	return toStop;
	}

    public void setToStop(GeocodedStop toStop) {
        this.toStop = toStop;
	}

    public GeocodedStop getTransferStop() {
	return transferStop;
	}

    public void setTransferStop(GeocodedStop transferStop) {
        this.transferStop = transferStop;
	}

    public RouteType getRoute() {
	return route;
	}

    public void setRoute(RouteType route) {
        this.route = route;
	}

    public RouteType getTransferRoute() {
	return transferRoute;
	}

    public void setTransferRoute(RouteType transferRoute) {
        this.transferRoute = transferRoute;
	}
    }
