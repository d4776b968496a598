/*
 * Wraps what the trip planner returns. On success Gson fills plan and the two flags, while the
 * constructor builds a failure result carrying only a message and the layout flag. Callers test
 * getPlan or getErrorMessage to tell the two apart.
 */
package source.opentripplanner.ws.api.planner;

import source.opentripplanner.ws.api.planner.plan.TripPlan;

/**
 * Result of a trip planner query, holding the plan or an error message plus a layout flag. Gson
 * fills it, so each field name is its JSON key.
 */
public class Planner {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // The plan, null on error
    private TripPlan plan;
    // Error message
    private String errorMessage;
    // Whether extra space is needed
    private boolean extraSpaceNeeded;
    // Whether realtime predictions are available for the planned trips
    private boolean realtimeSupported;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor Planner
    //-----------------------------------------------------------------------------------------------------------------
    public Planner(String errorMessage, boolean extraSpaceNeeded) {
        // plan stays null and realtimeSupported false on this path, so an error result never
        // claims realtime support.
        this.errorMessage = errorMessage;
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public TripPlan getPlan() {
        // Null for results built with the constructor, or when the reply had no plan key.
        return plan;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isExtraSpaceNeeded() {
        // Comes from the constructor on error, otherwise from the JSON key of the same name.
        return extraSpaceNeeded;
    }

    public boolean isRealtimeSupported() {
        // False unless the JSON set it.
        return realtimeSupported;
    }
}
