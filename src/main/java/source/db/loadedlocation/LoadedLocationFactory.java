/*
 * Keeps one record per loaded location in a SQLite table: its location key, city, state, country,
 * an update-required flag and a last-updated number. Rows are found and overwritten by their
 * location text but deleted by their row id. addOrUpdateLoadedLocation combines
 * retrieveLoadedLocation with insert or update, and each of those calls opens and closes the
 * adapter on its own.
 */
package source.db.loadedlocation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class LoadedLocationFactory extends InternalDBAdapter {
	
	public LoadedLocationFactory(Context ctx) {
		super(ctx);
	}

	public String getTableName() {
		return "LOADED_LOCATION";
	}
	
	/**
	 * last_updated is an integer column and is read back with getLong. update_required is stored
	 * as text.
	 */
	public String getCreate() {
		return "create table " + getTableName() + " (id integer primary key autoincrement, location text , "
				+ "city text , state text , country text , update_required text , last_updated integer);";
	}

	/**
	 * The index is built only in the same step that first creates the table, so an existing table
	 * is left unchanged.
	 */
	public void buildTable() {
		if(!doesTableExist()) {
			createTable();
			createIndexes();
		}
	}
	
	/**
	 * Indexes the location column, which retrieveLoadedLocation and update both use to match rows.
	 */
	public void createIndexes() {
		getDatabase().execSQL("CREATE INDEX loaded_loc_location on " + getTableName() + " (location)");
	}
	
	/**
	 * Shared by insert and update so both write the same six columns. id is left out, so insert
	 * gets an autoincrement id and update leaves existing ids unchanged.
	 */
	private ContentValues getInsertObject(LoadedLocation ll) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("location", ll.getLocation());
		initialValues.put("city", ll.getCity());
		initialValues.put("state", ll.getState());
		initialValues.put("country", ll.getCountry());
		initialValues.put("update_required", ll.getUpdateRequired());
		initialValues.put("last_updated", ll.getLastUpdated());
		return initialValues;
	}
	
	public long insert(LoadedLocation ll) {
		
		open();
		long inserts = getDatabase().insert(getTableName(), null, getInsertObject(ll));
		close();
		
		return inserts;
	}
	
	/**
	 * Matches by location text, not id, so every row with that location is overwritten. Returns
	 * the number of rows changed, or 0 when none match.
	 */
	public long update(LoadedLocation ll) {
		
		ContentValues initialValues = getInsertObject(ll);
		
		open();
		long updates = getDatabase().update(getTableName(), initialValues, "location = ?",
				new String[] {String.valueOf(ll.getLocation())});
		close();
		
		return updates;
	}
	
	/**
	 * Deletes by row id. That id is filled in on objects returned by the retrieve methods.
	 */
	public boolean deleteLoadedLocation(LoadedLocation ll) {
		open();
		boolean deleted = getDatabase().delete(getTableName(), "id = " + ll.getId(), null) > 0;
		close();
		return deleted;
	}
	
	/**
	 * Calling this twice with the same location gives one insert and then one update, so that
	 * sequence leaves a single row.
	 */
	public void addOrUpdateLoadedLocation(LoadedLocation ll) {
		if(retrieveLoadedLocation(ll.getLocation()) != null) {
			update(ll);
		} else {
			insert(ll);
		}
	}

	/**
	 * Returns the first row whose location equals the argument, or null when none match.
	 */
	public LoadedLocation retrieveLoadedLocation(String location) {
		open();
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"id", "location", "city", 
				"state", "country", "update_required", "last_updated"}, "location = ?", 
				new String[] {String.valueOf(location)}, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

			if (!mCursor.isAfterLast()) {
				LoadedLocation loadedLocation = new LoadedLocation();

				loadedLocation.setId(mCursor.getInt(0));
				loadedLocation.setLocation(mCursor.getString(1));
				loadedLocation.setCity(mCursor.getString(2));
				loadedLocation.setState(mCursor.getString(3));
				loadedLocation.setCountry(mCursor.getString(4));
				loadedLocation.setUpdateRequired(mCursor.getString(5));
				loadedLocation.setLastUpdated(mCursor.getLong(6));

				mCursor.close();
				close();
				return loadedLocation;
			}
		}
		mCursor.close();
		close();
		return null;
	}
	
	/**
	 * Returns every row ordered by location text. The list is empty when the table has no rows.
	 */
	public ArrayList<LoadedLocation> retrieveAll() {
		open();
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"id", "location", "city", 
				"state", "country", "update_required", "last_updated"}, null, null, null, null, "location", null);

		ArrayList<LoadedLocation> loadedLocationList = new ArrayList<LoadedLocation>();
		if (mCursor != null) {
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				LoadedLocation loadedLocation = new LoadedLocation();

				loadedLocation.setId(mCursor.getInt(0));
				loadedLocation.setLocation(mCursor.getString(1));
				loadedLocation.setCity(mCursor.getString(2));
				loadedLocation.setState(mCursor.getString(3));
				loadedLocation.setCountry(mCursor.getString(4));
				loadedLocation.setUpdateRequired(mCursor.getString(5));
				loadedLocation.setLastUpdated(mCursor.getLong(6));

				mCursor.moveToNext();
				loadedLocationList.add(loadedLocation);
			}
		}
		mCursor.close();
		close();
		return loadedLocationList;
	}
}
