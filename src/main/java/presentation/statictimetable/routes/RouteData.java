package presentation.statictimetable.routes;

import java.io.Serializable;

import source.db.routes.StoredRoute;

/**
 * The Class RouteData represents a route shown in the list of routes.
 */
public class RouteData implements Serializable {

    /** Unique serial identifier. */
    private static final long serialVersionUID = 1L;
    /**
     * Serializing a RouteData also serializes this route, so StoredRoute must be serializable as
     * well.
     */
    protected StoredRoute route;

    /**
     * Instantiates a new route data.
     * 
     * @param route
     *            the route
     */
    public RouteData(final StoredRoute route) {
	this.route = route;
    }

    /**
     * Gets the route.
     * 
     * @return the route
     */
    public StoredRoute getRoute() {
	return route;
    }

    /**
     * Sets the route.
     * 
     * @param route
     *            the new route
     */
    public void setRoute(final StoredRoute route) {
	this.route = route;
    }
}
