package source.opentripplanner.ws.api.transit.stoptimes;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import source.util.DateUtil;
import source.util.SharedPreferencesUtil;

/**
 * Times are milliseconds since the epoch, as passed to java.util.Date. Renaming any field changes
 * the serialized keys, so data stored earlier would load with that field empty.
 */
public class ProcessedStopTime implements Serializable {
    //-----------------------------------------------------------------------------------------------------------------
    // Instance variables
    //-----------------------------------------------------------------------------------------------------------------
    // Field names are kept short as they are used as serialized keys
    // For Serializable
    private static final long serialVersionUID = 1L;
    // The route ID
    private String rId;
    // Route agency ID
    private String rAId;
    // Departure time
    private long dT;
    // Arrival time
    private Long aT;
    // ID of the departure stop
    private Integer dSId;
    // ID of the arrival stop
    private Integer aSId;
    // ID of the transfer route
    private String tRId;
    // ID of the transfer stop
    private Integer tSId;
    // ID of the shape
    private String sId;
    // Agency of the shape
    private String sAId;

    //-----------------------------------------------------------------------------------------------------------------
    // Getters and setters
    //-----------------------------------------------------------------------------------------------------------------
    public String getShapeId() {
        return sId;
    }

    public void setShapeId(String shapeId) {
        this.sId = shapeId;
    }

    public String getShapeAgencyId() {
        return sAId;
    }

    public void setShapeAgencyId(String shapeAgencyId) {
        this.sAId = shapeAgencyId;
    }

    public Integer getDepartureStopId() {
        return dSId;
    }

    public void setDepartureStopId(Integer departureStopId) {
        this.dSId = departureStopId;
    }

    public Integer getArrivalStopId() {
        return aSId;
    }

    public void setArrivalStopId(Integer arrivalStopId) {
        this.aSId = arrivalStopId;
    }

    public String getTransferRouteId() {
        return tRId;
    }

    public void setTransferRouteId(String transferRouteId) {
        this.tRId = transferRouteId;
    }

    public Integer getTransferStopId() {
        return tSId;
    }

    public void setTransferStopId(Integer transferStopId) {
        this.tSId = transferStopId;
    }

    // Returns the departure time followed by its day
    public String getDepartureTimeWithDay(Context context) {
        // With no departure time set, the time part is empty, but a day is still appended, taken
        // from new Date(0).
        return getDepartureTimeAsTime(context) + DateUtil.dateToDayOfWeekTimeSelectionFormat(getDepartureTimeAsDate());
    }

    public Date getDepartureTimeAsDate() {
        return new Date(getDepartureTime());
    }

    // Returns the departure time as a string, or an empty string if it is not set
    public String getDepartureTimeAsTime(Context context) {
        String departureTimeString = "";
        // A departure time of zero or less counts as unset and gives "". dT is a primitive, so a
        // new instance starts at 0 and formats as empty.
        if (getDepartureTime() > 0) {
            if (SharedPreferencesUtil.is24HourTime(context)) {
                departureTimeString = DateUtil.dateToStringHH24colonMM(getDepartureTimeAsDate());
            } else {
                departureTimeString = DateUtil.dateToStringHH12colonMM(getDepartureTimeAsDate());
            }
        }
        return departureTimeString;
    }

    // Returns the arrival time followed by its day
    public String getArrivalTimeWithDay(Context context) {
        // Same rules as getArrivalTimeAsTime. A null arrival time gives "", and a zero one appends
        // only the day of new Date(0).
        if (getArrivalTime() == null) {
            return "";
        }
        return getArrivalTimeAsTime(context) + DateUtil.dateToDayOfWeekTimeSelectionFormat(getArrivalTimeAsDate());
    }

    public Date getArrivalTimeAsDate() {
        return new Date(getArrivalTime());
    }

    // Returns the arrival time as a string, or an empty string if it is not set
    public String getArrivalTimeAsTime(Context context) {
        String arrivalTimeString = "";
        // aT is a boxed Long and starts null; null, zero or less counts as unset and gives "".
        if (getArrivalTime() != null && getArrivalTime() > 0) {
            if (SharedPreferencesUtil.is24HourTime(context)) {
                arrivalTimeString = DateUtil.dateToStringHH24colonMM(getArrivalTimeAsDate());
            } else {
                arrivalTimeString = DateUtil.dateToStringHH12colonMM(getArrivalTimeAsDate());
            }
        }
        return arrivalTimeString;
    }

    public String getRouteAgencyId() {
        return rAId;
    }

    public void setRouteAgencyId(String routeAgencyId) {
        this.rAId = routeAgencyId;
    }

    public String getRouteId() {
        return rId;
    }

    public void setRouteId(String routeId) {
        this.rId = routeId;
    }

    public long getDepartureTime() {
        return dT;
    }

    public void setDepartureTime(long departureTime) {
        this.dT = departureTime;
    }

    public Long getArrivalTime() {
        return aT;
    }

    public void setArrivalTime(Long arrivalTime) {
        this.aT = arrivalTime;
    }
}
