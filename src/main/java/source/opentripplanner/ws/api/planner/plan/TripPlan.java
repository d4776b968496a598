/*
 * Holds one trip-planning reply as read-only data: the itineraries found, the requested start and
 * end locations, and the time of the plan. There are no setters, so the fields are set only by
 * code that writes them directly. An unset array or location stays null, and an unset date stays
 * 0.
 */
package source.opentripplanner.ws.api.planner.plan;

import java.io.Serializable;

/**
 * The planned trips between two places. Gson fills it, so each field name is its JSON key.
 */
public class TripPlan implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // The trips found
    private Itinerary[] itineraries;
    // Where the trips start and end
    private RequestLocation from;
    private RequestLocation to;
    // Date and time of the plan (milliseconds since the epoch)
    private long date;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public Itinerary[] getItineraries() {
        // Returns the stored array itself, not a copy, so changing its elements changes this plan.
        return itineraries;
    }

    public RequestLocation getFrom() {
        return from;
    }

    public RequestLocation getTo() {
        return to;
    }

    public long getDate() {
        return date;
    }
}
