/*
 * Saves trips in a SQLite table and reads them back as SavedTrip or Itinerary objects. Reading the
 * full list first deletes every trip saved more than three days before now, then returns the rest
 * ordered by custom name. retrieveAllItineraries builds on that list: it parses each trip's JSON,
 * copies the row's name and id onto the itinerary, and re-sorts by start time. The insert, query
 * and delete methods each open the database for their own statement and close it afterwards.
 */
package source.db.savedtrip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import source.opentripplanner.ws.api.planner.plan.Itinerary;
import source.util.ArrayUtils;
import source.util.DateUtil;
import source.util.InternalDBAdapter;

public class SavedTripFactory extends InternalDBAdapter {

    public SavedTripFactory(Context ctx) {
        super(ctx);
    }

    public String getTableName() {
        return "SAVED_TRIP";
    }

    public String getCreate() {
        // date holds epoch milliseconds as an integer, so deleteExpiredSavedTrips can filter it
        // with a numeric comparison.
        return "create table " + getTableName() + " (id integer primary key autoincrement, "
                + "serializable_itinerary text , custom_name text , date integer , format text" + ");";
    }

    /**
     * No indexes are built; createIndexes has no body.
     */
    public void buildTable() {
        if(!doesTableExist()) {
            createTable();
        }
    }

    public void createIndexes() {

    }

    /**
     * id is not put, so autoincrement assigns it. The result is the new row id, or -1 when the
     * insert fails.
     */
    public long insert(SavedTrip st) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("serializable_itinerary", st.getSerializableItinerary());
        initialValues.put("date", st.getDate());
        initialValues.put("custom_name", st.getCustomName());
        initialValues.put("format", st.getFormat());
        open();
        long retVal = getDatabase().insert(getTableName(), null, initialValues);
        close();
        return retVal;
    }

    public SavedTrip retrieveSavedTrip(int id) {
        SavedTrip current = null;
        open();
        // The int id is joined straight into the where clause, so the clause always compares
        // against a plain number.
        Cursor mCursor =
                getDatabase().query(true, getTableName(), new String[]{"id", "serializable_itinerary", "date", "custom_name", "format"}, "id = " + id, null,
                        null, null, null, null);
        // Returns null when no row has this id; the cursor and the database are closed on both
        // branches.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            current = new SavedTrip(mCursor.getInt(0), mCursor.getString(1), mCursor.getLong(2), mCursor.getString(3),mCursor.getString(4));
            mCursor.close();
            close();
        } else {
            mCursor.close();
            close();
        }
        return current;
    }

    public SavedTrip[] retrieveAllSavedTrips() {
        // Expired trips are deleted before the query, so the result never holds a trip older than
        // the three-day cutoff at the time of the call.
        deleteExpiredSavedTrips();
        open();
        Cursor mCursor =
                getDatabase().query(true, getTableName(), new String[]{"id", "serializable_itinerary", "date", "custom_name", "format"}, null, null,
                        null, null, "custom_name asc", null);
        ArrayList<SavedTrip> savedTripsList = new ArrayList<SavedTrip>();
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {
                SavedTrip current = new SavedTrip(mCursor.getInt(0), mCursor.getString(1), mCursor.getLong(2), mCursor.getString(3), mCursor.getString(4));
                savedTripsList.add(current);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        close();

        // toArray fills the pre-sized array, so its length equals the number of rows read.
        SavedTrip[] savedTrips = new SavedTrip[savedTripsList.size()];
        savedTrips = savedTripsList.toArray(savedTrips);
        return savedTrips;
    }

    public boolean deleteSavedTrip(int id) {
        open();
        // Returns true only when a row with this id existed and was removed.
        boolean success = getDatabase().delete(getTableName(), "id = " + id, null) > 0;
        close();

        return success;
    }

    public boolean deleteExpiredSavedTrips() {
        // The cutoff is now minus three days. For example, a trip saved on day 0 at noon is
        // removed by any call after day 3 at noon. The comparison is strict, so a date exactly at
        // the cutoff is kept.
        Date theDate = DateUtil.addDays(new Date(), -3);

        open();
        boolean success = getDatabase().delete(getTableName(), "date < " + theDate.getTime(), null) > 0;
        close();

        return success;
    }

    /*
     * Retrieves all saved itineraries and returns them in reverse chronological order.
     */
    public Itinerary[] retrieveAllItineraries() {
        SavedTrip [] savedTrip = this.retrieveAllSavedTrips();

        // Starts empty and grows by one element per trip through ArrayUtils.addToArray.
        Itinerary[] itinerary = new Itinerary[0];

        for(int i=0; i<savedTrip.length; i++) {
            Itinerary s = savedTrip[i].getItinerary();
            // The name and id come from the table row rather than from the JSON, so they reflect
            // any later renaming and the row's own key.
            s.setCustomName(savedTrip[i].getCustomName());
            s.setId(savedTrip[i].getId());
            itinerary = ArrayUtils.addToArray(itinerary, s, Itinerary.class);
        }

        Arrays.sort(itinerary, new Comparator<Itinerary>() {
            public int compare(final Itinerary object1, final Itinerary object2) {
                final Long from = object1.getStartTime();
                final Long to = object2.getStartTime();
                // Comparing to against from puts the later start time first; for example, a start
                // of 2000 sorts ahead of a start of 1000. This replaces the name order that
                // retrieveAllSavedTrips returned.
                return to.compareTo(from);
            }

        });

        return itinerary;
    }

}
