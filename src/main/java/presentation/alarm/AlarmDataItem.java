/*
 * Holds one Alarm per row of the alarm selection list; the constructor stores the given reference
 * as is, without copying it.
 */
package presentation.alarm;

import source.db.alarm.Alarm;

/**
 * Class for holding one row of the alarm selection list
 */
public class AlarmDataItem {
    // Read directly by the adapter and by AlarmSelection when a row is tapped
    public Alarm alarm;

    /**
     * Constructor
     */
    public AlarmDataItem(Alarm alarm) {
        this.alarm = alarm;
    }

}
