/*
 * Bundles what a geocoding call sends: the departure and arrival addresses, the app edition, the
 * device id and an optional current position. The constructor takes the required parts. The
 * position is added afterwards through its setters, only when it is known, and stays null
 * otherwise.
 */
package source.servlets;

/**
 * Addresses to geocode, with the device id and edition sent along. The current position, when
 * known, helps the geocoder pick nearby matches.
 */
public class GeocoderRequest {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Departure and arrival addresses, either may be null
    private String from;
    private String to;
    // Edition of the app
    private String version;
    // Device id
    private String androidId;
    // Position as decimal degrees, may be null
    private String currentLatitude;
    /**
     * The position is kept as text, not numbers, so it is passed on exactly as the caller wrote
     * it, e.g. "51.5", with no parsing or range check here.
     */
    private String currentLongitude;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructor GeocoderRequest
    //-----------------------------------------------------------------------------------------------------------------
    public GeocoderRequest(String from, String to, String version, String androidId) {
        this.from = from;
        this.to = to;
        this.version = version;
        // The position fields are not touched here, so a request built without calling their
        // setters carries null for both.
        this.androidId = androidId;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getVersion() {
        return version;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(String currentLatitude) {
        // This is set separately from the longitude; setting only one leaves half a position, and
        // nothing here checks for that.
        this.currentLatitude = currentLatitude;
    }

    public String getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        this.currentLongitude = currentLongitude;
    }
}
