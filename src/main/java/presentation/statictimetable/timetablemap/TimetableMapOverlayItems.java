/*
 * Keeps the stop markers of a timetable trip in a list that the ItemizedOverlay base class reads
 * back through size and createItem. Markers are added with addOverlay, which repopulates after
 * each one, so the base class always sees the current list.
 */
package presentation.statictimetable.timetablemap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Markers for the departure and arrival stops of a timetable trip. The default marker is anchored
 * at its bottom centre; taps are not handled, so the context is not kept.
 */
public class TimetableMapOverlayItems extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public TimetableMapOverlayItems(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		// Reads the still empty list, so drawing before the first add finds no items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// The base class asks for indices 0 to size() - 1, counted at the last populate call; the
		// list is only ever appended to.
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	/**
	 * populate() runs after every add so the base class reads the new item.
	 */
	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}
}
