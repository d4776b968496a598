/*
 * Stores string key and description pairs in a SYSTEM_VARIABLES table through the
 * InternalDBAdapter base, which creates the table on first use. Each public database method opens
 * the connection, runs one insert, update, query or delete, and closes it again, so callers do not
 * need to open it themselves. addOrUpdateVariable calls doesKeyExist and then update or insert,
 * which makes it an upsert. countIncrementer builds on that upsert to keep a numeric counter,
 * stored as text, in the description column.
 */
package source.db.systemvariables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

/**
 * The base class for the system variables table
 *
 */
public class SystemVariablesFactory extends InternalDBAdapter {

	public SystemVariablesFactory(Context ctx) {
		super(ctx);
	}

	@Override
	public String getTableName() {
		return "SYSTEM_VARIABLES";
	}

	@Override
	public String getCreate() {
		// key is the primary key, so inserting an existing key fails in the database instead of
		// adding a second row. addOrUpdateVariable avoids that case.
		return "create table "+getTableName()+" (key text primary key, description text);";
	}

	@Override
	public void buildTable(){
		// Creates the table only when it is missing. createIndexes is not called here and has
		// nothing to build anyway.
		if(!doesTableExist())
			this.createTable();
	}

	@Override
	public void createIndexes(){

	}

	//crud
	public long insert(SystemVariable sv){
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", sv.getKey());
		initialValues.put("description", sv.getDescription());
		open();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, for example
		// because the key already exists.
		long inserts = getDatabase().insert(getTableName(), null, initialValues);
		close();
		return inserts;
	}

	public long update(SystemVariable sv){
		ContentValues initialValues = new ContentValues();
		initialValues.put("key", sv.getKey());
		initialValues.put("description", sv.getDescription());
		open();
		// The filter matches on the key itself. The returned count is 0 when no row has that key
		// and at most 1 otherwise, because key is unique.
		long updates = getDatabase().update(getTableName(), initialValues, "key = ?", new String[] {String.valueOf(sv.getKey())});
		close();
		return updates;
	}

	public SystemVariable[] retrieveAllSystemVariables(){
		open();
		// Distinct query with no filter, so it returns every row, in whatever order the database
		// gives.
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"key", "description"}, null, null, null, null, null, null);  		
		ArrayList<SystemVariable> variableList = new ArrayList<SystemVariable>();
		if (mCursor != null) {
			mCursor.moveToFirst();
			while(!mCursor.isAfterLast()){
				SystemVariable variable = new SystemVariable(mCursor.getString(0),mCursor.getString(1));
				variableList.add(variable);
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		close();
		// An empty table gives a zero-length array, not null.
		SystemVariable[] variables = new SystemVariable[variableList.size()];
		return variableList.toArray(variables);
	}

	public SystemVariable retrieveSystemVariable(String key){
		open();
		Cursor mCursor = getDatabase().query(true, getTableName(), new String[] {"key", "description"}, "key = ?", new String[] {String.valueOf(key)}, null, null, null, null);  		
		if (mCursor != null) {
			mCursor.moveToFirst();
			// The count check comes before any column read, because an empty cursor has no row. A
			// key with no row returns null.
			if (mCursor.getCount() > 0) {
				SystemVariable variable = new SystemVariable(mCursor.getString(0), mCursor.getString(1));
				mCursor.close();
				close();
				return variable;
			}
			mCursor.close();
		}
		
		close();
		return null;
	}

	public boolean deleteSystemVariable(String key){
		open();
		boolean deleted = getDatabase().delete(getTableName(),"key = ?",new String[] {String.valueOf(key)}) > 0;
		close();
		return deleted;
	}

	public void addOrUpdateVariable(SystemVariable sv){

		// The existence check and the write each open and close the database separately, so they
		// are not one atomic step.
		if(doesKeyExist(sv.getKey())){
			update(sv);
		}else{
			insert(sv);
		}
	}

	public boolean doesKeyExist(String key){
		open();
		Cursor mCursor = getDatabase().query(false, getTableName(), new String[] {"key"}, "key = ?", new String[] {String.valueOf(key)}, null, null, null, "1");  
		if(mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();

			if(mCursor.getString(0)!=null){
				mCursor.close();
				close();
				return true;
			}else{
				mCursor.close();
				close();
				return false;
			}
		}else{
			mCursor.close();
			close();
			return false;
		}
	}

	public void countIncrementer(String key){
		SystemVariable var = retrieveSystemVariable(key);
		if(var != null){
			// The stored description is read as an int and written back one higher, so "4" becomes
			// "5". A key with no row starts at "1", not "0".
			int count = var.getDescriptionAsInt();
			count++;
			var.setDescription(new Integer(count).toString());
		}
		else {
			var = new SystemVariable(key, "1");
		}
		addOrUpdateVariable(var);
	}

}
