/*
 * Holds the combined result of a stop-times request: processed stop times, geocoded stops, routes,
 * shapes, an error message and an extra-space flag. All four lists start empty, and getShape
 * searches the shapes list for the entry whose agency and ID both match.
 */
package source.opentripplanner.ws.api.transit.stoptimes;

import java.util.ArrayList;

import source.opentripplanner.ws.api.transit.RouteType;

/**
 * Unlike the element types ProcessedStopTime and ShapeData, this container does not implement
 * Serializable.
 */
public class ProcessedStopTimes {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Array of processed stop times
    ArrayList<ProcessedStopTime> processedStopTimes = new ArrayList<ProcessedStopTime>();
    // Array of stops
    ArrayList<GeocodedStop> stops = new ArrayList<GeocodedStop>();
    // Array of routes
    ArrayList<RouteType> routes = new ArrayList<RouteType>();
    // Array of shapes
    ArrayList<ShapeData> shapes = new ArrayList<ShapeData>();
    // Error message
    private String errorMessage;
    // Whether extra space is needed
    private boolean extraSpaceNeeded;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor ProcessedStopTimes
    //-----------------------------------------------------------------------------------------------------------------
    public ProcessedStopTimes(String errorMessage, boolean extraSpaceNeeded) {
        // The four lists are not set here, so a result built only to report an error still returns
        // empty lists from every getter.
        this.errorMessage = errorMessage;
        this.extraSpaceNeeded = extraSpaceNeeded;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    // Returns the shape with the given agency and shape ID, or null if none matches
    public ShapeData getShape(String shapeAgencyId, String shapeId) {
        // Linear scan in list order; the first shape matching both values is returned, so with
        // duplicates later entries are never reached.
        for (ShapeData curShape : shapes) {
            // Agency is compared first; with shapes (A,"1") and (B,"1"), getShape("B","1") skips
            // the first on agency and returns the second.
            if (curShape.getShape().getAgency().equals(shapeAgencyId)
                    && curShape.getShape().getId().equals(shapeId)) {
                return curShape;
            }
        }
        // An empty shapes list or no full match both end here with null.
        return null;
    }

    /**
     * Returns the live list, so shapes added to it are found by later getShape calls.
     */
    public ArrayList<ShapeData> getShapes() {
        return shapes;
    }

    public void setShapes(ArrayList<ShapeData> shapes) {
        this.shapes = shapes;
    }

    public ArrayList<RouteType> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<RouteType> routes) {
        this.routes = routes;
    }

    public ArrayList<GeocodedStop> getStops() {
        return stops;
    }

    public void setStops(ArrayList<GeocodedStop> stops) {
        this.stops = stops;
    }

    /**
     * Returns the live list, which starts empty and can be filled directly instead of through
     * setProcessedStopTimes.
     */
    public ArrayList<ProcessedStopTime> getProcessedStopTimes() {
        return processedStopTimes;
    }

    public void setProcessedStopTimes(ArrayList<ProcessedStopTime> processedStopTimes) {
        this.processedStopTimes = processedStopTimes;
    }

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
}
