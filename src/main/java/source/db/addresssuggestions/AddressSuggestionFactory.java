/*
 * Stores address strings in a local SQLite table and reads them back sorted, using
 * InternalDBAdapter's open, close and table helpers. buildTable creates the table and an index on
 * the address column only when the table is missing. addAddress looks for an equal row before
 * inserting. Each read or write opens the database itself and closes it before returning.
 */
package source.db.addresssuggestions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class AddressSuggestionFactory extends InternalDBAdapter {

	
	public AddressSuggestionFactory(Context ctx) {
		super(ctx);
	}
	
	
	@Override
	public String getTableName() {
		return "ADDRESS_SUGGESTION";
	}
	
	@Override
	public String getCreate() {
		return "create table " + getTableName() + 
		" (id integer primary key autoincrement, " +
		"address text);";
	}

	public void buildTable() {
		if (!doesTableExist()) {
			this.createTable();
			createIndexes();
		}
	}

	public void createIndexes() {
		try {
			getDatabase().execSQL("CREATE INDEX address_as on "+getTableName()+" (address)");
		} finally {
			// Runs in finally, so the database is closed even when CREATE INDEX throws.
			close();			
		}
	}

	
	public void addAddress(String address) {
		// Matching is exact, so addresses that differ only in case are both stored.
		if (!doesAddressExist(address))
			insert(address);
	}

	/**
	 * Inserts an address into the table.
	 */
	public long insert(String address) {
		
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("address", address);
	
	    open();
	    // SQLiteDatabase.insert returns the new row ID, or -1 on failure.
	    long inserts = getDatabase().insert(getTableName(), null, initialValues);
	    close();
	    
		return inserts;
	}

	public boolean doesAddressExist(String address) {
		
		boolean exists=false;
		
		open();  
    	
		// The address is bound to the placeholder, and the limit of "1" fetches at most one row.
		Cursor mCursor = getDatabase().query(false, getTableName(),
        		new String[] {"address"}, 
        		"address = ?", 
        		new String[] {address}, 
        		null, 
        		null, 
        		null,
        		"1");

		if (mCursor!=null && mCursor.getCount()>0) {
			mCursor.moveToFirst();

			// Only a matching row with a non-null address counts as existing.
			if (!(mCursor.getString(0)==null)) {
				mCursor.close();
				close();
				return true;
			}
		}

		mCursor.close();
		close();
		return exists;
	}

	public ArrayList<String> retrieveAll() {

		open();  
    	
		// Sorted by address text, ascending. The id column is fetched but only column 1 is read.
		Cursor mCursor = getDatabase().query(false, getTableName(),
        		new String[] {"id","address"}, 
        		null, 
        		null, 
        		null, 
        		null, 
        		"address",
        		null);

		ArrayList<String> addressList = new ArrayList<String>();

		if (mCursor!=null) {
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is skipped and
			// an empty list is returned.
			mCursor.moveToFirst();
	        
	        while (!mCursor.isAfterLast()) {
	        	
	        	String address = mCursor.getString(1);
	        	addressList.add(address);

	        	mCursor.moveToNext();
	        }
	    }
        
        mCursor.close();
        close();
        
		return addressList;
	}
}
