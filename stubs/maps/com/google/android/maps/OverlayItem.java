// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One marker of an ItemizedOverlay: a point with a title, a snippet and an optional marker.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	/**
	 * Sets this item's own marker; its bounds place it relative to the item's point.
	 */
	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}

	/**
	 * This item's own marker, or null when the overlay's default marker applies. The state is
	 * ignored.
	 */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
