/*
 * Models one planned trip as an ordered array of Leg objects with overall times and walking
 * distance, and derives summary answers from the legs: distance cycled, whether a hire bicycle is
 * used, whether the whole trip uses one mode and whether any leg has an alert. Every derived
 * method reads legs through getLegs, so a reply with a null legs array acts as a trip with no
 * legs. Time text goes through Leg's shared helper, so trips and legs read alike.
 */
package source.opentripplanner.ws.api.planner.plan;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

/**
 * One planned trip, made of legs. Gson fills it from the planner reply and SavedTrip stores it as
 * Gson JSON, so each field name is its JSON key. customName and id come from the saved trip row,
 * rowNum is the itinerary's position in its plan.
 */
public class Itinerary implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Legs in travelling order
    private Leg[] legs = new Leg[0];
    // Departure and arrival (milliseconds since the epoch)
    private long startTime;
    private long endTime;
    // Metres walked
    private double walkDistance;
    // Name given by the user to a saved trip
    private String customName;
    // Row id of a saved trip
    private int id;
    // Position within the plan's itineraries
    private int rowNum;

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    public Date getStartTimeAsDate() {
        // A new Date on each call, built from the epoch milliseconds.
        return new Date(startTime);
    }

    public Date getEndTimeAsDate() {
        return new Date(endTime);
    }

    // Departure time followed by its day
    public String getStartTimeWithDay(Context context) {
        // Same 12 or 24 hour setting and day format as Leg.getStartTimeWithDay.
        return Leg.formatTimeWithDay(context, startTime);
    }

    // Arrival time followed by its day
    public String getEndTimeWithDay(Context context) {
        return Leg.formatTimeWithDay(context, endTime);
    }

    // Metres ridden on bicycle legs
    public double getCycleDistance() {
        double distance = 0;
        for (Leg leg : getLegs()) {
            // Calling equals on the constant keeps a leg with a null mode from throwing; such a
            // leg adds nothing. Example: WALK 300, BICYCLE 2500, BUS 8000, BICYCLE 1200 give 3700.
            if (Leg.Mode.BICYCLE.equals(leg.getMode())) {
                distance += leg.getDistance();
            }
        }
        return distance;
    }

    // True when any leg is ridden on a rented bicycle
    public boolean isRentedBicycle() {
        // Stops at the first rented leg; no legs gives false.
        for (Leg leg : getLegs()) {
            if (leg.isRentedBike()) {
                return true;
            }
        }
        return false;
    }

    // True when the whole trip is ridden on the user's own bicycle
    public boolean isCycleJourney() {
        // Needs every leg on a bicycle and none of them rented, so a trip that is all bicycle but
        // uses a hire bicycle anywhere is not a cycle journey.
        return isAllLegs(Leg.Mode.BICYCLE) && !isRentedBicycle();
    }

    // True when the whole trip is driven
    public boolean isCarJourney() {
        return isAllLegs(Leg.Mode.CAR);
    }

    // True when the whole trip is walked
    public boolean isWalkingJourney() {
        // As with the car and cycle checks, an itinerary with no legs answers false.
        return isAllLegs(Leg.Mode.WALK);
    }

    // True when any leg carries an alert
    public boolean doesLegContainAlert() {
        // Each call joins the alerts of every leg in turn until one yields text.
        for (Leg leg : getLegs()) {
            if (leg.hasAlert()) {
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Private methods
    //-----------------------------------------------------------------------------------------------------------------
    // True when there are legs and every one has the given mode
    private boolean isAllLegs(Leg.Mode mode) {
        Leg[] all = getLegs();
        // Without this check the loop would find no mismatch, and an empty trip would count as
        // every mode at once.
        if (all.length == 0) {
            return false;
        }
        for (Leg leg : all) {
            // A leg with a null mode fails the check rather than throwing, since every caller
            // passes a constant.
            if (!mode.equals(leg.getMode())) {
                return false;
            }
        }
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public Leg[] getLegs() {
        // A reply without legs gives an empty array rather than null
        return legs != null ? legs : new Leg[0];
    }

    public long getStartTime() {
        return startTime;
    }

    public double getWalkDistance() {
        return walkDistance;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        // Set from the saved trip row; a fresh planner reply leaves it null.
        this.customName = customName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        // Set from the saved trip row; a fresh planner reply leaves it 0.
        this.id = id;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        // Callers number itineraries by their place in the plan; Gson leaves it at 0.
        this.rowNum = rowNum;
    }
}
