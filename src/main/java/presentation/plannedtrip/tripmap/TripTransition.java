/*
 * Value object for one point on a trip where the mode changes. It holds the leg's mode name, the
 * map point and the time; all three are set once in the constructor and are only read afterwards
 * through the getters.
 */
package presentation.plannedtrip.tripmap;

import com.google.android.maps.GeoPoint;

import java.util.Date;

/**
 * One change point of a trip shown on the map: the mode of the leg, where it happens and when.
 */
public class TripTransition {
	private String mode;
	private GeoPoint point;
	private Date date;

	/**
	 * @param mode
	 *            name of the leg's mode, e.g. WALK or BUS
	 * @param point
	 *            where the transition happens
	 * @param date
	 *            when it happens
	 */
	public TripTransition(String mode, GeoPoint point, Date date) {
		this.mode = mode;
		this.point = point;
		this.date = date;
	}

	public String getMode() {
		return mode;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public Date getDate() {
		return date;
	}
}
