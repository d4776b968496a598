/*
 * Holds the trip's transition markers in a list that the ItemizedOverlay base class reads through
 * size and createItem. Callers add markers one at a time with addOverlay, and the list is
 * repopulated after each one. The context argument is not kept.
 */
package presentation.plannedtrip.tripmap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Markers for the transitions of a planned trip. Each item usually carries its own marker (an icon
 * with the time); the default marker is anchored at its bottom centre.
 */
public class TripMapOverlayItems extends ItemizedOverlay<TripMapOverlayItem> {
	private ArrayList<TripMapOverlayItem> mOverlays = new ArrayList<TripMapOverlayItem>();

	public TripMapOverlayItems(Drawable defaultMarker, Context context) {
		super(boundCenterBottom(defaultMarker));
		// Reads the still empty list, so drawing before the first add finds no items.
		populate();
	}

	/**
	 * populate() runs after every add so the base class reads the new item.
	 */
	public void addOverlay(TripMapOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected TripMapOverlayItem createItem(int i) {
		// The base class asks for indices 0 to size() - 1, as counted at the last populate call.
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
