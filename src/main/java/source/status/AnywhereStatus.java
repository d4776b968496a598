package source.status;

import java.io.Serializable;

/**
 * Built from the status document by Gson in StatusRetriever, so each field name must match its
 * JSON key. A renamed field would keep its default.
 */
public class AnywhereStatus implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // For Serializable
    private static final long serialVersionUID = 1L;
    // The Anywhere status
    private int status;
    // The version of Anywhere this status is for
    private String version;
    // Why is Anywhere unavailable?
    private String reason;
    // Estimated downtime
    private int etaMinutes;

    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    public static final int UNAVAILABLE = 0;
    public static final int AVAILABLE = 1;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------
    // Empty constructor. This will default to just being available, no errors.
    public AnywhereStatus() {
        // Gson also uses this no-argument constructor, so any key missing from the document keeps
        // these defaults. A document without "status" therefore counts as available.
        status = AVAILABLE;
        version = null;
        reason = null;
        etaMinutes = 0;
    }

    // Constructor for setting all the parameters
    public AnywhereStatus(int status, String version, String reason, int etaMinutes) {
        this.status = status;
        this.version = version;
        this.reason = reason;
        this.etaMinutes = etaMinutes;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------------------------------------------------------------
    // Checks to see if the system is available
    public boolean isAvailable() {
        // Only exactly AVAILABLE (1) counts. Any other value, not just UNAVAILABLE, is treated as
        // unavailable.
        return AnywhereStatus.AVAILABLE == getStatus();
    }

    // Constructs a message stating that Anywhere is currently unavailable
    public String constructErrorMessage() {
        // Reason and ETA are inserted as stored. With reason "maintenance" and 30 minutes this
        // reads "...due to maintenance. Estimated downtime is 30 minutes...", and a null reason
        // prints as "null".
        return "Sorry, GetMe2 Anywhere is currently unavailable due to " + getReason()
                + ". Estimated downtime is " + getEtaMinutes() + " minutes. Please try again later.";
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getEtaMinutes() {
        return etaMinutes;
    }

    public void setEtaMinutes(int etaMinutes) {
        this.etaMinutes = etaMinutes;
    }
}
