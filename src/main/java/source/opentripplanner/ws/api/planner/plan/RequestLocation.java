/*
 * Records a start or end point of a plan as the planner resolved it: a name and a position in
 * degrees. All three fields come from Gson and are only read back; nothing here converts or checks
 * them.
 */
package source.opentripplanner.ws.api.planner.plan;

import java.io.Serializable;

/**
 * A start or end point of a plan as the planner resolved it. Gson fills it, so each field name is
 * its JSON key.
 */
public class RequestLocation implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Name or address of the point
    private String name;
    // Position
    private double lat;
    private double lon;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getName() {
        return name;
    }

    public double getLat() {
        // Degrees as sent; 0.0 when the reply left the key out.
        return lat;
    }

    public double getLon() {
        // Degrees as sent; 0.0 when the reply left the key out.
        return lon;
    }
}
