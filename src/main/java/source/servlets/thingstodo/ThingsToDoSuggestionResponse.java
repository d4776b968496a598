/*
 * Carries the server's answer to one posted suggestion; the caller reads isSuccessful and shows
 * getMessage. Gson creates it through the no-argument constructor, so a key missing from the reply
 * leaves successful false and message null.
 */
package source.servlets.thingstodo;

/**
 * Reply to a things to do suggestion: whether it was accepted and a message. Gson fills it, so each
 * field name is its JSON key.
 */
public class ThingsToDoSuggestionResponse {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // True when the server accepted the suggestion
    private boolean successful;
    // Message to show, the error when unsuccessful
    private String message;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public ThingsToDoSuggestionResponse() {
    }

    /**
     * Builds an answer straight from its two values, without any reply to parse.
     */
    public ThingsToDoSuggestionResponse(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public boolean isSuccessful() {
        // Reads false both for a refusal and for a reply lacking the key.
        return successful;
    }

    public String getMessage() {
        // May be null even when successful, so check it before showing it.
        return message;
    }
}
