/*
 * Serializable result of a stop request for one route: the route and its agency, a list of trip
 * variants, a list of stops, an error message and an extra-space flag. Both lists start empty, so
 * the getters return an empty list rather than null unless a setter stores null. Only the message
 * and the flag come from the constructor; route and routeAgency stay null until set.
 */
package source.opentripplanner.ws.api.transit.routeData;

import java.io.Serializable;
import java.util.ArrayList;

public class StopList implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // For Serializable
    private static final long serialVersionUID = 1L;
    // The route
    private String route;
    // Route agency
    private String routeAgency;
    // Array of trip variants
    private ArrayList<TripVariant> tripVariant = new ArrayList<TripVariant>();
    // Array of stops
    private ArrayList<Stop> stops = new ArrayList<Stop>();
    // Error message
    private String errorMessage;
    // Whether extra space is needed
    private boolean extraSpaceNeeded;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor StopList
    //-----------------------------------------------------------------------------------------------------------------
    public StopList(String errorMessage, boolean extraSpaceNeeded) {
        // route and routeAgency are not taken here, so a holder built only to carry an error has
        // both null and both lists empty.
        this.errorMessage = errorMessage;
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public ArrayList<Stop> getStops() {
        return stops;
    }

    /**
     * Replaces the whole list reference; a list obtained earlier from getStops no longer belongs
     * to this object afterwards.
     */
    public void setStops(ArrayList<Stop> stops) {
        this.stops = stops;
    }

    public boolean isExtraSpaceNeeded() {
        return extraSpaceNeeded;
    }

    public void setExtraSpaceNeeded(boolean extraSpaceNeeded) {
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Like getStops, returns the live list, which starts empty and can be added to directly.
     */
    public ArrayList<TripVariant> getTripVariant() {
        return tripVariant;
    }

    public void setTripVariant(ArrayList<TripVariant> tripVariant) {
        this.tripVariant = tripVariant;
    }

    public String getRouteAgency() {
        return routeAgency;
    }

    public void setRouteAgency(String routeAgency) {
        this.routeAgency = routeAgency;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }
}
