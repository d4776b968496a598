/*
 * Holds the table names as string constants, each equal to its own name, so that every adapter and
 * query refers to a table with the same spelling.
 */
package source.util;

public class TableConstants {


	public static final String SAVED_TRIP = "SAVED_TRIP";
	public static final String FAVOURITE_TRIP = "FAVOURITE_TRIP";
	public static final String STORED_ROUTE = "STORED_ROUTE";
	public static final String STORED_STOP = "STORED_STOP";
	public static final String LOADED_LOCATION = "LOADED_LOCATION";
	public static final String SYSTEM_VARIABLES = "SYSTEM_VARIABLES";
	public static final String ALARM = "ALARM";
	public static final String ADDRESS_SUGGESTION = "ADDRESS_SUGGESTION";
	public static final String VARIANT = "VARIANT";
	public static final String LOCATION = "LOCATION";

	public TableConstants() {
		super();
	}

}
