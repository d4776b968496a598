/*
 * Holds the outcome of a route request: an array of RouteType values plus an error message and a
 * flag saying extra space is needed. Only the message and the flag come from the constructor, so
 * the routes stay null until setRoutes is called.
 */
package source.opentripplanner.ws.api.transit;

public class RouteList {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Array of routes
    private RouteType[] routes;
    // Error message
    private String errorMessage;
    // Whether extra space is needed
    private boolean extraSpaceNeeded;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor RouteList
    //-----------------------------------------------------------------------------------------------------------------
    public RouteList(String errorMessage, boolean extraSpaceNeeded) {
        // An error result can be made without ever setting routes; callers reading getRoutes must
        // allow for null.
        this.errorMessage = errorMessage;
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public boolean isExtraSpaceNeeded() {
        return extraSpaceNeeded;
    }

    public void setExtraSpaceNeeded(boolean extraSpaceNeeded) {
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen through
     * this holder.
     */
    public RouteType[] getRoutes() {
        return routes;
    }

    public void setRoutes(RouteType[] routes) {
        this.routes = routes;
    }
}
