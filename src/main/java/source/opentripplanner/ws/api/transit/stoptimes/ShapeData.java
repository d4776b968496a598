/*
 * Serializable pair of a shape's string form and the AgencyAndId that identifies it; both are null
 * until their setters run.
 */
package source.opentripplanner.ws.api.transit.stoptimes;

import java.io.Serializable;

import source.opentripplanner.ws.api.transit.AgencyAndId;

/**
 * Only the default constructor exists, so each instance needs setShape before it can be matched by
 * agency and ID.
 */
public class ShapeData implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // String representation of the shape
    private String shapeLine;
    // Shape and agency
    private AgencyAndId shape;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getShapeLine() {
        return shapeLine;
    }

    public void setShapeLine(String shapeLine) {
        this.shapeLine = shapeLine;
    }

    /**
     * ProcessedStopTimes.getShape reads this value's agency and ID to find a shape, so it must be
     * set before that lookup.
     */
    public AgencyAndId getShape() {
        return shape;
    }

    public void setShape(AgencyAndId shape) {
        this.shape = shape;
    }
}
