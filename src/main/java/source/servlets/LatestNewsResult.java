/*
 * Holds one news article (title, body, age text, link and version number) or, in place of the
 * article list, just an error message. It is Serializable with a fixed serialVersionUID of 1.
 * Because that id never changes, Java does not reject forms written before a field change as
 * belonging to a different class.
 */
package source.servlets;

import java.io.Serializable;

/**
 * One news article, or an error message in place of the list. Gson fills it, so each field name
 * is its JSON key.
 */
public class LatestNewsResult implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Headline
    private String title;
    // Body text
    private String description;
    // How long ago it was published, as text
    private String age;
    // Web page of the article, may be empty
    private String link;
    // Version number of the article
    private int version;
    // Error message
    private String errorMessage;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    public LatestNewsResult() {
    }

    // Error result
    public LatestNewsResult(String errorMessage) {
        // All article fields stay null and version stays 0, so an error entry has nothing to show
        // except its message.
        this.errorMessage = errorMessage;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAge() {
        return age;
    }

    public String getLink() {
        // The link may be empty as well as null, so checking for a usable link needs both tests.
        return link;
    }

    public int getVersion() {
        return version;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
