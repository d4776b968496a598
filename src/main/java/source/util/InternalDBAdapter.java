package source.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Basic structure for an internal object for the application
 */
public abstract class InternalDBAdapter {

	/**
	 * Single connection shared by every call on this adapter; each open() closes it and replaces
	 * it with a new one.
	 */
	private SQLiteDatabase db;
	private Context context;
  
    private static final int DATABASE_VERSION = 2;
    
	public InternalDBAdapter(Context ctx){
		this.context = ctx;
	}
	
	/**
	 * Helper method to return a database object with an open connection
	 * @return
	 */
	public SQLiteDatabase getDatabase(){
		// Reopens when the connection was never made or has since been closed, so callers always
		// get an open database.
		if(db==null||!db.isOpen()){
			open();	
		}
		return this.db;
	}
	
	public Context getContext() {
		return context;
	}

    /** Drops the table */
    public void dropTable(){
        // Leaves the connection closed afterwards, so later callers must reopen through
        // getDatabase().
        open();
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());  
        close();
    }
    
    /** Creates the table */
    public void createTable(){
        
        try{
        	open();
           db.execSQL(getCreate());
        } finally {
        	close();
        }
    }
    
    /**
     * Checks whether the given table exists, optionally opening and closing
     * the database around the check.
     * @param tableName
     * @param openAndClose
     * @return
     */
    public boolean doesTableExist(String tableName, boolean openAndClose){
        try {
        	// Pass false when the caller already holds the open connection, as open() does during
        	// the upgrade; closing here would close that connection.
        	if(openAndClose){
            	open();
            }
            // The name is bound as a parameter; a count of exactly 1 means the table exists. On
            // SQLiteException the method returns false.
            long numEntries = DatabaseUtils.longForQuery(db, "SELECT count() FROM sqlite_master WHERE type='table' AND name=?", new String[]{String.valueOf(tableName)});
            if(numEntries ==1){
            	return true;
            }
            return false;
        } catch (SQLiteException e){
        	if(openAndClose){
        		close();
        	}
        }catch (Throwable t){
        	if(openAndClose){
        		close();
        	}
        	throw t;
        } finally {
        	if(openAndClose){
        		close();
        	}
        }
        return false;
    }
    
    public boolean doesTableExist(){
    	return doesTableExist(getTableName(),true);
    }
   

    public void open() {
    	// A connection still open from getDatabase() is closed before it is replaced.
    	close();
    	// The list is read before openOrCreateDatabase, because opening creates the file; read
    	// afterwards, the name would always be present and create() would never run.
    	String[] databases = context.databaseList();
		this.db = context.openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
        if(!doesDatabaseExist(databases)){
        	create();
        }else if(this.db.getVersion() ==1){
        	
        	// Moves a version 1 database to version 2 by adding the newer FAVOURITE_TRIP columns.
        	// If that table is absent, the version stays 1 and this check runs again on every
        	// open.
        	if(doesTableExist("FAVOURITE_TRIP",false)){
        		try{
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN favourite_type TEXT");  
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN from_stop_agency_name TEXT");
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN from_stop_id TEXT");
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN to_stop_agency_name TEXT");
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN to_stop_id TEXT");  
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN route_id TEXT");  
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN route_agency_id TEXT");  
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN route_short_name TEXT");  
			        this.db.execSQL("ALTER TABLE FAVOURITE_TRIP ADD COLUMN route_long_name TEXT");  
			        
        		} catch (Exception e){
        			// failures while adding the columns are ignored
        		}
		        // Set even when some ALTER statements failed, so the column additions are not
		        // retried.
		        this.db.setVersion(2);
        	}
        } 
    }
    
    private boolean doesDatabaseExist(String[] databases){
    	if(databases !=null){
    		for(int i=0; i<databases.length;i++){
    			if(databases[i].equals(getDatabaseName())){
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    private String getDatabaseName(){
    	return "getme2anywhereinternal.db";
    }
    
    public void close(){
        if(this.db!=null&&this.db.isOpen()){
                this.db.close();
        }
    }
    
    /**
     * Expects db to be open already; stamps DATABASE_VERSION so that later opens skip the version
     * 1 upgrade.
     */
    public void create(){
        this.db.execSQL(getCreate());  
        this.db.setVersion(DATABASE_VERSION);
    }
    
	public SQLiteDatabase getWritableDatabase() {
		// Reopens when no connection was ever made or it has since been closed.
		return getDatabase();
	}
	
	/**
	 * Return the total number of bytes used in this column for a location.
	 * @param location
	 * @param columnName
	 * @return
	 */
	public int getTotalBytesForColumn(String location,String columnName){
		int total = 0;
		open();
		StringBuffer buf = new StringBuffer();
        buf.append("select sum(");
        // columnName and the table name go into the SQL text unbound, so columnName must be a real
        // column name; only location is bound.
        buf.append("length("+ columnName +")");
        buf.append(") as total from " + getTableName());
        buf.append(" where location = ?");
		   
        
        Cursor mCursor = getDatabase().rawQuery(buf.toString(),new String[]{String.valueOf(location)});
        
        if(mCursor!=null&&mCursor.getCount()>0){
			mCursor.moveToFirst();
    		total = mCursor.getInt(0);
    		mCursor.close();
    		close();
        } else {
        	mCursor.close();
            this.close();
        }
    		
		return total;
	}
    
    /**
    * Returns the sql for create table SQL statements
    * @return
    */
   public abstract String getCreate();  
   
   /**
    * Returns the table name
    * @return
    */
   public abstract String getTableName();
   
   /**
    * Abstract method that all adapters must implement
    */
   public abstract void buildTable();
   
   /**
    * Performance Indexes for Faster Selects
    */
   public abstract void createIndexes();
 
}
