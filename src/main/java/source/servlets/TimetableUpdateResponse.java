/*
 * Holds the server's single yes-or-no answer about a timetable the device already has. The caller
 * reads isUpdate after Gson has parsed the reply. A reply without the update key leaves it false,
 * meaning the stored copy is kept.
 */
package source.servlets;

/**
 * Reply telling whether a downloaded timetable should be fetched again. Gson fills it, so the field
 * name is its JSON key.
 */
public class TimetableUpdateResponse {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // True when the timetable has changed since it was downloaded
    private boolean update;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public boolean isUpdate() {
        return update;
    }
}
