/*
 * String keys for rows in the system variables table. SystemVariablesFactory finds a row only by
 * an exact match on its key column.
 */
package source.db.systemvariables;

public class SystemVariableKeys{
	/**
	 * Changing one of these values leaves any row saved under the old text unreachable, because
	 * lookups compare the key with "=".
	 */
	public static final String DISTANCE_UNITS ="distance_units";
	public static final String APP_OPENS ="app_opens";
	public static final String LATEST_NEWS = "latest_news";


	public static final String TIME_SELECTIONS ="time_selections";

	/**
	 * Each help_ key is a separate string, so each one is stored as its own row.
	 */
	public static final String HELP_WELCOME ="help_welcome";
	public static final String HELP_MORE_OPTIONS ="help_more_options";
	public static final String HELP_OPTIONS ="help_options";
	public static final String HELP_PLAN_TRIP ="help_plan_trip";
	public static final String HELP_NO_RECEPTION ="help_no_reception";
	public static final String HELP_FAVOURITE_TRIP ="help_favourite_trip";
	public static final String HELP_SET_ALARM ="help_set_alarm";
	public static final String HELP_REALTIME ="help_realtime";
	public static final String HELP_ALARM_SET ="help_alarm_set";
	public static final String HELP_MAP_KEY ="help_map_key";
	public static final String HELP_TIME_SELECTION ="help_time_selection";
	public static final String HELP_RATE ="help_rate";
	public static final String HELP_FAVOURITE_TRIP_SCREEN ="help_favourite_trip_screen";
	
	
}
