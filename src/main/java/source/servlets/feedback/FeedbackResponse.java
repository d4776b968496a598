/*
 * Carries the server's verdict on one feedback post; the caller checks isSuccess and shows
 * getError when it is false. Gson uses the no-argument constructor, so a key missing from the
 * reply leaves success false and error null.
 */
package source.servlets.feedback;

/**
 * Reply to feedback: whether it was received and the error otherwise. Gson fills it, so each field
 * name is its JSON key.
 */
public class FeedbackResponse {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // True when the server received the feedback
    private boolean success;
    // Error message when not
    private String error;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public FeedbackResponse() {
    }

    /**
     * Builds a reply directly from both values, without parsing JSON.
     */
    public FeedbackResponse(boolean success, String error) {
        this.success = success;
        this.error = error;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public boolean isSuccess() {
        // False both for a refused post and for a reply that lacked the key, so false alone does
        // not show which of the two happened.
        return success;
    }

    public String getError() {
        return error;
    }
}
