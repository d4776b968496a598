/*
 * Describes where a leg starts or ends: a name, an optional passenger stop code, a latitude and
 * longitude in degrees and, for transit stops, a StopId. getGeoPoint turns the degree values into
 * the integer form the map API's GeoPoint takes, and everything else is read back as Gson stored
 * it.
 */
package source.opentripplanner.ws.api.planner.plan;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

import source.util.LocationUtil;

/**
 * Where a leg starts or ends: a stop for transit legs, otherwise a street point. Gson fills it, so
 * each field name is its JSON key.
 */
public class Place implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Name of the stop or street
    private String name;
    // Code of the stop as shown to passengers, may be null
    private String stopCode;
    // Position
    private double lat;
    private double lon;
    // The stop, null for places that are not stops
    private StopId stopId;

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    public GeoPoint getGeoPoint() {
        // GeoPoint takes integer microdegrees, so both degree values go through
        // convertDoubleTo1E6; a new point is built on each call.
        return new GeoPoint(LocationUtil.convertDoubleTo1E6(lat), LocationUtil.convertDoubleTo1E6(lon));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    public String getStopCode() {
        // Null when the stop has no public code or the place is a street point.
        return stopCode;
    }

    public StopId getStopId() {
        // Null for street points, so callers must test it before reading the stop's id or agency.
        return stopId;
    }
}
