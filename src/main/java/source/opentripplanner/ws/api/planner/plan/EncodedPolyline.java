/*
 * Carries a leg's path as its compact encoded string and decodes it into map points on request.
 * Decoding is left to PolylineDecoder and runs again on every call, so callers drawing the path
 * repeatedly should keep the array.
 */
package source.opentripplanner.ws.api.planner.plan;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

import source.util.PolylineDecoder;

/**
 * The path of a leg as an encoded polyline. Gson fills it, so the field name is its JSON key.
 */
public class EncodedPolyline implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The encoded points
    private String points;

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    // The decoded path; no points give an empty array
    public GeoPoint[] getDecodedPoints() {
        // A leg sent without points yields nothing to draw instead of passing null to the decoder.
        if (points == null) {
            return new GeoPoint[0];
        }
        return PolylineDecoder.decodePolyline(points);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getPoints() {
        // The raw encoded string, null when the JSON had none.
        return points;
    }
}
