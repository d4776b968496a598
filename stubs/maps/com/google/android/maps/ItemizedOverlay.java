// Stand-in for the Maps v1 add-on (com.google.android.maps), which no registry serves.
// MapView here draws overlays on a plain background; there are no map tiles.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An overlay of markers. Subclasses supply the items through size() and createItem(int); populate()
 * reads them. A tap that falls on an item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private Object[] items = new Object[0];

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the marker's bounds so that its bottom centre lies on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		if (balloon != null) {
			int w = balloon.getIntrinsicWidth();
			int h = balloon.getIntrinsicHeight();
			balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads size() items through createItem(int).
	 */
	protected final void populate() {
		int n = size();
		Object[] read = new Object[n];
		for (int i = 0; i < n; i++) {
			read[i] = createItem(i);
		}
		items = read;
	}

	@SuppressWarnings("unchecked")
	public final Item getItem(int position) {
		return (Item) items[position];
	}

	/**
	 * The item at the given index was tapped; returns true when handled. Default: not handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		if (marker == null) {
			marker = defaultMarker;
		} else if (marker.getBounds().isEmpty()) {
			boundCenterBottom(marker);
		}
		return marker;
	}

	/**
	 * Finds the top item whose marker, placed at the item's point, contains the tap and calls
	 * onTap(index) for it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		Object[] current = items;
		for (int i = current.length - 1; i >= 0; i--) {
			@SuppressWarnings("unchecked")
			Item item = (Item) current[i];
			if (item == null || item.getPoint() == null) {
				continue;
			}
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), at);
			Rect bounds = new Rect(marker.getBounds());
			bounds.offset(at.x, at.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/**
	 * Draws each item's marker (or the default one) at the item's point, first item at the bottom.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing in this stub, while the add-on's ItemizedOverlay draws
		// each marker's shadow when shadow is true.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point at = new Point();
		Object[] current = items;
		for (int i = 0; i < current.length; i++) {
			@SuppressWarnings("unchecked")
			Item item = (Item) current[i];
			if (item == null || item.getPoint() == null) {
				continue;
			}
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
