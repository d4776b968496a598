/*
 * Holds one user comment and star rating for a thing to do, to be written out as JSON. Values
 * enter only through setters and leave only through Gson, since there are no getters. ttdRoid must
 * match the server id of the item, the value ThingToDo carries in its field of the same name.
 */
package source.servlets.thingstodo;

/**
 * A comment and rating on a thing to do. GetMe2Servlet posts it as Gson JSON, so each field name is
 * its JSON key.
 */
public class ThingsToDoCommentRequest {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // The comment
    private String comment;
    // Stars given
    private float rating;
    // Id of the thing to do
    private String ttdRoid;
    // Device id, set by GetMe2Servlet
    private String androidId;
    // Application version, set by GetMe2Servlet
    private String appVersion;
    // Channel, set by GetMe2Servlet
    private String channel;

    //-----------------------------------------------------------------------------------------------------------------
    // Setters (Gson reads the fields)
    //-----------------------------------------------------------------------------------------------------------------
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * A float, so half stars such as 3.5 pass through; a rating never set is sent as 0.0.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setTtdRoid(String ttdRoid) {
        this.ttdRoid = ttdRoid;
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
