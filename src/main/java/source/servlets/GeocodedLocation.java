/*
 * Holds one geocoded address as read-only data: the typed and matched address text, a position
 * kept as BigDecimal, two flags marking departure or arrival, and an error message when that
 * address failed. The five-argument constructor builds an entry from a position that is already
 * known. It stores the same text as both the input address and the formatted address.
 */
package source.servlets;

import java.math.BigDecimal;

/**
 * One geocoded address: the departure (from) or arrival point, or an error for that address. Gson
 * fills it, so each field name is its JSON key.
 */
public class GeocodedLocation {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Error message for this address
    private String errorMessage;
    // Position found
    private BigDecimal latitude;
    private BigDecimal longitude;
    // True for the departure address, false for the arrival address
    private boolean from;
    // True for the arrival address
    private boolean to;
    // The address as the user typed it
    private String inputAddress;
    // The address as the geocoder found it
    private String formattedAddress;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public GeocodedLocation() {
    }

    // A location found on the device, e.g. "My Location"
    public GeocodedLocation(BigDecimal latitude, BigDecimal longitude, String address, boolean from, boolean to) {
        // BigDecimal keeps the decimal digits exactly as given instead of rounding them to a
        // double.
        this.latitude = latitude;
        this.longitude = longitude;
        // No geocoder is involved here, so the given text serves as both the typed and the matched
        // address, and either getter shows it.
        this.inputAddress = address;
        this.formattedAddress = address;
        this.from = from;
        this.to = to;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getErrorMessage() {
        // null unless an error was set; the five-argument constructor never sets one.
        return errorMessage;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public boolean isFrom() {
        return from;
    }

    public boolean isTo() {
        return to;
    }

    public String getInputAddress() {
        return inputAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
