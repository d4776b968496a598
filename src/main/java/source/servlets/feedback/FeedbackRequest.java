/*
 * Holds one feedback message to be sent as JSON: callers set the user's type, comment, email and
 * app, and the device id, version and channel are added before the post. The class has setters but
 * no getters, so the values leave it only through Gson. A field never set stays null and is left
 * out of the JSON under Gson's default settings.
 */
package source.servlets.feedback;

/**
 * Feedback from the user. GetMe2Servlet posts it as Gson JSON, so each field name is its JSON key.
 */
public class FeedbackRequest {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Code of the feedback type
    private String type;
    // The feedback
    private String comment;
    // Reply address, may be empty
    private String email;
    // Edition of the app
    private String app;
    // Device id, set by GetMe2Servlet
    private String androidId;
    // Application version, set by GetMe2Servlet
    private String appVersion;
    // Channel, set by GetMe2Servlet
    private String channel;

    //-----------------------------------------------------------------------------------------------------------------
    // Setters (Gson reads the fields)
    //-----------------------------------------------------------------------------------------------------------------
    public void setType(String type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEmail(String email) {
        // Not checked here; an empty string is sent as an empty value, while null is omitted from
        // the JSON.
        this.email = email;
    }

    public void setApp(String app) {
        this.app = app;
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
