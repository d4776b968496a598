/*
 * Holds one saved trip: an itinerary kept as a JSON string, a save time in epoch milliseconds, a
 * user-given name, a format tag and a row id. The Itinerary constructor writes the JSON with Gson,
 * and getItinerary parses it back with Gson, so the stored string round-trips through the same
 * library. PROTOBUF and JSON name values for the format field, but getItinerary parses as JSON
 * whatever format holds.
 */
package source.db.savedtrip;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

import source.opentripplanner.ws.api.planner.plan.Itinerary;

public class SavedTrip implements Serializable {

    public static final String PROTOBUF = "PROTOBUF";
    public static final String JSON = "JSON";

    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * JSON text of an Itinerary; this is the exact string written to and read from the database
     * column.
     */
    private String serializableItinerary;
    /**
     * Milliseconds since the epoch, as given by Date.getTime; SavedTripFactory compares it against
     * now minus three days.
     */
    private long date;
    private String customName;
    private String format;

    /**
     * Used when reading a row back, with id taken from the table's primary key.
     */
    public SavedTrip(int id, String serializableItinerary, long date,
                     String customName, String format) {
        this.id = id;
        this.serializableItinerary = serializableItinerary;
        this.date = date;
        this.customName = customName;
        this.format = format;
    }

    /**
     * id stays 0 here; the database assigns it on insert, and SavedTripFactory.insert does not
     * write the new id back.
     */
    public SavedTrip(String serializableItinerary, long date,
                     String customName, String format) {
        this.serializableItinerary = serializableItinerary;
        this.date = date;
        this.customName = customName;
        this.format = format;
    }

    /**
     * A null date throws a NullPointerException at getTime.
     */
    public SavedTrip(Itinerary serializableItinerary, Date date,
                     String customName, String format) {
        Gson gson = new Gson();
        this.serializableItinerary = gson.toJson(serializableItinerary);
        this.date = date.getTime();
        this.customName = customName;
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSerializableItinerary() {
        return serializableItinerary;
    }

    /**
     * Each call builds a new object from the string, so changes to the returned itinerary do not
     * affect the stored JSON.
     */
    public Itinerary getItinerary() {
        Gson gson = new Gson();
        return gson.fromJson(getSerializableItinerary(), Itinerary.class);
    }

    public void setSerializableItinerary(String serializableItinerary) {
        this.serializableItinerary = serializableItinerary;
    }

    public long getDate() {
        return date;
    }

    public Date getDateAsDate() {
        return new Date(getDate());
    }

    public void setDate(long date) {
        this.date = date;
    }
}
