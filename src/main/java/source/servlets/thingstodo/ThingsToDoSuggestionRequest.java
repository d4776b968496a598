/*
 * Holds one user's proposal for a new thing to do, written out as JSON: the user's text fields are
 * set first, and the device id, version and channel before posting. There are setters only, so
 * values leave the object through Gson alone. Any field never set stays null and is left out of
 * the JSON under Gson's defaults.
 */
package source.servlets.thingstodo;

/**
 * A suggested new thing to do. GetMe2Servlet posts it as Gson JSON, so each field name is its JSON
 * key.
 */
public class ThingsToDoSuggestionRequest {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // What to do
    private String suggestion;
    // Where it is
    private String location;
    // Further comments
    private String comments;
    // How to contact the user
    private String contactAddress;
    // Device id, set by GetMe2Servlet
    private String androidId;
    // Application version, set by GetMe2Servlet
    private String appVersion;
    // Channel, set by GetMe2Servlet
    private String channel;

    //-----------------------------------------------------------------------------------------------------------------
    // Setters (Gson reads the fields)
    //-----------------------------------------------------------------------------------------------------------------
    public void setSuggestion(String suggestion) {
        // Not checked for emptiness here.
        this.suggestion = suggestion;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setContactAddress(String contactAddress) {
        // Free text, not checked here; an empty string is sent as given, while null is omitted.
        this.contactAddress = contactAddress;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
