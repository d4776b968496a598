/*
 * Describes one path a route can take: its geometry string and its stops as numeric ids in
 * travelling order. getStopsAsString flattens the list into one comma-separated string for
 * storage. setStops replaces the whole list rather than merging into it.
 */
package source.opentripplanner.ws.api.transit.routeData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stopping pattern of a route: the encoded polyline of its path and the numeric ids of its
 * stops in order. Gson fills it, so each field name is its JSON key.
 */
public class TripVariant implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Encoded polyline of the path
    private String geometry;
    // Stop ids in travelling order
    private ArrayList<Integer> stops = new ArrayList<Integer>();

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * The stop ids joined with commas, e.g. "12,7,30", as Variant stores them. No stops give "".
     */
    public String getStopsAsString() {
        StringBuffer buf = new StringBuffer();
        // setStops(null) can leave the list null, and that case gives "" just as an empty list
        // does.
        if (stops != null) {
            for (int i = 0; i < stops.size(); i++) {
                // The comma goes before every id but the first, so [12, 7, 30] gives "12,7,30"
                // with no trailing comma; a null element is appended as "null".
                if (i > 0) {
                    buf.append(",");
                }
                buf.append(stops.get(i));
            }
        }
        return buf.toString();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getGeometry() {
        return geometry;
    }

    public void setGeometry(String geometry) {
        this.geometry = geometry;
    }

    public ArrayList<Integer> getStops() {
        // Returns the live list, so adding to it changes what getStopsAsString produces.
        return stops;
    }

    public void setStops(ArrayList<Integer> stops) {
        // The list passed in is kept, not copied, so later changes to it show here.
        this.stops = stops;
    }
}
