/*
 * Turns one turn by turn instruction of a walk, ride or drive into an English sentence.
 * getStepDescription first cleans the street name, then either describes setting off, using the
 * travel verb and compass heading, or names the turn taken from relativeDirection. Roundabout
 * steps add the exit when one is given.
 */
package source.opentripplanner.ws.api.planner.plan;

import java.io.Serializable;

import source.util.StringUtil;
import source.util.TextConverter;

/**
 * One turn by turn instruction of a walk, ride or drive. Gson fills it, so each field name is its
 * JSON key.
 */
public class Step implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    // Turn to make at the start of the step, relative to the way travelled so far
    public enum RelativeDirection {
        /**
         * Gson reads these by constant name; an unknown value becomes null, which
         * getStepDescription treats as setting off.
         */
        DEPART, HARD_LEFT, LEFT, SLIGHTLY_LEFT, CONTINUE, SLIGHTLY_RIGHT, RIGHT, HARD_RIGHT,
        CIRCLE_CLOCKWISE, CIRCLE_COUNTERCLOCKWISE, ELEVATOR, UTURN_LEFT, UTURN_RIGHT
    }

    // Compass heading at the start of the step
    public enum AbsoluteDirection {
        /**
         * The lower-cased name() goes into the sentence, e.g. NORTHEAST gives "northeast".
         */
        NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Metres travelled in this step
    private double distance;
    // Turn at the start of the step, may be null
    private RelativeDirection relativeDirection;
    // Heading at the start of the step, may be null
    private AbsoluteDirection absoluteDirection;
    // Street followed in this step
    private String streetName;
    // Exit taken from a roundabout, may be null
    private String exit;

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * The instruction as a sentence. The first step of a leg says how to set off, e.g. "Walk north
     * on Queen Street" ("Ride" for bicycles, "Drive" for cars); later steps name the turn, e.g.
     * "Turn left onto King Street".
     */
    public String getStepDescription(boolean first, boolean bicycle, boolean car) {
        String street = TextConverter.convertAddress(streetName);
        // An empty converted name is replaced so the sentence never ends on a bare "onto" or "on".
        if (StringUtil.isEmpty(street)) {
            street = "Unknown road";
        }

        // Example: a first step heading NORTH on a bicycle gives "Ride north on ..."; a later step
        // marked DEPART or with no turn is worded the same way.
        if (first || relativeDirection == null || RelativeDirection.DEPART.equals(relativeDirection)) {
            // car wins over bicycle when both flags are set.
            String verb = car ? "Drive" : (bicycle ? "Ride" : "Walk");
            StringBuffer buf = new StringBuffer(verb);
            if (absoluteDirection != null) {
                buf.append(" " + absoluteDirection.name().toLowerCase());
            }
            buf.append(" on " + street);
            return buf.toString();
        }

        // Example: LEFT with a street converted to "King Street" gives "Turn left onto King
        // Street".
        switch (relativeDirection) {
        case HARD_LEFT:
            return "Turn sharp left onto " + street;
        case LEFT:
            return "Turn left onto " + street;
        case SLIGHTLY_LEFT:
            return "Turn slightly left onto " + street;
        case HARD_RIGHT:
            return "Turn sharp right onto " + street;
        case RIGHT:
            return "Turn right onto " + street;
        case SLIGHTLY_RIGHT:
            return "Turn slightly right onto " + street;
        case UTURN_LEFT:
        // Both U-turn sides read the same.
        case UTURN_RIGHT:
            return "Make a U-turn onto " + street;
        case ELEVATOR:
            return "Take the elevator to " + street;
        case CIRCLE_CLOCKWISE:
        case CIRCLE_COUNTERCLOCKWISE:
            // Example: CIRCLE_CLOCKWISE with exit "2" gives "At the roundabout take exit 2 onto
            // ..."; an empty exit gives the continue wording.
            if (!StringUtil.isEmpty(exit)) {
                return "At the roundabout take exit " + exit + " onto " + street;
            }
            return "At the roundabout continue onto " + street;
        default:
            // CONTINUE lands here, as would any constant added later without its own case.
            return "Continue on " + street;
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public double getDistance() {
        return distance;
    }

    /**
     * Null when the step had no relative direction or an unknown one.
     */
    public RelativeDirection getRelativeDirection() {
        return relativeDirection;
    }
}
