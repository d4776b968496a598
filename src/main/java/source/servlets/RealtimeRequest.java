/*
 * Gathers what a realtime prediction lookup needs: the location key, the stop by id and by code,
 * the trip, the route, the agency and the timetabled start. Every field has a setter and starts as
 * null, so the caller fills in only what its kind of lookup uses. Every value is kept as text,
 * including the start time.
 */
package source.servlets;

import java.io.Serializable;

/**
 * A request for realtime predictions at a stop, for one trip (SingleRealtimePrediction) or for
 * every service there (MultipleRealtimePredictions). It travels as an Intent extra, so it is
 * Serializable.
 */
public class RealtimeRequest implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The location key
    private String location;
    // The stop, by id and by passenger code
    private String stopId;
    /**
     * The id and the code are separate fields, so setting one does not fill in the other.
     */
    private String stopCode;
    // The trip and route
    private String tripId;
    private String routeId;
    // Agency of the stop
    private String agencyId;
    // Timetabled departure (milliseconds since the epoch, as text)
    private String startTime;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * The time goes in as text, so a millisecond value such as 1000 is stored as "1000", and
     * whatever reads it has to parse it back into a number.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
