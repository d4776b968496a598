package presentation.plannedtrip.timedetails;

import source.opentripplanner.ws.api.planner.plan.Leg;

/**
 * Class for holding the single trip listview items
 */
public class TimeDetailsDataItem {
    // Accessed directly from within the package
    protected Leg leg;
    
    /**
     * Constructor
     */
    public TimeDetailsDataItem(Leg leg) {
        // Read directly by TimeDetails for click handling and alarm times.
        this.leg = leg;
    }
    
}
