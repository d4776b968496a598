/*
 * Holds one read-only comment on a thing to do: its text, when it was made and the stars it gave.
 * Without setters, an unset date stays null and an unset rating stays 0.0.
 */
package source.servlets;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's comment on a thing to do, with its date and star rating. Gson fills it, so each field
 * name is its JSON key.
 */
public class TTDComment implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;

    // Comment text
    private String comment;
    // When it was made
    private Date date;
    // Stars given
    private float rating;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getComment() {
        return comment;
    }

    public Date getDate() {
        // Returns the stored Date itself; Date is mutable, so changing the returned object changes
        // this comment's date.
        return date;
    }

    public float getRating() {
        // The rating is a float, so a half-star value such as 3.5 is kept as it is.
        return rating;
    }
}
