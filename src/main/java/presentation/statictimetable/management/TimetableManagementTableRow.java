package presentation.statictimetable.management;

import android.content.Context;
import android.widget.TableRow;

import source.db.loadedlocation.LoadedLocation;

/**
 * The Class TimetableManagementTableRow is an extension of TableRow that stores
 * the loaded location shown in the row.
 *
 */
public class TimetableManagementTableRow extends TableRow {

	/** The LoadedLocation. */
	private LoadedLocation loadedLocation;

	/**
	 * Instantiates a new timetable management table row.
	 *
	 * @param context the context
	 */
	public TimetableManagementTableRow(final Context context) {
		super(context);
	}

	/**
	 * Gets the LoadedLocation.
	 *
	 * @return the LoadedLocation
	 */
	public LoadedLocation getLoadedLocation() {
		return loadedLocation;
	}

	/**
	 * Sets the LoadedLocation.
	 *
	 * @param loadedLocation the new LoadedLocation
	 */
	public void setLoadedLocation(final LoadedLocation loadedLocation) {
		// The click handler reads this back to know which location to delete, and the size task
		// writes its total onto this object.
		this.loadedLocation = loadedLocation;
	}
}
