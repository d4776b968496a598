/*
 * Keeps transit stops in a SQLite table whose primary key is the Stop object's own id rather than
 * a generated value. Stops can be inserted singly, inserted only when their id is absent, or
 * inserted as a batch. deleteAndInsert replaces a batch by first deleting the rows with matching
 * ids. Lookups work by id, or by location, agency and stop id together, which matches the
 * composite index. Per-location methods list, delete or size the stops. Single-row inserts,
 * queries and deletes open and close the database around their own statement.
 */
package source.db.stops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.opentripplanner.ws.api.transit.routeData.Stop;
import source.util.InternalDBAdapter;

public class StoredStopFactory extends InternalDBAdapter {

    public StoredStopFactory(Context ctx) {
        super(ctx);
    }

    public String getTableName() {
        return "STORED_STOP";
    }

    public String getCreate() {
        // id is a plain integer primary key filled from the Stop, so inserting an id that is
        // already stored fails, and SQLiteDatabase.insert then returns -1.
        return "create table " + getTableName() + " (id integer primary key, " + "location text , stop_id text, agency text, name text, address text, latitude real, longitude real" + ");";
    }

    /**
     * Adds up getTotalBytesForColumn for these seven columns of the location's rows; id is not
     * counted.
     */
    public int getTotalBytesForLocation(String location) {
        int total = 0;
        total += getTotalBytesForColumn(location, "location");
        total += getTotalBytesForColumn(location, "stop_id");
        total += getTotalBytesForColumn(location, "agency");
        total += getTotalBytesForColumn(location, "name");
        total += getTotalBytesForColumn(location, "address");
        total += getTotalBytesForColumn(location, "latitude");
        total += getTotalBytesForColumn(location, "longitude");
        return total;
    }

    public void buildTable() {
        if(!doesTableExist()) {
            createTable();
            // Indexes are created only with a new table, because CREATE INDEX without IF NOT
            // EXISTS fails on a repeat.
            createIndexes();
        }
    }

    public void createIndexes() {
        // The column order is location, stop_id, agency, which covers the three-field lookup in
        // retrieveStop.
        getDatabase().execSQL("CREATE INDEX stop_search on " + getTableName() + " (location, stop_id, agency)");
    }

    /**
     * Unlike the route insert, this mapping includes id, so each row keeps the stop's own
     * identifier.
     */
    private ContentValues getInsertObject(Stop stop) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", stop.getId());
        initialValues.put("stop_id", stop.getStopId());
        initialValues.put("agency", stop.getAgency());
        initialValues.put("name", stop.getName());
        initialValues.put("address", stop.getAddress());
        initialValues.put("latitude", stop.getLatitude());
        initialValues.put("longitude", stop.getLongitude());
        initialValues.put("location", stop.getLocation());
        return initialValues;
    }

    public long insert(Stop stop) {
        open();
        long inserts = getDatabase().insert(getTableName(), null, getInsertObject(stop));
        close();
        return inserts;
    }

    public boolean deleteStopsForLocation(String location) {
        open();
        boolean success = getDatabase().delete(getTableName(), "location = ?", new String[]{String.valueOf(location)}) > 0;
        close();
        return success;
    }

    /**
     * Joins the ids with commas. For example, ids 4, 9 and 12 give "id in (4, 9, 12)". The ids are
     * ints, so the clause holds only numbers. Returns true when at least one row was removed.
     */
    public boolean deleteStops(ArrayList<Stop> stopList) {
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<stopList.size(); i++) {
            if(i > 0)
                sb.append(", ");
            sb.append(stopList.get(i).getId());
        }
        open();
        boolean success = getDatabase().delete(getTableName(), "id in (" + sb.toString() + ")", null) > 0;
        close();

        return success;
    }

    public void deleteAndInsert(ArrayList<Stop> stopList) {
        // Removing the matching ids first keeps the primary key from rejecting stops that are
        // already stored.
        deleteStops(stopList);
        insert(stopList);
     }

    public void insertIfNotExist(Stop stop) {
        // The existence check and the insert each open and close the database on their own.
        if(!doesStopExist(stop.getId())) {
            insert(stop);
        }
    }
    /**
     * All rows commit together in one transaction. This method does not call open() itself but
     * calls close() at the end.
     */
    public void insert(ArrayList<Stop> stopList) {
        getDatabase().beginTransaction();
        for(int i=0; i<stopList.size(); i++) {
            getDatabase().insert(getTableName(), null, getInsertObject(stopList.get(i)));
        }
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
        close();
    }

    /**
     * Returns null when no row has this id; the cursor and the database are closed on both paths.
     */
    public Stop retrieveStop(int id) {
        Stop current = null;
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id", "location", "stop_id", "agency", "name", "address", "latitude", "longitude"}, "id = " + id, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.isAfterLast() == false) {
                current = new Stop();
                current.setId(mCursor.getInt(0));
                current.setLocation(mCursor.getString(1));
                current.setStopId(mCursor.getString(2));
                current.setAgency(mCursor.getString(3));
                current.setName(mCursor.getString(4));
                current.setAddress(mCursor.getString(5));
                current.setLatitude(mCursor.getDouble(6));
                current.setLongitude(mCursor.getDouble(7));

                mCursor.close();
                close();

                return current;
            }
        }
        mCursor.close();
        close();
        return null;
    }

    /**
     * All three values are bound as parameters; only the first matching row is returned, and null
     * is returned when none match.
     */
    public Stop retrieveStop(String location, String agency, String stopId) {
        Stop current = null;
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id", "location", "stop_id",
                                "agency", "name", "address", "latitude", "longitude"}, "location = ? and agency = ? and stop_id = ?",
                                new String[]{String.valueOf(location), String.valueOf(agency), String.valueOf(stopId)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            if(mCursor.isAfterLast() == false) {
                current = new Stop();
                current.setId(mCursor.getInt(0));
                current.setLocation(mCursor.getString(1));
                current.setStopId(mCursor.getString(2));
                current.setAgency(mCursor.getString(3));
                current.setName(mCursor.getString(4));
                current.setAddress(mCursor.getString(5));
                current.setLatitude(mCursor.getDouble(6));
                current.setLongitude(mCursor.getDouble(7));

                mCursor.close();
                close();
                return current;
            }
        }
        mCursor.close();
        close();
        return null;
    }

    /**
     * No ordering is requested, so stops come back in whatever order the database returns them.
     */
    public ArrayList<Stop> retrieveAll(String location) {
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id", "location", "stop_id", "agency", "name", "address", "latitude", "longitude"}, "location = ?", new String[]{String.valueOf(location)},
                        null, null, null, null);
        ArrayList<Stop> stopsList = new ArrayList<Stop>();
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {
                Stop current = new Stop();
                current.setId(mCursor.getInt(0));
                current.setLocation(mCursor.getString(1));
                current.setStopId(mCursor.getString(2));
                current.setAgency(mCursor.getString(3));
                current.setName(mCursor.getString(4));
                current.setAddress(mCursor.getString(5));
                current.setLatitude(mCursor.getDouble(6));
                current.setLongitude(mCursor.getDouble(7));
                mCursor.moveToNext();
                stopsList.add(current);
            }
        }

        mCursor.close();
        close();
        return stopsList;
    }

    public boolean doesStopExist(int id) {
        boolean exists = false;
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id"}, "id = " + id, null, null, null, null, "1");
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.close();
            close();
            exists = true;
        } else {
            mCursor.close();
            close();
        }

        return exists;
    }

}
