/*
 * Persists Alarm records in a local SQLite table and reads them back, using InternalDBAdapter's
 * open, close and table helpers. insert stores the alarm's generated title and description rather
 * than raw route and stop names. Alarms read back through the row constructor therefore carry that
 * text in title and description. Each operation opens the database and closes it before returning.
 */
package source.db.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import source.util.InternalDBAdapter;

public class AlarmFactory extends InternalDBAdapter {

	
	public AlarmFactory(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void buildTable() {
		if (!doesTableExist()) {
			this.createTable();
		}
	}

	@Override
	public void createIndexes() {}

	@Override
	public String getTableName() {
		return "ALARM";
	}

	@Override
	public String getCreate() {
		return "create table " + getTableName() + 
		" (id integer primary key autoincrement, " +
		"time integer , " +
		"title text, " +
		"description text, " +
		"alarm_id integer, " +
		"event_type integer, " +
		"route_type text);";
	}
	
	/**
	 * Inserts an alarm into the table.
	 */
	public long insert(Alarm alarm) {
		
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("time", alarm.getTime());
	    initialValues.put("title", alarm.getGeneratedTitle());
	    initialValues.put("description", alarm.getGeneratedDescription());
	    initialValues.put("alarm_id", alarm.getAlarmId());
	    initialValues.put("event_type", alarm.getEventType());
	    initialValues.put("route_type", alarm.getRouteType());
	
	    open();
	    // Returns the new row ID, or -1 on failure.
	    long inserts = getDatabase().insert(getTableName(), null, initialValues);
	    close();
	    
		return inserts;
	}

	public boolean deleteAlarm(int alarmId) {
		open();
		// Matches the table's id column, which retrieveAllAlarms exposes as Alarm.getId(); the
		// alarm_id column is not consulted. Returns true when at least one row was removed.
		boolean deleted = getDatabase().delete(getTableName(), "id" + " = " + alarmId, null) > 0;
		close();

		return deleted;
	}

	public Alarm[] retrieveAllAlarms() {
		
		open();

		// Distinct is requested, but the unique id column keeps every row separate. Rows come back
		// with the earliest time first.
		Cursor mCursor = getDatabase().query(true, getTableName(),
        		new String[] {
        				"id",
        				"time", 
        				"title", 
        				"description", 
        				"alarm_id", 
        				"event_type", 
        				"route_type"}, 
        		null, 
        		null, 
        		null, 
        		null, 
        		"time asc",
        		null);

		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();

		if (mCursor!=null) {
			mCursor.moveToFirst();  

			while (!mCursor.isAfterLast()) {
				// Column indexes follow the projection order, 0 id through 6 route_type, matching
				// the row constructor's parameters.
				Alarm alarm = new Alarm(
						mCursor.getInt(0),
						mCursor.getLong(1),
						mCursor.getString(2),
						mCursor.getString(3),
						mCursor.getInt(4),
						mCursor.getInt(5),
						mCursor.getString(6));
				alarmList.add(alarm);
				mCursor.moveToNext();
			}
		}

		mCursor.close();
		close();
		
		// toArray fills and returns the presized array; an empty table gives an empty array.
		Alarm[] alarms = new Alarm[alarmList.size()];
		alarms = alarmList.toArray(alarms);
		
		return alarms;
	}
}
