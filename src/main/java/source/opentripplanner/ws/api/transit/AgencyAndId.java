/*
 * Pairs an agency with an id, so the same id under two different agencies stays distinct. Both
 * fields are read-only and are null when never set.
 */
package source.opentripplanner.ws.api.transit;

import java.io.Serializable;

/**
 * An id qualified by its agency, as the server sends it for routes and shapes (JSON keys agency
 * and id).
 */
public class AgencyAndId implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The agency
    private String agency;
    // The id within the agency
    private String id;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getAgency() {
        return agency;
    }

    public String getId() {
        // This is only the id part, so two routes match only when getAgency is equal as well.
        return id;
    }
}
