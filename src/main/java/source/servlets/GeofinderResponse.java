/*
 * Holds the geocoder's answer: an array with one GeocodedLocation per address sent, or one error
 * message for the whole request. Each element carries its own error as well, so a reply with no
 * top-level error can still contain addresses that failed.
 */
package source.servlets;

/**
 * Reply of the geocoder: one geocoded location per address sent, or an error message. Gson fills
 * it, so each field name is its JSON key.
 */
public class GeofinderResponse {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Error message
    private String errorMessage;
    // The geocoded addresses
    private GeocodedLocation[] geocodedLocation;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public GeofinderResponse() {
    }

    // Error result
    public GeofinderResponse(String errorMessage) {
        // Only the message is set and the location array stays null, so an error result must be
        // checked before the array is read.
        this.errorMessage = errorMessage;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getErrorMessage() {
        return errorMessage;
    }

    public GeocodedLocation[] getGeocodedLocation() {
        // Returns the array itself, not a copy, and it is null whenever none was set.
        return geocodedLocation;
    }
}
