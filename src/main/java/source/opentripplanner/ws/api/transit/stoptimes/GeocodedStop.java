/*
 * Holds one stop from a stop-times reply as read-only data: its numeric id, name, address and
 * position in decimal degrees. Because there are no setters, fields that are not supplied keep
 * their defaults, null for text and 0 for the id and coordinates. An id of 0 therefore cannot be
 * told apart from a missing one.
 */
package source.opentripplanner.ws.api.transit.stoptimes;

import java.io.Serializable;

/**
 * A stop named by a stop-times reply. Processed stop times refer to it by id. Gson fills it, so
 * each field name is its JSON key.
 */
public class GeocodedStop implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The server's numeric id of the stop
    private int id;
    // Stop name
    private String name;
    // Street address
    private String address;
    // Position
    private double latitude;
    /**
     * These stay in decimal degrees; unlike Stop, this class has no microdegree helpers.
     */
    private double longitude;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
