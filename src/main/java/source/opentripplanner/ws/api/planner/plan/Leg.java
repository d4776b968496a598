/*
 * Models one leg of a trip, with its mode, route, times, end places, turn by turn steps, encoded
 * path and alerts, mostly as Gson reads them from the planner. transferText and prediction are
 * filled in later on the device, and setTo with setEndTime lets a caller move the leg's arrival to
 * a later place and time. formatTimeWithDay is shared with Itinerary so both format times the same
 * way.
 */
package source.opentripplanner.ws.api.planner.plan;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import source.nextbus.Prediction;
import source.opentripplanner.ws.api.transit.RouteType;
import source.util.DateUtil;
import source.util.SharedPreferencesUtil;

/**
 * One leg of an itinerary: a walk, a ride or a drive between two places. Gson fills it from the
 * planner reply and SavedTrip stores it as Gson JSON, so each field name is its JSON key.
 * transferText and prediction are set on the device.
 */
public class Leg implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Travel modes. name() is sent to the server as the mode list and to DrawableItemHelper.
     */
    public enum Mode {
        /**
         * Gson matches these by constant name when reading replies and saved trips, and a mode
         * string with no matching constant becomes null, so renaming or removing a constant
         * changes what parses.
         */
        WALK, BICYCLE, CAR, BUS, FERRY, TRAM, RAIL, SUBWAY, CABLE_CAR, GONDOLA, FUNICULAR
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Travel mode
    private Mode mode;
    // Route id of a transit leg
    private String route;
    // Short name of the route
    private String routeShortName;
    // Destination shown on the vehicle
    private String headsign;
    // Trip id of a transit leg
    private String tripId;
    // Departure and arrival (milliseconds since the epoch)
    private long startTime;
    private long endTime;
    // Metres travelled
    private double distance;
    // Where the leg starts and ends
    private Place from;
    private Place to;
    // Turn by turn steps of a walk, ride or drive
    private Step[] steps;
    // Encoded path of the leg
    private EncodedPolyline legGeometry;
    // True when this leg continues the previous one on the same vehicle under another route
    private boolean transfer;
    // True when the bicycle of this leg is rented
    private boolean rentedBike;
    // Name of the bicycle hire scheme
    private String bikeProvider;
    // Service alerts for this leg, may be null
    private String[] alerts;
    // Text describing a following transfer leg merged into this one (device only)
    private String transferText;
    // Realtime prediction of the departure (device only)
    private Prediction prediction;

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
        return formatTimeWithDay(context, startTime);
    }

    // Arrival time followed by its day
    public String getEndTimeWithDay(Context context) {
        return formatTimeWithDay(context, endTime);
    }

    // True when the leg carries at least one non-empty alert
    public boolean hasAlert() {
        // Builds the whole joined message only to test its length, so the answer rests on what
        // joinAlerts yields for the alerts array, null included.
        return constructAlert().length() > 0;
    }

    // Joins the leg's alerts into one message, one alert per paragraph
    public String constructAlert() {
        // alerts may be null and is handed over as it stands.
        return RouteType.joinAlerts(alerts);
    }

    /**
     * Formats a time in the user's 12 or 24 hour setting, followed by its day as the time
     * selection screens show it.
     */
    static String formatTimeWithDay(Context context, long time) {
        // Package-private so that only classes in this package, such as Itinerary, share it.
        Date date = new Date(time);
        String timeString;
        // The setting is read on every call, so a change of preference shows at the next
        // formatting.
        if (SharedPreferencesUtil.is24HourTime(context)) {
            timeString = DateUtil.dateToStringHH24colonMM(date);
        } else {
            timeString = DateUtil.dateToStringHH12colonMM(date);
        }
        // No separator is added here, so any space between the time and the day must come from the
        // day format's own text.
        return timeString + DateUtil.dateToDayOfWeekTimeSelectionFormat(date);
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public Mode getMode() {
        // Null when the JSON mode had no matching constant.
        return mode;
    }

    public String getRoute() {
        return route;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public String getHeadsign() {
        return headsign;
    }

    public String getTripId() {
        return tripId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        // Used with setTo to stretch the leg to a later arrival; getEndTimeAsDate and
        // getEndTimeWithDay then report the new time.
        this.endTime = endTime;
    }

    public double getDistance() {
        return distance;
    }

    public Place getFrom() {
        return from;
    }

    public Place getTo() {
        return to;
    }

    public void setTo(Place to) {
        // Replaces only the arrival place; times, steps and geometry stay as they were.
        this.to = to;
    }

    public Step[] getSteps() {
        // A leg without steps gives an empty array rather than null
        return steps != null ? steps : new Step[0];
    }

    public EncodedPolyline getLegGeometry() {
        // May be null, so callers must check it before calling getDecodedPoints.
        return legGeometry;
    }

    public boolean isTransfer() {
        return transfer;
    }

    public boolean isRentedBike() {
        return rentedBike;
    }

    public String getBikeProvider() {
        return bikeProvider;
    }

    public String getTransferText() {
        // Null until a caller sets it.
        return transferText;
    }

    public void setTransferText(String transferText) {
        this.transferText = transferText;
    }

    public Prediction getPrediction() {
        // Null until a realtime prediction has been attached.
        return prediction;
    }

    public void setPrediction(Prediction prediction) {
        // Stored as given; Prediction being Serializable lets it travel with the leg.
        this.prediction = prediction;
    }
}
