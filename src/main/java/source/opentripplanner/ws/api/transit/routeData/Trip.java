/*
 * Serializable pair of a trip ID and the agency that owns it, both supplied by the one
 * constructor.
 */
package source.opentripplanner.ws.api.transit.routeData;

import java.io.Serializable;

/**
 * There is no no-argument constructor, so a Trip is always created with both values given, though
 * either may be null.
 */
public class Trip implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The trip ID
    private String tripId;
    // Agency of the trip
    private String agency;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor Trip
    //-----------------------------------------------------------------------------------------------------------------
    public Trip(String tripId, String agency) {
        // No check is made on either argument; null or empty strings are stored as given.
        this.tripId = tripId;
        this.agency = agency;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }
}
