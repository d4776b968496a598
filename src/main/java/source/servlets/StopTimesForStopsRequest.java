/*
 * Collects the parameters of a stop-times lookup for one route: a location key, a departure stop,
 * an optional arrival stop, the route's id, agency and names, a departureOnly flag and a start
 * time. Every field starts empty (null for text, false for the flag and 0 for the time) and is
 * filled through setters in any order. Stop positions are kept as decimal-degree text rather than
 * numbers.
 */
package source.servlets;

/**
 * A request for the times of one route between two stops, or from one stop when departureOnly.
 * GetMe2Servlet builds the StopTimesForStops query from it.
 */
public class StopTimesForStopsRequest {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // The location key
    private String location;
    // Departure stop: agency, stop id and position as decimal degrees
    private String fromStopAgencyName;
    /**
     * The stop's agency is stored apart from routeAgencyId, so the stop and the route can name
     * different agencies.
     */
    private String fromStopId;
    /**
     * The coordinates are text, so "51.5" is passed on exactly as written, with no parsing or
     * range check here.
     */
    private String fromStopLat;
    private String fromStopLon;
    // Arrival stop, unset when departureOnly
    private String toStopAgencyName;
    /**
     * These stay null unless they are set; nothing here checks that they are present when
     * departureOnly is false.
     */
    private String toStopId;
    private String toStopLat;
    private String toStopLon;
    // The route
    private String routeId;
    /**
     * Together with routeId this identifies the route, in the same way AgencyAndId pairs an agency
     * with an id.
     */
    private String routeAgencyId;
    private String routeShortName;
    private String routeLongName;
    // True when only departures from the first stop are wanted
    private boolean departureOnly;
    // Date and time to start from (milliseconds since the epoch)
    private long dateTime;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFromStopAgencyName() {
        return fromStopAgencyName;
    }

    public void setFromStopAgencyName(String fromStopAgencyName) {
        this.fromStopAgencyName = fromStopAgencyName;
    }

    public String getFromStopId() {
        return fromStopId;
    }

    public void setFromStopId(String fromStopId) {
        this.fromStopId = fromStopId;
    }

    public String getFromStopLat() {
        return fromStopLat;
    }

    public void setFromStopLat(String fromStopLat) {
        this.fromStopLat = fromStopLat;
    }

    public String getFromStopLon() {
        return fromStopLon;
    }

    public void setFromStopLon(String fromStopLon) {
        this.fromStopLon = fromStopLon;
    }

    public String getToStopAgencyName() {
        return toStopAgencyName;
    }

    public void setToStopAgencyName(String toStopAgencyName) {
        this.toStopAgencyName = toStopAgencyName;
    }

    public String getToStopId() {
        return toStopId;
    }

    public void setToStopId(String toStopId) {
        this.toStopId = toStopId;
    }

    public String getToStopLat() {
        return toStopLat;
    }

    public void setToStopLat(String toStopLat) {
        this.toStopLat = toStopLat;
    }

    public String getToStopLon() {
        return toStopLon;
    }

    public void setToStopLon(String toStopLon) {
        this.toStopLon = toStopLon;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteAgencyId() {
        return routeAgencyId;
    }

    public void setRouteAgencyId(String routeAgencyId) {
        this.routeAgencyId = routeAgencyId;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public void setRouteShortName(String routeShortName) {
        this.routeShortName = routeShortName;
    }

    public String getRouteLongName() {
        return routeLongName;
    }

    public void setRouteLongName(String routeLongName) {
        this.routeLongName = routeLongName;
    }

    public boolean isDepartureOnly() {
        return departureOnly;
    }

    public void setDepartureOnly(boolean departureOnly) {
        // Setting this to true does not clear an arrival stop that was already set, so the flag
        // and the arrival fields can disagree.
        this.departureOnly = departureOnly;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * The value is taken as milliseconds since the epoch, so a default of 0 means the epoch
     * itself, not the current time.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
