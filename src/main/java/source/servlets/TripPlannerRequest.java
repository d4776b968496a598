/*
 * Collects what is needed to plan one trip: either two addresses or two coordinate pairs, plus the
 * travel time, the arrive-or-depart choice and the location key, which are set afterwards through
 * setters. The constructors fill only the ends, so dateTime stays 0 and date, time and arriveBy
 * stay null until set. isFromToAddressSearch tells the caller which kind of query to build.
 * isFromToAddressSearchWithMyLocation tells it whether currentLat and currentLon must be filled
 * too. Coordinates are boxed Doubles so that null can mark an end still to be found.
 */
package source.servlets;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

import source.util.DataConstants;
import source.util.LocationUtil;
import source.util.StringUtil;

/**
 * A trip to plan, either between two typed addresses or between two points. GetMe2Servlet builds
 * the TripPlanner query from it. A missing point (null coordinates) is filled with the device
 * position before planning; an address of "My Location" sends the device position as
 * currentLat/currentLon.
 */
public class TripPlannerRequest implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Addresses of an address search
    private String fromAddress;
    private String toAddress;
    // Points of a point search, null when not known yet
    private Double fromLat;
    private Double fromLon;
    private Double toLat;
    private Double toLon;
    // Device position for "My Location" in an address search
    private Double currentLat;
    private Double currentLon;
    // Date and time of travel (milliseconds since the epoch) and the same as M/d/yy and HH:mm
    private long dateTime;
    private String date;
    private String time;
    // "true" to arrive by the time, "false" to depart at it
    private String arriveBy;
    // The location key
    private String location;
    // True when planning a trip to a thing to do
    private boolean boredSuggestion;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    // An address search
    public TripPlannerRequest(String fromAddress, String toAddress) {
        // All coordinates stay null, so only the addresses describe the trip, together with
        // currentLat and currentLon when either address is "My Location".
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }

    // A point search; a null point is left without coordinates
    public TripPlannerRequest(GeoPoint from, GeoPoint to, String location) {
        // Each end is checked on its own, so a request can have only a start, only a destination,
        // or neither; a missing pair stays null.
        if (from != null) {
            // getLatitudeE6 gives degrees times one million, e.g. 52370216 for 52.370216 degrees;
            // only the converted double is kept, not the GeoPoint.
            this.fromLat = LocationUtil.convert1E6ToDouble(from.getLatitudeE6());
            this.fromLon = LocationUtil.convert1E6ToDouble(from.getLongitudeE6());
        }
        if (to != null) {
            this.toLat = LocationUtil.convert1E6ToDouble(to.getLatitudeE6());
            this.toLon = LocationUtil.convert1E6ToDouble(to.getLongitudeE6());
        }
        this.location = location;
    }

    // A point search
    public TripPlannerRequest(double fromLat, double fromLon, double toLat, double toLon, String location) {
        // The primitive arguments are boxed, so this constructor always leaves all four
        // coordinates non-null, unlike the GeoPoint one.
        this.fromLat = fromLat;
        this.fromLon = fromLon;
        this.toLat = toLat;
        this.toLon = toLon;
        this.location = location;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    // True when both ends are given as addresses
    public boolean isFromToAddressSearch() {
        // Both addresses must be non-empty as StringUtil judges it; one address alone, e.g. a
        // typed destination with no start, makes this false.
        return !StringUtil.isEmpty(fromAddress) && !StringUtil.isEmpty(toAddress);
    }

    // True for an address search with "My Location" at either end
    public boolean isFromToAddressSearchWithMyLocation() {
        // Checks for an address search first, so "My Location" paired with an empty address at the
        // other end is never reported here; a match at either end is enough.
        return isFromToAddressSearch()
                && (DataConstants.isMyLocation(fromAddress) || DataConstants.isMyLocation(toAddress));
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public Double getFromLat() {
        return fromLat;
    }

    public void setFromLat(Double fromLat) {
        this.fromLat = fromLat;
    }

    public Double getFromLon() {
        return fromLon;
    }

    public void setFromLon(Double fromLon) {
        this.fromLon = fromLon;
    }

    public Double getToLat() {
        return toLat;
    }

    public void setToLat(Double toLat) {
        this.toLat = toLat;
    }

    public Double getToLon() {
        return toLon;
    }

    public void setToLon(Double toLon) {
        this.toLon = toLon;
    }

    public Double getCurrentLat() {
        return currentLat;
    }

    public void setCurrentLat(Double currentLat) {
        this.currentLat = currentLat;
    }

    public Double getCurrentLon() {
        return currentLon;
    }

    public void setCurrentLon(Double currentLon) {
        this.currentLon = currentLon;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * Kept alongside date and time; no setter derives one from the others, so a caller changing
     * the travel time must update all three.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getArriveBy() {
        return arriveBy;
    }

    public void setArriveBy(String arriveBy) {
        this.arriveBy = arriveBy;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Only the point constructors set this; an address search leaves it null until this is called.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isBoredSuggestion() {
        return boredSuggestion;
    }

    /**
     * Defaults to false; no constructor sets it.
     */
    public void setBoredSuggestion(boolean boredSuggestion) {
        this.boredSuggestion = boredSuggestion;
    }
}
