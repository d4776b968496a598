/*
 * Holds a single current location record in a SQLite table, always stored under row id 1. insert
 * writes it, retrieveLocation reads it back, and deleteLocation removes it, each inside its own
 * open() and close() pair.
 */
package source.db.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import source.util.InternalDBAdapter;

public class LocationFactory extends InternalDBAdapter {
	
	public LocationFactory(Context ctx) {
		super(ctx);
	}

	public String getTableName() {
		return "LOCATION";
	}
	
	/**
	 * id is a plain INTEGER PRIMARY KEY with no autoincrement, because insert supplies the id
	 * itself.
	 */
	public String getCreate() {
		return "create table " + getTableName() + " (id integer primary key, location text , "
				+ "city text, state text, country text, latitude real, longitude real);";
	}

	public void buildTable() {
		if(!doesTableExist()) {
			createTable();
		}
	}

	public void createIndexes() {
		// NA
	}
	
	/**
	 * Always writes row id 1. A second insert while that row exists breaks the primary key, so
	 * SQLiteDatabase.insert returns -1 and the old row stays; call deleteLocation first to replace
	 * it.
	 */
	public long insert(Location l) {
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", "1");
		initialValues.put("location", l.getLocation());
		initialValues.put("city", l.getCity());
		initialValues.put("state", l.getState());
		initialValues.put("country", l.getCountry());
		initialValues.put("latitude", l.getLatitude());
		initialValues.put("longitude", l.getLongitude());
		
		open();
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	/**
	 * Reads row 1 and returns null when it is not present.
	 */
	public Location retrieveLocation() {
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"id", "location", "city", 
				"state", "country", "latitude", "longitude"}, "id = 1", null, null, null, null, null);
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			Location location = new Location(mCursor.getInt(0), mCursor.getString(1), mCursor.getString(2),
					mCursor.getString(3), mCursor.getString(4), mCursor.getDouble(5), mCursor.getDouble(6));

			mCursor.close();
			close();
			return location;
		}
		mCursor.close();
		close();
		return null;
	}
	
	/**
	 * Returns true only if row 1 existed and was removed.
	 */
	public boolean deleteLocation() {
		open();
		boolean deleted = getDatabase().delete(getTableName(), "id = 1", null) > 0;
		close();
		return deleted;
	}
}
