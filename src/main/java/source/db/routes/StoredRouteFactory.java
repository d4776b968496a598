/*
 * Stores transit route rows in a SQLite table, grouped by a caller-supplied location string, using
 * the open, close, table-check and column-size helpers inherited from InternalDBAdapter. Routes go
 * in one at a time or as a batch inside a transaction. They come back per location, sorted by
 * short name and then by long name. Other methods count, test, delete or size the rows for one
 * location. Single-row inserts, queries and deletes each open the database, run one statement and
 * close it again. buildTable creates the table and its three indexes only when the table is
 * absent.
 */
package source.db.routes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import source.util.AlphanumComparator;
import source.util.InternalDBAdapter;

public class StoredRouteFactory extends InternalDBAdapter {

    public StoredRouteFactory(Context ctx) {
        super(ctx);
    }

    public String getTableName() {
        return "STORED_ROUTE";
    }

    public String getCreate() {
        // id is an autoincrement primary key, so no insert here supplies it. route_type is
        // declared text, but retrieveAll reads it back with getInt, so the values stored there are
        // expected to be numeric.
        return "create table " + getTableName() + " (id integer primary key autoincrement, " + "route_color text , route_short_name text, route_long_name text, route_name text, url text, route_id text, agency_id text, location text, route_type text" + ");";
    }

    /**
     * Indexes are built only together with a fresh table, so calling this again on an existing
     * table never re-runs createIndexes.
     */
    public void buildTable() {
        if(!doesTableExist()) {
            createTable();
            createIndexes();
        }
    }

    /**
     * location is bound as a parameter, and String.valueOf turns a null into the text "null". The
     * method returns true only when at least one row was removed, so a location with no routes
     * gives false.
     */
    public boolean deleteRoutesForLocation(String location) {
        open();
        boolean success = getDatabase().delete(getTableName(), "location = ?", new String[]{String.valueOf(location)}) > 0;
        close();
        return success;
    }

    /**
     * These are plain CREATE INDEX statements, so they fail if the index already exists; that is
     * why buildTable runs them only right after createTable. The location index serves the
     * "location = ?" filter used by every per-location method here.
     */
    public void createIndexes() {

        getDatabase().execSQL("CREATE INDEX route_sn on " + getTableName() + " (route_short_name)");
        getDatabase().execSQL("CREATE INDEX route_ln on " + getTableName() + " (route_long_name)");
        getDatabase().execSQL("CREATE INDEX route_lcn on " + getTableName() + " (location)");
    }

    /**
     * The location comes from the argument, not from the route object, so the same route is stored
     * under whichever location the caller passes. id is left out so the database assigns it.
     */
    private ContentValues getInsertObject(StoredRoute storedRoute, String location) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("route_color", storedRoute.getRouteColor());
        initialValues.put("route_short_name", storedRoute.getRouteShortName());
        initialValues.put("route_long_name", storedRoute.getRouteLongName());
        initialValues.put("route_name", storedRoute.getRouteName());
        initialValues.put("url", storedRoute.getUrl());
        initialValues.put("route_id", storedRoute.getRouteId());
        initialValues.put("agency_id", storedRoute.getAgencyId());
        initialValues.put("location", location);
        initialValues.put("route_type", storedRoute.getRouteType());
        return initialValues;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long insert(StoredRoute storedRoute, String location) {
        open();
        long inserts = getDatabase().insert(getTableName(), null, getInsertObject(storedRoute, location));
        close();
        return inserts;
    }

    /**
     * All rows commit together at endTransaction, after setTransactionSuccessful marks the batch
     * good. This method does not call open() itself but does call close() when it finishes.
     */
    public void insert(ArrayList<StoredRoute> storedRouteList, String location) {
        getDatabase().beginTransaction();
        for(int i=0; i<storedRouteList.size(); i++) {
            getDatabase().insert(getTableName(), null, getInsertObject(storedRouteList.get(i), location));
        }
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
        close();
    }

    /**
     * Rows are mapped by column position, so the indexes in getInt and getString must follow the
     * order of the projection array below.
     */
    public ArrayList<StoredRoute> retrieveAll(String location) {
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id", "route_color", "route_short_name", "route_long_name", "route_name", "url", "route_id", "agency_id", "location", "route_type"}, "location = ?", new String[]{String.valueOf(location)},
                        null, null, null, null);
        ArrayList<StoredRoute> routesList = new ArrayList<StoredRoute>();
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false) {
                StoredRoute current = new StoredRoute();
                current.setId(mCursor.getInt(0));
                current.setRouteColor(mCursor.getString(1));
                current.setRouteShortName(mCursor.getString(2));
                current.setRouteLongName(mCursor.getString(3));
                current.setRouteName(mCursor.getString(4));
                current.setUrl(mCursor.getString(5));
                current.setRouteId(mCursor.getString(6));
                current.setAgencyId(mCursor.getString(7));
                current.setLocation(mCursor.getString(8));
                current.setRouteType(mCursor.getInt(9));
                // The cursor advances before the row is added; this order is harmless because
                // current is already fully filled in.
                mCursor.moveToNext();
                routesList.add(current);
            }
        }
        mCursor.close();
        close();

        // routesList is always a non-null list at this point, so the sort always runs, even when
        // the list is empty.
        if (routesList != null) {
            Collections.sort(routesList, new Comparator<StoredRoute>() {
                public int compare(StoredRoute p1, StoredRoute p2) {
                    // When the short names compare as equal, the long names decide the order.
                    // Collections.sort is stable, so routes that match on both names keep the
                    // order the query returned them in.
                    AlphanumComparator comp = new AlphanumComparator();
                    int result = comp.compare(p1.getRouteShortName(), p2.getRouteShortName());
                    if(result == 0)
                        result = comp.compare(p1.getRouteLongName(), p2.getRouteLongName());
                    return result;
                }
            });
        }

        return routesList;
    }

    /**
     * Fetches only the id column for the location and takes the cursor's row count, for example 42
     * rows gives 42. An empty result leaves the count at 0.
     */
    public int getRouteNumForLocation(String location) {
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id"}, "location = ?", new String[]{String.valueOf(location)},
                        null, null, null, null);
        int numRoutes = 0;
        if (mCursor != null && mCursor.getCount() > 0) {
            numRoutes = mCursor.getCount();
        }
        mCursor.close();
        close();
        return numRoutes;
    }

    /**
     * The limit of "1" fetches at most one row, which is enough to tell whether any route exists
     * for the location. Both branches close the cursor and the database.
     */
    public boolean hasData(String location) {
        boolean exists = false;
        open();
        Cursor mCursor =
                getDatabase().query(false, getTableName(), new String[]{"id"}, "location = ?", new String[]{String.valueOf(location)},
                        null, null, null, "1");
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

    /**
     * Adds up getTotalBytesForColumn for only these eight columns of the location's rows; id and
     * route_id are not counted.
     */
    public int getTotalBytesForLocation(String location) {
        int total = 0;
        total += getTotalBytesForColumn(location, "route_color");
        total += getTotalBytesForColumn(location, "route_short_name");
        total += getTotalBytesForColumn(location, "route_long_name");
        total += getTotalBytesForColumn(location, "route_name");
        total += getTotalBytesForColumn(location, "url");
        total += getTotalBytesForColumn(location, "agency_id");
        total += getTotalBytesForColumn(location, "location");
        total += getTotalBytesForColumn(location, "route_type");
        return total;
    }

}
