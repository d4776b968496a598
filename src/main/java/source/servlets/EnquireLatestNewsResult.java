/*
 * Holds the answer to a news version check: either an error message or the number of the newest
 * article. An error result leaves version at 0, and a success leaves errorMessage null.
 * errorMessage has to be tested first, before version means anything.
 */
package source.servlets;

/**
 * Reply to the latest news enquiry: the version number of the newest article, or an error message.
 * Gson fills it, so each field name is its JSON key.
 */
public class EnquireLatestNewsResult {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Error message
    private String errorMessage;
    // Version of the newest article
    private int version;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public EnquireLatestNewsResult() {
    }

    // Error result
    public EnquireLatestNewsResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getErrorMessage() {
        return errorMessage;
    }

    public int getVersion() {
        // Returns 0 when no version was set, as in every error result, so a real version of 0
        // looks the same as an error.
        return version;
    }
}
