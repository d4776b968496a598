/*
 * Carries one stop of a route, with a setter for every field so the stop can be filled or changed
 * after it is read. Its numeric id is the key that trip variants list in their stop sequences,
 * while stopId is the agency's own code. The two 1E6 methods turn the decimal-degree position into
 * integers through LocationUtil.
 */
package source.opentripplanner.ws.api.transit.routeData;

import java.io.Serializable;

import source.util.LocationUtil;

/**
 * One stop of a route. Gson fills it from the Stops reply, so each field name is its JSON key;
 * location is not sent by the server and is stamped on before the stop is stored.
 */
public class Stop implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The server's numeric id of the stop, used by trip variants
    private int id;
    // The agency's own stop id
    private String stopId;
    // Agency of the stop
    private String agency;
    // Stop name
    private String name;
    // Street address
    private String address;
    // The location the stop belongs to
    private String location;
    // Position
    private double latitude;
    /**
     * Both default to 0.0 when never set, and then convert to 0, which puts the stop at 0,0
     * instead of raising an error.
     */
    private double longitude;

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    // Latitude in microdegrees, as a GeoPoint takes it
    public int getLatitudeAs1E6() {
        // The conversion is left to LocationUtil.convertDoubleTo1E6; as a unit, 51.5 degrees is
        // 51500000 microdegrees.
        return LocationUtil.convertDoubleTo1E6(latitude);
    }

    // Longitude in microdegrees, as a GeoPoint takes it
    public int getLongitudeAs1E6() {
        return LocationUtil.convertDoubleTo1E6(longitude);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public int getId() {
        return id;
    }

    public void setId(int id) {
        // Changing the id breaks the match with any TripVariant stop list that still holds the old
        // number.
        this.id = id;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        // The value is stored as given; nothing here checks it against the stop's position.
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
