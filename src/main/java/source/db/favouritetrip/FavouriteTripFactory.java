/*
 * Stores saved trips and other favourites as rows of a single SQLite table, converting between
 * FavouriteTrip objects and table rows. insert writes one object, the retrieve methods rebuild
 * objects from cursor columns by position, and delete and rename act on one row chosen by its id.
 * Every public data method opens the adapter with open(), works through getDatabase(), and calls
 * close() before it returns, so no connection is held between calls. buildTable is the step that
 * sets up the table before the other methods are used.
 */
package source.db.favouritetrip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class FavouriteTripFactory extends InternalDBAdapter {
	
	public FavouriteTripFactory(Context ctx) {
		super(ctx);
	}

	public String getTableName() {
		return "FAVOURITE_TRIP";
	}
	
	/**
	 * Defines 18 columns: an autoincrement id, four REAL coordinates and thirteen TEXT fields. The
	 * retrieve methods read columns by position in this same order, so a new column must be added
	 * here, in insert, in every projection and in every constructor call together.
	 */
	public String getCreate() {
		return "create table " + getTableName() + " (id integer primary key autoincrement, from_latitude real , "
				+ "from_longitude real , to_latitude real , to_longitude real , from_name text , to_name text , "
				+ "custom_name text , location text , favourite_type text , from_stop_agency_name text , "
				+ "from_stop_id text , to_stop_agency_name text , to_stop_id text , route_id text , "
				+ "route_agency_id text , route_short_name text , route_long_name text);";
	}

	/**
	 * Creates the table only when it is missing, so an existing table and its rows are kept across
	 * calls.
	 */
	public void buildTable() {
		if(!doesTableExist()) {
			createTable();
		}
	}

	public void createIndexes() {
		// NA
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insert(FavouriteTrip ft) {
		
		ContentValues initialValues = new ContentValues();
		
		// Coordinates are written only as complete pairs. For example, a from latitude of 45.5
		// with a null from longitude writes neither value, so both columns stay NULL and are read
		// back as null.
		if(ft.getFromLatitude() != null && ft.getFromLongitude() != null) {
			initialValues.put("from_latitude", ft.getFromLatitude());
			initialValues.put("from_longitude", ft.getFromLongitude());
		}
		if(ft.getToLatitude() != null && ft.getToLongitude() != null) {
			initialValues.put("to_latitude", ft.getToLatitude());
			initialValues.put("to_longitude", ft.getToLongitude());
		}
		
		// from_name, custom_name, location, favourite_type and the to_stop and route fields are
		// put even when null, which stores NULL in that column.
		initialValues.put("from_name", ft.getFromName());
		
		// Leaving a null value out has the same stored result as putting it: the column stays
		// NULL.
		if(ft.getToName() != null) {
			initialValues.put("to_name", ft.getToName());
		}
		
		initialValues.put("custom_name", ft.getCustomName());
		initialValues.put("location", ft.getLocation());
		initialValues.put("favourite_type", ft.getFavouriteType());
		
		if(ft.getFromStopAgencyName() != null) {
			initialValues.put("from_stop_agency_name", ft.getFromStopAgencyName());
		}
		if(ft.getFromStopId() != null) {
			initialValues.put("from_stop_id", ft.getFromStopId());
		}
		
		initialValues.put("to_stop_agency_name", ft.getToStopAgencyName());
		initialValues.put("to_stop_id", ft.getToStopId());
		initialValues.put("route_id", ft.getRouteId());
		initialValues.put("route_agency_id", ft.getRouteAgencyId());
		initialValues.put("route_short_name", ft.getRouteShortName());
		initialValues.put("route_long_name", ft.getRouteLongName());
		
		open();
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	/**
	 * Looks up one row by primary key and returns null when no row matches.
	 */
	public FavouriteTrip retrieveFavouriteTrip(int id) {
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"id", "from_latitude", "from_longitude", 
				"to_latitude", "to_longitude", "from_name", "to_name", "custom_name", "location", "favourite_type", 
				"from_stop_agency_name", "from_stop_id", "to_stop_agency_name", "to_stop_id", "route_id", 
				"route_agency_id", "route_short_name", "route_long_name"}, "id = " + id, null, null, null, null, null);
		
		FavouriteTrip trip;
		// The count check keeps an empty result from being read. When nothing matches, the method
		// skips to the cleanup that returns null.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			// A NULL coordinate (a "My Location" end) is read back as null, not as 0.0.
			trip = new FavouriteTrip(mCursor.getInt(0), mCursor.isNull(1) ? null : mCursor.getDouble(1), mCursor.isNull(2) ? null : mCursor.getDouble(2),
					mCursor.isNull(3) ? null : mCursor.getDouble(3), mCursor.isNull(4) ? null : mCursor.getDouble(4), mCursor.getString(5),
					mCursor.getString(6), mCursor.getString(7), mCursor.getString(8),
					mCursor.getString(9), mCursor.getString(10), mCursor.getString(11),
					mCursor.getString(12), mCursor.getString(13), mCursor.getString(14),
					mCursor.getString(15), mCursor.getString(16), mCursor.getString(17));

			mCursor.close();
			close();
			return trip;
		}
		
		mCursor.close();
		close();
		return null;
	}
	
	/**
	 * Returns only rows whose favourite_type is exactly 'trip', ordered by custom_name ascending.
	 */
	public FavouriteTrip[] retrieveAllFavouriteTrips() {
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"id", "from_latitude", "from_longitude", 
				"to_latitude", "to_longitude", "from_name", "to_name", "custom_name", "location", "favourite_type", 
				"from_stop_agency_name", "from_stop_id", "to_stop_agency_name", "to_stop_id", "route_id", 
				"route_agency_id", "route_short_name", "route_long_name"}, 
				"favourite_type = 'trip'", null, null, null, "custom_name asc", null);

		ArrayList<FavouriteTrip> favouriteTripList = new ArrayList<FavouriteTrip>();
		if (mCursor != null) {
			// With no rows, moveToFirst leaves the cursor after the last row, so the loop body
			// never runs and a zero-length array is returned.
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				// Arguments 0 to 17 follow the projection order above, and a NULL coordinate
				// becomes null rather than a number.
				FavouriteTrip favouriteTrip = new FavouriteTrip(mCursor.getInt(0), mCursor.isNull(1) ? null : mCursor.getDouble(1), 
						mCursor.isNull(2) ? null : mCursor.getDouble(2), mCursor.isNull(3) ? null : mCursor.getDouble(3), mCursor.isNull(4) ? null : mCursor.getDouble(4),
						mCursor.getString(5), mCursor.getString(6), mCursor.getString(7),
						mCursor.getString(8), mCursor.getString(9), mCursor.getString(10),
						mCursor.getString(11), mCursor.getString(12), mCursor.getString(13),
						mCursor.getString(14), mCursor.getString(15), mCursor.getString(16),
						mCursor.getString(17));
						
				favouriteTripList.add(favouriteTrip);
				mCursor.moveToNext();
			}
		}
		
		mCursor.close();
		close();
		// The array is sized to the list, so toArray fills and returns this same array.
		FavouriteTrip[] favouriteTrips = new FavouriteTrip[favouriteTripList.size()];
		return favouriteTripList.toArray(favouriteTrips);
	}
	
	/**
	 * Same as retrieveAllFavouriteTrips but with no filter, so every favourite_type is returned,
	 * again ordered by custom_name.
	 */
	public FavouriteTrip[] retrieveAllFavourites() {
		
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"id", "from_latitude", 
				"from_longitude", "to_latitude", "to_longitude", "from_name", "to_name", "custom_name", 
				"location", "favourite_type", "from_stop_agency_name", "from_stop_id", "to_stop_agency_name", 
				"to_stop_id", "route_id", "route_agency_id", "route_short_name", "route_long_name"}, 
				null, null, null, null, "custom_name asc", null);

		ArrayList<FavouriteTrip> favouriteTripList = new ArrayList<FavouriteTrip>();
		if (mCursor != null) {
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				FavouriteTrip favouriteTrip = new FavouriteTrip(mCursor.getInt(0), mCursor.isNull(1) ? null : mCursor.getDouble(1), 
						mCursor.isNull(2) ? null : mCursor.getDouble(2), mCursor.isNull(3) ? null : mCursor.getDouble(3), mCursor.isNull(4) ? null : mCursor.getDouble(4),
						mCursor.getString(5), mCursor.getString(6), mCursor.getString(7),
						mCursor.getString(8), mCursor.getString(9), mCursor.getString(10),
						mCursor.getString(11), mCursor.getString(12), mCursor.getString(13),
						mCursor.getString(14), mCursor.getString(15), mCursor.getString(16),
						mCursor.getString(17));
						
				favouriteTripList.add(favouriteTrip);
				mCursor.moveToNext();
			}
		}
		
		mCursor.close();
		close();
		FavouriteTrip[] favouriteTrips = new FavouriteTrip[favouriteTripList.size()];
		return favouriteTripList.toArray(favouriteTrips);
	}
	
	/**
	 * Returns true when a row was removed. Because id is the primary key, at most one row can
	 * match.
	 */
	public boolean deleteFavouriteTrip(int id) {
		open();
		boolean deleted = getDatabase().delete(getTableName(), "id = " + id, null) > 0;
		close();
		return deleted;
	}
	
	/**
	 * Changes only custom_name. Returns false when no row has this id.
	 */
	public boolean updateFavouriteTripName(int id, String name) {
		open();
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("custom_name", name);
		
		boolean updated = getDatabase().update(getTableName(), initialValues, "id = " + id, null) > 0;
		close();
		return updated;
	}
}
