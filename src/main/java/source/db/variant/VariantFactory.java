/*
 * Persists Variant objects in a VARIANT table with an autoincrement id and an index over location,
 * route id and agency for lookups. Methods that handle a single row open and close the database
 * around each call. The list insert instead wraps every row in one transaction. insertIfNotExist
 * pairs doesVariantExist with insert to skip variants already stored for the same location, route
 * and agency. getTotalBytesForLocation adds up per-column sizes to measure what one location
 * occupies.
 */
package source.db.variant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class VariantFactory extends InternalDBAdapter {

	public VariantFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "VARIANT";
	}

	@Override
	public String getCreate() {
		// The database assigns id. The other five columns hold the matching Variant fields as
		// text.
		return "create table "+getTableName()+" (id integer primary key autoincrement, location text , route_id text , route_agency text, stops text, points text);";
	}

	/**
	 * Gets the total size in bytes of the variants stored for the location
	 */
	public int getTotalBytesForLocation(String location){
		// Adds the base-class result of getTotalBytesForColumn for each of the five text columns.
		// The id column is not counted.
		int total = 0;
		total += getTotalBytesForColumn(location, "location");
		total += getTotalBytesForColumn(location, "route_id");
		total += getTotalBytesForColumn(location, "route_agency");
		total += getTotalBytesForColumn(location, "stops");
		total += getTotalBytesForColumn(location, "points");
		return total;
	}
	
	@Override
	public void buildTable(){
		// The index is created only together with a new table. Running CREATE INDEX again on an
		// existing table would fail, because the index name is already taken.
		if(!doesTableExist()){
			this.createTable();
			this.createIndexes();
		}
	}

	@Override
	public void createIndexes() {
		// retrieveAll and doesVariantExist both filter on all three indexed columns by equality,
		// so either query can use this index.
		this.getDatabase().execSQL("CREATE INDEX variant_search on "+getTableName()+" (location, route_id, route_agency)");
	}
	
	private ContentValues getInsertObject(Variant v){
		ContentValues initialValues = new ContentValues();
		initialValues.put("location", v.getLocation()); 
		initialValues.put("route_id", v.getRouteId());
		initialValues.put("route_agency", v.getRouteAgency());
		initialValues.put("stops", v.getStops());
		initialValues.put("points", v.getPoints());
		return initialValues;
	}
	
	//crud

	public long insert(Variant v){
		open();
		long inserts = getDatabase().insert(getTableName(), null, getInsertObject(v));
		close();
		return inserts;
	}
	
	/**
	 * Will only insert the variant if it doesnt already exist.
	 * 
	 * @param v
	 */
	public void insertIfNotExist(Variant v){
		// The table has no unique constraint on location, route id and agency, so this check is
		// what skips duplicates.
		if(!doesVariantExist(v.getLocation(), v.getRouteId(), v.getRouteAgency()))
			insert(v);
	}
	
	public void insert(ArrayList<Variant> variants){
		// Unlike the other methods, this one never calls open, so the database must already be
		// open on entry. It is closed at the end.
		getDatabase().beginTransaction();
		
		// Every row is inserted inside one transaction, so they are committed together instead of
		// one commit per row.
		for(int i = 0;i < variants.size();i++){
			getDatabase().insert(getTableName(), null, getInsertObject(variants.get(i)));
		}
		
		// Without setTransactionSuccessful, endTransaction would roll back every insert instead of
		// committing them.
		getDatabase().setTransactionSuccessful();
		getDatabase().endTransaction();
		close();
	}
	
	public ArrayList<Variant> retrieveAll(String location, String routeAgency, String routeId){
		open();
		// The placeholders run location, agency, route id, which differs from the parameter order.
		// The bound array follows the placeholder order.
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"id","location", "route_id","route_agency","stops", "points"}, "location = ? and route_agency = ? and route_id = ?", new String[] {String.valueOf(location), String.valueOf(routeAgency), String.valueOf(routeId)}, null, null, null, null);
		ArrayList<Variant> variantList = new ArrayList<Variant>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()){
				Variant variant = new Variant();
				variant.setId(mCursor.getInt(0));
				variant.setLocation(mCursor.getString(1));
				variant.setRouteId(mCursor.getString(2));
				variant.setRouteAgency(mCursor.getString(3));
				variant.setStops(mCursor.getString(4));
				variant.setPoints(mCursor.getString(5));
				mCursor.moveToNext();
				variantList.add(variant);
			}
		}
		mCursor.close();
		close();
		return variantList;
	}
	
	/**
	 * Returns true when at least one row was removed, and false for a location that has no
	 * variants.
	 */
	public boolean deleteVariantsForLocation(String location){
		open();
		boolean deleted = getDatabase().delete(getTableName(), "location = ?", new String[] {String.valueOf(location)}) > 0;
		close();
		return deleted;
	}
	
	public boolean doesVariantExist(String location, String routeId, String routeAgency){
		boolean exists = false;
		open();
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"id"}, "location = ? and route_id = ? and route_agency = ?", new String[] {String.valueOf(location), String.valueOf(routeId), String.valueOf(routeAgency)}, null, null, null, "1");  
		// With a limit of 1, only whether a row exists is checked. Its id is never read.
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.close();
			close();
			exists = true;
		}else{
			mCursor.close();
			close();
			exists = false;
		}
		return exists;
	}
}
