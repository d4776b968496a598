/*
 * Wraps a single RouteType, null until setRouteType is called.
 */
package source.opentripplanner.ws.api.transit;

public class Routes {

    // Route
    private RouteType RouteType;

    public RouteType getRouteType() {
        return RouteType;
    }

    public void setRouteType(RouteType RouteType) {
        this.RouteType = RouteType;
    }
}
