/*
 * Names the stop behind a Place: the agency's stop id, the agency id and the stop's street
 * address. Gson fills the three strings and the getters return them unchanged, so each is null
 * when the reply left its key out.
 */
package source.opentripplanner.ws.api.planner.plan;

import java.io.Serializable;

/**
 * Identifies the stop of a place: its id, agency and street address. Gson fills it, so each field
 * name is its JSON key.
 */
public class StopId implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The agency's stop id
    private String id;
    // The agency
    private String agencyId;
    // Street address of the stop
    private String stopAddress;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getId() {
        return id;
    }

    public String getAgencyId() {
        // Pairs with getId, since that id is the agency's own.
        return agencyId;
    }

    public String getStopAddress() {
        // The stop's street address as sent, null when absent.
        return stopAddress;
    }
}
